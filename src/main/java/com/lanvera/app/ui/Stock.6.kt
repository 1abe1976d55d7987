package com.lanvera.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lanvera.app.data.Business
import com.lanvera.app.data.Place
import com.lanvera.app.data.Service
import com.lanvera.app.data.StockMove
import com.lanvera.app.data.Work
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

/**
 * What the stock on hand cost, what it sells for, and how many items were counted.
 */
@Composable
fun ColumnScope.stockCostPanel(business: Business, kept: List<Service>, here: Map<String, Long>) {
    Text(t("What your stock cost you"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    RollingAmount(keptWorth(kept, here) { it.cost }, business.currency, style = MaterialTheme.typography.headlineSmall)
    ValueRow(t("What it sells for"), Money.format(keptWorth(kept, here) { it.price }, business.currency))
    // This counts the listed services, not the quantity on hand.
    ValueRow(t("Items counted"), kept.size.toString())
}

/** Σ (quantity × unit) over the stock on hand; a negative quantity counts as zero. */
private fun keptWorth(kept: List<Service>, here: Map<String, Long>, unit: (Service) -> Long): Long =
    kept.fold(0L) { acc, s ->
        val q = stockHave(here, s).coerceAtLeast(0)
        // The divisor 1000 scales the quantity back to whole items, e.g. 2500 × 400 / 1000 = 1000.
        val line = Money.mulDiv(q, unit(s), 1000L)
        acc + line
    }

private fun syncStockAction(actions: Actions, work: Work, nav: Nav, none: List<Service>, low: List<Service>, whole: Map<String, Long>) {
    actions.run(syncAction(work, nav, none, low, whole))
}

private fun LazyListScope.stockChipsItem(
    left: MutableState<Left>,
    none: List<Service>,
    low: List<Service>,
) {
    item { ScrollChips(Left.entries, left.value, {
        when (it) {
            // The counts come from the lists passed in, so the chips match the filtered rows.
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
    // Adding is cleared first so it is not still set when this screen shows again.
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
    // An unknown place id gives null and is dropped from the line; a single place is never named.
    val where = place?.name.takeIf { places.size > 1 }
    RecordRow(
        top = title,
        bottom = listOfNotNull(about, pretty(m.movedOn), m.sourceNumber.takeUnless { it.isBlank() }, where, m.note.takeUnless { it.isBlank() }, m.createdByName.takeUnless { it.isBlank() }).joinToString(" · "),
        amount = signed(m.quantityMilli),
        onClick = onClick,
    )
}

/**
 * Open the document a move came from: the invoice for a sale, the order for
 * any other move except an undone one.
 */
private fun openSource(m: StockMove, nav: Nav) {
    // A move with no source id or a blank number has nothing to open; such rows also show no
    // number.
    if (m.sourceId == null || m.sourceNumber.isBlank()) return
    when (m.kind) {
        MoveKind.SALE -> nav.document(m.sourceId)
        // Undone moves open nothing, even when they carry a source.
        MoveKind.UNDONE -> Unit
        else -> nav.order(m.sourceId)
    }
}
