/*
 * Builds the stock screens in Compose: the stock list, one item's detail and history, the full
 * move history, and the list of shops and stores. Each screen collects the repository's services,
 * levels, places and moves flows, works out totals in memory, and books changes through
 * Actions.run on the Work object. Quantities are whole numbers with 1000 meaning one unit, so two
 * and a half units is 2500. The item detail screen keeps the open change sheet's kind in a string,
 * where empty means closed. Saving the sheet wraps the chosen change in a StockChange lambda,
 * hands it back to the screen, and the screen runs it and closes the sheet.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.CheckCircle
import androidx.compose.material.icons.twotone.Checklist
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.MoreVert
import androidx.compose.material.icons.twotone.Remove
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.SwapHoriz
import androidx.compose.material.icons.twotone.Warehouse
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Level
import com.lanvera.app.data.Place
import com.lanvera.app.data.Service
import com.lanvera.app.data.StockMove
import com.lanvera.app.data.Work
import com.lanvera.app.data.transfer
import com.lanvera.app.data.newId
import com.lanvera.app.domain.ItemKind
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import java.time.LocalDate
import kotlin.math.abs

private const val THOUSANDTHS = "BHD"

/** A quantity change with its sign; zero and below get a true minus sign. */
private fun signed(milli: Long): String =
    (if (milli > 0L) "+" else "\u2212") + Money.quantity(abs(milli))

/** Nothing on hand, or at or below the service's low mark. */
private fun isLow(s: Service, have: Long): Boolean =
    have <= 0L || s.lowMilli?.let { have <= it } == true

/** The stock on hand as a slip: none left, low, or plenty. */
@Composable
fun StockSlip(s: Service, have: Long) {
    // The zero-or-less case is checked first, so an item with nothing on hand shows the bad tone
    // even when its low mark would also match.
    val (text, tone) = when {
        have <= 0L -> t("None left") to Tone.BAD
        isLow(s, have) ->
            t("{0} left", Money.quantity(have)) to Tone.WAITING
        else -> t("{0} left", Money.quantity(have)) to Tone.GOOD
    }
    Slip(text, tone)
}

/** A picker for a place; hidden entirely when there are none open. */
@Composable
fun PlaceField(label: String, id: String, places: List<Place>, onChange: (String) -> Unit) {
    // An archived place stays in the list while it is the selected one, so the picker can still
    // show a choice that was made before the place was closed.
    val open = places.filter { !it.archived || it.id == id }
    if (open.isEmpty()) return
    // An id that matches no place, such as an empty one, shows the first open place. onChange is
    // not called for this fallback, so the caller's id keeps its old value until the user picks.
    val current = open.firstOrNull { it.id == id } ?: open.first()
    PickField(label, current, open, remember { { p: Place -> p.name } },
        Icons.TwoTone.Warehouse, onChange = remember(onChange) { { p: Place -> onChange(p.id) } })
}

/** Items the stock can't cover at this place. */
@Composable
fun ShortStock(org: String, items: List<LineItem>, place: String) {
    val work = LocalGraph.current.repo.work
    // Levels are collected only to serve as a key for produceState below, so that any change in
    // stock runs the shortage check again.
    val levels by work.levels.collectAsStateWithLifecycle(emptyList())
    // produceState starts empty and restarts work.short whenever the items, the place or the
    // levels change. The panel therefore stays hidden until the first result arrives.
    val short by produceState(emptyList<Pair<Service, Long>>(), items, place, levels) {
        value = work.short(org, items, place)
    }
    if (short.isEmpty()) return
    Panel(spacing = 14.dp) {
        Text(t("Not enough in stock"), style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.error)
        short.forEach { (s, have) ->
            Hint(t("{0}: only {1} left", s.name, Money.quantity(have.coerceAtLeast(0L))))
        }
    }
}

@Composable
fun StockScreen(nav: Nav, business: Business) {
    val g = LocalGraph.current
    val repo = g.repo
    val work = repo.work
    // Starts as null rather than empty, so stockScreenContent can tell "not loaded yet" from "no
    // products".
    val services by repo.services.collectAsStateWithLifecycle(null)
    // Levels and places are passed on as State objects rather than read here, so their values are
    // read further down, inside the content that uses them.
    val levels = work.levels.collectAsStateWithLifecycle(emptyList())
    val places = work.places.collectAsStateWithLifecycle(emptyList())

    val role = g.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()

    // The stock features count as paid only when the business plan has the "inventory" feature. A
    // missing plan gives null, which counts as unpaid.
    val paid = planOf(business)?.has("inventory") == true
    // Search text, the Left filter, the chosen place and the picker flag use rememberSaveable, so
    // they survive recreation. The overflow menu uses plain remember and closes again. An empty
    // place id means all places.
    val search = rememberSaveable { mutableStateOf("") }
    val left = rememberSaveable { mutableStateOf(Left.ALL) }
    val place = rememberSaveable { mutableStateOf("") }
    val addingState = rememberSaveable { mutableStateOf(false) }  // pick a product to track
    var adding by addingState
    val menu = remember { mutableStateOf(false) }

    // The products tracked in stock that are not archived.
    val all = services
    // Until services load, `all` is null and `kept` is empty. The loading case is handled from
    // `all`, not from `kept`.
    val kept = (all ?: emptyList()).filter { it.trackStock && !it.archived }
    // More than one stock place that is not archived.
    val several = places.value.count { !it.archived } > 1

    Screen(
        title = t("Stock"),
        onBack = nav::back,
        actions = { StockMenuActions(paid, menu, several, role, nav) },
        fab = { StockAddButton(paid, role, kept, addingState) },
    ) {
        stockScreenContent(all, paid, kept, nav, several, places, place, role, addingState, business, actions, work, search, left, levels, it)
    }

    if (adding) {
        // Only goods that do not track stock yet show up.
        val candidates = (all ?: emptyList()).filter { it.kind == ItemKind.GOOD && !it.trackStock }
        ServicePicker(
            services = candidates,
            currency = business.currency,
            onDismiss = { adding = false },
            onNew = { onAddClick(nav, addingState) },
            onPick = { s -> onServiceClick(nav, addingState, s) },
        )
    }
}

/** Top-bar overflow menu with the stock screen's navigation options. */
@Composable fun RowScope.StockMenuActions(paid: Boolean, menu: MutableState<Boolean>, several: Boolean, role: Role, nav: Nav) {
    // Without the inventory plan, the top bar gets no overflow button at all.
    if (!paid) return
    Box {
        IconButton({ menu.value = true }) { Icon(Icons.TwoTone.MoreVert, t("Options")) }
        DropdownMenu(menu.value, onDismissRequest = { menu.value = false }) {
            // Menu entry that closes the menu before running its action.
            @Composable fun option(label: String, act: () -> Unit) =
                DropdownMenuItem({ Text(label) }, { menu.value = false; act() })
            // Moving stock is offered only with more than one open place and a role that can
            // write. History and places are listed for any role.
            if (several && role.canWrite) option(t("Move between places")) { nav.open("transfer") }
            option(t("Stock history")) { nav.open("stockhistory") }
            option(t("Shops and stores")) { nav.open("places") }
        }
    }
}

/** FAB: add an item. */
@Composable fun StockAddButton(paid: Boolean, role: Role, kept: List<*>, adding: MutableState<Boolean>) {
    // The button stays hidden while nothing is counted yet. In that case the empty state below
    // gives its own "Choose an item" action.
    if (paid && role.canWrite && kept.isNotEmpty())
        Fab(t("Add item"), Icons.TwoTone.Add) { adding.value = true }
}

@Composable
private fun stockScreenContent(
    all: List<Service>?,
    paid: Boolean,
    kept: List<Service>,
    nav: Nav,
    several: Boolean,
    places: State<List<Place>>,
    place: MutableState<String>,
    role: Role,
    adding: MutableState<Boolean>,
    business: Business,
    actions: Actions,
    work: Work,
    search: MutableState<String>,
    left: MutableState<Left>,
    levels: State<List<Level>>,
    pad: PaddingValues
) {
    // A null services list means the flow has not sent anything yet, so the screen shows a loader
    // instead of an empty list.
    if (all == null) { Loading(pad); return }
    // The pack notice replaces the whole list only when the plan is missing and nothing is
    // counted. Unpaid users with counted items still see their stock, under a PackEnded notice.
    if (!paid && kept.isEmpty()) {
        Box(Modifier.padding(pad), contentAlignment = Alignment.TopStart) {
            PackNeeded(nav, Icons.TwoTone.Warehouse, t("Know what you have"),
                t("Lanvera counts your goods as you sell, receive and take them back, in one shop or several, and warns you before something runs out."))
        }
        return
    }

    val levels = levels.value
    // Totals across every place.
    val whole = remember(levels) {
        // Sums each item's levels over all places, archived ones included. For example, 3000 in
        // one place and -1000 in another give a total of 2000.
        levels.groupBy { it.itemId }.mapValues { e -> e.value.sumOf { it.quantityMilli } }
    }
    // Quantities in the chosen place, or the totals when no place is chosen.
    val here = remember(levels, place.value) {
        if (place.value.isEmpty()) whole
        else levels.filter { it.placeId == place.value }.associate { it.itemId to it.quantityMilli }
    }
    // Lines running low, and lines with none left.
    val low = kept.filter { s ->
        val have = whole[s.id] ?: 0L
        // The have > 0 check keeps items with nothing left out of low, so an item appears in only
        // one of the two lists.
        have > 0 && isLow(s, have)
    }
    // Zero and negative totals both count as none, the same way StockSlip shows them.
    val none = kept.filter { (whole[it.id] ?: 0L) <= 0 }
    LazyColumn(
        Modifier.fillMaxSize().padding(pad),
        contentPadding = PaddingValues(bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        stockListContent(paid, several, kept, low, none, role, nav, places, place, adding, business, here, actions, work, whole, search, left)
    }
}

/**
 * An item with no level in the map counts as zero rather than being skipped.
 */
private fun have(here: Map<String, Long>, s: Service): Long = here[s.id] ?: 0L

/**
 * What the stock on hand cost, what it sells for, and how many items were counted.
 */
@Composable
fun ColumnScope.stockCostPanel(business: Business, kept: List<Service>, here: Map<String, Long>) {
    Text(t("What your stock cost you"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    // Both figures use the quantities in `here`, so they follow the chosen place. The item count
    // is the number of counted products, whatever their quantity.
    RollingAmount(keptWorth(kept, here) { it.cost }, business.currency, style = MaterialTheme.typography.headlineSmall)
    ValueRow(t("What it sells for"), Money.format(keptWorth(kept, here) { it.price }, business.currency))
    ValueRow(t("Items counted"), kept.size.toString())
}

/** Σ (quantity × unit) over the stock on hand; a negative quantity counts as zero. */
private fun keptWorth(kept: List<Service>, here: Map<String, Long>, unit: (Service) -> Long): Long =
    kept.fold(0L) { acc, s ->
        val q = have(here, s).coerceAtLeast(0)
        val line = Money.mulDiv(q, unit(s), 1000L)
        acc + line
    }

private fun syncStockAction(actions: Actions, work: Work, nav: Nav, none: List<Service>, low: List<Service>, whole: Map<String, Long>) {
    // The draft order is built inside the returned suspend lambda, so Actions.run decides when it
    // runs. The button below is disabled while actions are busy, which keeps a second tap from
    // running it twice.
    actions.run(syncAction(work, nav, none, low, whole))
}

/** The stock list below the top bar: pack notice, place chips, cost panel, search, filter chips and the rows. */
private fun LazyListScope.stockListContent(
    paid: Boolean, several: Boolean, kept: List<Service>, low: List<Service>, none: List<Service>,
    role: Role, nav: Nav, places: State<List<Place>>, place: MutableState<String>,
    adding: MutableState<Boolean>, business: Business, here: Map<String, Long>, actions: Actions,
    work: Work, whole: Map<String, Long>, search: MutableState<String>, left: MutableState<Left>,
) {
    // Without the plan the list still renders, with a notice at the top. Writing actions further
    // down check `paid` on their own.
    if (!paid) item { PackEnded(nav) }
    // The empty id stands for all places.
    if (several) item {
        val open = places.value.filter { !it.archived }
        // The empty id is put first, and no open place has that id, so the label lookup falls
        // through to "All places".
        ScrollChips(listOf("") + open.map { it.id }, place.value,
            { id -> open.firstOrNull { it.id == id }?.name ?: t("All places") }, { place.value = it })
    }
    // With nothing counted, only the place chips and the empty state are shown. The cost panel,
    // search and filters need at least one counted item.
    if (kept.isEmpty()) {
        item {
            EmptyState(Icons.TwoTone.Warehouse, t("Nothing is counted yet"),
                t("Choose the goods you want to count and say how many you have now. Lanvera does the rest."),
                if (paid && role.canWrite) t("Choose an item") else null, { adding.value = true })
        }
        return
    }
    item { Panel { stockCostPanel(business, kept, here) } }
    // Restocking is offered when something is low or gone, to a role that can write on a paid pack.
    if ((low + none).isNotEmpty() && role.canWrite && paid) item {
        OutlinedButton({ syncStockAction(actions, work, nav, none, low, whole) },
            Modifier.fillMaxWidth().padding(horizontal = 16.dp), !actions.busy) { Text(t("Order what is running out")) }
    }
    item { SearchField(search.value, t("Search items")) { search.value = it } }
    stockChipsItem(left, none, low)
    // Items of the chosen filter whose name, code or category match the search.
    val shown = when (left.value) {
        Left.ALL -> kept
        Left.LOW -> low
        Left.NONE -> none
    }.filter { s -> listOf(s.name, s.code, s.category).any { it.contains(search.value.trim(), ignoreCase = true) } }
    // Under the All filter, an empty result can only come from the search, hence "Nothing found".
    // Under Low or None it means nothing is in that state.
    if (shown.isEmpty()) item {
        if (left.value == Left.ALL) EmptyState(Icons.TwoTone.SearchOff, t("Nothing found"), t("Try another name or filter."))
        else EmptyState(Icons.TwoTone.CheckCircle, t("All good"), t("No item is in this list."))
    }
    // Keying rows by service id lets Compose keep each row's state when filtering or search
    // changes the order.
    items(shown, key = { it.id }) { s ->
        RecordRow(s.name, listOf(s.code, s.category).filter { it.isNotBlank() }.joinToString(" · "),
            Money.quantity(have(here, s)), badge = { StockSlip(s, whole[s.id] ?: 0L) }, onClick = { nav.open("stock/${s.id}") })
    }
}

/** A purchase order draft for what is running out, enough to bring each item back to twice its warning level. */
private fun syncAction(work: Work, nav: Nav, none: List<Service>, low: List<Service>, whole: Map<String, Long>): suspend () -> Unit = {
    val order = work.newOrder(OrderKind.PURCHASE_ORDER)
    val lines = (none + low).map { s ->
        // At least one of each; an item with no warning level gets one.
        val want = ((s.lowMilli ?: 0L) * 2 - (whole[s.id] ?: 0L)).coerceAtLeast(1000L)
        LineItem(newId(), s.id, s.name, s.description, s.unit, want, s.cost, 0, s.taxable, s.code)
    }
    work.saveOrder(order.copy(items = lines))
    nav.editOrder(order.id)
}

private fun LazyListScope.stockChipsItem(
    left: MutableState<Left>,
    none: List<Service>,
    low: List<Service>,
) {
    // Chip labels carry the current counts for the None and Low lists. The All chip shows no
    // count.
    item { ScrollChips(Left.entries, left.value, {
        when (it) {
            Left.NONE -> "${it.label} (${none.size})"
            Left.LOW -> "${it.label} (${low.size})"
            Left.ALL -> it.label
        }
    }, { left.value = it }) }
}

private fun onAddClick(
    nav: Nav,
    adding: MutableState<Boolean>,
) {
    // The picker is closed before navigating, so it is not still shown when the user comes back.
    adding.value = false
    nav.editService()
}

private fun onServiceClick(
    nav: Nav,
    adding: MutableState<Boolean>,
    it: Service,
) {
    adding.value = false
    nav.editService(it.id)
}

/**
 * One stock movement as a row. The place is shown only when the business has
 * more than one place.
 */
@Composable
private fun MoveRow(m: StockMove, places: List<Place>, title: String, about: String? = null, onClick: (() -> Unit)?) {
    val place = places.firstOrNull { it.id == m.placeId }
    // The place name is shown only when the list passed in has more than one place, archived ones
    // included. A move whose place is not in the list shows no place.
    val where = place?.name.takeIf { places.size > 1 }
    RecordRow(
        title = title,
        subtitle = listOfNotNull(about, m.movedOn.pretty(), m.sourceNumber.takeUnless { it.isBlank() }, where, m.note.takeUnless { it.isBlank() }, m.createdByName.takeUnless { it.isBlank() }).joinToString(" · "),
        trailing = signed(m.quantityMilli),
        onClick = onClick,
    )
}

/**
 * Open the document a move came from: the invoice for a sale, the order for
 * any other move except an undone one.
 */
private fun openSource(m: StockMove, nav: Nav) {
    // A move opens nothing unless it has both a source id and a source number. The number is also
    // what the row shows, so a move with no visible number cannot be tapped through.
    if (m.sourceId == null || m.sourceNumber.isBlank()) return
    when (m.kind) {
        // The smart cast on sourceId works because of the null check above.
        MoveKind.SALE -> nav.document(m.sourceId)
        MoveKind.UNDONE -> Unit
        else -> nav.order(m.sourceId)
    }
}

@Composable
fun StockItemScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val repo = graph.repo
    val work = repo.work
    // As on the list screen, services start as null so that "still loading" can be told apart from
    // "deleted".
    val services by repo.services.collectAsStateWithLifecycle(null)
    val levels by work.levels.collectAsStateWithLifecycle(emptyList())
    val places = work.places.collectAsStateWithLifecycle(emptyList())
    // The flow is remembered per item id, so recompositions reuse it instead of asking movesOf for
    // a new one each time.
    val moves = remember(id) { work.movesOf(id) }
        .collectAsStateWithLifecycle(emptyList())
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    val paid = planOf(business)?.has("inventory") == true
    val act = rememberActions()
    // The kind of the open change sheet is saved: "count", "in", "out" or "move". Empty means no
    // sheet is open.
    val change = rememberSaveable { mutableStateOf("") }

    val service = services?.firstOrNull { it.id == id }
    if (service == null) {
        Screen(t("Stock"), nav::back) {
            // Loading is shown while services are still null. A loaded list without this id means
            // the item is gone.
            if (services == null) Loading(it)
            else EmptyState(
                Icons.TwoTone.SearchOff,
                t("Not found"),
                t("This item was deleted."),
            )
        }
        return
    }
    val mine = levels.filter { it.itemId == id }
    // The total across all places, archived ones included. This is the end point for the history
    // chart.
    val have = mine.sumOf { it.quantityMilli }
    val live = places.value.filterNot { it.archived }
    Screen(
        service.name,
        nav::back,
        actions = {
            if (role.canSell) IconButton(onClick = remember(nav, id) {
                { nav.editService(id) }
            }) { Icon(Icons.TwoTone.Edit, null) }
        },
    ) {
        StockItemScreenContent(paid, nav, service, have, places, mine, business, role, change, live, moves, it)
    }
    // The sheet only gets open places, but it gets the item's levels from every place.
    if (change.value.isNotEmpty()) ChangeSheet(
        service,
        change.value,
        live,
        mine,
        business.id,
        repo.today(),
        remember(change) { { change.value = "" } },
        remember(change, act, work) {
            { op ->
                op(act, work)
                // The sheet is closed right after the change is handed to the actions, without
                // waiting for it to finish.
                change.value = ""
            }
        },
    )
}

/** Scaffold content of the stock item screen: one header item followed by
 *  one row per stock move, each row keyed by the move's id. */
@Composable
internal fun StockItemScreenContent(paid: Boolean, nav: Nav, s: Service, have: Long, places: State<List<Place>>, mine: List<Level>, business: Business, role: Role, sheet: MutableState<String>, open: List<*>, moves: State<List<StockMove>>, pad: PaddingValues) {
    LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            StockItem(paid, nav, role, mine, s, business, have, places, sheet, open, moves)
        }
        // Each move row is keyed by the move's id, and the row title is the kind's label.
        items(stockItemMoves(moves), key = { it.id }) { move ->
            MoveRow(move, places.value, move.kind.label) { openSource(move, nav) }
        }
    }
}

@Composable
private fun LazyItemScope.StockItem(
    paid: Boolean, nav: Nav, role: Role, mine: List<Level>, s: Service, business: Business, have: Long,
    places: State<List<Place>>, sheet: MutableState<String>, open: List<*>, moves: State<List<StockMove>>
) {
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Without the plan, the detail and history are still shown, but the change buttons below
        // are left out.
        if (!paid) PackEnded(nav)

        Panel(Modifier.rise()) {
            StockItemPanel(mine, s, business, have, places)
        }

        if (paid && role.canWrite) {
            // Each button opens the sheet by setting its kind string. ChangeSheet and
            // saveStockChange branch on these same strings.
            Row(Modifier.rise(1), verticalAlignment = Alignment.Top) {
                RoundAction(Icons.TwoTone.Checklist, t("Count"), Modifier.weight(1f)) { sheet.value = "count" }
                RoundAction(Icons.TwoTone.Add, t("Add"), Modifier.weight(1f)) { sheet.value = "in" }
                RoundAction(Icons.TwoTone.Remove, t("Take out"), Modifier.weight(1f)) { sheet.value = "out" }
                if (open.size > 1) { // only one place means nowhere to move between
                    RoundAction(Icons.TwoTone.SwapHoriz, t("Move"), Modifier.weight(1f)) {
                        sheet.value = "move"
                    }
                }
            }
        }

        // how the count moved, day by day, ending now
        val stockItemMoves = stockItemMoves(moves)
        // Days are walked from newest to oldest. Each day records the stock at the end of that
        // day, then takes away that day's moves to get the stock before it. Example: with 10000
        // now, +3000 today and -2000 yesterday, today is 10000 and yesterday ends at 7000.
        val points = remember(stockItemMoves) {
            var rolling = have
            stockItemMoves.groupBy { it.movedOn }.toSortedMap(compareByDescending { it })
                .map { (d, list) -> d to rolling.also { rolling -= list.sumOf { m -> m.quantityMilli } } }
                .take(12).reversed()
        }
        // A chart needs at least two days with moves. A single day would show one point.
        if (points.size > 1) Panel(Modifier.rise(2)) {
            // The selection starts on the newest day and starts there again whenever the number of
            // points changes.
            val at = remember(points.size) { mutableIntStateOf(points.lastIndex) }
            // coerceIn keeps a stale or out-of-range selection from indexing past the list.
            val (onDay, onValue) = points[readAt(at).coerceIn(points.indices)]
            Text(t("How it changed"), style = MaterialTheme.typography.titleMedium)
            Hint(onDay.pretty())
            Text(
                Money.quantity(onValue), modifier = Modifier.padding(bottom = 10.dp),
                style = MaterialTheme.typography.titleLarge.merge(figures)
            )
            LineChart(
                points.map { (d, v) -> "${d.dayOfMonth}/${d.monthValue}" to v.coerceAtLeast(0) },
                readAt(at), "BHD", "${onDay.pretty()}. ${Money.quantity(onValue)}"
            ) { writeAt(at, it) }
        }

        Heading(t("History"))
        if (stockItemMoves(moves).isEmpty()) Hint(t("Nothing has changed yet. Count what you have to begin."))
    }
}

/** Panel body for one item: how much is in stock, per place when there are
 *  several, what it costs and sells for, and the warning level if set. */
@Composable
private fun ColumnScope.StockItemPanel(
    mine: List<Level>,
    s: Service,
    business: Business,
    have: Long,
    places: State<List<Place>>,
) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        listOfNotNull(t("In stock"), s.unit.takeIf { it.isNotBlank() })
                            .joinToString(" · "),
                        style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        Money.quantity(have),
                        style = MaterialTheme.typography.headlineMedium.merge(figures)
                    )
                }
                if (have <= 0) Slip(t("None left"), Tone.BAD)
                else if (isLow(s, have)) Slip(t("Running low"), Tone.WAITING)
            }
            // The per-place breakdown depends on how many places are listed, archived ones
            // included. Places that hold exactly zero are left out.
            if (places.value.size > 1) {
                mine.filter { it.quantityMilli != 0L }.forEach { l ->
                    ValueRow(
                        places.value.firstOrNull { it.id == l.placeId }?.name ?: t("Other"),
                        Money.quantity(l.quantityMilli)
                    )
                }
            }
            ValueRow(t("Cost of one, on average"), Money.format(s.cost, business.currency))
            ValueRow(t("What it sells for"), Money.format(s.price, business.currency))
            // The row is left out when no warning level is set.
            s.lowMilli?.let { ValueRow(t("Warn at"), Money.quantity(it)) }
}

// Reads the selected position.
private fun readAt(at: MutableIntState) = at.intValue

// Stores the selected position.
private fun writeAt(at: MutableIntState, i: Int) {
    // The chart's selection callback writes the tapped index here. The header reads it back
    // through readAt on the next recomposition.
    at.intValue = i
}

/** Closes the sheet, then runs the action on the work. */
private fun runAct(
    actions: Actions,
    sheet: MutableState<String>,
    work: Work,
    act: suspend (Work) -> Unit,
) {
    // The sheet is closed before the action starts, so it does not stay open while the work runs.
    sheet.value = ""
    actions.run { act(work) }
}

/** The change sheet: put in, take out, move between places or count. */
@Composable
fun ColumnScope.ChangeSheetContent(
    what: String,
    s: Service,
    have: Long,
    places: List<Place>,
    n: MutableState<Long?>,
    place: MutableState<String>,
    to: MutableState<String>,
    why: MutableState<MoveKind>,
    day: MutableState<String>,
    note: MutableState<String>,
    onSave: (StockChange) -> Unit,
) {
    // The weight is not filled, so the fields take only the space they need. This keeps the save
    // button below visible while the form scrolls.
    Column(
        Modifier.weight(1f, false).imePadding().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // With a single place there is no picker, and the place stays at the sheet's starting
        // value.
        if (places.size > 1) PlaceField(
            if (what == "move") t("From") else t("Place"), place.value, places) { place.value = it }
        if (what == "move") PlaceField(t("To"), to.value, places) { to.value = it }
        Hint(t("Lanvera has {0} here.", Money.quantity(have)))
        // The field is always given an empty starting value, so the entered number lives only in
        // `n`. `n` stays null until a number is entered.
        NumberField(
            label = if (what == "count") t("What you counted") else t("Quantity"),
            value = "", format = Money::quantity,
            suffix = s.unit.ifBlank { null }, placeholder = t("Enter a number"),
            onChange = { n.value = it })
        // For example, counting 7000 when 10000 is recorded shows a difference of minus 3000.
        // Nothing is shown until a number is entered or when it matches.
        if (what == "count" && n.value != null && n.value != have)
            Text(t("Difference: {0}", signed(n.value!! - have)))
        if (what == "out") {
            Chips(listOf(MoveKind.LOST, MoveKind.USED, MoveKind.OTHER), why.value, { it.label })
            { why.value = it }
            // Taking out more than there is shows a warning, and the save button goes dead for it.
            if ((n.value ?: 0L) > have)
                Text(t("That is more than there is."), color = MaterialTheme.colorScheme.error)
        }
        if (what == "in") Hint(t(
            "For goods you ordered from a supplier, receive the purchase order instead. Then the cost is right too."))
        // Notes are cut to 300 characters as the user types.
        Field(t("Note"), note.value, placeholder = t("Optional")) { note.value = it.take(300) }
        if (what == "in" || what == "out")
            // The date is only asked for when putting stock in or taking it out. saveStockChange
            // uses it only for those two.
            DateField(t("Date"), LocalDate.parse(day.value)) { day.value = it.toString() }
    }
    Box(Modifier.padding(16.dp)) {
        // The button follows the quantity. A count may be zero; every other change needs something to change.
        // Taking out and moving must stay within what there is.
        MainButton(t("Save"), enabled = n.value != null && when (what) {
            "move" -> n.value!! in 1..have && place.value != to.value
            "out" -> n.value!! in 1..have
            "count" -> true
            else -> n.value!! > 0
        }) { changeSheetSave(onSave, n, what, s, place, note, why, day, to) }
    }
}

private fun changeSheetSave(
    onSave: (StockChange) -> Unit,
    n: MutableState<Long?>,
    what: String,
    s: Service,
    place: MutableState<String>,
    note: MutableState<String>,
    why: MutableState<MoveKind>,
    day: MutableState<String>,
    to: MutableState<String>,
) {
    // The button is only enabled once `n` is set, so the non-null assertion holds when this runs.
    val q = n.value!!
    // Every sheet value is read now and captured in the lambda, so later edits to the sheet do not
    // change what gets booked.
    onSave { saveStockChange(what, s, q, place.value, note.value, why.value, day.value, to.value) }
}

/** A change to one item's stock, run on the [Work] once the sheet is saved. */
typealias StockChange = suspend Work.() -> Unit

/** Books what the sheet says: a count, stock put in or taken out, or a move to another place. */
private suspend fun Work.saveStockChange(
    what: String, s: Service, q: Long, place: String, note: String, why: MoveKind, day: String, to: String,
) {
    // A take-out is booked as a negative move with the chosen reason. Stock put in is always
    // booked as OTHER. Any other `what` books nothing.
    when (what) {
        "count" -> count(s, place, q, note)
        "in" -> move(s, place, MoveKind.OTHER, q, note, LocalDate.parse(day))
        "out" -> move(s, place, why, -q, note, LocalDate.parse(day))
        "move" -> transfer(place, to, mapOf(s to q), note)
    }
}

/** The sheet for one stock change ([what] is count, in, out or move), starting at the first place. */
@Composable
fun ChangeSheet(
    s: Service, what: String, places: List<Place>, levels: List<Level>, orgId: String, today: LocalDate,
    onDismiss: () -> Unit, onSave: ((Actions, Work) -> Unit) -> Unit,
) {
    // The entered number uses plain remember, unlike the other fields, so it is not kept across
    // recreation.
    val n = remember { mutableStateOf<Long?>(null) }
    // The first place shares the business id.
    val place = rememberSaveable { mutableStateOf(places.firstOrNull()?.id ?: orgId) }
    // The target defaults to the first place other than the source. With only one place it stays
    // empty.
    val to = rememberSaveable { mutableStateOf(places.firstOrNull { it.id != place.value }?.id ?: "") }
    val why = remember { mutableStateOf(MoveKind.LOST) }
    val day = rememberSaveable { mutableStateOf(today.toString()) }
    val note = rememberSaveable { mutableStateOf("") }
    // What this place holds; a count or take-out is judged against it.
    val have = levels.filter { it.placeId == place.value }.sumOf { it.quantityMilli }
    val title = when (what) {
        "count" -> t("Count")
        "in" -> t("Add")
        "out" -> t("Take out")
        else -> t("Move")
    }
    Sheet(title, onDismiss, scrolls = false) {
        // The StockChange built on save is wrapped in a function that runs it on the given Work.
        // The screen's onSave supplies the Actions and the Work.
        ChangeSheetContent(what, s, have, places, n, place, to, why, day, note) { change ->
            onSave { actions, work -> actions.run { work.change() } }
        }
    }
}

/** The item's moves as they stand. */
private fun stockItemMoves(moves: State<List<StockMove>>): List<StockMove> = moves.value

/** Read-only list of stock moves. */
@Composable
fun StockHistoryScreen(nav: Nav) {
    val g = LocalGraph.current
    // A null move list means loading, which is shown differently from an empty history.
    val moves by g.repo.work.moves.collectAsStateWithLifecycle(null)
    val services by g.repo.services.collectAsStateWithLifecycle(emptyList())
    val places by g.repo.work.places.collectAsStateWithLifecycle(emptyList())
    // Looking services up by id gives each row its item's name. Moves whose item is gone are
    // labelled "Deleted".
    val names = remember(services) { services.associateBy { it.id } }
    Screen(t("Stock history"), onBack = nav::back) { pad ->
        if (moves == null) {
            Loading(pad); return@Screen
        }
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(bottom = 24.dp)) {
            // moves was checked for null above, but it is a delegated property, so the compiler
            // cannot smart-cast it here and it is asserted instead.
            if (moves!!.isEmpty()) item { Empty(t("No stock moves")) }
            else items(moves!!.size, key = { moves!![it].id }) { idx ->
                val m = moves!![idx]
                MoveRow(m, places, names[m.itemId]?.name ?: t("Deleted"), m.kind.label) { openSource(m, nav) }
            }
        }
    }
}

@Composable
fun PlacesScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    val places by work.places.collectAsStateWithLifecycle(null)
    val levels by work.levels.collectAsStateWithLifecycle(emptyList())
    val services by graph.repo.services.collectAsStateWithLifecycle(emptyList())
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    // Managing places needs both a role that can manage and the inventory plan. Other users see
    // the list with no add or edit buttons.
    val manage = cloud.role.canManage && planOf(business)?.has("inventory") == true
    val actions = rememberActions()
    // A non-null `editing` opens the sheet. The add button sets a new Place with a fresh id, the
    // business id and an empty name.
    var editing by remember { mutableStateOf<Place?>(null) }
    Screen(
        title = t("Shops and stores"),
        onBack = nav::back,
        actions = { if (manage) IconButton({ editing = Place(newId(), business.id, "") }) { Icon(Icons.TwoTone.Add, t("Add place")) } },
    ) {
        // Places are shown in the order the flow gives them. Closed ones stay in the list, marked
        // "Closed".
        Panel {
            (places ?: emptyList()).forEach { place ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = place.name,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        if (place.address.isNotBlank()) {
                            Text(
                                text = place.address,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(top = 2.dp),
                            )
                        }
                    }
                    if (place.archived) {
                        Text(
                            modifier = Modifier.padding(start = 8.dp),
                            text = t("Closed"),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    Row {
                        if (manage) {
                            TextButton(
                                onClick = { editing = place },
                                modifier = Modifier.heightIn(min = 48.dp),
                            ) {
                                Text(t("Edit"))
                            }
                        }
                    }
                }
            }
        }
    }
    editing?.let { currentEditing ->
        var name by remember(currentEditing.id) { mutableStateOf(currentEditing.name) }
        var address by remember(currentEditing.id) { mutableStateOf(currentEditing.address) }
        // A place already in the list is edited, anything else is new.
        val exists = (places ?: emptyList()).any { it.id == currentEditing.id }
        val label = if (exists || currentEditing.id == business.id) {
            t("Edit place")
        } else {
            t("New place")
        }
        Sheet(
            title = label,
            onDismiss = { editing = null },
        ) {
            Column(
                modifier = Modifier
                    .imePadding()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Field(
                    label = t("Name"),
                    value = name,
                    placeholder = t("For example: Osu shop"),
                    onChange = { name = it.take(60) },
                )
                Field(
                    label = t("Address"),
                    value = address,
                    minLines = 2,
                    onChange = { address = it.take(300) },
                )
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The place that carries the business id can be edited but never closed.
                    if (exists && currentEditing.id != business.id) {
                        OutlinedButton(
                            onClick = {
                                actions.run {
                                    // Closing and reopening switch the archived flag on the stored
                                    // copy. Name and address edits in the fields are not saved by
                                    // this button.
                                    work.savePlace(currentEditing.copy(archived = !currentEditing.archived))
                                }
                                editing = null
                            },
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 52.dp),
                        ) {
                            Text(
                                if (currentEditing.archived) t("Open it again") else t("Close it")
                            )
                        }
                    }
                    Button(
                        onClick = {
                            actions.run { work.savePlace(currentEditing.copy(name = name, address = address)) }
                            editing = null
                        },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 52.dp),
                        enabled = name.isNotBlank(),
                    ) {
                        Text(t("Save"))
                    }
                }
            }
        }
    }
}
