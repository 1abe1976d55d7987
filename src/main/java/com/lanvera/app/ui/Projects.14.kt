package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Task
import com.lanvera.app.domain.Priority
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.t
import java.time.LocalDate

/**
 * Edits an existing task, or creates one when task is null. Fields are copied out once, so
 * changing task while the sheet is open does not refresh them.
 */
@Composable
fun TaskSheet(
    task: Task?, today: LocalDate, onClock: () -> Unit, onDismiss: () -> Unit, onSave: (Task) -> Unit, onDelete: () -> Unit,
    people: List<String>, canStart: Boolean
) {
    val exists = task != null
    // A blank Task supplies the defaults that a new task starts with.
    val base = task ?: Task(title = "")
    val title = rememberSaveable { mutableStateOf(base.title) }
    val notes = rememberSaveable { mutableStateOf(base.notes) }
    val status = rememberSaveable { mutableStateOf(base.status) }
    val priority = rememberSaveable { mutableStateOf(base.priority) }
    val milestone = rememberSaveable { mutableStateOf(base.milestone) }
    // Held as a String, with "" meaning no due date, and turned back into null on save.
    val due = rememberSaveable { mutableStateOf(base.due ?: "") }
    val person = rememberSaveable { mutableStateOf(base.person) }
    Sheet(onDismiss = onDismiss) {
        // A non-filling weight lets the form shrink and scroll, so the button row below stays on
        // screen above the keyboard.
        Column(
            modifier = Modifier.weight(1f, false).imePadding()
                .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
        ) {
            // Input past 200 characters is cut off without notice; the same applies to person (80)
            // and notes (2000).
            Field(t("What has to be done?"), title.value, onChange = { title.value = it.take(200) })

            // New tasks keep the default status, and only a saved task can change it.
            if (exists) {
                Chips(TaskStatus.entries, status.value, { it.label }) { status.value = it }
            }

            // due only ever holds "" or LocalDate.toString() output, so this parse round-trips.
            val dueDate = due.value.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) }
            MaybeDateField(
                t("Due"), dueDate, startDate = today.plusDays(7),
                onValue = { due.value = it?.toString().orEmpty() }
            )
            Text(
                t("How important is it?"),
                style = MaterialTheme.typography.labelLarge,
            )
            Chips(Priority.entries, priority.value, { it.label }) { priority.value = it }

            Field(
                t("Who does it?"), person.value,
                onChange = { person.value = it.take(80) },
                capitalization = KeyboardCapitalization.Words
            )
            // Tapping the chosen person again clears the choice
            if (people.isNotEmpty()) Chips(people, person.value, { it }) {
                person.value = if (person.value == it) "" else it
            }

            Field(
                t("Notes"), notes.value, onChange = { notes.value = it.take(2000) },
                minLines = 2
            )
            SwitchRow(
                t("Milestone"), t("A point to reach, not work to do"),
                milestone.value, { milestone.value = it }
            )

            // The timer needs a saved task that is not done.
            if (exists && canStart && status.value != TaskStatus.DONE) OutlinedButton(
                onClick = onClock, Modifier.fillMaxWidth().heightIn(min = 48.dp)
            ) {
                Icon(Icons.Default.Timer, t("Start clock"), Modifier.size(22.dp))
                Spacer(Modifier.width(8.dp))
                Text(t("Start task timer"))
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (exists) OutlinedButton(
                onDelete, Modifier.weight(1f).heightIn(min = 52.dp)
            ) { Text(t("Delete")) }
            // Copying base keeps any Task fields this sheet does not edit. A whitespace-only title
            // disables Save, but a title is saved untrimmed.
            Button(
                onClick = {
                    onSave(
                        base.copy(
                            title = title.value, notes = notes.value, status = status.value,
                            priority = priority.value, milestone = milestone.value,
                            due = due.value.ifEmpty { null }, person = person.value
                        )
                    )
                }, Modifier.weight(1f).heightIn(min = 52.dp), enabled = title.value.isNotBlank()
            ) { Text(t("Save")) }
        }
    }
}
