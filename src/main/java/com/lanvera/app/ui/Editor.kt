/*
 * Builds the invoice and quote editor: it loads a draft document through EditorViewModel, shows it
 * as a form and sends every edit back as a copy of the document through vm.change. EditorScreen
 * gathers the draft, the repository's client, service, tax, project and place lists, and the ids
 * that other screens return through a SavedStateHandle. EditorScreenContent and
 * editorColumnContent draw the form; ClientPicker, ServicePicker and LineSheet are sheets on top
 * of it. The picking string ("client", "service" or "") chooses which picker is open, and the
 * editing state holds the line being edited or null. Preview validates the draft, flushes it and
 * opens the saved document.
 */
package com.lanvera.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.AddBox
import androidx.compose.material.icons.twotone.Badge
import androidx.compose.material.icons.twotone.Inventory2
import androidx.compose.material.icons.twotone.PersonAdd
import androidx.compose.material.icons.twotone.PostAdd
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Document
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Place
import com.lanvera.app.data.Project
import com.lanvera.app.data.Service
import com.lanvera.app.data.Tax
import com.lanvera.app.data.newId
import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Totals
import com.lanvera.app.domain.t
import java.time.LocalDate
import java.util.Locale

/**
 * Entry point of the editor. It keeps the draft, the lists, the picker and line-sheet states and
 * the returned ids in one place, then passes them down to the content and bottom bar as State
 * objects. The lists start as empty lists until the repository emits.
 */
@Composable
fun EditorScreen(nav: Nav, business: Business, id: String, type: DocType, clientId: String, results: androidx.lifecycle.SavedStateHandle) {
    val g = LocalGraph.current
    val factory = viewModelFactory { initializer { EditorViewModel(g, id, type, clientId) } }
    // Keying by id gives each document its own EditorViewModel in the store, so the factory only
    // runs the first time an id is opened.
    val vm: EditorViewModel = viewModel(key = id, factory = factory)
    val draft by vm.draft.collectAsStateWithLifecycle()
    val clients = g.repo.clients.collectAsStateWithLifecycle(emptyList())
    val services = g.repo.services.collectAsStateWithLifecycle(emptyList())
    val taxes = g.repo.taxes.collectAsStateWithLifecycle(emptyList())
    val actions = rememberActions()
    val picking = rememberSaveable { mutableStateOf("") }
    val editing = remember { mutableStateOf<LineItem?>(null) }
    val projects = g.repo.work.projects.collectAsStateWithLifecycle(emptyList())
    val places = g.repo.work.places.collectAsStateWithLifecycle(emptyList())
    val plan = planOf(business)
    // Ids picked on other screens come back through this SavedStateHandle.
    val newClient by results.getStateFlow("client", "").collectAsStateWithLifecycle()
    val newService by results.getStateFlow("service", "").collectAsStateWithLifecycle()
    // Runs again when the returned id, the client list or the draft's loaded state changes, so a
    // newly created client is applied once the draft exists and the list contains it. Resetting
    // the key to "" keeps the same client from being applied again when the screen comes back into
    // view.
    LaunchedEffect(newClient, readClients(clients), draft != null) {
        if (draft != null) readClients(clients).find { it.id == newClient }?.let { chooseClient(vm, business, it); results["client"] = "" }
    }
    // Same pattern for services: a service id returned from the catalogue screen is added as a
    // line once it appears in the list, and then the key is cleared.
    LaunchedEffect(newService, readServices(services), draft != null) { if (draft != null) readServices(services).find { it.id == newService }?.let { addService(vm, it); results["service"] = "" } }
    val d = draft
    val what = (d?.type ?: type).label.lowercase(Locale.ROOT)
    // An existing document that was saved before gets "Edit", anything else "New".
    val title = if (d?.createdAt != d?.updatedAt && d?.updatedAt != 0L) t("Edit {0}", what)
        else if ((d?.type ?: type) == DocType.INVOICE) t("New invoice") else t("New quote")
    // The bottom bar holds the Preview button and the running total, and the body gets the
    // screen's padding.
    Screen(title, nav::back, bottom = { previewSection(d, actions, vm, nav) }) { padding ->
        EditorScreenContent(d, picking, nav, vm, business, what, plan, clients, editing, places, taxes, projects, services, padding)
    }
}

private fun readDraft(draft: State<Document?>) = draft.value

private fun readClients(clients: State<List<Client>>) = clients.value

private fun readServices(services: State<List<Service>>) = services.value

private fun readTaxes(taxes: State<List<Tax>>) = taxes.value

private fun readPicking(picking: MutableState<String>) = picking.value

private fun setPicking(picking: MutableState<String>, s: String) { picking.value = s }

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
 * Appends a new line with a fresh id that copies the service's name, description, unit, price,
 * taxable flag and code. Quantity is 1_000 and the line discount is 0, so the line amount starts
 * at the service price times that quantity.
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

/**
 * Draws nothing while the draft is still loading. Otherwise it shows the total and a Preview
 * button that is disabled while actions.busy is set.
 */
@Composable
private fun previewSection(d: Document?, actions: Actions, vm: EditorViewModel, nav: Nav) {
    if (d == null) return
    // Checks run in order and only the first failure is reported. A draft with no client says
    // "Choose a client first." even if it also has no items. Only a draft that passes every check
    // is saved and opened.
    val onClick = remember(d, actions, vm, nav) { {
        when {
            d.clientId == null -> actions.say(t("Choose a client first."))
            d.items.isEmpty() -> actions.say(t("Add at least one item first."))
            d.dueDate < d.issueDate -> actions.say(t("The due date is before the issue date."))
            else -> actions.run { saveAndOpen(vm, nav, d) }
        }
    } }
    // The total is recomputed from d.totals() on each composition, so it follows every edit to
    // lines, discount and taxes.
    BottomAction(t("Preview"), !actions.busy,
        content = {
            val total = d.totals().total
            val numStyle = MaterialTheme.typography.titleLarge
            Row(Modifier.fillMaxWidth().padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween) {
                Text(t("Total"), Modifier.padding(end = 12.dp))
                RollingAmount(total, d.currency, style = numStyle)
            }
        },
        onClick = onClick)
}

/**
 * The rows of a line panel: each item's name, its code, quantity, unit price and discount,
 * and its net amount. Rows are divided by a line and open the item for editing when [onEdit] is set.
 */
@Composable
internal fun LinesPanelContent(
    items: List<LineItem>,
    currency: String,
    onEdit: ((LineItem) -> Unit)?
) {
    // animateContentSize animates the panel's height as lines are added or removed.
    Column(modifier = Modifier.animateContentSize()) {
        items.forEachIndexed { index, item ->
            if (index > 0) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 14.dp),
                    color = MaterialTheme.colorScheme.outlineVariant
                )
            }
            // Rows are clickable, with the "Edit item" label, only when onEdit is given. Otherwise
            // the same layout is read-only.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (onEdit != null) Modifier.clickable(
                        onClickLabel = t("Edit item")
                    ) { onEdit(item) } else Modifier)
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.name, fontWeight = FontWeight.Medium)
                    val code = item.code
                    val codePart = if (code.isBlank()) "" else "$code \u00b7 "
                    // trim drops the space left over when the unit is blank, so a unitless
                    // quantity shows no trailing space.
                    val quantityPart = (Money.quantity(item.quantityMilli) + " " + item.unit).trim()
                    val pricePart = Money.format(item.unitPrice, currency, false)
                    var discountPart = ""
                    if (item.discountBp > 0) {
                        discountPart = t(", less {0}%", Money.percent(item.discountBp))
                    }
                    // For example, code "A1", quantity "2", unit "h" and price "50.00" with a
                    // discount give "A1 · 2 h × 50.00, less " followed by the percent text.
                    Hint(codePart + quantityPart + " \u00d7 " + pricePart + discountPart)
                }
                Text(
                    Money.format(item.net, currency, false),
                    fontWeight = FontWeight.SemiBold,
                    style = LocalTextStyle.current.merge(figures)
                )
            }
        }
    }
}

/**
 * A toggle between "by percent" and "by amount", then the number.
 * Switching the toggle resets the discount to zero.
 */
@Composable
fun DiscountFields(
    id: String,
    party: String,
    bp: Int,
    amount: Long,
    currency: String,
    onChange: (Int, Long) -> Unit,
) {
    // Saved per document id. The mode starts as "by amount" only when a fixed amount is already
    // set.
    var byAmount by rememberSaveable(id) { mutableStateOf(amount > 0) }

    // Changing the mode sends (0, 0), clearing both the percent and the amount, so a value from
    // the old mode never stays behind.
    Chips(
        options = listOf(false, true),
        selected = byAmount,
        label = { if (it) t("Fixed amount") else t("Percent") },
        onSelect = {
            byAmount = it
            onChange(0, 0)
        },
    )

    if (byAmount) {
        // An amount edit sends bp 0 with the new amount, so the percent is cleared. An entry that
        // can't be read (null) sends nothing.
        AmountField(
            label = t("Discount amount"),
            cents = amount,
            currency = currency,
            sticky = id,
            onChange = { v -> if (v != null) onChange(0, v) },
        )
    } else {
        // A percent edit sends the parsed value with amount 0. This keeps the rule that at most
        // one of the two discounts is nonzero after any edit here.
        NumberField(
            label = t("Discount"),
            value = if (bp > 0) Money.percent(bp) else "",
            parse = { raw -> Money.parsePercent(raw)?.toLong() },
            suffix = "%",
            error = t("Enter a number from 0 to 100"),
            party = id to party,
            onChange = { v -> if (v != null) onChange(v.toInt(), 0) },
        )
    }
}

/**
 * One switch per offered tax: the document's taxes plus the known ones, one per id.
 */
@Composable
fun TaxSwitches(
    on: List<AppliedTax>,
    known: List<Tax>,
    onChange: (List<AppliedTax>) -> Unit,
) {
    // The document's own entries come first.
    val offered = (on + known.map { it.applied() }).distinctBy { it.id }

    // With nothing offered, only the hint shows, because the loop below has no switches to draw.
    if (offered.isEmpty()) {
        Hint(t("No taxes set up. Add them in the menu, under Taxes."))
    }

    for (tax in offered) {
        // Turning a tax on keeps offered's order: it filters offered for that tax plus the ones
        // already on. Turning one off filters it out of on. The result replaces the document's tax
        // list.
        SwitchRow(
            title = tax.name + " " + Money.percent(tax.rateBp) + "%",
            description = if (tax.compound) t("Charged on top of the other taxes") else null,
            checked = on.any { it.id == tax.id },
            onChecked = { checked ->
                val changed = if (checked) offered.filter { o -> o.id == tax.id || on.any { it.id == o.id } }
                              else on.filter { it.id != tax.id }
                onChange(changed)
            },
        )
    }
}

/**
 * Lists subtotal, then a row for discount, each applied tax, delivery and extra charge, then the
 * total. The total row is always shown; discount, delivery and fee rows appear only when their
 * amount is above zero.
 */
@Composable
private fun TotalsPanel(sum: Totals, currency: String, feeName: String) {
    Panel {
        ValueRow(t("Subtotal"), Money.format(sum.subtotal, currency))
        // The discount is shown negated with a leading "-".
        if (sum.discount > 0) ValueRow(t("Discount"), "-" + Money.format(sum.discount, currency))
        sum.taxes.forEach { tc ->
            val label = "${tc.tax.name} ${Money.percent(tc.tax.rateBp)}%"
            // When tax is already inside the prices, say so.
            val shown = if (sum.inclusive) t("Includes {0}", label) else label
            ValueRow(shown, Money.format(tc.amount, currency))
        }
        if (sum.shipping > 0) ValueRow(t("Delivery"), Money.format(sum.shipping, currency))
        // A blank fee name falls back to "Extra charge".
        if (sum.fee > 0) ValueRow(feeName.ifBlank { t("Extra charge") }, Money.format(sum.fee, currency))
        ValueRow(t("Total"), Money.format(sum.total, currency), strong = true)
    }
}

/* ------------- Line sheet ------------- */

@Composable
fun LineSheet(item: LineItem, currency: String, exists: Boolean, onDismiss: () -> Unit,
              onRemove: () -> Unit, onSave: (LineItem) -> Unit) {
    // Each field starts from the item and is saved across configuration changes. Edits stay here
    // until Save, and dismissing drops them.
    var name by rememberSaveable { mutableStateOf(item.name) }
    var description by rememberSaveable { mutableStateOf(item.description) }
    var unit by rememberSaveable { mutableStateOf(item.unit) }
    var qty by rememberSaveable { mutableStateOf(item.quantityMilli) }
    var price by rememberSaveable { mutableStateOf(item.unitPrice) }
    // The discount is held as Long to match what the percent field's parser returns, and is turned
    // back into Int on save.
    var discount by rememberSaveable { mutableStateOf(item.discountBp.toLong()) }
    var taxable by rememberSaveable { mutableStateOf(item.taxable) }

    // The title depends on whether the line is already on the document. The sheet doesn't scroll
    // itself, because the form column scrolls.
    Sheet(title = if (exists) t("Edit item") else t("Add a line"), onDismiss = onDismiss, scrolls = false) {
        // The sheet's fields read and write the saved edit state.
        LineSheetForm(
            this,
            name, { name = it },
            description, { description = it },
            item, currency,
            price, { price = it },
            discount, { discount = it },
            taxable, { taxable = it },
            qty, { qty = it },
            unit, { unit = it },
            exists, onRemove, onSave
        )
    }
}

/** The line sheet's fields and buttons; the values live in [LineSheet]. */
@Composable
private fun LineSheetForm(
    scope: ColumnScope,
    name: String, onName: (String) -> Unit,
    description: String, onDescription: (String) -> Unit,
    item: LineItem, currency: String,
    price: Long, onPrice: (Long) -> Unit,
    discount: Long, onDiscount: (Long) -> Unit,
    taxable: Boolean, onTaxable: (Boolean) -> Unit,
    qty: Long, onQty: (Long) -> Unit,
    unit: String, onUnit: (String) -> Unit,
    exists: Boolean, onRemove: () -> Unit, onSave: (LineItem) -> Unit,
) = with(scope) {
        // weight(1f, fill = false) lets the fields scroll inside the sheet while the button row
        // below stays visible.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Field(t("Item name"), name, onChange = onName)
            Field(t("Description"), description, minLines = 2, onChange = onDescription)
            // Quantity and unit share one row, with equal widths.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // An entry that can't be read keeps the last good value.
                NumberField(t("Quantity"), Money.quantity(item.quantityMilli), parse = Money::parseQuantity, modifier = Modifier.weight(1f),
                    placeholder = t("Enter a number"),
                    onChange = { it?.let(onQty) })
                Field(t("Unit"), unit, Modifier.weight(1f), hint = t("hour, box, kg"), onChange = onUnit)
            }
            // The price field starts from the item's stored price, and unreadable entries are
            // ignored like the others.
            AmountField(t("Price"), item.unitPrice, currency, onChange = { it?.let(onPrice) })
            NumberField(t("Discount on this line"), if (item.discountBp > 0) Money.percent(item.discountBp) else "",
                parse = { Money.parsePercent(it)?.toLong() }, suffix = "%",
                placeholder = t("Enter a number from 0 to 100"),
                onChange = { it?.let(onDiscount) })
            SwitchRow(t("Charge tax on this item"), checked = taxable, onChange = onTaxable)
        }
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (exists) OutlinedButton(onRemove, Modifier.weight(1f).heightIn(min = 48.dp)) {
                Text(t("Remove"), color = MaterialTheme.colorScheme.error,
                    maxLines = 1, modifier = Modifier.basicMarquee())
            }
            // Saving needs a name and a positive quantity
            val canSave = name.isNotBlank() && qty > 0L
            // Save copies the original item, keeping its id, service id and code, and replaces
            // only the edited fields. Name and description are trimmed. The button stays disabled
            // until the name isn't blank and the quantity is above zero.
            Button({
                // Unit is trimmed and then cut to 12 characters.
                onSave(item.copy(name = name.trim(), description = description.trim(), unit = unit.trim().take(12),
                    quantityMilli = qty, unitPrice = price, discountBp = discount.toInt(), taxable = taxable))
            },
                Modifier.weight(1f).heightIn(min = 48.dp),
                enabled = canSave) {
                Text(t("Save"), maxLines = 1, modifier = Modifier.basicMarquee())
            }
        }
}

// Editor body inside the padded screen: loading state, the form column, and the client and
// service pickers and the line-item sheet drawn over the form.
@Composable
internal fun EditorScreenContent(
    document: Document?,
    picking: MutableState<String>,
    nav: Nav,
    vm: EditorViewModel,
    business: Business,
    what: String,
    plan: PlanInfo?,
    clients: State<List<Client>>,
    editing: MutableState<LineItem?>,
    places: State<List<Place>>,
    taxes: State<List<Tax>>,
    projects: State<List<Project>>,
    services: State<List<Service>>,
    pad: PaddingValues,
) {
    val d = document
    // Until the draft loads, only a loading indicator is shown, and no pickers or sheets appear.
    if (d == null) {
        Loading(pad)
        return
    }
    FormColumn(pad) {
        editorColumnContent(picking, d, vm, business, what, plan, clients, editing, places, taxes, projects)
    }
    // Only one picker shows at a time, chosen by the picking string. Picking a client closes the
    // sheet first and then applies the client to the draft.
    if (picking.value == "client") {
        ClientPicker(
            clients.value,
            onDismiss = { picking.value = "" },
            onNew = { openClientPicker(nav, picking) },
            onPick = {
                picking.value = ""
                chooseClient(vm, business, it)
            },
        )
    }
    if (picking.value == "service") {
        ServicePicker(
            services.value,
            business.currency,
            onDismiss = { picking.value = "" },
            onNew = { openServicePicker(nav, picking) },
            onPick = {
                picking.value = ""
                addService(vm, it)
            },
        )
    }
    // The line sheet is open while editing holds an item. Both remove and save close it by setting
    // editing back to null.
    editing.value?.let { item ->
        LineSheet(
            item,
            d.currency,
            // The sheet offers removal only for items already on the document.
            d.items.any { it.id == item.id },
            onDismiss = { editing.value = null },
            onRemove = { removeLine(vm, editing, item) },
            onSave = { saveLine(vm, editing, it) },
        )
    }
}

/**
 * The editor's form: client, dates, lines, stock place, discount, taxes, project, notes and
 * the totals. Every change goes through [EditorViewModel.change], which autosaves.
 */
@Composable
private fun ColumnScope.editorColumnContent(
    picking: MutableState<String>,
    d: Document,
    vm: EditorViewModel,
    business: Business,
    what: String,
    plan: PlanInfo?,
    clients: State<List<Client>>,
    editing: MutableState<LineItem?>,
    places: State<List<Place>>,
    taxes: State<List<Tax>>,
    projects: State<List<Project>>,
) {
    // Null when the draft has no client or the client isn't in the list yet. Then the row shows
    // the prompt, not in bold.
    val client = readClients(clients).firstOrNull { it.id == d.clientId }
    Panel(onClick = { setPicking(picking, "client") }) {
        ValueRow(t("Client"), client?.name ?: t("Choose a client"), strong = client != null)
    }
    // Changing the issue date can also move the due date (see setDueDate). The second date is
    // labelled by document type.
    DateField(t("Date"), d.issueDate, onChange = { setDueDate(vm, business, it) })
    DateField(if (d.type == DocType.QUOTE) t("Valid until") else t("Due date"), d.dueDate,
        onChange = { v -> vm.change { it.copy(dueDate = v) } })

    Heading(t("Items"))
    // The lines panel is left out when there are no items. Tapping a row opens it in the line
    // sheet.
    if (d.items.isNotEmpty()) Panel {
        LinesPanelContent(d.items, d.currency) { setEditing(editing, it) }
    }
    SheetRow(Icons.TwoTone.Add, t("Add an item"), t("From your catalogue"), onClick = { setPicking(picking, "service") })
    // A typed line starts as a blank LineItem with a new id. Because that id isn't on the
    // document, the sheet offers no Remove and saving appends it.
    SheetRow(Icons.TwoTone.PostAdd, t("Add a line"), t("Typed in just for this {0}", what),
        onClick = { setEditing(editing, LineItem(newId(), name = "")) })

    // Stock places and shortfalls only with the inventory pack.
    if (plan?.has("inventory") == true && readPlaces(places).isNotEmpty()) {
        // With no place chosen, the first place is shown and used for the shortfall check, but it
        // isn't written to the draft until the user picks one.
        val place = d.placeId ?: readPlaces(places).first().id
        PlaceField(t("Take the goods from"), place, readPlaces(places)) { p -> vm.change { it.copy(placeId = p) } }
        ShortStock(d.orgId, d.items, place)
    }

    Heading(t("Discount"))
    // The client id, or "" when no client is set, is passed as party.
    DiscountFields(d.id, d.clientId.orEmpty(), d.discountBp, d.discountAmount, d.currency) { bp, amount ->
        vm.change { it.copy(discountBp = bp, discountAmount = amount) }
    }
    Heading(t("Taxes"))
    // The switches return the full list of applied taxes, which replaces the document's list.
    TaxSwitches(d.taxes, readTaxes(taxes)) { on -> vm.change { it.copy(taxes = on) } }

    // The project field is shown only when the plan has "projects". A null plan hides it, and also
    // hides the stock section above.
    if (plan?.has("projects") == true) {
        ProjectField(d.projectId, readProjects(projects)) { p -> vm.change { it.copy(projectId = p) } }
    }
    Field(t("Notes"), d.notes, minLines = 2, onChange = { v -> vm.change { it.copy(notes = v) } })
    Field(t("Terms"), d.terms, minLines = 2, onChange = { v -> vm.change { it.copy(terms = v) } })

    // Totals are computed from the current draft, so the panel matches the Preview total.
    TotalsPanel(d.totals(), d.currency, d.feeName)
}

/** Saves the draft now and opens it in place of the editor. */
private suspend fun saveAndOpen(vm: EditorViewModel, nav: Nav, d: Document) {
    // Flushing first writes pending autosaved changes before navigation opens the document by id.
    vm.flush()
    nav.document(d.id, replaceEditor = true)
}

// Sets the issue date; a due date that would fall before it is moved to the issue date plus the business's due days.
private fun setDueDate(vm: EditorViewModel, business: Business, v: LocalDate) =
    vm.change {
        // A due date on or after the new issue date is kept. One that falls before it becomes the
        // new date plus business.dueDays; the client's dueDays isn't used here.
        val keepDue = if (it.dueDate < v) v.plusDays(business.dueDays.toLong()) else it.dueDate
        it.copy(issueDate = v, dueDate = keepDue)
    }

/**
 * Closes the picker before leaving. The new client's id comes back through the "client" result
 * that EditorScreen watches.
 */
private fun openClientPicker(nav: Nav, picking: MutableState<String>) {
    picking.value = ""
    nav.editClient()
}

/**
 * Same for services, whose id returns under "service".
 */
private fun openServicePicker(nav: Nav, picking: MutableState<String>) {
    picking.value = ""
    nav.editService()
}

/**
 * Removes by id, so only the matching line is dropped and the others keep their order.
 */
private fun removeLine(vm: EditorViewModel, editing: MutableState<LineItem?>, item: LineItem) {
    editing.value = null
    vm.change { it.copy(items = it.items.filterNot { l -> l.id == item.id }) }
}

private fun saveLine(vm: EditorViewModel, editing: MutableState<LineItem?>, saved: LineItem) {
    editing.value = null
    // A line whose id is already on the document is replaced in place, keeping its position. A new
    // line goes at the end.
    vm.change {
        val exists = it.items.any { l -> l.id == saved.id }
        val next = if (exists) it.items.map { l -> if (l.id == saved.id) saved else l }
        else it.items + saved
        it.copy(items = next)
    }
}

// Sheet content of the service picker: a search field and the services that match it.
@Composable
private fun ColumnScope.ServicePickerContent(
    services: List<Service>,
    price: (Service) -> Long,
    currency: String,
    searchState: MutableState<String>,
    onNew: () -> Unit,
    onPick: (Service) -> Unit
) {
    SearchField(
        value = searchState.value,
        label = t("Search items"),
        onChange = remember(searchState) {
            { searchState.value = it }
        }
    )
    LazyColumn(
        modifier = Modifier.weight(1f, false).padding(vertical = 8.dp),
        content = remember(services, price, currency, searchState, onNew, onPick) {
            {
                item { SheetRow(Icons.TwoTone.Add, t("New item"), t("A service or a product"), onClick = onNew) }
                val q = searchState.value
                // Hide archived services; match the search against name, category and code.
                val filtered = services.filter {
                    !it.archived && listOf(it.name, it.category, it.code).any { s ->
                        s.contains(q, ignoreCase = true)
                    }
                }
                items(filtered.size, key = { filtered[it].id }) { i ->
                    val s = filtered[i]
                    SheetRow(
                        Icons.TwoTone.Inventory2,
                        s.name,
                        "${price(s)} $currency",
                        onClick = { onPick(s) }
                    )
                }
            }
        }
    )
}

/**
 * Lists clients that aren't archived and whose name or contact person contains the search,
 * ignoring case. An empty search matches every such client. The search text is saved across
 * configuration changes.
 */
@Composable
internal fun ClientPicker(
    clients: List<Client>, onDismiss: () -> Unit, onNew: () -> Unit, onPick: (Client) -> Unit,
) {
    var search by rememberSaveable { mutableStateOf("") }
    Sheet(t("Choose a client"), onDismiss, scrolls = false, content = {
        SearchField(search, t("Search clients")) { search = it }
        LazyColumn(Modifier
            .weight(1f, false)
            .padding(vertical = 8.dp)) {
            item {
                SheetRow(
                    Icons.TwoTone.PersonAdd,
                    t("New client"),
                    onClick = onNew,
                )
            }
            // The "New client" row always comes first, before the filtered clients. Each client
            // row shows the contact person, or the email when that is blank.
            items(clients.filter {
                !it.archived &&
                        (it.name.contains(search, true) || it.contactPerson.contains(
                            search,
                            true
                        ))
            }, key = { it.id }) { c ->
                SheetRow(
                    Icons.TwoTone.Badge,
                    c.name,
                    subtitle = c.contactPerson.ifBlank { c.email },
                    onClick = { onPick(c) },
                )
            }
        }
    })
}

/**
 * Lists services that aren't archived and whose name or description contains the search, ignoring
 * case. price defaults to the list price and formats the subtitle in the given currency.
 */
@Composable
internal fun ServicePicker(
    services: List<Service>, currency: String, onDismiss: () -> Unit, onNew: () -> Unit,
    price: (Service) -> Long = { it.price }, onPick: (Service) -> Unit,
) {
    var search by rememberSaveable { mutableStateOf("") }
    Sheet(t("Add an item"), onDismiss, scrolls = false, content = {
        SearchField(search, t("Search items and catalogue")) { search = it }
        LazyColumn(Modifier
            .weight(1f)
            .padding(vertical = 8.dp)) {
            item {
                SheetRow(
                    Icons.TwoTone.AddBox,
                    t("New catalogue item"),
                    onClick = onNew,
                )
            }
            // Rows are keyed by service id so the list keeps its items stable as the search
            // narrows.
            items(services.filter {
                !it.archived &&
                        (it.name.contains(search, true) || it.description.contains(
                            search,
                            true
                        ))
            }, key = { it.id }) { s ->
                SheetRow(
                    Icons.TwoTone.Inventory2,
                    s.name,
                    subtitle = Money.format(price(s), currency),
                    onClick = { onPick(s) },
                )
            }
        }
    })
}

