package com.lanvera.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanvera.app.data.Project
import com.lanvera.app.data.Task
import com.lanvera.app.data.Work
import com.lanvera.app.domain.Role
import java.time.LocalDate

/**
 * Builds a card subtitle from up to three optional parts joined by " · ": the customer label, the
 * summed task price, and the logged hours. Any missing part is left out, so the result can be an
 * empty string.
 */
private fun projectSubtitle(p: Project, op: List<Task>, hours: Double, cfg: Lookups): String {
    val bits = ArrayList<String>()
    // There is no label when customerId is null or no customer in cfg has that id.
    cfg.customers.find { it.id == p.customerId }?.let { bits += it.label }
    // The total is rounded to a whole number and prefixed with a dollar sign. For example, prices
    // 120.4 and 80 give "$200".
    if (op.isNotEmpty()) bits += "$${"%.0f".format(op.sumOf { it.price })}"
    // Zero or negative hours are left out. For example, 1.5 gives "1.5 h".
    if (hours > 0) bits += "${"%.1f".format(hours)} h"
    return bits.joinToString(" · ")
}

/**
 * Renders one tappable task line: a status dot, the title, and a meta line with price, customer,
 * due text and recurrence. Write access adds a check button that passes a copy of the task, marked
 * done, to onSave.
 */
@Composable
private fun TaskRow(
    x: Task,
    today: LocalDate,
    write: Boolean,
    onSave: (Task) -> Unit,
    onOpen: () -> Unit,
) {
    val st = taskStatus(x, today)
    val diff = x.dueDate?.let { Money.daysUntil(today, it) }
    // The branches are tested in order, so a done task shows "Erledigt" whatever its date. For
    // example, a due date three days before today gives diff -3, which shows "3 T überfällig".
    val dueLabel = when {
        x.status == "done" -> "Erledigt"
        diff == null -> "kein Fälligkeitsdatum"
        diff < 0 -> "${-diff} T überfällig"
        diff == 0L -> "heute fällig"
        diff == 1L -> "morgen fällig"
        else -> "in $diff T"
    }
    val parts = ArrayList<String>()
    // A price of zero or below is left out of the meta line.
    if (x.price > 0) parts += "${dollars(x.price)} $"
    x.customer?.let { parts += it }
    parts += dueLabel
    // A null taskType and "once" both count as one-off, so neither adds "wiederkehrend".
    if (x.taskType != null && x.taskType != "once") parts += "wiederkehrend"

    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(top = 10.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Dot(st, Modifier.padding(end = 12.dp))
        Column(Modifier.weight(1f)) {
            Text(x.title, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Medium)
            Text(parts.joinToString(" · "), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The check button only saves a status change. It does not call onOpen.
        if (write) Check(onClick = { onSave(x.copy(status = "done")) })
    }
}

/**
 * A 48 dp icon button with no content description.
 */
@Composable
private fun RowScope.Check(onClick: () -> Unit) {
    IconButton(onClick = onClick, Modifier.size(48.dp)) {
        Icon(Icons.Outlined.Check, null)
    }
}

// Task rows inside a panel: saving goes through the work store, tapping opens the task.
@Composable
private fun ColumnScope.TaskRows(
    tasks: List<Task>,
    today: LocalDate,
    write: Boolean,
    actions: Actions,
    work: Work,
    onOpen: (Task) -> Unit,
) {
    // Each row gets its own closures: saving goes through actions.run, and opening passes that
    // row's task.
    tasks.forEach { task ->
        TaskRow(task, today, write, { t -> actions.run { work.saveTask(t) } }, { onOpen(task) })
    }
}

// Start button while no timer runs; invoice button when work is waiting and the role may sell.
@Composable
private fun LazyItemScope.ProjectActions(
    actions: Actions,
    work: Work,
    p: Project,
    waiting: List<Task>,
    role: Role,
    nav: Nav,
    id: String,
    timer: Timer?,
) {
    // Either button, both or neither may show, depending on the timer and the invoice conditions.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (timer == null) {
            FilledTonalButton(
                { actions.run { work.startTimer(p) } },
                Modifier.weight(1f).heightIn(min = 48.dp),
            ) {
                Text("Timer starten")
            }
        }
        // The invoice button is disabled while actions.busy is set. When pressed, it opens the
        // invoice that work.invoiceProject returns for id.
        if (waiting.isNotEmpty() && role.canSell) {
            OutlinedButton(
                { actions.run { nav.openInvoice(work.invoiceProject(id)) } },
                Modifier.weight(1f).heightIn(min = 48.dp),
                !actions.busy,
            ) {
                Text("Abrechnen")
            }
        }
    }
}

/**
 * Renders a project header row: a status-coloured dot, the name and subtitle, and icon buttons for
 * capture, start/stop and feed. Tapping anywhere else on the row calls onEdit.
 */
@Composable
private fun ProjectCard(
    p: Project,
    hours: Double,
    cfg: Lookups,
    canWrite: Boolean,
    running: Boolean,
    expanded: Boolean,
    onCapture: () -> Unit,
    onSeeFeed: () -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onToggle: () -> Unit,
    onEdit: () -> Unit,
) {
    // The colour is recomputed only when status changes. Any status other than the three listed
    // gets inkFaint.
    val st = remember(p.status) {
        when (p.status) {
            "open" -> Sem.iiYellow
            "invoiced" -> Sem.good
            "cancelled" -> Sem.hair
            else -> Sem.inkFaint
        }
    }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onEdit).padding(top = 18.dp, end = 20.dp, bottom = 18.dp, start = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Dot(st, Modifier.padding(end = 16.dp).size(10.dp))
        Column(Modifier.weight(1f)) {
            Text(p.name, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // An empty task list is passed, so this subtitle never shows a price, only the
            // customer and hours.
            Text(projectSubtitle(p, emptyList(), hours, cfg), color = Sem.inkFaint, fontSize = 12.sp)
        }
        Row {
            // The capture button appears only with write access.
            if (canWrite) Mic11(onClick = onCapture)
            // One button toggles its role: it stops the timer while running is true and starts it
            // otherwise, and its icon follows the same flag.
            IconButton(onClick = if (running) onStop else onStart, Modifier.size(42.dp)) {
                Icon(if (running) Icons.Outlined.Stop else Icons.Outlined.PlayArrow, null, Modifier.size(22.dp))
            }
            IconButton(onClick = onSeeFeed, Modifier.size(42.dp)) {
                Icon(Icons.Outlined.BarChart, null, Modifier.size(20.dp))
            }
        }
    }
}

@Composable
private fun RowScope.Mic11(onClick: () -> Unit) {
    IconButton(onClick = onClick, Modifier.size(42.dp)) {
        Icon(Icons.Outlined.Mic, null, Modifier.size(20.dp))
    }
}

/**
 * Passes its arguments straight to CustomerPicker.
 */
@Composable
private fun ProjectCustomerPicker(
    value: String?,
    onValueChange: (String?) -> Unit,
    customers: List<Customer>,
) {
    CustomerPicker(value, onValueChange, customers)
}

@Composable
private fun ProjectDurationField(
    value: String,
    onValueChange: (String) -> Unit,
) {
    // labels and faces are parallel lists, so the size at index i is shown with the text at the
    // same index, for example "mittel" with "1–3 h".
    val labels = remember { listOf("kein", "klein", "mittel", "groß", "sehr groß") }
    val faces = remember { listOf("—", "30 min", "1–3 h", "bis 2 T", "über 2 T") }
    // "kein" is at index 0, so firstIndex is 0. coerceAtLeast keeps it at 0 if the label were
    // missing, because indexOf would return -1.
    val firstIndex = labels.indexOf("kein").coerceAtLeast(0)
    DurationPicker(value, onValueChange, labels, faces, firstIndex)
}

/**
 * The scan button is shown only when scanning is allowed and no timer is running. Otherwise
 * nothing is drawn.
 */
@Composable
private fun StartScanFAB(
    canScan: Boolean,
    running: Boolean,
    fabBottom: Dp,
    onScan: () -> Unit,
) {
    if (canScan && !running) {
        ExtendedFloatingActionButton(
            onClick = onScan,
            icon = { Icon(Icons.Outlined.QrCodeScanner, null) },
            text = { Text("Scannen") },
            modifier = Modifier.padding(bottom = fabBottom),
        )
    }
}

/**
 * Edits a project draft held in a state the caller owns. Each field change writes a modified copy
 * back through draftDelegate, so the caller sees every edit at once.
 */
@Composable
private fun ProjectSheetContent(
    project: Project?,
    cfg: Lookups,
    canWrite: Boolean,
    dirty: Boolean,
    draftDelegate: MutableState<Project>,
    onClose: () -> Unit,
) {
    var draft by draftDelegate
    // Only customers flagged visible_in_picker are offered, and the list is rebuilt when cfg
    // changes.
    val customers = remember(cfg) { cfg.customers.filter { it.visible_in_picker } }
    Sheet("Projekt", onClose = onClose) {
        // The name falls back to "Neues Projekt" when no project is given. Without write access,
        // only this field is made read-only.
        Field(
            "Name",
            project?.name ?: "Neues Projekt",
            draft.name, { draft = draft.copy(name = it) }, readOnly = !canWrite,
        )
        ProjectCustomerPicker(draft.customerId, { draft = draft.copy(customerId = it) }, customers)
        ProjectDurationField(draft.duration, { draft = draft.copy(duration = it) })
    }
}
