/*
 * Composes a form that creates or edits a project, seeding it from the stored project with the
 * given id or from a blank one that starts today in the business currency. Field values sit in
 * saveable state, and dates are held as text that is parsed on each composition. Submitting checks
 * the name, copies the initial project with the edited fields, saves it through the action runner
 * and goes back. A sheet string switches between a client picker, a delete confirmation and
 * nothing, while a client id can also arrive from another screen through the saved state handle.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Project
import com.lanvera.app.domain.t
import java.time.LocalDate

@Composable fun ProjectEditScreen(nav: Nav, business: Business, id: String, results: SavedStateHandle) {
    val graph = LocalGraph.current
    val repo = graph.repo; val work = repo.work
    // The flow starts at null, so null means the project list has not loaded yet.
    val all = work.projects.collectAsStateWithLifecycle(null).value
    val clients = repo.clients.collectAsStateWithLifecycle(emptyList()).value
    // Returning here means none of the remembered form state below is created until the list has
    // arrived.
    if (all == null) { Loading(); return }
    // Without keys, remember keeps the match from the first loaded list, so later emissions never
    // replace the values being edited; no match makes this a new project.
    val original = remember { all.firstOrNull { it.id == id } }
    // The blank project is remembered so its start date and other defaults stay fixed across
    // recompositions.
    val initial = original ?: remember { Project(id, business.id, "", startOn = repo.today(), currency = business.currency) }
    val actions = rememberActions()
    val name = rememberSaveable { mutableStateOf(initial.name) }
    val client = rememberSaveable { mutableStateOf(initial.clientId) }
    val status = rememberSaveable { mutableStateOf(initial.status) }
    val description = rememberSaveable { mutableStateOf(initial.description) }
    val startRaw = rememberSaveable { mutableStateOf(initial.startOn.toString()) }
    // An empty string stands for no due date and becomes null again when parsed below.
    val dueRaw = rememberSaveable { mutableStateOf(initial.dueOn?.toString() ?: "") }
    val currency = rememberSaveable { mutableStateOf(initial.currency) }
    val budget = rememberSaveable { mutableStateOf(initial.budget) }
    val rate = rememberSaveable { mutableStateOf(initial.rate) }
    val sheet = rememberSaveable { mutableStateOf("") }
    // A client id handed back by another screen is taken over once, then cleared
    val newClient = results.getStateFlow("client", "").collectAsStateWithLifecycle().value
    // Clearing the key changes newClient to an empty string, which reruns the effect, and the
    // emptiness check makes that second run do nothing.
    LaunchedEffect(newClient) { if (newClient.isNotEmpty()) { client.value = newClient; results["client"] = "" } }
    val due = dueRaw.value.ifEmpty { null }?.let { LocalDate.parse(it) }
    // The start text only ever holds a LocalDate's own string form, so parsing it back succeeds.
    val startsOn = LocalDate.parse(startRaw.value)
    // A blank name throws before anything is saved or navigated; copy keeps the initial id and
    // business id, so a new project is stored under the id passed in.
    Screen(
        if (original == null) t("New project") else t("Edit project"),
        onBack = { nav.back() },
        actionIcon = { if (original != null) CircleIcon(DeleteIcon, selected = false, onClick = { sheet.value = "delete" }) },
        submit = {
            if (name.value.isBlank()) throw BadInput(t("Give the project a name."))
            val record = initial.copy(name = name.value.trim(), clientId = client.value,
                status = status.value, description = description.value.trim(), startOn = startsOn,
                dueOn = due, currency = currency.value, budget = budget.value, rate = rate.value)
            actions.run { work.saveProject(record) }
            nav.back()
        },
        extra = {
            TextField(name, t("Project name"), Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
            ChoiceField(t("Client"), client, clients.map { it.id to it.name }) { sheet.value = "client" }
            ChoiceField(t("Status"), status, PROJECT_STATUSES) { status.value = it }
            TextField(description, t("Description"), Modifier.padding(horizontal = 16.dp, vertical = 4.dp), multiline = true)
            DateField(t("Start date"), startsOn.toString()) { startRaw.value = it.toString() }
            DateField(t("Due date (optional)"), due?.toString() ?: "") { dueRaw.value = it?.toString() ?: "" }
            TextField(currency, t("Currency"), Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
            TextField(budget, t("Budget (optional)"), Modifier.padding(horizontal = 16.dp, vertical = 4.dp), numeric = true)
            TextField(rate, t("Hourly rate (optional)"), Modifier.padding(horizontal = 16.dp, vertical = 4.dp), numeric = true)
        },
    )
    // Picking a client also replaces the currency field whenever that client has a non-blank
    // currency, and deleting removes the project by id before going back.
    when (sheet.value) {
        "client" -> ClientPicker(clients, onDismiss = { sheet.value = "" },
            onCreate = { nav.open(Route.ClientEdit(uid())) },
            onPick = { pickedClient -> sheet.value = ""; client.value = pickedClient.id
                if (pickedClient.currency.isNotBlank()) currency.value = pickedClient.currency })
        "delete" -> Confirm(
            t("Delete this project?"),
            t("Its tasks and hours disappear with it. Invoices, quotes and expenses stay. This cannot be undone."),
            t("Delete"),
            onDismiss = { sheet.value = "" },
            onConfirm = { actions.run { work.deleteProject(id) }; nav.back() })
    }
}
