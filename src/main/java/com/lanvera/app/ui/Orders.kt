/*
 * Lists, edits and shows sales and purchase orders and their returns. OrdersScreen filters the
 * repository's orders by the chosen kind and a search. Each row derives its state from the
 * ledger's documents and adjustments. OrderEditScreen keeps the draft in OrderViewModel and
 * changes it only through vm.change copies. Ids of clients, suppliers and services made on other
 * screens come back through a SavedStateHandle. OrderScreen picks one bottom action from kind,
 * status and role, and drives all its sheets from a single saved string. The small suspend helpers
 * at the end run one work call, then navigate or set a sheet.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Block
import androidx.compose.material.icons.twotone.Delete
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.KeyboardReturn
import androidx.compose.material.icons.twotone.LocalShipping
import androidx.compose.material.icons.twotone.LockOpen
import androidx.compose.material.icons.twotone.MoreVert
import androidx.compose.material.icons.twotone.Payments
import androidx.compose.material.icons.twotone.PostAdd
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.Send
import androidx.compose.material.icons.twotone.Storefront
import androidx.compose.material.icons.twotone.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Order
import com.lanvera.app.data.Place
import com.lanvera.app.data.Service
import com.lanvera.app.data.Supplier
import com.lanvera.app.data.Work
import com.lanvera.app.data.newId
import com.lanvera.app.data.stateOf
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderState
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.printDelivery
import com.lanvera.app.pdf.printOrder
import com.lanvera.app.pdf.pretty
import com.lanvera.app.share.Messages
import java.time.LocalDate

/** Sales and purchase orders and their returns, one kind at a time; [kind] names the kind to start on. */
@Composable
fun OrdersScreen(nav: Nav, business: Business, kind: String) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    // This is null until the first emission, so the screen shows Loading rather than an empty
    // list.
    val orders by work.orders.collectAsStateWithLifecycle(null)
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    // The choice is keyed by kind, so a new kind argument resets it. Matching ignores case, so
    // "purchase_order" picks PURCHASE_ORDER. A name that matches nothing falls back to sales
    // orders.
    var chosen by rememberSaveable(kind) {
        mutableStateOf(OrderKind.entries.firstOrNull { it.name.equals(kind, ignoreCase = true) } ?: OrderKind.SALES_ORDER)
    }
    var search by rememberSaveable { mutableStateOf("") }
    // The ledger documents are reduced to their doc once per composition and shared by every row's
    // state.
    val docs = ledger.documents.map { it.doc }
    // A blank search keeps every order of the chosen kind. Otherwise an order must match its party
    // name or number, ignoring case. An order with no party snapshot and no number matches only a
    // blank search.
    val shown = orders.orEmpty().filter { o ->
        o.kind == chosen && (search.isBlank() || partyName(o).contains(search, true) || o.number.orEmpty().contains(search, true))
    }
    Screen(
        t("Orders"), nav::back,
        actions = { TextButton({ nav.open("suppliers") }) { Text(t("Suppliers")) } },
        // Returns are made from the invoice or order they undo.
        fab = { if (role.canWrite && !chosen.back) Fab(t("New {0}", chosen.label.lowercase()), Icons.TwoTone.Add) { nav.newOrder(chosen) } },
    ) { pad ->
        if (orders == null) { Loading(pad); return@Screen }
        LazyColumn(contentPadding = pad) {
            item { ScrollChips(OrderKind.entries, chosen, { it.plural }) { chosen = it } }
            item { SearchField(search, t("Search orders")) { search = it } }
            // The empty state depends on the search. A blank search gives advice for the chosen
            // kind. Anything else gives a not-found message.
            if (shown.isEmpty()) item {
                if (search.isBlank()) EmptyState(Icons.TwoTone.LocalShipping, t("No {0} yet", chosen.plural.lowercase()),
                    if (chosen.sales) t("Take down what a client orders, then invoice it as it goes out.")
                    else t("Order from your suppliers, and receive the goods into stock as they arrive."))
                else EmptyState(Icons.TwoTone.SearchOff, t("Nothing found"), t("Try another name or number."))
            }
            // Rows are keyed by order id, so they keep their state as the filter changes.
            items(shown, key = { it.id }) { o -> OrderRow(o, stateOf(o, docs, ledger.adjustments), nav) }
        }
    }
}

/** The other party as the order keeps it; drafts keep none yet. */
private fun partyName(o: Order): String = o.partySnapshot?.name.orEmpty()

/** One order in a list: party, number and date, total and where it stands. Drafts open in the editor. */
@Composable
fun OrderRow(o: Order, state: OrderState, nav: Nav) = RecordRow(
    title = partyName(o).ifBlank { o.kind.label },
    subtitle = "${o.number ?: t("Draft")} · ${o.madeOn.pretty()}",
    trailing = Money.format(o.total, o.currency),
    badge = { Slip(state.label, state.tone) },
    onClick = { if (o.status == OrderStatus.DRAFT) nav.editOrder(o.id) else nav.order(o.id) },
)

/** The order editor: party, dates, place and lines; every change is kept by [OrderViewModel]. */
@Composable
fun OrderEditScreen(nav: Nav, business: Business, id: String, kind: OrderKind, party: String, results: SavedStateHandle) {
    val g = LocalGraph.current
    val factory = viewModelFactory { initializer { OrderViewModel(g, id, kind, party) } }
    // The view model is keyed by order id, so each order gets its own. The factory runs only when
    // no view model exists yet for that key.
    val vm: OrderViewModel = viewModel(key = id, factory = factory)
    val draft by vm.draft.collectAsStateWithLifecycle()
    val clients by g.repo.clients.collectAsStateWithLifecycle(emptyList())
    val suppliers by g.repo.work.suppliers.collectAsStateWithLifecycle(emptyList())
    val services by g.repo.services.collectAsStateWithLifecycle(emptyList())
    val taxes by g.repo.taxes.collectAsStateWithLifecycle(emptyList())
    val places by g.repo.work.places.collectAsStateWithLifecycle(emptyList())
    val actions = rememberActions()
    // This names the open picker: "party", "service", or empty for none. It is saveable, so an
    // open picker survives recreation.
    var picking by rememberSaveable { mutableStateOf("") }
    // This holds the line being edited, or a new blank line not yet in items. It is not kept
    // across recreation.
    var editing by remember { mutableStateOf<LineItem?>(null) }
    // Ids made on other screens come back through this SavedStateHandle, and are used once.
    val newClient by results.getStateFlow("client", "").collectAsStateWithLifecycle()
    val newSupplier by results.getStateFlow("supplier", "").collectAsStateWithLifecycle()
    val newService by results.getStateFlow("service", "").collectAsStateWithLifecycle()
    // The effect waits until both the draft and the list holding the new id are there. The result
    // key is then cleared, so the same id is not applied twice. It is keyed on draft != null, not
    // on draft, so ordinary edits do not restart it.
    LaunchedEffect(newClient, clients, draft != null) {
        if (draft != null) clients.find { it.id == newClient }?.let { chooseParty(vm, business, it); results["client"] = "" }
    }
    LaunchedEffect(newSupplier, suppliers, draft != null) {
        if (draft != null) suppliers.find { it.id == newSupplier }?.let { chooseSupplier(vm, it); results["supplier"] = "" }
    }
    LaunchedEffect(newService, services, draft != null) {
        if (draft != null) services.find { it.id == newService }?.let { addLine(vm, it); results["service"] = "" }
    }
    val o = draft
    // The draft's kind names the screen once it has loaded. Before that, the kind argument does.
    val what = (o?.kind ?: kind).label
    Screen(
        what, nav::back,
        bottom = {
            if (o != null) BottomAction(t("Preview"), !actions.busy) {
                // Before previewing, the draft needs a party and then at least one item. Only then
                // is it flushed and the order screen opened.
                when {
                    o.partyId == null -> actions.say(if (o.kind.sales) t("Choose a client first.") else t("Choose a supplier first."))
                    o.items.isEmpty() -> actions.say(t("Add at least one item first."))
                    else -> actions.run { orderEditFlushAndOpen(vm, nav, o) }
                }
            }
        },
    ) { pad ->
        if (o == null) { Loading(pad); return@Screen }
        FormColumn(pad) {
            // The name is looked up in the live lists. Null means no party is chosen, or the
            // chosen one is no longer in the list.
            val who = if (o.kind.sales) clients.firstOrNull { it.id == o.clientId }?.name
                else suppliers.firstOrNull { it.id == o.supplierId }?.name
            Panel(onClick = { picking = "party" }) {
                ValueRow(if (o.kind.sales) t("Client") else t("Supplier"),
                    who ?: if (o.kind.sales) t("Choose a client") else t("Choose a supplier"), strong = who != null)
            }
            DateField(t("Date"), o.madeOn, onChange = { v -> vm.change { copy(madeOn = v) } })
            // Returns have no expected date. When no date is set, the field shows the order date.
            if (!o.kind.back) DateField(t("Expected"), o.dueOn ?: o.madeOn, onChange = { v -> vm.change { copy(dueOn = v) } })
            // When sales equals back, goods come in; otherwise they go out. A purchase order
            // (false, false) and a sales return (true, true) put goods in. A sales order (true,
            // false) and a purchase return (false, true) take them from the place.
            PlaceField(if (o.kind.sales == o.kind.back) t("Put the goods in") else t("Take the goods from"),
                o.placeId ?: "", places.filter { !it.archived }) { p -> vm.change { copy(placeId = p) } }

            Heading(t("Items"))
            // Tapping a line opens it in LineSheet through editing.
            if (o.items.isNotEmpty()) Panel { LinesPanelContent(o.items, o.currency) { editing = it } }
            // Returns get no add rows, so their lines can only be edited or removed.
            if (!o.kind.back) {
                SheetRow(Icons.TwoTone.Add, t("Add an item"), t("From your catalogue"), onClick = { picking = "service" })
                SheetRow(Icons.TwoTone.PostAdd, t("Add a line"), t("Typed in just for this order"),
                    onClick = { editing = LineItem(newId(), name = "") })
            }
            // Discount and taxes are edited only for sales kinds. Purchase drafts keep whatever
            // values they already hold.
            if (o.kind.sales) {
                Heading(t("Discount"))
                DiscountFields(o.id, what, o.discountBp, o.discountAmount, o.currency) { bp, amount ->
                    vm.change { copy(discountBp = bp, discountAmount = amount) }
                }
                Heading(t("Taxes"))
                TaxSwitches(o.taxes, taxes) { on -> vm.change { copy(taxes = on) } }
            }
            // Confirming a return asks why the goods go back.
            if (o.kind.back) Field(t("Why they go back"), o.reason, onChange = { v -> vm.change { copy(reason = v.take(300)) } })
            // The reference is cut to 60 characters as it is typed, and the reason above to 300.
            // Notes are kept in full.
            Field(t("Reference"), o.reference, placeholder = t("Optional"), onChange = { v -> vm.change { copy(reference = v.take(60)) } })
            Field(t("Notes"), o.notes, minLines = 2, onChange = { v -> vm.change { copy(notes = v) } })
            // The total is worked out from the draft on each composition, so it follows every
            // edit.
            Panel { ValueRow(t("Total"), Money.format(o.totals().total, o.currency), strong = true) }
        }
        // Only "party" and "service" open a picker. Any other value shows none.
        when (picking) {
            "party" -> if (o.kind.sales) ClientPicker(clients, onDismiss = { picking = "" },
                onNew = { picking = ""; nav.editClient() }, onPick = { picking = ""; chooseParty(vm, business, it) })
            else SupplierPicker(suppliers, onDismiss = { picking = "" },
                onNew = { picking = ""; nav.open("supplieredit/${newId()}") }, onPick = { picking = ""; chooseSupplier(vm, it) })
            "service" -> ServicePicker(services, o.currency, onDismiss = { picking = "" },
                onNew = { picking = ""; nav.editService() },
                // Suppliers are paid what the goods cost.
                price = { if (o.kind.sales) it.price else it.cost },
                onPick = { picking = ""; addLine(vm, it) })
        }
        // The third argument is true when the line already exists in the draft.
        editing?.let { item ->
            LineSheet(item, o.currency, o.items.any { it.id == item.id },
                onDismiss = { editing = null },
                onRemove = { editing = null; vm.change { copy(items = items.filterNot { it.id == item.id }) } },
                onSave = { saved ->
                    editing = null
                    vm.change {
                        // Saving replaces a line with the same id in its place, keeping the order
                        // of lines. A line with a new id is appended.
                        copy(items = if (items.any { it.id == saved.id }) items.map { if (it.id == saved.id) saved else it } else items + saved)
                    }
                })
        }
    }
}

/** Sets the client, with their currency and standing discount. */
private fun chooseParty(vm: OrderViewModel, business: Business, c: Client) = vm.change {
    // A client with a blank currency gets the business currency. The client's standing discount
    // replaces the draft's only on a sales order and only when it is above zero. For example, a
    // client with discountBp 500 sets 500 on a sales order, while a sales return keeps its own
    // value.
    copy(clientId = c.id, currency = c.currency.ifBlank { business.currency },
        discountBp = if (kind == OrderKind.SALES_ORDER && c.discountBp > 0) c.discountBp else discountBp)
}

private fun chooseSupplier(vm: OrderViewModel, s: Supplier) = vm.change { copy(supplierId = s.id) }

/** A new line from the catalogue: at the price for a sale, at cost for a purchase. */
private fun addLine(vm: OrderViewModel, s: Service) = vm.change {
    // Each pick adds a new line with a fresh id, even when the same service is already listed.
    copy(items = items + LineItem(newId(), s.id, s.name, s.description, s.unit, 1_000,
        if (kind.sales) s.price else s.cost, 0, s.taxable, s.code))
}

/** Bottom sheet listing suppliers, with a first row that makes a new one. */
@Composable
private fun SupplierPicker(suppliers: List<Supplier>, onDismiss: () -> Unit, onNew: () -> Unit, onPick: (Supplier) -> Unit) {
    var search by rememberSaveable { mutableStateOf("") }
    Sheet(t("Choose a supplier"), onDismiss) {
        SearchField(search, t("Search suppliers")) { search = it }
        SheetRow(Icons.TwoTone.Add, t("New supplier"), onClick = onNew)
        // Archived suppliers are hidden. The name filter ignores case, and the new-supplier row
        // shows whatever the search is.
        suppliers.filter { !it.archived && it.name.contains(search, true) }.forEach { s ->
            SheetRow(Icons.TwoTone.Storefront, s.name, s.contactPerson.ifBlank { s.email }, onClick = { onPick(s) })
        }
    }
}

/**
 * Flush comes first, so the order screen opens only after it returns.
 */
private suspend fun orderEditFlushAndOpen(model: OrderViewModel, nav: Nav, order: Order) {
    model.flush()
    nav.order(order.id, true)
}

/** One order: where it stands, its lines and paper, and what can be done with it next. */
@Composable
fun OrderScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    val orders by work.orders.collectAsStateWithLifecycle(null)
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val clients by graph.repo.clients.collectAsStateWithLifecycle(emptyList())
    val suppliers by work.suppliers.collectAsStateWithLifecycle(emptyList())
    val places by work.places.collectAsStateWithLifecycle(emptyList())
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()
    // One saveable string picks the sheet: "send", "delivery", "receive", "cancel" or "more".
    // Empty means no sheet.
    val sheet = rememberSaveable { mutableStateOf("") }

    // With no matching order the screen returns early. It shows Loading while orders is null, or a
    // deleted message once orders has loaded.
    val o = orders?.firstOrNull { it.id == id } ?: return Screen("", nav::back) {
        if (orders != null) EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This document was deleted."))
        else Loading(it)
    }
    val client = clients.firstOrNull { it.id == o.clientId }
    val supplier = suppliers.firstOrNull { it.id == o.supplierId }
    // The party kept on the order comes first, then the current client, then the supplier.
    val party = o.partySnapshot ?: client?.snapshot() ?: supplier?.snapshot()
    val state = stateOf(o, ledger.documents.map { it.doc }, ledger.adjustments)
    // The print is remembered per order and party, so it is rebuilt only when either one changes.
    val print = remember(o, party) { printOrder(o, business, party) }
    // live holds only for OPEN or DONE orders.
    val live = o.status == OrderStatus.OPEN || o.status == OrderStatus.DONE
    // The latest invoice issued against a sales order is what its delivery note lists.
    val delivered = ledger.documents.map { it.doc }.lastOrNull { it.sourceId == id && it.status == DocStatus.ISSUED }

    Screen(
        o.number ?: o.kind.label, nav::back,
        actions = {
            if (o.status == OrderStatus.DRAFT && role.canWrite) IconButton({ nav.editOrder(id) }) { Icon(Icons.TwoTone.Edit, t("Edit")) }
            IconButton({ sheet.value = "more" }) { Icon(Icons.TwoTone.MoreVert, t("More")) }
        },
        bottom = {
            when {
                // The first matching branch wins. A draft offers Confirm only to writers; any
                // other role then gets no bottom action at all, not Send.
                o.status == OrderStatus.DRAFT -> if (role.canWrite)
                    BottomAction(t("Confirm {0}", o.kind.label.lowercase()), !actions.busy) { actions.run { confirmOrder(work, id, o.kind, sheet) } }
                // Each status branch also needs its role. Without it the order falls through to
                // Send: an open purchase order seen by a non-writer, for example, gets Send.
                o.kind == OrderKind.PURCHASE_ORDER && o.status == OrderStatus.OPEN && role.canWrite ->
                    BottomAction(t("Receive goods")) { sheet.value = "receive" }
                o.kind == OrderKind.SALES_ORDER && o.status == OrderStatus.OPEN && role.canSell ->
                    BottomAction(t("Invoice what goes out"), !actions.busy) { actions.run { nav.edit(work.invoiceFrom(id).id) } }
                // A sales return can credit its source invoice only once. It needs a source and
                // must have no adjustment yet.
                o.kind == OrderKind.SALES_RETURN && live && o.sourceId != null && o.adjustmentId == null && role.canCorrect ->
                    BottomAction(t("Credit the invoice"), !actions.busy) { actions.run { creditOrNotify(work, actions, id) } }
                // Every remaining order that is not cancelled gets Send, including done orders.
                o.status != OrderStatus.VOID -> BottomAction(t("Send")) { sheet.value = "send" }
            }
        },
    ) { pad ->
        FormColumn(pad) {
            Panel {
                ValueRow(o.kind.label, Money.format(o.total, o.currency), strong = true)
                ValueRow(if (o.kind.sales) t("Client") else t("Supplier"), party?.name ?: "")
                ValueRow(t("Date"), o.madeOn.pretty())
                o.dueOn?.let { ValueRow(t("Expected"), it.pretty()) }
                // This row shows only for orders made from another document.
                if (o.sourceNumber.isNotBlank()) ValueRow(t("Made from"), o.sourceNumber)
                if (o.status == OrderStatus.VOID) ValueRow(t("Cancelled"), o.reason)
            }
            Slip(state.label, state.tone)
            Heading(t("Items"))
            // null is passed where the editor passes a line-tap handler.
            Panel { LinesPanelContent(o.items, o.currency, null) }
            PagePreview(print, business)
        }
    }

    // Sheets are drawn after the Screen, chosen by sheet.value. "delivery" with no issued invoice
    // shows nothing.
    when (sheet.value) {
        "send" -> SendSheet(
            t("Send {0}", o.number ?: o.kind.label), print, business, Messages.order(o),
            party?.phone.orEmpty(), party?.email.orEmpty(),
            onDismiss = { sheet.value = "" },
        )
        "delivery" -> if (delivered != null) SendSheet(
            t("Send delivery note"), printDelivery(delivered, business, client), business, Messages.delivery(delivered),
            party?.phone.orEmpty(), party?.email.orEmpty(),
            onDismiss = { sheet.value = "" },
        )
        "receive" -> ReceiveSheet(o, places.filter { !it.archived }, graph.repo.today(),
            onDismiss = { sheet.value = "" },
            onClose = { sheet.value = ""; actions.run { finishOrderSettledFromSheet(work, id) } },
            onSave = { arrived, place, day -> sheet.value = ""; actions.run { work.receive(id, arrived, place, day) } })
        "cancel" -> ReasonSheet(
            t("Cancel {0}?", o.number ?: o.kind.label),
            t("It stays in your records marked Cancelled, and any stock it moved goes back. This cannot be undone."),
            t("Cancel it"), onDismiss = { sheet.value = "" },
        ) { why -> sheet.value = ""; actions.run { cancelOrder(work, id, why) } }
        "more" -> Sheet(t("More"), { sheet.value = "" }) {
            // close only clears the sheet. Rows that open another sheet set sheet.value directly
            // instead.
            val close = { sheet.value = "" }
            // Mark as sent is offered only on live orders that have never been sent.
            if (live && o.sentAt == null && role.canWrite) SheetRow(Icons.TwoTone.Send, t("Mark as sent")) {
                close(); actions.run { markOrderSent(work, id) }
            }
            // This row shows only when an issued invoice points at this order.
            if (delivered != null) SheetRow(Icons.TwoTone.LocalShipping, t("Delivery note"), delivered.number) { sheet.value = "delivery" }
            if (o.status == OrderStatus.OPEN && role.canWrite) SheetRow(Icons.TwoTone.TaskAlt, t("Close it"), t("Nothing more is to come")) {
                close(); actions.run { finishOrderSettled(work, id) }
            }
            if (o.status == OrderStatus.DONE && role.canWrite) SheetRow(Icons.TwoTone.LockOpen, t("Open it again")) {
                close(); actions.run { finishOrderUnsettled(work, id) }
            }
            // Something must already have been received. The new purchase return that sendBack
            // makes opens in the editor.
            if (o.kind == OrderKind.PURCHASE_ORDER && live && o.received.isNotEmpty() && role.canWrite)
                SheetRow(Icons.TwoTone.KeyboardReturn, t("Send goods back"), t("A purchase return to the supplier")) {
                    close(); actions.run { sendBackAndEdit(nav, work, id) }
                }
            if (o.kind == OrderKind.PURCHASE_ORDER && live && role.canBank) SheetRow(Icons.TwoTone.Payments, t("Add expense")) {
                close(); nav.newExpense(order = id)
            }
            // Cancelling needs manage rights, while the other rows here need write or bank rights.
            if (live && role.canManage) SheetRow(Icons.TwoTone.Block, t("Cancel {0}", o.kind.label.lowercase())) { sheet.value = "cancel" }
            if (o.status == OrderStatus.DRAFT && role.canWrite) SheetRow(Icons.TwoTone.Delete, t("Delete draft")) {
                close(); actions.run { deleteOrderAndBack(work, nav, id) }
            }
        }
    }
}

/** What arrived against a purchase order: each line starts at what is still to come. */
@Composable
private fun ReceiveSheet(
    o: Order, places: List<Place>, today: LocalDate, onDismiss: () -> Unit, onClose: () -> Unit,
    onSave: (Map<String, Long>, String?, LocalDate) -> Unit,
) {
    // The map is keyed on the order id, so it is rebuilt for another order but keeps its entries
    // while recomposing. Each line starts at ordered minus received, never below zero. For
    // example, ordered 5_000 and received 2_000 gives 3_000; an over-received line gives 0.
    val arrived = remember(o.id) {
        mutableStateMapOf<String, Long>().apply {
            o.items.forEach { put(it.id, (it.quantityMilli - (o.received[it.id] ?: 0L)).coerceAtLeast(0L)) }
        }
    }
    // The place starts at the order's place, else the first place, else empty. Empty is passed on
    // as null when saving.
    var place by rememberSaveable { mutableStateOf(o.placeId ?: places.firstOrNull()?.id ?: "") }
    var day by remember { mutableStateOf(today) }
    Sheet(t("What arrived"), onDismiss) {
        o.items.forEach { item ->
            val due = (item.quantityMilli - (o.received[item.id] ?: 0L)).coerceAtLeast(0L)
            // A cleared field stores 0, so that line is saved as nothing arrived.
            NumberField(item.name, Money.quantity(arrived[item.id] ?: 0L), format = Money::quantity,
                suffix = item.unit.ifBlank { null }, hint = t("{0} still to come", Money.quantity(due))) { arrived[item.id] = it ?: 0L }
        }
        PlaceField(t("Put them in"), place, places) { place = it }
        DateField(t("Date"), day, onChange = { day = it })
        // toMap passes a copy, so later edits to the state map do not change what was saved.
        MainButton(t("Save")) { onSave(arrived.toMap(), place.ifEmpty { null }, day) }
        TextButton(onClose) { Text(t("Nothing more is coming: close the order")) }
    }
}

private suspend fun confirmOrder(work: Work, id: String, kind: OrderKind, sheet: MutableState<String>) {
    // confirm must return before the send sheet opens. If it throws, the sheet is left as it was.
    work.confirm(id)
    // The send sheet opens only for kinds whose back flag is false.
    if (!kind.back) sheet.value = "send"
}

/**
 * The note is passed as given; empty notes are not filtered here.
 */
private suspend fun cancelOrder(work: Work, id: String, note: String) = work.cancel(id, note)

/**
 * Returns whatever markSent returns, passed to the caller unchanged.
 */
private suspend fun markOrderSent(work: Work, id: String) = work.markSent(id)

/**
 * Same call as finishOrderUnsettled except the flag is true.
 */
private suspend fun finishOrderSettled(work: Work, id: String) = work.finish(id, true)

/**
 * Identical to finishOrderSettled: finish with the flag set to true.
 */
private suspend fun finishOrderSettledFromSheet(work: Work, id: String) = work.finish(id, true)

/**
 * Differs from finishOrderSettled only by passing false.
 */
private suspend fun finishOrderUnsettled(work: Work, id: String) = work.finish(id, false)

/**
 * Opens the editor on the id sendBack returns, not the input id.
 */
private suspend fun sendBackAndEdit(nav: Nav, work: Work, id: String) = nav.editOrder(work.sendBack(id).id)

/**
 * Navigates back only after deleteOrder returns without throwing.
 */
private suspend fun deleteOrderAndBack(work: Work, nav: Nav, id: String) {
    work.deleteOrder(id)
    nav.back()
}

private suspend fun creditOrNotify(work: Work, actions: Actions, id: String) {
    // Only a null credit result shows this message; non-null is ignored.
    work.credit(id)?.let {} ?: actions.say(t("The invoice is worth nothing any more, so no credit note is needed."))
}
