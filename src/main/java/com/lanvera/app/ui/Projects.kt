/*
 * Builds the Compose screens for projects: a list with search and an Open/Finished filter, a form
 * to create or edit one project, and a detail screen split into overview, time, tasks and money
 * parts, plus the running-timer card and the sheets for editing a task or a time entry. Each
 * screen collects flows from LocalGraph (the work store, ledger, clients and prefs) and passes the
 * values and MutableState holders down to private composables that draw them. Writes go through
 * Actions.run with work-store calls such as saveProject, saveTask and saveTime, and a record is
 * removed by saving a copy with deleted set to true. The list and detail screens show edit
 * controls only when the business plan has the "projects" feature and the cloud role can write.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Close
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.Flag
import androidx.compose.material.icons.twotone.Folder
import androidx.compose.material.icons.twotone.Pending
import androidx.compose.material.icons.twotone.PersonAdd
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.Timer
import androidx.compose.material.icons.twotone.Workspaces
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Cloud
import com.lanvera.app.data.DocRow
import com.lanvera.app.data.Document
import com.lanvera.app.data.Expense
import com.lanvera.app.data.Ledger
import com.lanvera.app.data.Project
import com.lanvera.app.data.Repository
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.Timer
import com.lanvera.app.data.Work
import com.lanvera.app.data.billed
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Priority
import com.lanvera.app.domain.ProjectStatus
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.hours
import com.lanvera.app.domain.isLate
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import kotlinx.coroutines.delay
import java.time.LocalDate
import java.util.Locale
import kotlin.comparisons.compareBy
import kotlin.math.abs


/**
 * The choices start with null for no project, then every open project; the currently chosen
 * project stays in the list even when it is closed, so the field can still show it. Picking hands
 * onChange the project's id, or null for the empty choice.
 */
@Composable
fun ProjectField(id: String?, projects: List<Project>, onChange: (String?) -> Unit) = PickField(
    t("Project"),
    projects.firstOrNull { it.id == id },
    listOf<Project?>(null) + projects.filter { it.status.open || it.id == id },
    { it?.name ?: t("No project") },
    Icons.TwoTone.Workspaces,
    onPick = { onChange(it?.id) },
)

/**
 * Offers the same choices as ProjectField but in a sheet, with the current one ticked. Clients are
 * collected here only to show each project's client name under it; when the client id is not found
 * the subtitle stays empty.
 */
@Composable
fun ProjectPicker(projects: List<Project>, id: String?, onDismiss: () -> Unit, onPick: (String?) -> Unit) {
    val clients by LocalGraph.current.repo.clients.collectAsStateWithLifecycle(emptyList())
    Sheet(t("Put in a project"), onDismiss, scrolls = false) {
        // weight with fill = false lets the list take at most the free height of the sheet and
        // shrink to its rows when there are few.
        LazyColumn(Modifier.weight(1f, fill = false).padding(bottom = 16.dp)) {
            // The row that clears the project appears only when a project is already chosen, since
            // there is nothing to clear otherwise.
            if (id != null) item { SheetRow(Icons.TwoTone.Close, t("No project"), onTap = { onPick(null) }) }
            val open = projects.filter { it.status.open || it.id == id }
            // Rows are keyed by project id, so each row keeps its identity when the list changes.
            items(open, key = { it.id }) { project ->
                SheetRow(
                    Icons.TwoTone.Folder, project.name,
                    sub = buildAnnotatedString { clients.firstOrNull { it.id == project.clientId }?.let { append(it.name) } },
                    checked = project.id == id,
                    onTap = { onPick(project.id) },
                )
            }
        }
    }
}

/** `H:MM:SS` elapsed since [startedAt], ticking once a second. */
@Composable
private fun running(startedAt: Long): String {
    val repo = LocalGraph.current.repo
    // produceState restarts when startedAt changes, starts from the current time, then refreshes
    // now about once a second for as long as this text is in the composition.
    val now by produceState(repo.now(), startedAt) {
        while (true) { value = repo.now(); delay(1_000) }
    }
    // Whole seconds elapsed, floored at zero so a start time ahead of the clock shows 0:00:00. For
    // example 3725 seconds gives 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes and 3725 % 60 =
    // 5 seconds.
    val s = ((now - startedAt) / 1_000).coerceAtLeast(0)
    // That example prints as 1:02:05. Hours are not wrapped at 24, and Locale.ROOT keeps the
    // digits the same whatever the device language.
    return "%d:%02d:%02d".format(Locale.ROOT, s / 3600, s / 60 % 60, s % 60)
}

@Composable
fun TimerCard(nav: Nav?, actions: Actions, modifier: Modifier = Modifier) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    // Draws nothing at all when no timer is running.
    val timer = graph.prefs.timer.collectAsStateWithLifecycle().value ?: return
    val projects by work.projects.collectAsStateWithLifecycle(emptyList())
    val tasks = work.tasks.collectAsStateWithLifecycle(emptyList())
    // Also draws nothing while the timer's project is not in the list, which includes the moment
    // before the projects flow first emits, because it starts as an empty list.
    val p = projects.firstOrNull { it.id == timer.projectId } ?: return
    // Whether the discard question is up; rememberSaveable keeps it across recreation, and the
    // holder itself is passed down so the clock row can raise it.
    val droppingState = rememberSaveable { mutableStateOf(false) }
    var dropping by droppingState
    // With a nav, the panel opens this project's screen; the lambda is remembered per nav and
    // project so the same handler is reused across recompositions. With a null nav, null is passed
    // in its place.
    Panel(modifier, nav?.let { n -> remember(n, p) { { n.open("project/${p.id}") } } }) {
        timerPanelContent(p, timer, droppingState, actions, work, tasks, this)
    }
    // The discard question: dismissing it sets dropping back to false, and confirming runs
    // confirmStop, which stops the timer without writing its time down.
    if (dropping) {
        Confirm(t("Stop without saving?"), t("The time on the clock is not written down."), t("Do not save it"), remember(droppingState) { { dropping = false } }, onConfirm = remember(actions, work) { { confirmStop(actions, work) } })
    }
}

/** The running clock, a drop button and Stop, then the project and task it runs on. */
@Composable
private fun timerPanelContent(
    p: Project,
    timer: Timer,
    dropping: MutableState<Boolean>,
    actions: Actions,
    work: Work,
    tasks: State<List<Task>>,
    scope: ColumnScope,
) {
    // One row holds the timer icon, the ticking clock taking the free width, the discard button
    // and Stop.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.TwoTone.Timer, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        // The clock shrinks in 1 sp steps from 22 sp down to 12 sp to stay on one unwrapped line
        // when the row is narrow; figures is merged into the title style.
        Text(
            text = running(timer.startedAt),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge.merge(figures),
            softWrap = false,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(12.sp, 22.sp, 1.sp),
        )
        // This button stops nothing itself; it only raises the question that TimerCard shows.
        IconButton(onClick = { dropping.value = true }) {
            Icon(Icons.TwoTone.Pending, contentDescription = t("Drop a pin"))
        }
        // Stop runs SaveWorkAction through actions, and is disabled while actions report busy.
        Button(
            onClick = { actions.run { SaveWorkAction(actions, work)() } },
            modifier = Modifier.heightIn(min = 48.dp),
            enabled = !actions.busy,
        ) { Text(t("Stop")) }
    }
    // Under the row: the project name, then the task title when the timer has a task that is
    // found, joined by a middle dot. A timer on no known task shows only the project name.
    Hint(listOfNotNull(p.name, tasks.value.firstOrNull { it.id == timer.taskId }?.title).joinToString(" · "))
}

/** Drops the running timer without writing its time down. */
private fun confirmStop(actions: Actions, work: Work) = actions.run { StopTimerAction(work)() }

/** A bar filled to [fraction]; [warn] paints it in the error colour. */
@Composable
fun Progress(fraction: Float, modifier: Modifier = Modifier, warn: Boolean = false) {
    // The fraction is clamped to 0..1, so a budget overspent to 1.5 still draws a full bar, and a
    // negative value draws an empty one.
    LinearProgressIndicator(
        progress = { fraction.coerceIn(0f, 1f) },
        modifier = modifier.fillMaxWidth(),
        color = if (warn) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
    )
}

/**
 * A date that may be left out: a field with a way to clear it when set, else a button that sets
 * [startDate].
 */
@Composable
fun MaybeDateField(label: String, value: LocalDate?, startDate: LocalDate, onValue: (LocalDate?) -> Unit) {
    // Unset: a single button that fills in startDate, which the caller picks as a suggestion, such
    // as a month after a project's first day or a week from today for a task.
    if (value == null) {
        TextButton(onClick = { onValue(startDate) }) { Text(t("Set: {0}", label)) }
    } else {
        DateField(label, value, onChange = onValue)
        // Clearing hands null back; both callers store it as an empty string.
        TextButton(onClick = { onValue(null) }) { Text(t("No date")) }
    }
}

// ───────────── Projects list ─────────────

@Composable fun ProjectsScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    // Collected with null as the start value, so projectsScreenContent can show Loading until the
    // first list arrives instead of a false empty state.
    val projects by work.projects.collectAsStateWithLifecycle(null)
    val tasks = work.tasks.collectAsStateWithLifecycle(emptyList())
    val clients = graph.repo.clients.collectAsStateWithLifecycle(emptyList())
    // Whether the cloud role may write; together with paid it decides whether the add button
    // shows.
    val write = graph.prefs.cloud.collectAsStateWithLifecycle().value.role.canWrite
    // True only when the plan is known and has the projects feature; a null plan counts as unpaid.
    val paid = planOf(business)?.has("projects") == true
    val today = graph.repo.today()
    // true shows open projects, false finished ones; saved so the chosen tab survives recreation.
    val open = rememberSaveable { mutableStateOf(true) }
    val actions = rememberActions()
    // The running timer is only shown under the business it belongs to
    val timing = graph.prefs.timer.collectAsStateWithLifecycle().value?.orgId == business.id
    // The search text, also saveable; the empty start value matches every project.
    val search = rememberSaveable { mutableStateOf("") }
    Screen(
        title = t("Projects"),
        onBack = nav::back,
        fab = { projectsScreenAction(paid, write, nav) },
    ) { pad ->
        projectsScreenContent(projects, paid, nav, timing, actions, search, open, today, clients, tasks, pad)
    }
}

private val STATUS_LIST = listOf(
    "planning", "active", "on_hold", "completed", "archived",
)

/**
 * Maps a stored status key to its translated label; a key not listed here comes back unchanged
 * rather than failing.
 */
fun statusLabel(v: String): String = when (v) {
    "planning" -> t("Planning")
    "active" -> t("In progress")
    "on_hold" -> t("On hold")
    "completed" -> t("Completed")
    "archived" -> t("Archived")
    else -> v
}

/**
 * Thin getters and setters over the list screen's state holders; they read the value when called,
 * so a read during composition makes that composable recompose when the value changes.
 */
private fun projectsScreenSearch(searchState: MutableState<String>): String = searchState.value

private fun setProjectsScreenSearch(
    searchState: MutableState<String>,
    s: String,
) {
    searchState.value = s
}

private fun projectsScreenOpen(openState: MutableState<Boolean>): Boolean = openState.value

private fun projectsScreenTasks(tasks: State<List<Task>>): List<Task> = tasks.value

private fun projectsScreenClients(clients: State<List<Client>>): List<Client> = clients.value

@Composable
fun projectsScreenAction(
    paid: Boolean,
    write: Boolean,
    nav: Nav,
) {
    // The add button shows only when the plan includes projects and the role can write. The id is
    // made fresh at each tap and stored nowhere yet; ProjectEditScreen finds no project with it
    // and opens the form as a new project.
    if (paid && write) {
        Fab(

            t("New project"),
            Icons.TwoTone.Add,

            { nav.open("projectedit/" + newId()) },

            )
    }
}

@Composable
fun projectsScreenContent(
    projects: List<Project>?,
    paid: Boolean,
    nav: Nav,
    timing: Boolean,
    actions: Actions,
    searchState: MutableState<String>,
    openState: MutableState<Boolean>,
    today: LocalDate,
    clients: State<List<Client>>,
    tasks: State<List<Task>>,
    pad: PaddingValues,
) {
    // null means the projects flow has not emitted yet.
    if (projects == null) {

        Loading(pad)

        return
    }

    // Without the plan and with nothing saved, only the pack offer is shown. An unpaid business
    // that already has projects still sees its list, headed by the PackEnded notice.
    if (!paid && projects.isEmpty()) {

        Box(Modifier.padding(pad), contentAlignment = Alignment.TopStart) {

            PackNeeded(
                nav,
                Icons.TwoTone.Workspaces,

                t("Follow every job from start to finish"),

                t("Plan the tasks, track the hours, keep the costs together and see what each project earns you."),

                )
        }

        return
    }

    // Tasks grouped by project id, rebuilt only when the task list changes, and passed to
    // ProjectItem with the rest of the list data.
    val by = remember(projectsScreenTasks(tasks)) {
        projectsScreenTasks(tasks).groupBy { it.projectId }
    }

    // Projects in the selected open/closed state whose name or client's name matches the search text
    val filtered = projects.filter {
        // The search is trimmed and compared ignoring case, so " kit " matches a project named
        // "New kitchen", and a blank search matches everything because every name contains the
        // empty string.
        it.status.open == projectsScreenOpen(openState) &&
                (it.name.contains(projectsScreenSearch(searchState).trim(), true) ||
                        projectsScreenClients(clients).any { c -> c.id == it.clientId && c.name.contains(projectsScreenSearch(searchState).trim(), true) })
    }


    // The 96 dp of bottom padding lets the last card scroll up past the screen's floating button.
    LazyColumn(
        Modifier

            .fillMaxSize()

            .padding(pad),

        contentPadding = PaddingValues(top = 4.dp, bottom = 96.dp),

        verticalArrangement = Arrangement.spacedBy(10.dp),

        ) {
        projectsScreenListBody(
            paid,
            timing,
            projects,
            filtered,
            nav,
            actions,
            searchState,
            openState,
            by,
            today,
            clients,
            this
        )
    }
}

/** The list's items: the pack notice, the running timer, search and chips, then one card per project. */
private fun projectsScreenListBody(
    paid: Boolean,
    timing: Boolean,
    projects: List<Project>,
    filtered: List<Project>,
    nav: Nav,
    actions: Actions,
    searchState: MutableState<String>,
    openState: MutableState<Boolean>,
    by: Map<String, List<Task>>,
    today: LocalDate,
    clients: State<List<Client>>,
    scope: LazyListScope,
) = with(scope) {
    // An unpaid business that has projects gets the PackEnded notice as the first item.
    if (!paid) {
        item {
            Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) { PackEnded(nav) }
        }
    }
    // The timer card shows only when the running timer belongs to this business; TimerCard still
    // draws nothing if the timer's project is not loaded.
    if (timing) {
        item { TimerCard(nav, actions, Modifier.padding(horizontal = 16.dp)) }
    }
    // Search and the Open/Finished chips appear only once there is at least one project, so a
    // brand-new list shows just the welcome.
    if (projects.isNotEmpty()) {
        item {
            Box(Modifier.padding(horizontal = 16.dp)) {
                SearchField(
                    value = projectsScreenSearch(searchState),
                    label = t("Search projects"),
                    onChange = { setProjectsScreenSearch(searchState, it) },
                )
            }
        }
        item {
            // Two choices, true for Open and false for Finished, written straight into the shared
            // open state that the filter in projectsScreenContent reads.
            ScrollChips(listOf(true, false), openState.value, { if (it) t("Open") else t("Finished") }, { openState.value = it })
        }
    }
    // Two different empty cases: no projects at all gets the welcome, while projects that exist
    // but are all filtered out get Nothing found, worded by which tab is chosen.
    if (projects.isEmpty()) {
        item {
            EmptyState(
                Icons.TwoTone.Workspaces,
                t("Your first project is one tap away."),
                t("What are you working on?"),
            )
        }
    } else if (filtered.isEmpty()) {
        item {
            EmptyState(
                Icons.TwoTone.SearchOff,
                t("Nothing found"),
                if (openState.value) t("No project is open.") else t("No project is finished yet."),
            )
        }
    }
    // One item per filtered project, keyed by id so scroll position and item state follow the
    // project when the filter changes.
    items(filtered.size, key = { filtered[it].id }) { ProjectItem(filtered, by, nav, today, clients)(this, it) }
}

// ───────────── Project edit ─────────────

@Composable fun ProjectEditScreen(nav: Nav, business: Business, id: String, results: SavedStateHandle) {
    val graph = LocalGraph.current
    val repo = graph.repo; val work = repo.work
    // null until the projects flow first emits; the screen shows Loading until then.
    val all = work.projects.collectAsStateWithLifecycle(null).value
    val clients = repo.clients.collectAsStateWithLifecycle(emptyList())
    if (all == null) { Loading(); return }
    // Looked up once, on the first composition after loading, and then kept, so a change to the
    // stored project while the form is open does not reset the form. An id that is not found means
    // a new project.
    val original = remember { all.firstOrNull { it.id == id } }
    // A new project gets this id, the business id, an empty name, today as its first day and the
    // business currency; remembered so the same draft is used on every recomposition.
    val initial = original ?: remember { Project(id, business.id, "", startOn = repo.today(), currency = business.currency) }
    val actions = rememberActions()
    // Each field is its own saveable state seeded from initial; a missing client or due date is
    // kept as an empty string, and dates are kept as ISO strings.
    val name = rememberSaveable { mutableStateOf(initial.name) }
    val client = rememberSaveable { mutableStateOf(initial.clientId.orEmpty()) }
    val status = rememberSaveable { mutableStateOf(initial.status) }
    val description = rememberSaveable { mutableStateOf(initial.description) }
    val startRaw = rememberSaveable { mutableStateOf(initial.startOn.toString()) }
    val dueRaw = rememberSaveable { mutableStateOf(initial.dueOn?.toString() ?: "") }
    val currency = rememberSaveable { mutableStateOf(initial.currency) }
    val budget = rememberSaveable { mutableStateOf<Long?>(initial.budget) }
    val rate = rememberSaveable { mutableStateOf<Long?>(initial.rate) }
    // Which overlay is up: "client" for the picker, "delete" for the confirmation, or empty for
    // none.
    val sheet = rememberSaveable { mutableStateOf("") }
    // A client id handed back by another screen is taken over once, then cleared
    val newClient = results.getStateFlow("client", "").collectAsStateWithLifecycle().value
    // Keyed on the value, so the effect runs each time a new id arrives; writing the empty string
    // back stops the same id from being applied again, for example after the client is cleared in
    // the form.
    LaunchedEffect(newClient) { if (newClient.isNotEmpty()) { client.value = newClient; results["client"] = "" } }
    // An empty string means no due date; otherwise the ISO string written by the date field is
    // parsed back.
    val due = dueRaw.value.ifEmpty { null }?.let { LocalDate.parse(it) }
    val startsOn = LocalDate.parse(startRaw.value)
    // The title says New project when no stored project had this id, else Edit project.
    Screen(
        if (original == null) t("New project") else t("Edit project"),
        onBack = { nav.back() },
        actions = { ProjectEditActions(original, sheet, this) },
        bottom = {
            ProjectEditBottomBar(
                due, startsOn, actions, work, initial, name, client, status, description,
                currency, budget, rate, nav, original, id,
            )
        },
    ) { pad ->
        ProjectEditContent(
            name, sheet, client, description, status, startsOn, startRaw, due, dueRaw,
            currency, initial, budget, rate, clients, pad,
        )
    }
    // Picking a client closes the picker, stores its id and, when the client has a currency,
    // switches the project to it. New client closes the picker and opens the client editor, whose
    // result comes back through results. Confirming delete saves initial as a deleted copy, and
    // nav.back() is called right after the save is handed to actions.run.
    when (sheet.value) {
        "client" -> ClientPicker(clients.value, onDismiss = { sheet.value = "" },
            onNew = { sheet.value = ""; nav.editClient() },
            onPick = { pickedClient -> sheet.value = ""; client.value = pickedClient.id
                if (pickedClient.currency.isNotBlank()) currency.value = pickedClient.currency })
        "delete" -> Confirm(
            t("Delete this project?"),
            t("Its tasks and hours disappear with it. Invoices, quotes and expenses stay. This cannot be undone."),
            t("Delete"),
            onDismiss = { sheet.value = "" },
            onConfirm = { actions.run { work.saveProject(initial.copy(deleted = true)) }; nav.back() })
    }
}

private fun readProjects(projects: State<List<Project>>): List<Project> {
    return projects.value
}

private fun readClients(clients: State<List<Client>>): List<Client> {
    return clients.value
}

private fun readName(s: MutableState<String>): String {
    return s.value
}

private fun writeName(s: MutableState<String>, v: String) {
    s.value = v
}

private fun readClient(s: MutableState<String>): String {
    return s.value
}

private fun writeClient(s: MutableState<String>, v: String) {
    s.value = v
}

private fun readStatus(s: MutableState<ProjectStatus>): ProjectStatus {
    return s.value
}

private fun writeStatus(s: MutableState<ProjectStatus>, v: ProjectStatus) {
    s.value = v
}

private fun readAbout(s: MutableState<String>): String {
    return s.value
}

private fun writeAbout(s: MutableState<String>, v: String) {
    s.value = v
}

private fun readFirst(s: MutableState<String>): String {
    return s.value
}

private fun writeFirst(s: MutableState<String>, v: String) {
    s.value = v
}

private fun readLast(s: MutableState<String>): String {
    return s.value
}

private fun writeLast(s: MutableState<String>, v: String) {
    s.value = v
}

private fun readCurrency(s: MutableState<String>): String {
    return s.value
}

private fun writeCurrency(s: MutableState<String>, v: String) {
    s.value = v
}

private fun readBudget(s: MutableState<Long?>): Long? {
    return s.value
}

private fun writeBudget(s: MutableState<Long?>, v: Long?) {
    s.value = v
}

private fun readRate(s: MutableState<Long?>): Long? {
    return s.value
}

private fun writeRate(s: MutableState<Long?>, v: Long?) {
    s.value = v
}

private fun readSheet(s: MutableState<String>): String {
    return s.value
}

private fun writeSheet(s: MutableState<String>, v: String) {
    s.value = v
}

private fun readMade(s: State<String>): String {
    return s.value
}

@Composable
fun ProjectEditActions(existing: Project?, sheet: MutableState<String>, scope: RowScope) {
    // Only a project that already exists can be deleted; the button just raises the "delete"
    // overlay, and ProjectEditScreen asks before anything is removed.
    if (existing != null) {
        // Remembered per sheet holder so the button keeps the same click handler across
        // recompositions.
        val onDelete = remember(sheet) {
            {
                writeSheet(sheet, "delete")
                Unit
            }
        }
        TextButton(onDelete, content = { Text(t("Delete")) })
    }
}

@Composable
fun ProjectEditBottomBar(
    to: LocalDate?,
    from: LocalDate,
    actions: Actions,
    work: Work,
    start: Project,
    name: MutableState<String>,
    client: MutableState<String>,
    status: MutableState<ProjectStatus>,
    about: MutableState<String>,
    currency: MutableState<String>,
    budget: MutableState<Long?>,
    rate: MutableState<Long?>,
    nav: Nav,
    existing: Project?,
    id: String
) {
    // Saving is allowed only when the name is not blank, the end date is absent or on or after
    // the start date (the same day counts), and no action is running.
    BottomAction(
        label = t("Save project"),
        enabled = readName(name).isNotBlank() &&
            (to == null || to.compareTo(from) >= 0) && !actions.busy,
        onClick = remember(actions, work, start, from, to, nav, existing, id, name, client, status, about, currency, budget, rate) {
            {
                // The lambda is rebuilt whenever one of its keys changes, such as a new first or
                // last day, so the save uses the current dates; the text and choice fields are
                // read from their holders only when the save runs.
                saveProject(
                    actions, work, start, from, to, nav, existing, id,
                    name, client, status, about, currency, budget, rate
                )
            }
        }
    )
}

private fun saveProject(
    actions: Actions,
    work: Work,
    start: Project,
    from: LocalDate,
    to: LocalDate?,
    nav: Nav,
    existing: Project?,
    id: String,
    name: MutableState<String>,
    client: MutableState<String>,
    status: MutableState<ProjectStatus>,
    about: MutableState<String>,
    currency: MutableState<String>,
    budget: MutableState<Long?>,
    rate: MutableState<Long?>
) {
    // The holders, not their current values, are passed into the save block, and the block is
    // handed to actions.run.
    val task =
        SaveProjectTask(work, start, from, to, nav, existing, id, name, client, status, about, currency, budget, rate)
    actions.run(task)
}

@Composable
fun ProjectEditContent(
    name: MutableState<String>,
    sheet: MutableState<String>,
    client: MutableState<String>,
    about: MutableState<String>,
    status: MutableState<ProjectStatus>,
    from: LocalDate,
    first: MutableState<String>,
    to: LocalDate?,
    last: MutableState<String>,
    currency: MutableState<String>,
    start: Project,
    budget: MutableState<Long?>,
    rate: MutableState<Long?>,
    clients: State<List<Client>>,
    pad: PaddingValues
) {
    // FormColumn lays out the form and gives ProjectEditForm its column scope.
    FormColumn(pad, content = {
        ProjectEditForm(
            name, sheet, client, about, status, from, first,
            to, last, currency, start, budget, rate, clients, this
        )
    })
}

/** The project form: its name, client, what it is about, status, dates and money. */
@Composable
private fun ProjectEditForm(
    name: MutableState<String>,
    sheet: MutableState<String>,
    client: MutableState<String>,
    about: MutableState<String>,
    status: MutableState<ProjectStatus>,
    from: LocalDate,
    first: MutableState<String>,
    to: LocalDate?,
    last: MutableState<String>,
    currency: MutableState<String>,
    start: Project,
    budget: MutableState<Long?>,
    rate: MutableState<Long?>,
    clients: State<List<Client>>,
    scope: ColumnScope,
) {
    // Typed names are cut to 120 characters; the save button stays off while the name is blank.
    Field(
        label = t("Project name"),
        value = readName(name),
        onChange = { writeName(name, it.take(120)) },
        placeholder = t("For example: New kitchen, or Website"),
    )

    // Shows the chosen client's name, or the business itself when no client is set or the id is
    // not among the loaded clients; tapping opens the client picker.
    SheetRow(
        Icons.TwoTone.PersonAdd,
        readClients(clients).firstOrNull { it.id == readClient(client) }?.name
            ?: t("For the business itself"),
        t("Client"),
        onClick = { writeSheet(sheet, "client") },
    )
    // A way back to no client, shown only while one is set; it stores the empty string that saving
    // turns into null.
    if (readClient(client).isNotEmpty()) {
        TextButton(onClick = { writeClient(client, "") }) { Text(t("Without a client")) }
    }

    // Capped at 2000 characters; the text is trimmed only when saved.
    Field(
        label = t("What it is about"),
        value = readAbout(about),
        onChange = { writeAbout(about, it.take(2000)) },
        lines = 3,
    )

    Heading(t("How it stands"))
    // Every ProjectStatus is offered; the list screen's Open and Finished tabs split projects by
    // the chosen status's open flag.
    Chips(
        options = ProjectStatus.entries,
        selected = readStatus(status),
        label = { it.label },
        onSelect = { writeStatus(status, it) },
    )

    Heading(t("Dates"))
    // The new date is stored as its ISO string, and ProjectEditScreen parses it back into from on
    // the next pass.
    DateField(
        label = t("First day"),
        value = from,
        onChange = { writeFirst(first, it.toString()) },
    )
    // With no last day set, the button suggests one month after the first day; plusMonths keeps
    // the day of the month but clamps it to the length of the target month.
    MaybeDateField(
        t("Last day"),
        to,
        startDate = from.plusMonths(1),
        onValue = { writeLast(last, it?.toString().orEmpty()) },
    )
    // The same rule the save button checks: a last day equal to the first day is fine, one day
    // earlier shows this error and keeps Save off.
    if (to != null && to < from) {
        Text(t("The last day is before the first."), color = MaterialTheme.colorScheme.error)
    }

    Heading(t("Money"))
    // The chosen currency is also passed to both amount fields below.
    CurrencyField(
        label = t("Currency"),
        value = readCurrency(currency),
        onChange = { writeCurrency(currency, it) },
    )
    // The typed amount, or null when cleared, goes into budget; saving turns null into 0, and the
    // detail screen shows budget use only when it is above 0.
    AmountField(
        label = t("Budget"),
        cents = start.budget,
        currency = readCurrency(currency),
        hint = t("What you plan to spend on it. Leave it empty if you have none."),
        onChange = { writeBudget(budget, it) },
    )
    // Same for the hourly rate: an empty field is saved as 0, and a rate of 0 hides the Worth line
    // on the detail screen's time part.
    AmountField(
        label = t("Price of one hour"),
        cents = start.rate,
        currency = readCurrency(currency),
        hint = t("Needed only if you charge by the hour"),
        onChange = { writeRate(rate, it) },
    )
}

/** Saves the project as the form holds it when this runs, then goes back. */
private fun SaveProjectTask(
    work: Work,
    start: Project,
    from: LocalDate,
    to: LocalDate?,
    nav: Nav,
    existing: Project?,
    id: String,
    name: MutableState<String>,
    client: MutableState<String>,
    status: MutableState<ProjectStatus>,
    about: MutableState<String>,
    currency: MutableState<String>,
    budget: MutableState<Long?>,
    rate: MutableState<Long?>,
): suspend () -> Unit = {
    // Copying start keeps the id, the business and the fields this form does not edit. An empty
    // client means none.
    work.saveProject(
        start.copy(
            name = readName(name).trim(), clientId = readClient(client).ifEmpty { null },
            status = readStatus(status), description = readAbout(about).trim(), startOn = from,
            dueOn = to, currency = readCurrency(currency), budget = readBudget(budget) ?: 0L,
            rate = readRate(rate) ?: 0L,
        ),
    )
    nav.back()
}

// ───────────── One project ─────────────

// Shows one project: its figures, tasks, time entries and billing, plus the task and time sheets.
@Composable
fun ProjectScreen(nav: Nav, business: Business, id: String) {
    val g = LocalGraph.current
    val ws = g.repo.work
    // Projects start as null rather than an empty list, so the screen can tell "still loading"
    // apart from "loaded, and this id is absent".
    val projectsAll = ws.projects.collectAsStateWithLifecycle(null)
    val tasksAll by ws.tasks.collectAsStateWithLifecycle(emptyList())
    val timesAll by ws.times.collectAsStateWithLifecycle(emptyList())
    // The ledger holds every document and expense; both the totals and the billed check below read
    // it.
    val ledgerState = g.repo.ledger.collectAsStateWithLifecycle()
    val ledger by ledgerState
    val clients by g.repo.clients.collectAsStateWithLifecycle(emptyList())
    // Kept as State as well, so projectScreenContent can read it where it builds its items.
    val timerState = g.prefs.timer.collectAsStateWithLifecycle()
    val timer by timerState
    val cloud by g.prefs.cloud.collectAsStateWithLifecycle()
    val role = cloud.role
    // Two separate gates. Without the "projects" plan feature the screen shows the pack notice
    // above the data. Editing also needs the cloud role to allow writes, so a read-only member sees
    // everything but gets no edit, FAB or invoice controls.
    val pro = planOf(business)?.has("projects") == true
    val writable = pro && role.canWrite

    val actions = rememberActions()
    val today = g.repo.today()

    // The chosen part survives recreation; the task and time drafts use plain remember and are
    // dropped if the screen is recreated.
    val partState = rememberSaveable { mutableStateOf(Part.OVERVIEW) }
    val taskState = remember { mutableStateOf<Task?>(null) }
    val timeState = remember { mutableStateOf<TimeEntry?>(null) }
    var taskEdit by taskState
    var timeEdit by timeState
    // A delete waiting to be confirmed: the question, and what runs on yes.
    var asking by remember { mutableStateOf<Pair<String, suspend () -> Unit>?>(null) }

    // null both while loading and when no project has this id; projectScreenEmpty tells the two
    // apart.
    val project = projectsAll.value?.find { it.id == id }
    if (project == null) {
        Screen("", nav::back) { pad -> projectScreenEmpty(projectsAll, pad) }
        return
    }

    // Everything below is narrowed to this project by its id.
    val tasks = tasksAll.filter { it.projectId == id }
    val times = timesAll.filter { it.projectId == id }
    val docs = ledger.documents.filter { it.doc.projectId == id }
    val costs = ledger.expenses.filter { it.projectId == id }
    val client = clients.find { it.id == project.clientId }
    // Count of tasks in DONE, used for the tasks-done ratio on the overview.
    val done = tasks.count { it.status == TaskStatus.DONE }
    // Only issued invoices in the project's own currency count as earned: an issued invoice of 500
    // in the project currency adds 500, while quotes, other statuses and invoices in another
    // currency add nothing.
    val invoiced = docs.filter {
        it.doc.type == DocType.INVOICE && it.doc.status == DocStatus.ISSUED && it.doc.currency == project.currency
    }
    val earned = invoiced.sumOf { it.doc.total }
    // Expenses likewise count only in the project's currency; the MixedMoney hint tells the user
    // when any were left out.
    val spent = costs.filter { it.currency == project.currency }.sumOf { it.amount }

    // What's still owed: billable time no invoice has covered yet, billed at the project rate.
    val unbilledEntries = remember(times, ledger) {
        // Checked against every document in the ledger, not only this project's, and recomputed
        // only when times or the ledger change.
        val list = ledger.documents.map { it.doc }
        times.filter { it.billable && !billed(it, list) }
    }
    // Entries of 45 and 75 minutes give 120; Money.mulDiv is then given those minutes, the
    // project's hourly rate and 60.
    val unbilledMinutes = unbilledEntries.sumOf { it.minutes }
    val unbilledAmount = Money.mulDiv(unbilledMinutes.toLong(), project.rate, 60L)

    val title = project.name
    // Names to offer for assignment: yourself plus anyone named on a task or time entry, at most eight.
    val people = (listOf(cloud.displayName) + tasksAll.map { it.person } + timesAll.map { it.person })
        .filter { it.isNotBlank() }.distinct().take(8)

    // The add button changes with the chosen part, and the edit action shows only for writers.
    Screen(
        title = title,
        onBack = nav::back,
        actions = { projectScreenAction(writable, nav, id) },
        fab = { projectScreenAdd(writable, project, id, today, role, nav, partState, taskState, timeState) },
    ) { pad ->
        projectScreenBody(
            pro, nav, partState, timerState, id, actions, project, client, today, done, tasks,
            spent, times, earned, writable, ws, unbilledEntries, unbilledAmount, role, ledgerState,
            invoiced, docs, costs, g.repo, taskState, timeState, pad,
        )
    }

    // ── Dialogs ──────────────────────────────────────────────────────────────
    taskEdit?.let { draft ->
        TaskSheet(
            x = draft,
            exists = tasks.any { it.id == draft.id },
            people = people,
            today = today,
            canStart = timer == null && project.status.open,
            onDismiss = { taskEdit = null },
            onClock = {
                actions.run { startTimerFor(ws, project, draft) }
                taskEdit = null
            },
            onDelete = {
                // The sheet is cleared only once the delete runs, so it stays open on the same
                // draft until then.
                asking = t("Delete {0}?", draft.title) to {
                    // Runs only once the question is confirmed: the task is saved as deleted, then
                    // the sheet closes.
                    ws.saveTask(draft.copy(deleted = true))
                    taskEdit = null
                }
            },
            onSave = { edited ->
                actions.run { ws.saveTask(edited) }
                taskEdit = null
            },
        )
    }

    // A draft counts as existing only if its id is among this project's entries. A fresh draft
    // from the add button is saved as a new entry.
    timeEdit?.let { draft ->
        TimeSheet(
            x = draft,
            exists = times.any { it.id == draft.id },
            tasks = tasks,
            onDismiss = { timeEdit = null },
            onDelete = {
                // As with tasks, the time sheet closes only once the delete runs.
                asking = t("Delete this time entry?") to {
                    // Runs only once confirmed: the entry is saved as deleted, then the sheet
                    // closes.
                    ws.saveTime(draft.copy(deleted = true))
                    timeEdit = null
                }
            },
            onSave = { edited ->
                actions.run { ws.saveTime(edited) }
                timeEdit = null
            },
        )
    }

    // One confirmation serves both deletes; yes hands the stored block to actions.run.
    asking?.let { (question, block) ->
        Confirm(question, t("This cannot be undone."), t("Delete"), onDismiss = { asking = null }) { actions.run(block) }
    }
}

// Accessors for the screen's state holders.
private val projectsValue: (State<List<Project>?>) -> List<Project>? = { it.value }
private val allTasksValue: (State<List<Task>?>) -> List<Task>? = { it.value }
private val allTimesValue: (State<List<TimeEntry>?>) -> List<TimeEntry>? = { it.value }
private val ledgerValue: (State<Ledger>) -> Ledger = { it.value }
private val clientsValue: (State<List<Client>?>) -> List<Client>? = { it.value }
private val timerValue: (State<Timer?>) -> Timer? = { it.value }
private val cloudValue: (State<Cloud>) -> Cloud = { it.value }
private val partValue: (MutableState<Part>) -> Part = { it.value }
private val setPartValue: (MutableState<Part>, Part) -> Unit = { m, v -> m.value = v }
private val taskValue: (MutableState<Task?>) -> Task? = { it.value }
private val setTaskValue: (MutableState<Task?>, Task?) -> Unit = { m, v -> m.value = v }
private val timeValue: (MutableState<TimeEntry?>) -> TimeEntry? = { it.value }
private val setTimeValue: (MutableState<TimeEntry?>, TimeEntry?) -> Unit = { m, v -> m.value = v }

@Composable
private fun projectScreenEmpty(projects: State<List<Project>?>, padding: PaddingValues) {
    // A null list means the projects are still loading; a loaded list without this id means the
    // project is gone.
    val loaded = projects.value
    if (loaded == null) {
        Loading(padding)
    } else {
        EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This project was deleted."))
    }
}

@Composable
private fun RowScope.projectScreenAction(write: Boolean, nav: Nav, id: String) {
    // Editing the project needs both the plan and a writable role.
    if (write) {
        IconButton(
            onClick = { nav.open("projectedit/$id") },
            content = { Icon(Icons.TwoTone.Edit, t("Edit")) },
        )
    }
}

@Composable
private fun projectScreenAdd(
    write: Boolean,
    p: Project,
    id: String,
    today: LocalDate,
    role: Role,
    nav: Nav,
    partDelegate: MutableState<Part>,
    taskDelegate: MutableState<Task?>,
    timeDelegate: MutableState<TimeEntry?>,
) {
    // No add button at all for a read-only view.
    if (!write) return
    // The button follows the chosen part: a task on Overview and Tasks, hours on Time, an expense
    // on Money.
    when (partDelegate.value) {
        Part.OVERVIEW, Part.TASKS ->
            Fab(t("Add task"), Icons.TwoTone.Add) {
                // A fresh draft with a new id and an empty title, so TaskSheet treats it as new:
                // status chips, Delete and the timer button stay hidden until it is saved.
                setTaskValue(taskDelegate, Task(newId(), p.orgId, id, ""))
            }
        Part.TIME ->
            Fab(t("Add hours"), Icons.TwoTone.Add) {
                // New time entries start at zero minutes on today; the sheet's Save stays off
                // until at least one minute is entered.
                setTimeValue(timeDelegate, TimeEntry(newId(), p.orgId, id, minutes = 0, workedOn = today))
            }
        Part.MONEY ->
            if (role.canBank) {
                Fab(t("Add expense"), Icons.TwoTone.Add) { nav.newExpense(id) }
            }
    }
}

@Composable
private fun projectScreenBody(
    paid: Boolean,
    nav: Nav,
    partDelegate: MutableState<Part>,
    timerDelegate: State<Timer?>,
    id: String,
    actions: Actions,
    p: Project,
    client: Client?,
    today: LocalDate,
    done: Int,
    tasks: List<Task>,
    spent: Long,
    times: List<TimeEntry>,
    earned: Long,
    write: Boolean,
    work: Work,
    waiting: List<TimeEntry>,
    open: Long,
    role: Role,
    ledgerDelegate: State<Ledger>,
    live: List<DocRow>,
    docs: List<DocRow>,
    costs: List<Expense>,
    repo: Repository,
    taskDelegate: MutableState<Task?>,
    timeDelegate: MutableState<TimeEntry?>,
    pad: PaddingValues,
) {
    // The list pads both sides by 16 dp itself, so each item fills the width between.
    LazyColumn(
        Modifier.fillMaxSize().padding(pad),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        projectScreenContent(
            paid, id, write, p, tasks, times, docs, costs, role, client, nav,
            partDelegate, timerDelegate, actions, today, done, spent, earned, work,
            taskDelegate, waiting, open, ledgerDelegate, timeDelegate, live, repo,
        )
    }
}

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
    live: List<DocRow>,
    repo: Repository,
) {
    // Delegates over the passed holders; setting part writes back into the screen's saveable
    // state.
    var part by partState
    val timer by timerState
    val ledger by ledgerState

    // Without the plan the PackEnded notice heads the list, though the data below still shows.
    if (!paid) item { PackEnded(nav) }

    item {
        // Picking a part swaps the items below for that part's items.
        Segments(Part.entries, part, { it.label }) { part = it }
    }
    // The running timer, when it runs on this project.
    if (timer?.projectId == id) item {
        // No nav is passed, since this screen already shows the project.
        TimerCard(null, actions)
    }
    when (part) {
        Part.OVERVIEW -> {
            item {
                Panel {
                    Heading(project.name, small = true)
                    if (client != null) Text(client.name, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    ValueRow(t("Status"), t(project.status.label), true)
                    if (client != null) ValueRow(t("Client"), client.name, false)
                    // startOn can be null, and the Started row is then left out.
                    if (project.startOn != null) ValueRow(t("Started"), project.startOn.pretty(), false)
                    // Due is bold when the date has passed and the project is still open; no due
                    // date reads Open-ended.
                    ValueRow(
                        label = t("Due"),
                        value = project.dueOn?.let { it.pretty() } ?: t("Open-ended"),
                        bold = project.dueOn != null && project.dueOn < today && project.status.open,
                    )
                    if (project.description.isNotBlank()) ValueRow(t("Description"), project.description, false)
                }
            }
            // Progress on tasks and budget, time worked and profit or loss so far.
            item {
                Panel {
                    ValueRow(t("Tasks done"), t("{0} of {1}", done, tasks.size), true)
                    // For example 3 of 4 tasks done gives 0.75; with no tasks the bar is empty
                    // rather than dividing by zero.
                    Progress(
                        fraction = if (tasks.isEmpty()) 0f else done / tasks.size.toFloat(),
                        modifier = Modifier.padding(vertical = 6.dp),
                    )
                    // Budget rows show only when a budget above 0 is set.
                    if (project.budget > 0) {
                        ValueRow(t("Budget used"), "${Money.format(spent, project.currency)} / ${Money.format(project.budget, project.currency)}", true)
                        // Spending 12,000 against a 10,000 budget gives 1.2, drawn as a full bar
                        // in the error colour, and the line below reports the 2,000 difference.
                        Progress(
                            fraction = spent / project.budget.toFloat(),
                            modifier = Modifier.padding(vertical = 6.dp),
                            warn = spent > project.budget,
                        )
                        if (spent > project.budget) Text(t("{0} over the budget", Money.format(spent - project.budget, project.currency)), color = MaterialTheme.colorScheme.error)
                    }
                    // All time on the project, billable or not.
                    val minutes = times.sumOf { it.minutes }
                    ValueRow(t("Time worked"), hours(minutes))
                    // Equal amounts count as profit, and the amount is shown without a sign:
                    // earned 5,000 and spent 8,000 reads Loss so far, 3,000.
                    ValueRow(
                        label = if (earned >= spent) t("Profit so far") else t("Loss so far"),
                        value = Money.format(abs(earned - spent), project.currency),
                        bold = true,
                    )
                }
            }
            // Only for writers on open projects; timerButton itself draws nothing while any timer
            // runs.
            if (write && project.status.open) item {
                timerButton(actions, work, project, timer)
            }
            // The five open tasks due soonest, then by priority.
            val nextTasks = tasks
                .filter { it.status != TaskStatus.DONE }
                .sortedWith(compareBy({ it.dueOn ?: LocalDate.MAX }, { it.priority }))
                .take(5)
            // Missing due dates compare as LocalDate.MAX, which puts undated tasks after all dated
            // ones; ties go by priority in the order Priority declares.
            if (nextTasks.isNotEmpty()) item {
                Heading(t("What comes next"))
                Spacer(Modifier.height(8.dp))
                Panel(padding = 0.dp) {
                    // Tapping a row opens it in the task sheet only for writers; others just see
                    // the list.
                    nextTasks.forEach { task ->
                        RecordRow(
                            title = task.title,
                            subtitle = task.status.label,
                            trailing = task.dueOn?.let { it.pretty() },
                            badge = { if (task.dueOn != null && task.dueOn < today) Slip(t("Late"), Tone.BAD) },
                            onClick = { if (write) taskState.value = task },
                        )
                    }
                }
            }
        }
        Part.TIME -> {
            item {
                Panel {
                    ValueRow(t("Time worked"), hours(times.sumOf { it.minutes }), true)
                    // waiting holds the billable entries no invoice covers yet, worked out in
                    // ProjectScreen.
                    ValueRow(t("Not on an invoice yet"), hours(waiting.sumOf { it.minutes }))
                    // open is the unbilled amount; with a rate of 0 the line is left out.
                    if (project.rate > 0) ValueRow(t("Worth"), Money.format(open, project.currency))
                    // Who worked it, once there is more than one of them.
                    val named = times.groupBy { it.person }.filterKeys { it.isNotBlank() }
                    // Entries with a blank person are left out of this split, and the split shows
                    // only once there are two or more named people.
                    if (named.size > 1) {
                        HorizontalDivider(Modifier.padding(vertical = 6.dp))
                        named.forEach { (who, list) -> ValueRow(who, hours(list.sumOf { it.minutes })) }
                    }
                }
            }
            if (write) item {
                // Start and Invoice buttons, shown only to writers.
                ProjectActions(actions, work, project, waiting, role, nav, id, timer)
            }
            // With no entries at all, a single line says so in place of the rows.
            if (times.isEmpty()) item {
                Empty(t("No time recorded for this project yet."))
            } else {
                item {
                    // Every ledger document is passed, the same set ProjectScreen uses for its
                    // billed check, so each row's Invoiced badge agrees with the unbilled totals.
                    val gone = ledger.documents.map { it.doc }
                    Panel(padding = 0.dp) {
                        projectTimeRows(
                            times,
                            gone,
                            nav,
                            write,
                            tasks,
                            timeState,
                        )
                    }
                }
            }
        }
        Part.TASKS -> {
            // Tasks grouped by status.
            if (tasks.isEmpty()) item {
                Empty(t("No tasks on this project yet."))
            }
            // Groups follow the order TaskStatus declares. Done tasks come latest due date first
            // with undated ones last; the others sort by priority, then due date, undated last.
            TaskStatus.entries.forEach { status ->
                val group = tasks
                    .filter { it.status == status }
                    .let { if (status == TaskStatus.DONE) it.sortedByDescending { task -> task.dueOn } else it.sortedWith(compareBy({ t -> t.priority }, { t -> t.dueOn ?: LocalDate.MAX })) }
                // A status with no tasks gets no heading at all.
                if (group.isEmpty()) return@forEach
                // Keyed by status name so each group keeps its item identity while tasks move
                // between groups.
                item(key = status.name) {
                    Heading("${status.label} (${group.size})")
                    Spacer(Modifier.height(8.dp))
                    Panel(padding = 0.dp) {
                        // Ticking a box saves right away through actions; tapping a row opens the
                        // task sheet.
                        TaskRows(group, today, write, actions, work) { task -> taskState.value = task }
                    }
                }
            }
        }
        Part.MONEY -> {
            item {
                Panel {
                    // Totals in the project's currency, with costs and hours still to charge.
                    invoiceSummary(
                        earned,
                        project,
                        live,
                        spent,
                        open,
                    )
                }
            }
            // A document or cost in another currency than the project's.
            if (docs.any { it.doc.currency != project.currency } || costs.any { it.currency != project.currency }) item { MixedMoney() }
            // Making an invoice needs a writer who may sell and a client on the project; the
            // button stays disabled while actions are busy.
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
                // Every project document is listed here, including quotes and documents in other
                // currencies that the totals skip.
                Panel(padding = 0.dp) { docs.forEach { DocumentRow(it, nav) } }
            }
            if (costs.isNotEmpty()) item {
                Heading(t("Costs"))
                Spacer(Modifier.height(8.dp))
                Panel(padding = 0.dp) {
                    // Each cost is titled by the first non-blank of supplier, description and
                    // category, else Expense, and its amount is shown in the cost's own currency.
                    costs.forEach { entry ->
                        val who = entry.supplier.ifBlank { entry.description.ifBlank { entry.category.ifBlank { t("Expense") } } }
                        RecordRow(
                            title = who,
                            subtitle = entry.spentOn.pretty() + " · " + entry.category.ifBlank { t("Other") },
                            trailing = Money.format(entry.amount, entry.currency),
                            onClick = { expenseOpen(role, nav, entry) },
                        )
                    }
                }
            }
            // A single line when the project has neither documents nor costs.
            if (docs.isEmpty() && costs.isEmpty()) item {
                Empty(t("No invoices for this project yet. One can be made above once time is recorded."))
            }
        }
    }
}

/** Starts the clock on the project, offered while no timer runs. */
@Composable
private fun timerButton(actions: Actions, work: Work, project: Project, timer: Timer?) {
    if (timer == null) {
        FilledTonalButton(
            onClick = { actions.run { work.startTimer(project) } },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) { Text(t("Start the clock")) }
    }
}

/** Said under the money when some of the project's documents or costs are in another currency. */
@Composable
private fun MixedMoney() = Hint(t("Amounts in other currencies are left out of these sums."))

/** Turns the project's open billable hours into a draft invoice and opens it. */
private fun createInvoice(actions: Actions, repo: Repository, client: Client, p: Project, id: String, nav: Nav) =
    actions.run { nav.edit(repo.work.billTime(id).id) }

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
    // Each row saves through the work store and opens its own task.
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
    waiting: List<TimeEntry>,
    role: Role,
    nav: Nav,
    id: String,
    timer: Timer?,
) {
    // When both buttons show, each takes half the row through weight(1f). The start button hides
    // while any timer runs, on any project.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (timer == null) {
            FilledTonalButton(
                { actions.run { work.startTimer(p) } },
                Modifier.weight(1f).heightIn(min = 48.dp),
            ) {
                Text(t("Start the clock"))
            }
        }
        // The invoice button needs unbilled billable entries and a role that may sell.
        if (waiting.isNotEmpty() && role.canSell) {
            OutlinedButton(
                { actions.run { nav.edit(work.billTime(id).id) } },
                Modifier.weight(1f).heightIn(min = 48.dp),
                !actions.busy,
            ) {
                Text(t("Invoice"))
            }
        }
    }
}

@Composable
private fun ColumnScope.projectTimeRows(
    times: List<TimeEntry>, docs: List<Document>,
    nav: Nav,
    write: Boolean,
    tasks: List<Task>,
    timeDelegate: MutableState<TimeEntry?>,
) {
    times.forEach { e ->
        val inv = billed(e, docs)
        val task = tasks.find { it.id == e.taskId }
        // The title falls back from the entry's note to its task's title, then to Work.
        val label = e.note.ifBlank { task?.title ?: t("Work") }
        // Date and person, with a blank person dropped so no stray separator shows.
        val extra = listOf(e.workedOn.pretty(), e.person)
            .filter { it.isNotBlank() }.joinToString(" · ")
        // The Invoiced badge wins over Not charged, so an invoiced entry shows only one badge.
        RecordRow(
            label, extra, hours(e.minutes),
            badge = {
                if (inv) Slip(t("Invoiced"), Tone.GOOD) else if (!e.billable) Slip(t("Not charged"), Tone.NEUTRAL)
            },
            // Invoiced entries open their document; others open the editor when writable.
            onClick = { if (inv) nav.document(e.documentId!!) else if (write) timeDelegate.value = e },
        )
    }
}

@Composable
private fun ColumnScope.invoiceSummary(
    earned: Long, p: Project, live: List<DocRow>, spent: Long, open: Long,
) {
    ValueRow(t("Invoiced"), Money.format(earned, p.currency))
    // Received sums paid over the same issued, same-currency invoices, so it lines up with
    // Invoiced.
    ValueRow(t("Received"), Money.format(live.sumOf { it.paid }, p.currency))
    // Costs are passed negated so they read as money going out.
    ValueRow(t("Costs"), Money.format(-spent, p.currency))
    HorizontalDivider(Modifier.padding(vertical = 6.dp))
    val profit = earned - spent
    // Profit or loss is the plain difference of the two rows above, shown without its sign.
    ValueRow(if (profit >= 0) t("Profit so far") else t("Loss so far"), Money.format(kotlin.math.abs(profit), p.currency), strong = true)
    // The unbilled amount shows only when it is above 0.
    if (open > 0) ValueRow(t("Hours still to charge"), Money.format(open, p.currency))
    // Both bars get the larger of the two totals as their top, so earned 8,000 and spent 2,000
    // give a full Invoiced bar beside a quarter-length Costs bar; with both at 0 no bars are
    // drawn.
    val top = maxOf(earned, spent)
    if (top > 0) {
        Spacer(Modifier.height(8.dp))
        Bar(t("Invoiced"), earned, top, p.currency, ChartColors.income)
        Bar(t("Costs"), spent, top, p.currency, ChartColors.out)
    }
}

private fun expenseOpen(role: Role, nav: Nav, e: Expense) {
    // Without the banking right, tapping a cost does nothing.
    if (role.canBank) nav.open("expense/${e.id}")
}

/** Ticking the box marks the task done, unticking opens it again. */
private fun taskRowChecked(onSave: (Task) -> Unit, x: Task, checked: Boolean) =
    onSave(x.copy(status = if (checked) TaskStatus.DONE else TaskStatus.TODO))

/**
 * Sets the node's content description to the given text; TaskRow passes the task title, so the
 * checkbox is announced by its task.
 */
private fun SemanticsPropertyReceiver.contentDescriptionOf(text: String) {
    set(SemanticsProperties.ContentDescription, listOf(text))
}

@Composable
private fun TaskRow(x: Task, today: LocalDate, write: Boolean, onSave: (Task) -> Unit, onOpen: () -> Unit) {
    val done = x.status == TaskStatus.DONE
    // isLate is given the due date, whether the task is still open, and today.
    val late = isLate(x.dueOn, !done, today)

    Row(
        Modifier.fillMaxWidth().padding(start = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without write access the check has no change handler and only shows the status.
        Checkbox(
            checked = done,
            onCheckedChange = if (write) {{ taskRowChecked(onSave, x, it) }} else null,
            modifier = Modifier.semantics { contentDescriptionOf(x.title) },
        )
        // The text area opens the task; it is disabled without write access, so readers cannot
        // open the sheet.
        Surface(
            onClick = onOpen,
            enabled = write,
            color = Color.Transparent,
            modifier = Modifier.weight(1f),
        ) {
            Row(
                Modifier.heightIn(min = 60.dp).padding(end = 14.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        x.title,
                        fontWeight = FontWeight.Medium,
                        color = if (done) MaterialTheme.colorScheme.onSurfaceVariant
                                else MaterialTheme.colorScheme.onSurface,
                        textDecoration = if (done) TextDecoration.LineThrough else null,
                    )

                    val due = x.dueOn
                    // No due text for done or undated tasks; late ones read Late since, and the
                    // whole meta line then takes the error colour.
                    val dueText = when {
                        done || due == null -> null
                        late -> t("Late since {0}", due.pretty())
                        else -> t("Due {0}", due.pretty())
                    }
                    // Due text, done date and person, each only when present; when all three are
                    // missing no second line is drawn.
                    val meta = listOfNotNull(
                        dueText,
                        x.doneOn?.let { t("Done {0}", it.pretty()) },
                        x.person.takeIf { it.isNotBlank() },
                    ).joinToString(" · ")

                    if (meta.isNotEmpty()) {
                        Text(
                            meta,
                            color = if (late) MaterialTheme.colorScheme.error
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                // Milestones carry a flag icon next to any slip.
                if (x.milestone) Icon(Icons.TwoTone.Flag, t("Milestone"), tint = MaterialTheme.colorScheme.primary)
                // At most one slip: an open high-priority task shows its priority even while it is
                // being worked on; otherwise a DOING task shows its status.
                when {
                    !done && x.priority == Priority.HIGH -> Slip(x.priority.label, Tone.BAD)
                    x.status == TaskStatus.DOING -> Slip(x.status.label, Tone.WAITING)
                }
            }
        }
    }
}

/**
 * Edits an existing task, or a new one when [exists] is false. Fields are copied out once, so
 * changing the task while the sheet is open does not refresh them.
 */
@Composable
fun TaskSheet(
    x: Task, exists: Boolean, people: List<String>, today: LocalDate, canStart: Boolean,
    onDismiss: () -> Unit, onClock: () -> Unit, onDelete: () -> Unit,
    onSave: (Task) -> Unit,
) {
    // A new task comes with its id, business and project already set.
    val base = x
    // rememberSaveable keeps the typed values across recreation.
    val title = rememberSaveable { mutableStateOf(base.title) }
    val notes = rememberSaveable { mutableStateOf(base.notes) }
    val status = rememberSaveable { mutableStateOf(base.status) }
    val priority = rememberSaveable { mutableStateOf(base.priority) }
    val milestone = rememberSaveable { mutableStateOf(base.milestone) }
    // The due date is kept as an ISO string, empty for none.
    val due = rememberSaveable { mutableStateOf(base.dueOn?.toString() ?: "") }
    val person = rememberSaveable { mutableStateOf(base.person) }
    Sheet(onDismiss = onDismiss, scrolls = false) {
        Column(
            modifier = Modifier.weight(1f, false).imePadding()
                .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
        ) {
            // Titles are cut at 200 characters; Save stays off while the title is blank.
            Field(t("What has to be done?"), title.value, onChange = { title.value = it.take(200) })

            // Status can be changed only on a saved task; a new one is saved with the status it
            // came with.
            if (exists) {
                Chips(TaskStatus.entries, status.value, { it.label }) { status.value = it }
            }

            val dueDate = due.value.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it) }
            // Setting a due date suggests a week from today.
            MaybeDateField(
                t("Due"), dueDate, startDate = today.plusDays(7),
                onValue = { due.value = it?.toString().orEmpty() }
            )
            Text(
                t("How important is it?"),
                style = MaterialTheme.typography.labelLarge,
            )
            Chips(Priority.entries, priority.value, { it.label }) { priority.value = it }

            // Names are cut to 80 characters and typed with word capitalisation.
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
                milestone.value, onChange = { milestone.value = it }
            )

            // Starting the clock is offered only for a saved task not marked done in the sheet,
            // and only when canStart allows it; ProjectScreen allows it when no timer runs and the
            // project is open.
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
            // Delete shows only for a saved task and just calls onDelete; ProjectScreen asks
            // before anything is removed.
            if (exists) OutlinedButton(
                onDelete, Modifier.weight(1f).heightIn(min = 52.dp)
            ) { Text(t("Delete")) }
            // Save copies the sheet's values onto x, keeping its id, business and project; the
            // title is saved as typed, not trimmed.
            Button(
                onClick = {
                    onSave(
                        base.copy(
                            title = title.value, notes = notes.value, status = status.value,
                            priority = priority.value, milestone = milestone.value,
                            dueOn = due.value.ifEmpty { null }?.let { LocalDate.parse(it) }, person = person.value
                        )
                    )
                }, Modifier.weight(1f).heightIn(min = 52.dp), enabled = title.value.isNotBlank()
            ) { Text(t("Save")) }
        }
    }
}

/** Sheet for logging time on a project, optionally tied to one of its tasks; [exists] for a saved entry. */
@Composable
fun TimeSheet(
    x: TimeEntry,
    exists: Boolean,
    tasks: List<Task>,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onSave: (TimeEntry) -> Unit,
) {
    // Hours and minutes start as the split of x.minutes, blank for a zero part: 90 minutes fills 1
    // and 30, while 0 leaves both fields empty.
    var h by remember { mutableStateOf((x.minutes / 60).takeIf { it > 0 }?.toString().orEmpty()) }
    var m by remember { mutableStateOf((x.minutes % 60).takeIf { it > 0 }?.toString().orEmpty()) }
    // These fields use remember rather than rememberSaveable, so they start again from x if the
    // screen is recreated.
    var day by remember { mutableStateOf(x.workedOn.toString()) }
    var task by remember { mutableStateOf(x.taskId) }
    var note by remember { mutableStateOf(x.note) }
    var billable by remember { mutableStateOf(x.billable) }
    // A blank field counts as 0; text that is not a number makes hh or mm null, and minutes
    // outside 0..59 also make mm null.
    val hh = if (h.isBlank()) 0 else h.toIntOrNull()
    val mm = if (m.isBlank()) 0 else m.toIntOrNull()?.takeIf { it in 0..59 }
    // Total minutes, or null when either part is invalid: 2 hours and 30 minutes give 150.
    val all = if (hh != null && mm != null) hh * 60 + mm else null

    Sheet(onDismiss = onDismiss, scrolls = false) {
        Column(
            Modifier.weight(1f, false).imePadding().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each field keeps at most two characters. Hours show an error outside 0..24,
                // including when they are not a number.
                Field(t("Hours"), h, Modifier.weight(1f), keyboard = KeyboardType.Number,
                    error = if (hh in 0..24) null else t("0 to 24")) { h = it.take(2) }
                // The minutes error shows when mm is null, which covers both non-numbers and
                // values of 60 or more.
                Field(t("Minutes"), m, Modifier.weight(1f), keyboard = KeyboardType.Number,
                    error = if (mm == null) t("0 to 59") else null) { m = it.take(2) }
            }
            // day only ever holds a date's toString, which parses back to the same date.
            DateField(t("Date"), LocalDate.parse(day)) { day = it.toString() }
            if (tasks.isNotEmpty()) {
                val linked = tasks.firstOrNull { it.id == task }
                // Choices start with null for no task, then every task not done, plus the linked
                // task even when it is done so the field can still show it.
                PickField(t("Task"), linked, listOf<Task?>(null) + tasks.filterNot { it.status == TaskStatus.DONE && it.id != task },
                    { it?.title ?: t("No task") }) { task = it?.id }
            }
            // Notes are cut to 300 characters and trimmed on save.
            Field(t("What did you do?"), note, minLines = 2) { note = it.take(300) }
            SwitchRow(t("Charge the client for it"), checked = billable) { billable = it }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            if (exists) OutlinedButton(onDelete, Modifier.weight(1f).heightIn(min = 52.dp)) { Text(t("Delete")) }
            // Save is enabled only for 1 to 1440 minutes. 24 hours and 30 minutes passes both
            // field checks but totals 1470, so Save stays off.
            Button({ onSave(x.copy(workedOn = LocalDate.parse(day), taskId = task,
                    minutes = all ?: 0, note = note.trim(), billable = billable,
                    id = x.id, projectId = x.projectId)) }, Modifier.weight(1f).heightIn(min = 52.dp),
                enabled = all in 1..1440) { Text(t("Save")) }
        }
    }
}


// Reads the time sheet's fields and saves them onto a copy of the edited time entry.
private fun saveTimeSheet(
    onSave: (TimeEntry) -> Unit,
    minutes: Int?,
    x: TimeEntry,
    dayState: MutableState<String>,
    taskState: MutableState<String>,
    noteState: MutableState<String>,
    billableState: MutableState<Boolean>,
) {
    val mins = minutes!!
    val day = LocalDate.parse(dayState.value)
    onSave(x.copy(minutes = mins, workedOn = day, taskId = taskState.value, note = noteState.value.trim(), billable = billableState.value))
}
