package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Service
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.t
import java.util.Locale

@Composable
fun EditorScreen(nav: Nav, business: Business, id: String, type: DocType, clientId: String, results: androidx.lifecycle.SavedStateHandle) {
    val g = localGraph.current
    val factory = viewModelFactory { initializer { EditorViewModel(g, id, type, clientId) } }
    // Keying by id gives each document its own ViewModel instead of reusing another draft's.
    val vm: EditorViewModel = viewModel(key = id, factory = factory)
    val draft by vm.draft.collectAsStateWithLifecycle()
    val clients by g.repo.clients.collectAsStateWithLifecycle(emptyList())
    val services by g.repo.services.collectAsStateWithLifecycle(emptyList())
    val taxes by g.repo.taxes.collectAsStateWithLifecycle(emptyList())
    val actions = rememberActions()
    val picking = rememberSaveable { mutableStateOf("") }
    val editing = remember { mutableStateOf<Any?>(null) }
    val projects by g.repo.work.projects.collectAsStateWithLifecycle(emptyList())
    val places by g.repo.work.places.collectAsStateWithLifecycle(emptyList())
    val plan = planOf(business)
    // Ids picked on other screens come back through this SavedStateHandle.
    val newClient by results.getStateFlow("client", "").collectAsStateWithLifecycle()
    val newService by results.getStateFlow("service", "").collectAsStateWithLifecycle()
    LaunchedEffect(newClient, clients, draft != null) {
        // Waits for the draft to load, and re-runs when clients change so a client created
        // elsewhere is applied once the repository emits it. Clearing the result stops the same id
        // from being applied again.
        if (draft != null) clients.find { it.id == newClient }?.let { choose(vm, business, it); results["client"] = "" }
    }
    // As with clients, the service result is cleared after one use so the line is added once.
    LaunchedEffect(newService, services, draft != null) { if (draft != null) services.find { it.id == newService }?.let { addService(vm, it); results["service"] = "" } }
    val d = draft
    // Locale.ROOT keeps the lowercasing independent of the device language.
    val what = (d?.type ?: type).label.lowercase(Locale.ROOT)
    // An existing document that was saved before gets "Edit", anything else "New".
    val title = if (d?.createdAt != d?.updatedAt && d?.updatedAt != 0L) t("Edit {0}", what)
        else if ((d?.type ?: type) == DocType.INVOICE) t("New invoice") else t("New quote")
    Screen(title, nav::back, actions = { editorScreenBody(d, actions, vm, nav) }) { padding ->
        editorScreenPage(d, picking, nav, vm, business, what, plan, clients, editing, places, taxes, projects, services, padding)
    }
}

private fun choose(vm: EditorViewModel, business: Business, c: Client) {
    vm.update {
        // An unknown currency code leaves the symbol empty.
        val p = place(business, c.placeId); val curr = CURRENCIES.find { it.code == c.currency }?.symbol ?: ""
        val def = if (p?.shareTaxId == true && !c.taxId.isNullOrBlank()) it.taxDigits else null
        // The series falls back to "A" when blank. It is null unless the place shares certificates
        // and the client has one.
        val serte = if (p?.shareCert == true && (!c.certificates.isNullOrEmpty() || !c.certificate.isNullOrBlank())) it.series.ifBlank { "A" } else null
        it.copy(clientName = c.displayName, clientEmail = c.email, clientSubId = c.subId, clientTaxId = c.taxId, clientCertSerie = serte, clientPlaceId = c.placeId, clientCardBin = c.cardBin, clientCurrency = c.currency, currencySymbol = curr, taxDigits = def ?: it.taxDigits,
            clientPhone = c.phone, clientPostalCode = c.postalCode, clientStreet = c.street, clientLocality = c.locality, clientRegion = c.region, clientCountry = c.country)
    }
}

private fun addService(vm: EditorViewModel, s: Service) =
    vm.update { d -> d.copy(items = d.items + ItemInput(s.name, 1.0, s.unitPrice, "%.2f".format(Locale.ROOT, s.taxRate), s.discount, s.note, billingMode = s.kind.name)) }
