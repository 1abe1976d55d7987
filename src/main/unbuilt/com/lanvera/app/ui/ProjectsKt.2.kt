/*
 * Renders one project in Compose. It collects the work, ledger, client and preference flows,
 * narrows each to the project with the given id, and derives the money figures (invoiced, spent,
 * unbilled) before drawing anything. A saveable tab choice decides which of four sections the lazy
 * list emits. Two remembered drafts, one task and one time entry, drive the edit sheets declared
 * after the Screen call. Saves, deletes and timer starts go through the action helper to the work
 * store, and the collected flows then re-emit so the screen recomposes. Without the projects plan
 * feature, the list is replaced by a pointer to the plans.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Percent
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.billed
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.TaskStatus
import java.util.Locale

// Shows one project: its figures, tasks, time entries and billing, plus the task and time sheets.
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ProjectScreen(nav: Nav, business: Business, id: String) {
    // The repository and preferences both come from whatever graph the surrounding composition
    // provides.
    val g = LocalGraph.current
    val ws = g.repo.work
    // Projects start at null rather than an empty list, so the code can tell "not loaded yet"
    // apart from "loaded, but this id is absent"; LoadState.of receives that null below.
    val projectsAll by ws.projects.collectAsStateWithLifecycle(null)
    // Tasks and times start empty, so the per-project filters below have something to work on in
    // the first frame, before the flows emit.
    val tasksAll by ws.tasks.collectAsStateWithLifecycle(emptyList())
    val timesAll by ws.times.collectAsStateWithLifecycle(emptyList())
    // Collected without an initial value, which the lifecycle collector accepts only for a
    // StateFlow, so a current ledger value is present from the first frame.
    val ledger by g.repo.ledger.collectAsStateWithLifecycle()
    val clients by g.repo.clients.collectAsStateWithLifecycle(emptyList())
    // Null when no timer is running; it decides whether the timer strip shows and whether the task
    // sheet may start a timer.
    val timer by g.prefs.timer.collectAsStateWithLifecycle()
    val cloud by g.prefs.cloud.collectAsStateWithLifecycle()
    val role = cloud.role
    // A null plan counts as not pro, because the safe call yields null and null is not equal to
    // true.
    val pro = planOf(business)?.has("projects") == true
    // Both the plan feature and a role that can write are needed; this gates the overflow menu,
    // the floating buttons, the empty-state buttons, the row editing flags and the billing
    // buttons.
    val writable = pro && role.canWrite

    val actions = rememberActions()
    // Used as the default date for newly logged time and handed to the task sheet.
    val today = g.repo.today()

    // The tab survives recreation through rememberSaveable, while the two drafts below use plain
    // remember and are not saved that way.
    var part by rememberSaveable { mutableStateOf(Part.OVERVIEW) }
    // A non-null draft means its sheet is showing, and setting it back to null dismisses the
    // sheet.
    var taskEdit by remember { mutableStateOf<Task?>(null) }
    var timeEdit by remember { mutableStateOf<TimeEntry?>(null) }

    // Null covers two cases: the list has not arrived yet, or it has arrived without this id.
    val project = projectsAll?.find { it.id == id }
    if (project == null) {
        // Feedback gets the raw list, so it can show the loading text while the list is null and
        // "Project not found." once a list without the id is present.
        Screen("", nav::back) { pad ->
            Feedback(state = LoadState.of(projectsAll), retry = null, loading = "Loading project…",
                empty = "Project not found.", onRetry = {}, modifier = Modifier.padding(pad), content = {})
        }
        // Leaving early means everything below can use project as non-null through the smart cast.
        return
    }

    // Every list is narrowed to this project's id before any figures are derived from it.
    val tasks = tasksAll.filter { it.projectId == id }
    val times = timesAll.filter { it.projectId == id }
    val docs = ledger.documents.filter { it.doc.projectId == id }
    val costs = ledger.expenses.filter { it.projectId == id }
    // Null when no client matches the project's clientId, in which case the header reads "No
    // client".
    val client = clients.find { it.id == project.clientId }
    val done = tasks.count { it.status == TaskStatus.DONE }
    // Only issued invoices in the project's own currency count, so drafts, other document types
    // and foreign-currency invoices never mix into one sum.
    val invoiced = docs.filter {
        it.doc.type == DocType.INVOICE && it.doc.status == DocStatus.ISSUED && it.doc.currency == project.currency
    }
    // For example, issued invoices due 100 and 50 in the project currency, plus one in another
    // currency, give earned = 150.
    val earned = invoiced.sumOf { it.due }
    // Expenses are filtered by currency in the same way as invoices, so spent sums amounts in the
    // project currency alone.
    val spent = costs.filter { it.currency == project.currency }.sumOf { it.amount }

    // What's still owed: billable time no invoice has covered yet, billed at the project rate.
    val unbilledEntries = remember(times, ledger) {
        // billed is checked against all ledger documents, not just this project's, so any document
        // that covers an entry counts.
        val list = ledger.documents.map { it.doc }
        times.filter { it.billable && !billed(it, list) }
    }
    // Keyed on times and ledger, the filtered list is rebuilt only when one of those changes, and
    // these sums follow from it.
    val unbilledMinutes = unbilledEntries.sumOf { it.minutes }
    // Minutes times the rate, divided by 60, treats the rate as per hour: 90 minutes at a rate of
    // 8000 gives 90 × 8000 / 60 = 12000 in Money's units.
    val unbilledAmount = Money.mulDiv(unbilledMinutes, project.rate, 60L)

    val title = project.name
    // Names to offer for assignment: yourself plus anyone named on a task or time entry, at most eight.
    val people = (listOf(cloud.displayName) + tasksAll.map { it.person } + timesAll.map { it.person })
        .filter { it.isNotBlank() }.distinct().take(8)

    Screen(
        title = title,
        onBack = nav::back,
        actions = {
            if (writable) {
                // Project editing is reached through the overflow menu, which routes to the edit
                // screen with the id prefixed by "project:".
                OverflowActions(
                    entries = listOf(
                        OverflowItem(Icons.Rounded.Edit, "Edit project") { nav.go(IoRoute.Edit("project:$id")) },
                    ),
                    contentDescription = "Project actions",
                )
            }
        },
        fab = {
            if (writable && part == Part.TASKS) {
                // The floating button depends on the tab: Tasks opens a blank task draft, Time
                // opens a blank time entry dated today, and Overview and Billing show none.
                ExtendedFloatingActionButton(
                    onClick = { taskEdit = blankTask(id) },
                    icon = { Icon(Icons.Rounded.Add, null) },
                    text = { Text("New task") },
                )
            } else if (writable && part == Part.TIME) {
                ExtendedFloatingActionButton(
                    onClick = { timeEdit = blankTime(id, today) },
                    icon = { Icon(Icons.Rounded.Add, null) },
                    text = { Text("Log time") },
                )
            }
        },
    ) { pad ->
        if (!pro) {
            // Without the projects feature, point to the plans instead of the records.
            Column(
                Modifier.padding(pad).padding(Sp.l),
                verticalArrangement = Arrangement.spacedBy(Sp.m),
            ) {
                // Shown instead of any project data when the plan lacks the projects feature.
                EmptyState(
                    icon = Icons.Rounded.Lock, title = "Projects are part of Firm",
                    body = "This project's tasks and hours are kept as you left them. Firm brings them " +
                        "back, with multiple users and shared time tracking, plus documents, reports and " +
                        "more devices on Pro.",
                )
                Button(onClick = { nav.go(IoRoute.Plans) }, modifier = Modifier.fillMaxWidth()) {
                    Text("See plans")
                }
            }
            // This returns from the content lambda only, so the sheet code after Screen still
            // runs.
            return@Screen
        }
        val billable = billableTotal(times, project.rate)

        Column(Modifier.padding(pad).fillMaxSize()) {
            // The bottom content padding comes on top of the final 120 dp spacer item, leaving
            // empty room below the last row.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 120.dp),
            ) {
                // ── Header: figures ──────────────────────────────────────────────────
                item {
                    Column(Modifier.padding(horizontal = Sp.l), verticalArrangement = Arrangement.spacedBy(Sp.m)) {
                        // The header card gives the client name and a spent · invoiced line, both
                        // formatted in the project currency.
                        Card(role = CardRole.Grouped) {
                            Column(Modifier.padding(Sp.l)) {
                                Text(
                                    client?.name ?: "No client",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Spacer(Modifier.height(Sp.xs))
                                Text(
                                    "${Money.format(spent, project.currency)} spent · ${Money.format(earned, project.currency)} invoiced",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }

                        // Running timer on this project, then unbilled time with a shortcut to invoice it.
                        val onTimer = timer?.takeIf { it.projectId == id }
                        // The strip shows only when the running timer belongs to this project, and
                        // its done action passes the timer's id to finishTimer.
                        if (onTimer != null) TimerStrip(onTimer, done = { finishTimer(actions, null, onTimer.id, true) })
                        // If unbilled entries remain, a tappable card opens a new invoice for this
                        // project; if none remain but billable time exists, a short note says so;
                        // with no billable time at all, nothing is shown.
                        if (unbilledEntries.isNotEmpty()) {
                            Card(onClick = { nav.go(IoRoute.NewDocument(DocType.INVOICE, id)) }, role = CardRole.Grouped) {
                                Row(
                                    Modifier.fillMaxWidth().padding(Sp.l),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column(Modifier.weight(1f)) {
                                        Text(
                                            "${unbilledMinutes.formatHours()} unbilled",
                                            style = MaterialTheme.typography.titleMedium,
                                            fontWeight = FontWeight.Bold,
                                        )
                                        // The noun follows the count: 1 gives "entry", and any
                                        // other count gives "entries".
                                        Text(
                                            "${Money.format(unbilledAmount, project.currency)} waiting · " +
                                                "${unbilledEntries.size} ${if (unbilledEntries.size == 1) "entry" else "entries"} not yet on an invoice",
                                            style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                    Text("Invoice", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                                }
                            }
                        } else if (billableTotal(times, project.rate) > Money.ZERO) {
                            Text(
                                "Everything tracked is now invoiced.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }

                item { Spacer(Modifier.height(Sp.m)) }

                // The sticky header keeps the tabs pinned while the list scrolls, and the surface
                // gives them an opaque background so rows do not show through.
                stickyHeader {
                    Surface(color = MaterialTheme.colorScheme.surface) {
                        // The selected index is the enum ordinal, and the tabs are built from
                        // Part.entries in that same order, so index and tab stay in step.
                        PrimaryTabRow(
                            selectedTabIndex = part.ordinal,
                            containerColor = MaterialTheme.colorScheme.surface,
                        ) {
                            Part.entries.forEach { p ->
                                Tab(
                                    selected = part == p,
                                    onClick = { part = p },
                                    text = { Text(p.label) },
                                )
                            }
                        }
                    }
                }

                item { Spacer(Modifier.height(Sp.s)) }

                // Only the chosen section's items are emitted into the list; the other sections do
                // not exist until their tab is picked.
                when (part) {
                    Part.OVERVIEW -> item {
                        Column(Modifier.padding(horizontal = Sp.l), verticalArrangement = Arrangement.spacedBy(Sp.m)) {
                            // Schedule.
                            val schedule = listOfNotNull(
                                project.startDate?.let { "Starts ${it.asDate()}" },
                                project.dueDate?.let { "Due ${it.asDate()}" },
                                taxBadge(),
                            )
                            if (project.notes.isNotBlank()) {
                                GroupedSection("Notes") {
                                    Text(project.notes, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(Sp.l))
                                }
                            }
                            if (schedule.isNotEmpty()) {
                                GroupedSection("Schedule") {
                                    Column(Modifier.padding(Sp.l)) {
                                        schedule.forEach {
                                            Text(it, style = MaterialTheme.typography.bodySmall)
                                        }
                                    }
                                }
                            }

                            // Completion.
                            if (tasks.isNotEmpty()) {
                                // The non-empty check keeps the divisor above zero; 3 done of 4
                                // tasks gives 0.75.
                                val fraction = done.toFloat() / tasks.size
                                Column(verticalArrangement = Arrangement.spacedBy(Sp.xs)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text("Completion", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                                        Text("$done of ${tasks.size}", style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                    LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth())
                                }
                            }
                        }
                    }

                    Part.TASKS -> {
                        if (tasks.isEmpty()) item {
                            EmptyState(
                                icon = Icons.Rounded.Checklist, title = "No tasks yet",
                                body = "Break the work into tasks to track it.",
                                modifier = Modifier.padding(Sp.l),
                                primary = if (writable) ({ taskEdit = blankTask(id) } to "New task") else null,
                            )
                        } else {
                            // Any status other than DONE counts as open, and the open group is
                            // listed before the done group; a group with no tasks is skipped.
                            val open = tasks.filter { it.status != TaskStatus.DONE }
                            val finished = tasks.filter { it.status == TaskStatus.DONE }
                            if (open.isNotEmpty()) {
                                group("${open.size} open") {
                                    rowsOf(open) { t -> TaskRow(t, project, writable, actions = actions, onOpen = { taskEdit = t }) }
                                }
                            }
                            if (finished.isNotEmpty()) {
                                group("${finished.size} done") {
                                    rowsOf(finished) { t -> TaskRow(t, project, writable, actions = actions, onOpen = { taskEdit = t }) }
                                }
                            }
                            item {
                                Row(Modifier.fillMaxWidth().padding(Sp.l)) {
                                    Spacer(Modifier.weight(1f))
                                    // This total sums the minutes stored on the tasks themselves,
                                    // not the minutes on the time entries.
                                    Text(
                                        "Tracked: ${tasks.sumOf { it.minutes }.formatHours()}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }

                    Part.TIME -> {
                        // With no entries, the empty state offers "Log time" only to writers,
                        // matching the floating button.
                        if (times.isEmpty()) {
                            item {
                                EmptyState(
                                    icon = Icons.Rounded.Timer, title = "No time logged yet",
                                    body = "Log hours by hand, or start a timer on a task.",
                                    modifier = Modifier.padding(Sp.l),
                                    primary = if (writable) ({ timeEdit = blankTime(id, today) } to "Log time") else null,
                                )
                            }
                        } else {
                            item {
                                Row(
                                    Modifier.fillMaxWidth().padding(horizontal = Sp.l, vertical = Sp.xs),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        "Billable value: ${Money.format(billableTotal(times, project.rate), project.currency)}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                            // groupBy keeps the order in which dates first appear in times, so day
                            // groups follow the incoming list order; nothing here sorts them.
                            val byDay = times.groupBy { it.date }
                            byDay.forEach { (day, entries) ->
                                group(day.asDate(short = false)) {
                                    rowsOf(entries) { t ->
                                        TimeRow(
                                            entry = t,
                                            taskTitle = tasks.find { it.id == t.taskId }?.title,
                                            currency = project.currency,
                                            writable = writable,
                                            onOpen = { timeEdit = t },
                                        )
                                    }
                                }
                            }
                        }
                    }

                    Part.BILLING -> {
                        val canInvoice = writable

                        item {
                            Column(Modifier.padding(horizontal = Sp.l), verticalArrangement = Arrangement.spacedBy(Sp.m)) {
                                // What is owed, broken out.
                                GroupedSection("Money") {
                                    Column(Modifier.padding(Sp.l), verticalArrangement = Arrangement.spacedBy(Sp.xs)) {
                                        // Rows appear conditionally: the rate only for
                                        // time-and-materials projects, the budget only when it is
                                        // above zero, and expenses with net only when something
                                        // was spent.
                                        MoneyRow("Billable hours", Money.format(billableTotal(times, project.rate), project.currency), accent = true)
                                        if (project.billingType == BillingType.TIME_AND_MATERIALS)
                                            MoneyRow("Their rate", Money.format(project.rate, project.currency))
                                        if (project.budget > Money.ZERO)
                                            MoneyRow("Budget", Money.format(project.budget, project.currency))
                                        MoneyRow("Invoiced", Money.format(earned, project.currency))
                                        if (spent > Money.ZERO) {
                                            MoneyRow("Expenses", Money.format(spent, project.currency))
                                            // Net subtracts spending from the invoices' subtotals
                                            // rather than their due amounts: subtotals 1000 and
                                            // 500 with 300 spent give 1200.
                                            val net = invoiced.sumOf { it.doc.subtotal } - spent
                                            MoneyRow("Net", Money.format(net, project.currency), accent = true)
                                        }
                                    }
                                }
                                if (canInvoice) {
                                    Button(
                                        onClick = { nav.go(IoRoute.NewDocument(DocType.INVOICE, projectId = id)) },
                                        modifier = Modifier.fillMaxWidth(),
                                        contentPadding = PaddingValues(vertical = Sp.m),
                                    ) {
                                        Icon(Icons.Rounded.ReceiptLong, null)
                                        Text("Invoice")
                                    }
                                    // Progress billing is offered alongside the plain invoice.
                                    if (project.billingType == BillingType.QUOTE_HOURS) {
                                        Button(
                                            onClick = { nav.go(IoRoute.Project("project:$id")) },
                                            modifier = Modifier.fillMaxWidth(),
                                        ) {
                                            Icon(Icons.Rounded.Percent, null)
                                            Text("Invoice progress (${"%.0f".format(Locale.ROOT, project.completionPercent)}% complete)")
                                        }
                                    }
                                    // The button appears only while the status reports open, and
                                    // it commits an upsert of a copy whose status is COMPLETED.
                                    if (project.status.open)
                                        OutlinedButton(
                                            onClick = { commit(actions, Change.Upsert(project.copy(status = ProjectStatus.COMPLETED))) },
                                            modifier = Modifier.fillMaxWidth(),
                                        ) { Icon(Icons.Rounded.CheckCircle, null); Text("Mark complete") }
                                }
                                Text(
                                    "Invoice line items time-and-materials use the hours logged above " +
                                        "at your rate. Keeping a quote on schedule is done on the " +
                                        "document, under Quote schedule.",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        // This spacer closes the billing section; the shared spacer after the when
                        // block still follows it.
                        item { Spacer(Modifier.height(100.dp)) }
                    }
                }

                item { Spacer(Modifier.height(120.dp)) }
            }
        }
    }

    // ── Dialogs ──────────────────────────────────────────────────────────────
    taskEdit?.let { draft ->
        TaskSheet(
            draft = draft,
            isExisting = tasks.any { it.id == draft.id },
            people = people,
            today = today,
            canStartTimer = timer == null && project.status.open,
            onDismiss = { taskEdit = null },
            onStartTimer = {
                actions.launch { ws.startTimer(project, draft) }
                taskEdit = null
            },
            onDelete = {
                actions.ask(title = "Delete “${draft.title}”?", action = "Delete") {
                    // The delete and the closing of the sheet both sit inside the block handed to
                    // actions.ask, so they run when that helper runs the block, not on the tap
                    // itself.
                    ws.deleteTask(draft.id)
                    // Clearing the draft closes the task sheet. That sheet offers a timer only
                    // while none is running and the project is open, and starting one launches
                    // ws.startTimer and closes the sheet at once.
                    taskEdit = null
                }
            },
            onSave = { edited ->
                actions.launch { ws.upsertTask(edited) }
                taskEdit = null
            },
        )
    }

    // isExisting is true only when the draft's id matches an entry already in this project, so a
    // blank draft from the button or the empty state opens as new.
    timeEdit?.let { draft ->
        TimeSheet(
            draft = draft,
            isExisting = times.any { it.id == draft.id },
            tasks = tasks,
            onDismiss = { timeEdit = null },
            onDelete = {
                actions.ask(title = "Delete this time entry?", action = "Delete") {
                    // As with tasks, deletion runs inside the block passed to actions.ask.
                    ws.deleteTime(draft.id)
                    // Saving launches the upsert in the background and clears the draft straight
                    // away, so the sheet closes without waiting for the write to finish.
                    timeEdit = null
                }
            },
            onSave = { edited ->
                actions.launch { ws.upsertTime(edited) }
                timeEdit = null
            },
        )
    }
}
