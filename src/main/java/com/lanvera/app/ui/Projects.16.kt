package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Project
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.t
import java.time.LocalDate

/** Sheet for logging time on a project, optionally tied to one of its tasks. */
@Composable
fun TimeSheet(
    project: Project,
    entry: TimeEntry?,
    tasks: List<Task>,
    onSave: (TimeEntry) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    val x = entry ?: TimeEntry(projectId = project.id)
    // Fields are seeded from this once; remember has no key, so a different entry passed later
    // does not reset them. A zero part shows as an empty field, so 90 minutes gives "1" and "30",
    // and 60 gives "1" and "".
    var h by remember { mutableStateOf((x.minutes / 60).takeIf { it > 0 }?.toString().orEmpty()) }
    var m by remember { mutableStateOf((x.minutes % 60).takeIf { it > 0 }?.toString().orEmpty()) }
    var day by remember { mutableStateOf(x.day) }
    var task by remember { mutableStateOf(x.taskId) }
    var note by remember { mutableStateOf(x.note) }
    var billable by remember { mutableStateOf(x.billable) }
    // Blank counts as 0. Text that does not parse, or minutes outside 0..59, becomes null.
    val hh = if (h.isBlank()) 0 else h.toIntOrNull()
    val mm = if (m.isBlank()) 0 else m.toIntOrNull()?.takeIf { it in 0..59 }
    // Null when either part is invalid. For example, 1 h 30 gives 90.
    val all = if (hh != null && mm != null) hh * 60 + mm else null
    val exists = entry != null

    Sheet(onDismiss = onDismiss) {
        Column(
            Modifier.weight(1f, false).imePadding().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Field(t("Hours"), h, Modifier.weight(1f), keyboard = KeyboardType.Number,
                    error = if (hh in 0..24) null else t("0 to 24")) { h = it.take(2) }
                Field(t("Minutes"), m, Modifier.weight(1f), keyboard = KeyboardType.Number,
                    error = if (mm == null) t("0 to 59") else null) { m = it.take(2) }
            }
            DateField(t("Date"), LocalDate.parse(day)) { day = it.toString() }
            if (tasks.isNotEmpty()) {
                val linked = tasks.firstOrNull { it.id == task }
                // Done tasks are hidden, except the one already linked, so an existing link stays
                // selectable. The leading null is "No task".
                PickField(t("Task"), linked, listOf<Task?>(null) + tasks.filterNot { it.status == TaskStatus.DONE && it.id != task },
                    { it?.title ?: t("No task") }) { task = it?.id }
            }
            Field(t("What did you do?"), note, minLines = 2) { note = it.take(300) }
            SwitchRow(t("Charge the client for it"), checked = billable) { billable = it }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            if (exists) OutlinedButton(onDelete, Modifier.weight(1f).heightIn(min = 52.dp)) { Text(t("Delete")) }
            // Saving needs a total of 1..1440. 24 h 30 passes both field checks but gives 1470, so
            // Save stays disabled.
            Button({ onSave(x.copy(day = day, taskId = task,
                    minutes = all ?: 0, note = note.trim(), billable = billable,
                    id = x.id, projectId = x.projectId)) }, Modifier.weight(1f).heightIn(min = 52.dp),
                enabled = all in 1..1440) { Text(t("Save")) }
        }
    }
}

// --- Time --------------------------------------------------------------------
