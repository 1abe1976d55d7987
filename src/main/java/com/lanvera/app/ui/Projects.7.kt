package com.lanvera.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.lanvera.app.data.Client
import com.lanvera.app.data.Project
import com.lanvera.app.data.Work
import com.lanvera.app.domain.ProjectStatus
import com.lanvera.app.domain.t
import java.time.LocalDate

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
    // Delete is offered only when editing a project that already exists; a new one has nothing to
    // remove.
    if (existing != null) {
        val onDelete = remember(sheet) {
            {
                // Setting the sheet state to "delete" is the only effect here; deletion itself is
                // not triggered from this button.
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
    // Saving is allowed only when the name is not blank, budget and rate are both set, the end
    // date is absent or on or after the start date (the same day counts), and no action is
    // running.
    BottomAction(
        label = t("Save project"),
        enabled = readName(name).isNotBlank() && readBudget(budget) != null && readRate(rate) != null &&
            (to == null || to.compareTo(from) >= 0) && !actions.busy,
        onClick = remember(actions, work, start, from, to, nav, existing, id, name, client, status, about, currency, budget, rate) {
            {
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
    // The task receives the state holders rather than their values, so it sees whatever the fields
    // hold when it runs.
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
    // this is the FormColumn content receiver, passed so the form lays out inside that column's
    // scope.
    FormColumn(pad, content = {
        ProjectEditForm(
            name, sheet, client, about, status, from, first,
            to, last, currency, start, budget, rate, clients, this
        )
    })
}
