/*
 * Renders tasks in two forms: a collapsible card for task lists and a sheet for creating or
 * editing one task. Neither composable changes a task itself; each builds a modified copy of the
 * task it was given and passes it to onSave, so the caller owns persistence. The card keeps only
 * its expanded flag as local state, while the sheet keeps a draft of every editable field until
 * Save assembles them. The small semantics helper sets an accessibility description from plain
 * text.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Task
import com.lanvera.app.domain.Priority
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.t
import java.time.LocalDate

// ── Task rows ─────────────────────────────────────────────────────────────────

@Composable
private fun TaskRow(x: Task, canEdit: Boolean, onClock: () -> Unit, onSave: (Task) -> Unit, onDelete: () -> Unit) {
    // The expanded flag survives recomposition and configuration changes, but because it is keyed
    // on id and updatedAt, any change to either value resets the row to collapsed.
    var open by rememberSaveable(x.id, x.updatedAt) { mutableStateOf(false) }
    // This flag drives the checkbox, which action buttons appear, and whether the check button
    // reads as reopen or complete.
    val done = x.status == TaskStatus.DONE
    Card {
        Column {
            ListItem(
                headlineContent = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Collapsed titles take one ellipsized line and expanded ones up to six
                        // clipped lines. The unfilled weight lets a short title hug the milestone
                        // flag while a long one shrinks to make room for it.
                        Text(x.title, maxLines = if (open) 6 else 1,
                            overflow = if (open) TextOverflow.Clip else TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false))
                        if (x.milestone) Icon(Icons.Outlined.Flag, null, Modifier.padding(start = 4.dp).size(14.dp),
                            tint = MaterialTheme.colorScheme.primary)
                    }
                },
                supportingContent = {
                    val who = x.person?.let { p -> employeeDirectory().firstOrNull { it.id == p }?.name }
                    Text(
                        listOfNotNull(x.dueOn?.let { "${t("Due")} ${it.format(DMY)}" }, who).joinToString(" · "),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                leadingContent = {
                    if (canEdit) Checkbox(done, { onSave(x.copy(status = if (it) TaskStatus.DONE else TaskStatus.TODO)) })
                },
                trailingContent = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Clicking anywhere on the list item toggles expansion, so this trailing
                        // row only displays state and does not handle clicks itself.
                        Silent { onClock() }; PriorityChip(x.priority); Spacer(Modifier.width(4.dp))
                        Icon(if (open) Icons.Default.ExpandLess else Icons.Default.ExpandMore, contentDescription = null)
                    }
                },
                modifier = Modifier.clickable { open = !open })
            // Details render only while expanded, and notes appear only when non-null.
            if (open) {
                Column(Modifier.padding(start = 16.dp, top = 2.dp, bottom = 6.dp)) {
                    x.notes?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Clocking is offered only for tasks that are not done and only to users
                        // who can edit.
                        if (!done && canEdit) TextButton(onClock) { Icon(Icons.Default.Timer, null); Text(t("Clock ticket")) }
                        if (canEdit) IconButton({ Silent { onSave(x.copy(status = if (done) TaskStatus.TODO else TaskStatus.DONE)) } }) {
                            Icon(Icons.Default.Check, contentDescription = if (done) t("Reopen") else t("Complete"))
                        }
                        if (canEdit) IconButton({ Silent(onDelete) }) { Icon(Icons.Outlined.Delete, contentDescription = t("Delete")) }
                    }
                }
            }
        }
    }
}

/**
 * Stores the text as a one-element list, because the ContentDescription semantics property holds a
 * list of strings.
 */
private fun SemanticsPropertyReceiver.contentDescriptionOf(text: String) {
    set(SemanticsProperties.ContentDescription, listOf(text))
}

// ── Task sheet (create / edit) ────────────────────────────────────────────────

@Composable
private fun TaskSheet(
    x: Task, exists: Boolean, people: List<String>, today: LocalDate, canStart: Boolean,
    onDismiss: () -> Unit, onClock: () -> Unit, onDelete: () -> Unit,
    onSave: (Task) -> Unit,
) {
    // These drafts are seeded from x only on first composition; if a different task is passed to
    // the same sheet instance, the old draft values stay.
    var title by rememberSaveable { mutableStateOf(x.title) }
    var notes by rememberSaveable { mutableStateOf(x.notes) }
    var status by rememberSaveable { mutableStateOf(x.status) }
    var priority by rememberSaveable { mutableStateOf(x.priority) }
    var milestone by rememberSaveable { mutableStateOf(x.milestone) }
    // The due date is held as text so partial input can be kept, starting as ISO form from
    // LocalDate or as an empty string when there is no date.
    var due by rememberSaveable { mutableStateOf(x.dueOn?.toString() ?: "") }
    var person by rememberSaveable { mutableStateOf(x.person) }
    Sheet(if (exists) t("Edit task") else t("New task"), onDismiss) {
        Field(title, { title = it }, t("Task title"))
        Field(notes, { notes = it }, t("Notes"))
        Text(t("Status")); EnumChooser(listOf(TaskStatus.TODO to t("To do"), TaskStatus.DOING to t("In progress"),
            TaskStatus.DONE to t("Done"), TaskStatus.BLOCKED to t("Blocked")), status) { status = it }
        Text(t("Priority")); EnumChooser(listOf(Priority.LOW to t("Low"), Priority.NORMAL to t("Normal"),
            Priority.HIGH to t("High"), Priority.CRITICAL to t("Critical")), priority) { priority = it }
        DateField(t("Due date"), due, today, { due = it })
        // Assignment chips appear only when there are people to choose from, and Unassigned maps
        // to a null person.
        if (people.isNotEmpty()) {
            Text(t("Assigned person"))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
                FilterChip(selected = person == null, onClick = { person = null }, label = { Text(t("Unassigned")) })
                people.forEach { p -> FilterChip(selected = person == p, onClick = { person = p }, label = { Text(p) }) }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(t("Payment milestone"), modifier = Modifier.weight(1f)); Switch(milestone, onCheckedChange = { milestone = it })
        }
        // Clocking and deleting need a saved task, so both appear only when exists is true.
        if (exists) TextButton(onClock) { Icon(Icons.Default.Timer, null); Text(t("Clock a ticket against this")) }
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (exists) OutlinedButton(onDelete) { Icon(Icons.Outlined.Delete, null); Text(t("Delete")) }
            Spacer(Modifier.weight(1f))
            // Save copies x so fields the sheet does not edit are kept, trims the title and notes
            // (for example "  Paint  " becomes "Paint"), and converts the due text back through
            // DateParser.safeIso. The button is enabled only when canStart is true.
            Button({ onSave(x.copy(title = title.trim(), notes = notes?.trim(), status = status, priority = priority,
                milestone = milestone, dueOn = DateParser.safeIso(due), person = person)) }, enabled = canStart) { Text(t("Save")) }
        }
    }
}
