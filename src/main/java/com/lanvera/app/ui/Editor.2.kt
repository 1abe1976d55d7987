package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Document
import com.lanvera.app.data.Place
import com.lanvera.app.data.Project
import com.lanvera.app.data.Service
import com.lanvera.app.data.Tax
import com.lanvera.app.data.newId
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.t

private fun readDraft(draft: State<Document?>) = draft.value

private fun readClients(clients: State<List<Client>>) = clients.value

private fun readServices(services: State<List<Service>>) = services.value

private fun readTaxes(taxes: State<List<Tax>>) = taxes.value

private fun readPicking(picking: MutableState<String?>) = picking.value

private fun setPicking(picking: MutableState<String?>, s: String?) { picking.value = s }

private fun setEditing(editing: MutableState<LineItem?>, item: LineItem?) { editing.value = item }

private fun readEditing(editing: MutableState<LineItem?>) = editing.value

private fun readProjects(projects: State<List<Project>>) = projects.value

private fun readPlaces(places: State<List<Place>>) = places.value

/** Sets the client and applies their preferred currency, payment terms and any per-client discount. */
private fun chooseClient(vm: EditorViewModel, business: Business, client: Client) = vm.change { d ->
    d.copy(
        clientId = client.id,
        currency = client.currency.ifBlank { business.currency },
        dueDate = d.issueDate.plusDays((client.dueDays ?: business.dueDays).toLong()),
        discountBp = if (client.discountBp > 0) client.discountBp else d.discountBp,
        discountAmount = if (client.discountBp > 0) 0L else d.discountAmount,
        projectId = null
    )
}

/**
 * Each call appends a new line with a fresh id, so adding the same service twice gives two
 * separate lines instead of merging them.
 */
private fun addService(vm: EditorViewModel, service: Service) = vm.change { d ->
    d.copy(items = d.items + LineItem(
        newId(),
        service.id,
        service.name,
        service.description,
        service.unit,
        1_000,
        service.price,
        0,
        service.taxable,
        service.code
    ))
}

private fun readNewClient(newClient: State<String>) = newClient.value

private fun readNewService(newService: State<String>) = newService.value

@Composable
private fun previewSection(d: Document?, actions: Actions, vm: EditorViewModel, nav: Nav) {
    // With no draft loaded, nothing is shown, not even the Preview button.
    if (d == null) return
    // Keyed on the draft, so every edit rebuilds this handler and the checks below always see the
    // current document rather than the one from the first composition.
    val onClick = remember(d, actions, vm, nav) { {
        // Checks run in this order and only the first failure is reported; the draft is saved and
        // opened only when all three pass.
        when {
            d.clientId == null -> actions.say(t("Choose a client first."))
            d.items.isEmpty() -> actions.say(t("Add at least one item first."))
            d.dueDate < d.issueDate -> actions.say(t("The due date is before the issue date."))
            else -> actions.run { saveAndOpen(vm, nav, d) }
        }
    } }
    // The button stays disabled while actions.busy is set.
    BottomAction(t("Preview"), !actions.busy,
        content = {
            val total = d.totals().total
            val numStyle = MaterialTheme.typography.titleLarge
            Row(Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween) {
                Text(t("Total"), Modifier.padding(end = 12.dp))
                // The total comes from d.totals(), so it follows each change to the draft.
                RollingAmount(total, d.currency, style = numStyle)
            }
        },
        onClick = onClick)
}
