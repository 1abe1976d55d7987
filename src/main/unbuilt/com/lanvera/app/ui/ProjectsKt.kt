/*
 * Shows a form that edits the project whose id is given, or drafts a new one when the id is 0. It
 * collects the projects and clients flows as state and looks up the existing project. Each field's
 * local state is seeded from that project and keyed on its id. Inputs only write to that local
 * state. A sheet flag opens the client picker, and existing projects get a delete button that runs
 * through the actions wrapper and then navigates back.
 */
package com.lanvera.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.PersonAdd
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.lanvera.app.data.Project
import com.lanvera.app.data.Work
import com.lanvera.app.domain.ProjectStatus
import com.lanvera.app.domain.t
import java.time.LocalDate

@Composable
fun ProjectEditScreen(
    work: Work,
    projectId: Long,
    nav: Nav,
    actions: Actions,
    onBack: () -> Unit,
) {
    val projectDelegate = work.projects.collectAsState(initial = null)
    val project = projectDelegate.value
    val clientsDelegate = work.clients.collectAsState(initial = emptyList())

    // Before the projects flow first emits, the list is null and the form shows blank defaults.
    // For example, with projectId 7, draftId is 0 at first and then becomes 7 once the list
    // arrives, which makes every keyed remember below reseed from the loaded project.
    val existing = if (projectId == 0L) null else project?.firstOrNull { it.id == projectId }

    val draftId = existing?.id ?: 0L
    val start = existing ?: Project(0, "")
    val today = today()
    // Dates are kept as text; an empty last day means none was chosen.
    val lastDelegate = remember(draftId) { mutableStateOf(start.endDate?.toString().orEmpty()) }
    // The text comes from LocalDate.toString, so it parses back as an ISO date.
    val to = lastDelegate.value.takeIf { it.isNotEmpty() }?.let(LocalDate::parse)
    // A project with no start date begins today.
    val firstDelegate = remember(draftId) { mutableStateOf((start.startDate ?: today).toString()) }
    val from = LocalDate.parse(firstDelegate.value)
    val nameDelegate = remember(draftId) { mutableStateOf(start.name) }
    val aboutDelegate = remember(draftId) { mutableStateOf(start.description) }
    val clientDelegate = remember(draftId) { mutableStateOf(start.clientId) }
    // The status is stored as a name, and any name that is not a ProjectStatus entry falls back to
    // Active.
    val statusDelegate = remember(draftId) { mutableStateOf(runCatching { ProjectStatus.valueOf(start.status) }.getOrDefault(ProjectStatus.Active)) }
    val currencyDelegate = remember(draftId) { mutableStateOf(start.currency.uppercase()) }
    val budgetDelegate = remember(draftId) { mutableStateOf(start.budget) }
    val rateDelegate = remember(draftId) { mutableStateOf(start.rate) }
    // This flag is not keyed on the draft. "client" shows the picker and an empty string hides it.
    val sheetDelegate = remember { mutableStateOf("") }

    Screen(title = if (projectId == 0L) t("New project") else t("Edit project"), nav = nav, onBack = onBack) {
        FormColumn {
            Field(
                label = t("Project name"),
                value = nameDelegate.value,
                onChange = { nameDelegate.value = it.take(120) },
                placeholder = t("For example: New kitchen, or Website"),
            )

            TapField(
                label = t("Client"),
                value = clientsDelegate.value.firstOrNull { it.id == clientDelegate.value }?.name
                    ?: t("For the business itself"),
                leading = Icons.TwoTone.PersonAdd,
                onClick = { sheetDelegate.value = "client" },
            )
            // The clear button only appears once a client is set.
            if (clientDelegate.value != null) {
                TextButton(onClick = { clientDelegate.value = null }) { Text(t("Without a client")) }
            }

            Field(
                label = t("What it is about"),
                value = aboutDelegate.value,
                onChange = { aboutDelegate.value = it.take(2000) },
                lines = 3,
            )

            Heading(t("How it stands"))
            Chips(
                all = ProjectStatus.entries,
                chosen = statusDelegate.value,
                label = { it.label },
                onSelect = { statusDelegate.value = it },
            )

            Heading(t("Dates"))
            DateField(
                label = t("First day"),
                value = from!!,
                onChange = { firstDelegate.value = it.toString() },
            )
            // The proposal is one month after the first day, and LocalDate clamps at month end, so
            // a first day of January 31 proposes the end of February.
            MaybeDateField(
                label = t("Last day"),
                value = to,
                proposed = from.plusMonths(1),
                onChange = { lastDelegate.value = it?.toString().orEmpty() },
            )
            // This only warns and does not stop the dates from being kept.
            if (to != null && to < from) {
                Text(t("The last day is before the first."), color = MaterialTheme.colorScheme.error)
            }

            Heading(t("Money"))
            // Both amount fields below format their cents in whatever currency is currently
            // entered here.
            CurrencyField(
                label = t("Currency"),
                value = currencyDelegate.value,
                onChange = { currencyDelegate.value = it },
            )
            AmountField(
                label = t("Budget"),
                cents = start.budget,
                currency = currencyDelegate.value,
                hint = t("What you plan to spend on it. Leave it empty if you have none."),
                onChange = { budgetDelegate.value = it },
            )
            AmountField(
                label = t("Price of one hour"),
                cents = start.rate,
                currency = currencyDelegate.value,
                hint = t("Needed only if you charge by the hour"),
                onChange = { rateDelegate.value = it },
            )
        }
    }

    SheetIf(sheetDelegate.value == "client") {
        // The first callback closes the sheet, the second sets the chosen client, and the third
        // closes the sheet before opening the client editor.
        ClientsSheet(clientsDelegate.value, clientDelegate.value, { sheetDelegate.value = "" }, { clientDelegate.value = it }, { sheetDelegate.value = ""; nav.editClient() })
    }

    // Only a project that was found can be deleted. The navigation back follows the delete inside
    // the same actions.run block.
    if (existing != null) {
        TextButton(onClick = {
            actions.run {
                work.deleteProject(existing)
                nav.back()
            }
        }) { Text(t("Delete project")) }
    }
}
