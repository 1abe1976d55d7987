/*
 * Renders parts of a project detail screen: a row for each time entry and a money summary of
 * invoiced, received, costs and profit. It also holds click handlers that open a project or an
 * expense, and that edit, delete or remove tasks and time entries. Time rows select an entry by
 * writing it into timeDelegate. The task and time handlers clear that shared selection (or
 * taskDelegate) first, then run their action through actions.run.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Client
import com.lanvera.app.data.DocRow
import com.lanvera.app.data.Expense
import com.lanvera.app.data.Project
import com.lanvera.app.data.Repository
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.Work
import com.lanvera.app.data.billed
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.hours
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

@Composable
private fun ColumnScope.projectTimeRows(
    times: List<TimeEntry>, docs: List<DocRow>,
    nav: Nav,
    write: Boolean,
    tasks: List<Task>,
    timeDelegate: MutableState<TimeEntry?>,
) {
    times.forEach { e ->
        val inv = e.billed(docs)
        val task = tasks.find { it.id == e.taskId }
        // The label uses the note unless it is blank, then the matching task's title, then a
        // translated "Work" when no task id matches.
        val label = e.note.ifBlank { task?.title ?: t("Work") }
        // Blank date or person parts are dropped, so an entry with only a person shows just that
        // name, with no stray separator.
        val extra = listOf(e.workedOn.pretty(), e.person)
            .filter { it.isNotBlank() }.joinToString(" · ")
        RecordRow(
            label, extra, hours(e.minutes),
            status = {
                if (inv) Slip(t("Invoiced"), Tone.GOOD) else if (!e.billable) Slip(t("Not charged"), Tone.NEUTRAL)
            },
            // Invoiced entries open their document; others open the editor when writable.
            click = { if (inv) nav.document(e.documentId!!) else if (write) timeDelegate.value = e },
        )
    }
}

@Composable
private fun ColumnScope.invoiceSummary(
    earned: Long, p: Project, live: List<DocRow>, spent: Long, open: Long,
) {
    ValueRow(t("Invoiced"), Money.format(earned, p.currency))
    ValueRow(t("Received"), Money.format(live.sumOf { it.paid }, p.currency))
    ValueRow(t("Costs"), Money.format(-spent, p.currency))
    HorizontalDivider(Modifier.padding(vertical = 6.dp))
    // Profit is earned minus spent; earned 500 and spent 800 give -300, shown as "Loss so far"
    // with 300, because the label carries the sign.
    val profit = earned - spent
    ValueRow(if (profit >= 0) t("Profit so far") else t("Loss so far"), Money.format(kotlin.math.abs(profit), p.currency), strong = true)
    if (open > 0) ValueRow(t("Hours still to charge"), Money.format(open, p.currency))
    // Both bars are scaled against the larger total, so the bigger one is the reference; they are
    // drawn only when at least one total is positive.
    val top = maxOf(earned, spent)
    if (top > 0) {
        Spacer(Modifier.height(8.dp))
        Bar(t("Invoiced"), earned, top, p.currency, ChartColors.income)
        Bar(t("Costs"), spent, top, p.currency, ChartColors.out)
    }
}

private fun openProjectAction(
    actions: Actions,
    repo: Repository,
    client: Client,
    p: Project,
    id: String,
    nav: Nav,
) {
    actions.run {
        // "hosting" projects open the project editor. Other projects are opened through the
        // repository and then show their document, so documentId must be set by then or the !!
        // throws.
        if (p.type == "hosting") {
            nav.open("edit/Project/$id")
        } else {
            repo.openProject(client, p)
            nav.document(p.documentId!!)
        }
    }
}

private fun expenseOpen(role: Role, nav: Nav, e: Expense) {
    // Only roles with canBank reach the expense page; for others the tap does nothing.
    if (role.canBank) nav.open("expense/${e.id}")
}

private fun taskEditClick(
    actions: Actions,
    taskDelegate: MutableState<Task?>,
    work: Work,
    p: Project,
    x: Task,
) {
    // The selected task is cleared before the edit action runs, the same order used by every
    // handler below.
    taskDelegate.value = null
    actions.run { editTaskAction(work, p, x) }
}

private fun taskDeleteClick(
    actions: Actions,
    taskDelegate: MutableState<Task?>,
    work: Work,
    x: Task,
) {
    taskDelegate.value = null
    actions.run { deleteTaskAction(work, x) }
}

private fun taskSelectClick(
    actions: Actions,
    taskDelegate: MutableState<Task?>,
    work: Work,
    s: Task,
) {
    taskDelegate.value = null
    // This clears the selection and then calls removeTaskAction, not deleteTaskAction.
    actions.run { removeTaskAction(work, s) }
}

private fun timeEditClick(
    actions: Actions,
    timeDelegate: MutableState<TimeEntry?>,
    work: Work,
    x: TimeEntry,
) {
    timeDelegate.value = null
    actions.run { editTimeAction(work, x) }
}

private fun timeDeleteClick(
    actions: Actions,
    timeDelegate: MutableState<TimeEntry?>,
    work: Work,
    s: TimeEntry,
) {
    timeDelegate.value = null
    actions.run { deleteTimeAction(work, s) }
}
