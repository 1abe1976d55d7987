/*
 * Shows the catalogue and the form that adds or changes one item. ServicesScreen collects the
 * items, the stock rows and the user's role, sums stock per item, and narrows the list by the
 * hidden toggle, the kind chip and the search text before drawing rows through the slot helpers
 * below. ServiceEditScreen seeds one saveable state holder per field from the stored item, or from
 * a blank one when the id is unknown. It hands those holders to ServiceSaveTask, whose save() runs
 * under the screen's actions, so a save cannot start while another is busy.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Inventory2
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Service
import com.lanvera.app.domain.ItemKind
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t

/** The catalogue: services and goods, with a search and a kind filter. Hidden items show on request. */
@Composable
fun ServicesScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    // Starts as null rather than an empty list, so the screen can tell a catalogue still loading
    // from one that has no items.
    val services by graph.repo.services.collectAsStateWithLifecycle(null)
    val levels by graph.repo.work.levels.collectAsStateWithLifecycle(emptyList())
    // The role decides whether the add button shows.
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    var search by rememberSaveable { mutableStateOf("") }
    // A Show entry whose kind is null matches every item kind.
    var show by rememberSaveable { mutableStateOf(Show.ALL) }
    // Rows must have archived equal to this flag, so the list shows either hidden items or items
    // in use, never both.
    var hidden by rememberSaveable { mutableStateOf(false) }
    // What is on hand of each item, across every place.
    val here = remember(levels) {
        // Rows for one item at several places are added up in thousandths and then formatted; for
        // example 1500 and 2500 give 4000. An item with no stock row has no key here, and
        // serviceDetailSlot then shows 0.
        levels.groupBy { it.itemId }.mapValues { (_, l) -> Money.quantity(l.sumOf { it.quantityMilli }) }
    }
    // The search is trimmed, and an empty search matches every item because any string contains
    // "". Searching "tee" finds an item whose category is "T-shirts & Tees".
    val shown = services.orEmpty().filter { s ->
        s.archived == hidden && (show.kind == null || s.kind == show.kind) &&
            listOf(s.name, s.code, s.category).any { it.contains(search.trim(), ignoreCase = true) }
    }
    Screen(
        t("Catalogue"), nav::back,
        actions = { TextButton({ hidden = !hidden }) { Text(if (hidden) t("In use") else t("Hidden")) } },
        fab = { if (role.canSell) Fab(t("New item"), Icons.TwoTone.Add) { nav.editService() } },
    ) { pad ->
        if (services == null) { Loading(pad); return@Screen }
        LazyColumn(contentPadding = pad) {
            item { SearchField(search, t("Search items and catalogue")) { search = it } }
            item { Chips(Show.entries, show, { it.label }) { show = it } }
            // An empty result has two causes: an empty catalogue offers to add the first item,
            // while a filter that matches nothing only suggests trying another.
            if (shown.isEmpty()) item {
                // The null case has already returned above, so the non-null assertion holds here.
                if (services!!.isEmpty()) EmptyState(Icons.TwoTone.Inventory2, t("Nothing in your catalogue yet"),
                    t("Add the services you offer and the goods you sell, so invoices fill in themselves."),
                    t("New item")) { nav.editService() }
                else EmptyState(Icons.TwoTone.SearchOff, t("Nothing found"), t("Try another name or filter."))
            }
            // Rows are keyed by item id, so a row keeps its place and state when the filter
            // changes.
            items(shown.size, key = { shown[it].id }) { i -> ServiceRowContent(shown, nav, here)(this, i) }
        }
    }
}

/** The stock on hand, for items that count it. */
internal fun serviceDetailSlot(s: Service, here: Map<String, String?>): @Composable () -> Unit = {
    if (s.trackStock) Slip(t("{0} left", here[s.id] ?: "0"), Tone.NEUTRAL)
}

/** Whether the item is a service or a good. */
internal fun serviceBadgeSlot(s: Service): @Composable () -> Unit = { Slip(s.kind.label, Tone.NEUTRAL) }

/** Opens the item's form. */
internal fun serviceOpenAction(nav: Nav, s: Service): () -> Unit = { nav.editService(s.id) }

/** Add or change a catalogue item; goods may count their stock, with a warning level and an opening count. */
@Composable
fun ServiceEditScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val repo = graph.repo
    val services by repo.services.collectAsStateWithLifecycle(null)
    val actions = rememberActions()
    // Until the items load, a loading screen is returned in place of the form.
    val all = services ?: return Screen(t("Item"), nav::back) { Loading(it) }
    // No match means the id is for a new item.
    val existing = all.firstOrNull { it.id == id }
    // A new item starts as a service, taxed, in this business.
    val start = remember(existing) { existing ?: Service(id, business.id, "") }
    val kindState = rememberSaveable { mutableStateOf(start.kind) }
    val nameState = rememberSaveable { mutableStateOf(start.name) }
    val codeState = rememberSaveable { mutableStateOf(start.code) }
    val descriptionState = rememberSaveable { mutableStateOf(start.description) }
    // Price, cost, warning level and opening count may be null, and Save stays disabled while any
    // of them is.
    val priceState = rememberSaveable { mutableStateOf<Long?>(start.price) }
    val costState = rememberSaveable { mutableStateOf<Long?>(start.cost) }
    val unitState = rememberSaveable { mutableStateOf(start.unit) }
    val categoryState = rememberSaveable { mutableStateOf(start.category) }
    val taxableState = rememberSaveable { mutableStateOf(start.taxable) }
    val trackState = rememberSaveable { mutableStateOf(start.trackStock) }
    // An item with no warning level starts the field at 0.
    val lowState = rememberSaveable { mutableStateOf<Long?>(start.lowMilli ?: 0L) }
    val openingState = rememberSaveable { mutableStateOf<Long?>(0L) }
    val good = kindState.value == ItemKind.GOOD
    // Counting stock comes with the inventory pack.
    val stocked = planOf(business)?.has("inventory") == true
    // This is built again on every recomposition and gets the state holders themselves, so save()
    // works from whatever the fields hold when it runs.
    val save = ServiceSaveTask(
        good, start, repo, existing, nav, id, trackState, lowState, kindState, nameState, codeState,
        descriptionState, priceState, costState, unitState, categoryState, taxableState, openingState,
    )
    Screen(
        if (existing == null) t("New item") else t("Edit item"), nav::back,
        actions = {
            if (existing != null) TextButton({ actions.run { ServiceArchiveToggle(repo, existing, nav).toggle() } }) {
                // The label follows the item's archived flag.
                Text(if (existing.archived) t("Use again") else t("Hide"))
            }
        },
        bottom = {
            BottomAction(t("Save"), !actions.busy && priceState.value != null && costState.value != null &&
                lowState.value != null && openingState.value != null) { actions.run { save.save() } }
        },
    ) { pad ->
        FormColumn(pad) {
            Chips(ItemKind.entries, kindState.value, { it.label }) { kindState.value = it }
            // Each edit keeps at most the first 160 characters; the other fields cut at their own
            // limits.
            Field(t("Name"), nameState.value, capitalization = KeyboardCapitalization.Sentences) { nameState.value = it.take(160) }
            Field(t("Description"), descriptionState.value, placeholder = t("Optional"), minLines = 2) { descriptionState.value = it.take(1000) }
            // A null price shows as 0 in the field.
            AmountField(t("Price"), priceState.value ?: 0L, business.currency, onChange = { priceState.value = it })
            AmountField(t("What it costs you"), costState.value ?: 0L, business.currency, hint = t("Optional"), onChange = { costState.value = it })
            Field(t("Unit"), unitState.value, placeholder = t("For example: hour, kg, box")) { unitState.value = it.take(20) }
            Field(t("Category"), categoryState.value, placeholder = t("Optional")) { categoryState.value = it.take(60) }
            SwitchRow(t("Charge tax on this item"), checked = taxableState.value) { taxableState.value = it }
            // Switching back to a service hides the code and stock fields, but their holders keep
            // the values already entered.
            if (good) {
                Field(t("Code"), codeState.value, placeholder = t("Optional")) { codeState.value = it.take(40) }
                // An item that already counts its stock keeps the switch even without the
                // inventory pack.
                if (stocked || start.trackStock) {
                    SwitchRow(t("Count the stock"), t("Lanvera lowers it as you sell and raises it as you receive."),
                        trackState.value) { trackState.value = it }
                    if (trackState.value) {
                        // The level is kept in thousandths and shown through Money.quantity.
                        NumberField(t("Warn when down to"), Money.quantity(lowState.value ?: 0L), format = Money::quantity,
                            suffix = unitState.value.ifBlank { null }) { lowState.value = it }
                        // The opening count is asked only when counting starts now.
                        if (!start.trackStock) NumberField(t("How many you have now"), Money.quantity(openingState.value ?: 0L),
                            format = Money::quantity, suffix = unitState.value.ifBlank { null }) { openingState.value = it }
                    }
                }
            }
        }
    }
}
