/*
 * Holds the save helpers for the task and time-entry sheets and the composable sheet for adding or
 * editing a time entry. TimeSheet seeds saveable text and toggle state from the given entry and
 * derives a minute total from the hour and minute fields. Save is enabled only when that total is
 * positive and a task is chosen. Save then hands the state to saveTimeEntry, which copies the
 * entry and passes it to onSave.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.domain.Priority
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.t
import java.time.LocalDate

// Save action of the task sheet: title as typed, notes and person trimmed,
// an empty due date means none.
private fun saveTask(
    existing: Task,
    onSave: (Task) -> Unit,
    t: String,
    notes: String,
    status: TaskStatus,
    priority: Priority,
    milestone: Boolean,
    due: String,
    person: String,
) = onSave(
    existing.copy(
        title = t, notes = notes.trim(), status = status,
        priority = priority,
        milestone = milestone, dueOn = due.takeIf { it.isNotEmpty() }?.let(LocalDate::parse),

        person = person.trim(),
    )
)

@Composable
private fun TimeSheet(
    x: TimeEntry,
    exists: Boolean,
    tasks: List<Task>,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onSave: (TimeEntry) -> Unit,
) {
    // Splits the stored minutes into two fields, leaving a zero part blank: 135 gives "2" and
    // "15", 60 gives "1" and "", and 0 gives both blank.
    var h by rememberSaveable {
        mutableStateOf(if (x.minutes >= 60) (x.minutes / 60).toString() else "")
    }
    var m by rememberSaveable {
        mutableStateOf(if (x.minutes % 60 > 0) (x.minutes % 60).toString() else "")
    }
    var day by rememberSaveable {
        mutableStateOf(x.workedOn.toString())
    }
    // Holds a task id; the field below lists tasks as id-to-title pairs.
    var task by rememberSaveable { mutableStateOf(x.taskId) }
    var note by rememberSaveable { mutableStateOf(x.note) }
    var billable by rememberSaveable { mutableStateOf(x.billable) }
    // A blank field counts as zero; anything unparseable or out of range leaves the total unset.
    val hh = if (h.isBlank()) 0 else h.toIntOrNull()
    val mm = if (m.isBlank()) 0 else m.toIntOrNull()?.takeIf { it in 0..59 }
    // Hours must be within 0..24 and minutes within 0..59, so "3" and "30" give 210 while "25"
    // hours gives null.
    val all = if (hh != null && mm != null && hh in 0..24) hh * 60 + mm else null
    Sheet(if (exists) t("Edit hours") else t("Add hours"), onDismiss) {
        Field.Date(day, { day = it }, t("Date"))
        Field(task, { task = it }, t("Task"), items = tasks.map { it.id to it.title })
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keeps only digits and at most two of them, so the parse above sees values from 0 to
            // 99.
            Field(h, { v -> h = v.filter { it.isDigit() }.take(2) }, t("Hours"), Modifier.weight(1f), Icons.Outlined.Timer)
            Field(m, { v -> m = v.filter { it.isDigit() }.take(2) }, t("Minutes"), Modifier.weight(1f))
        }
        Field(note, { note = it }, t("Note"), singleLine = false, maxLines = 4)
        Toggle(t("Billable"), t("Goes on the invoice"), billable, { billable = it })
        Button(
            {
                saveTimeEntry(x, onSave, task, note, day, billable, all)
            },
            Modifier.fillMaxWidth(),
            enabled = all != null && all > 0 && task.isNotEmpty(),
        ) { Text(if (!exists) t("Save") else t("Save")) }
        // Remove appears only when editing an entry that already exists.
        if (exists) TextButton(onDelete, Modifier.fillMaxWidth()) { Text(t("Remove")) }
    }
}

/**
 * A blank date falls back to today, and a non-empty date that isn't ISO format makes
 * LocalDate.parse throw. A null total is saved as 0 minutes.
 */
private fun saveTimeEntry(
    existing: TimeEntry,
    onSave: (TimeEntry) -> Unit,
    task: String,
    note: String,
    date: String,
    billable: Boolean,

    total: Int?,
) = onSave(
    existing.copy(
        taskId = task,
        note = note.trim(),
        workedOn = date.takeIf(String::isNotEmpty)?.let(LocalDate::parse) ?: LocalDate.now(),
        billable = billable,
        minutes = total ?: 0,
    )
)
