package com.lanvera.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Client
import com.lanvera.app.data.DocRow
import com.lanvera.app.data.Expense
import com.lanvera.app.data.Project
import com.lanvera.app.data.Repository
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.Timer
import com.lanvera.app.data.Work
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.hours
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import java.time.LocalDate
import kotlin.comparisons.compareBy
import kotlin.math.abs

// Items of the project screen's list: the part picker, the running timer and the chosen part.
private fun LazyListScope.projectScreenContent(
    paid: Boolean,
    id: String,
    write: Boolean,
    project: Project,
    tasks: List<Task>,
    times: List<TimeEntry>,
    docs: List<DocRow>,
    costs: List<Expense>,
    role: Role,
    client: Client?,
    nav: Nav,
    partState: MutableState<Part>,
    timerState: State<Timer?>,
    actions: Actions,
    today: LocalDate,
    done: Int,
    spent: Long,
    earned: Long,
    work: Work,
    taskState: MutableState<Task?>,
    waiting: List<TimeEntry>,
    open: Long,
    ledgerState: State<Ledger>,
    timeState: MutableState<TimeEntry?>,
    live: List<Timer>,
    repo: Repository,
) {
    // Assigning part writes back to partState, so the chosen part survives recomposition and is
    // held by the caller.
    var part by partState
    val timer by timerState
    val ledger by ledgerState

    // Unpaid accounts get the PackEnded notice above everything else, while the rest of the screen
    // still renders.
    if (!paid) item { PackEnded(nav) }

    item {
        Segments(Part.entries, part, { it.label }) { part = it }
    }
    // The running timer, when it runs on this project.
    if (timer?.projectId == id) item {
        TimerCard(null, actions)
    }
    when (part) {
        Part.OVERVIEW -> {
            item {
                Panel {
                    Heading(project.name, small = true)
                    if (client != null) Text(client.name, style = MaterialTheme.typography.bodySmall, color = Ink.soft)
                    KeyValue(t("Status"), t(project.status.label), true)
                    if (project.quote > 0) ValueRow(label = t("Quoted"), value = Money.format(project.quote, project.currency))
                    if (client != null) KeyValue(t("Client"), client.name, false)
                    if (project.startOn != null) ValueRow(t("Started"), pretty(project.startOn), false)
                    ValueRow(
                        label = t("Due"),
                        value = project.endOn?.let { pretty(it) } ?: t("Open-ended"),
                        bold = project.endOn != null && project.endOn < today && project.status.open,
                    )
                    if (project.note.isNotBlank()) KeyValue(t("Description"), project.note, false)
                }
            }
            // Progress on tasks and budget, time worked and profit or loss so far.
            item {
                Panel {
                    ValueRow(t("Tasks done"), t("{0} of {1}", done, tasks.size), true)
                    Progress(
                        fraction = if (tasks.isEmpty()) 0f else done / tasks.size.toFloat(),
                        modifier = Modifier.padding(vertical = 6.dp),
                    )
                    // The budget check also keeps the fraction below from dividing by zero.
                    // Spending 1500 against a budget of 1000 gives a fraction of 1.5 and turns on
                    // the warning.
                    if (project.budget > 0) {
                        ValueRow(t("Budget used"), "${Money.format(spent, project.currency)} / ${Money.format(project.budget, project.currency)}", true)
                        Progress(
                            fraction = spent / project.budget.toFloat(),
                            modifier = Modifier.padding(vertical = 6.dp),
                            warn = spent > project.budget,
                        )
                        if (spent > project.budget) Text(t("{0} over the budget", Money.format(spent - project.budget, project.currency)), color = MaterialTheme.colorScheme.error)
                    }
                    val minutes = times.sumOf { it.minutes }
                    ValueRow(t("Time worked"), hours(minutes))
                    ValueRow(
                        label = if (earned >= spent) t("Profit so far") else t("Loss so far"),
                        value = Money.format(abs(earned - spent), project.currency),
                        bold = true,
                    )
                }
            }
            if (write && project.status.open) item {
                timerButton(actions, work, project, timer)
            }
            // The five open tasks due soonest, then by priority.
            val nextTasks = tasks
                .filter { it.status != TaskStatus.DONE }
                .sortedWith(compareBy({ it.dueOn ?: LocalDate.MAX }, { it.priority }))
                .take(5)
            if (nextTasks.isNotEmpty()) item {
                Heading(t("What comes next"))
                Spacer(Modifier.height(8.dp))
                Panel(padding = 0.dp) {
                    nextTasks.forEach { task ->
                        RecordRow(
                            headline = task.title,
                            detail = task.status.label,
                            trailing = task.dueOn?.let { pretty(it) },
                            alert = task.dueOn != null && task.dueOn < today,
                            onClick = { taskState.value = task },
                        )
                    }
                }
            }
        }
        Part.TIME -> {
            item {
                Panel {
                    ValueRow(t("Time worked"), hours(times.sumOf { it.minutes }), true)
                    ValueRow(t("Not on an invoice yet"), hours(waiting.sumOf { it.minutes }))
                    // Worth is hidden for projects without a rate.
                    if (project.rate > 0) ValueRow(t("Worth"), Money.format(open, project.currency))
                    // Who worked it, once there is more than one of them.
                    val named = times.groupBy { it.person }.filterKeys { it.isNotBlank() }
                    if (named.size > 1) {
                        HorizontalDivider(Modifier.padding(vertical = 6.dp))
                        named.forEach { (who, list) -> ValueRow(who, hours(list.sumOf { it.minutes })) }
                    }
                }
            }
            if (write) item {
                timeActions(actions, work, project, waiting, role, nav, id, timer)
            }
            if (times.isEmpty()) item {
                EmptyMessage(t("No time recorded for this project yet."))
            } else {
                item {
                    val gone = ledger.documents.map { it.doc }
                    Panel(padding = 0.dp) {
                        timeLog(
                            entries = times,
                            invoices = gone,
                            nav = nav,
                            write = write,
                            tasks = tasks,
                            timeState = timeState,
                        )
                    }
                }
            }
        }
        Part.TASKS -> {
            // Tasks grouped by status.
            if (tasks.isEmpty()) item {
                EmptyMessage(t("No tasks on this project yet."))
            }
            TaskStatus.entries.forEach { status ->
                val group = tasks
                    .filter { it.status == status }
                    .let { if (status == TaskStatus.DONE) it.sortedByDescending { task -> task.dueOn } else it.sortedWith(compareBy({ t -> t.priority }, { t -> t.dueOn ?: LocalDate.MAX })) }
                // Statuses with no tasks get no heading at all.
                if (group.isEmpty()) return@forEach
                // Each status appears once, so its name is a unique, stable key for this item.
                item(key = status.name) {
                    Heading("${status.label} (${group.size})")
                    Spacer(Modifier.height(8.dp))
                    Panel(padding = 0.dp) {
                        group.forEach { task ->
                            RecordRow(
                                headline = task.title,
                                detail = listOf(task.who, task.note).filter { it.isNotBlank() }.joinToString(" \u00b7 ").ifBlank { t(task.status.label) },
                                badge = task.status.label,
                                trailing = task.dueOn?.let { pretty(it) },
                                alert = task.dueOn != null && task.dueOn < today && task.status.open,
                                onClick = { taskState.value = task },
                            )
                        }
                    }
                }
            }
        }
        Part.MONEY -> {
            item {
                Panel {
                    moneySummary(
                        cash = earned,
                        project = project,
                        live = live,
                        spent = spent,
                        open = open,
                    )
                }
            }
            // A document or cost in another currency than the project's.
            if (docs.any { it.doc.currency != project.currency } || costs.any { it.currency != project.currency }) item { MixedMoney() }
            // An invoice needs a client, and the button is disabled while an action is busy so it
            // cannot be started twice.
            if (write && role.canSell && client != null) item {
                FilledTonalButton(
                    onClick = { createInvoice(actions, repo, client, project, id, nav) },
                    enabled = !actions.busy,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { Text(t("Create invoice")) }
            }
            if (docs.isNotEmpty()) item {
                Heading(t("Invoices and quotes"))
                Spacer(Modifier.height(8.dp))
                Panel(padding = 0.dp) { docs.forEach { DocumentRow(it, nav) } }
            }
            if (costs.isNotEmpty()) item {
                Heading(t("Costs"))
                Spacer(Modifier.height(8.dp))
                Panel(padding = 0.dp) {
                    costs.forEach { entry ->
                        val who = entry.supplier.ifBlank { entry.description.ifBlank { entry.category.ifBlank { t("Expense") } } }
                        RecordRow(
                            headline = who,
                            detail = pretty(entry.spentOn) + " · " + entry.category.ifBlank { t("Other") },
                            trailing = Money.format(entry.amount, entry.currency),
                            onClick = { expenseAction(role, nav, entry) },
                        )
                    }
                }
            }
            // The empty message shows only when there are neither documents nor costs.
            if (docs.isEmpty() && costs.isEmpty()) item {
                EmptyMessage(t("No invoices for this project yet. One can be made above once time is recorded."))
            }
        }
    }
}
