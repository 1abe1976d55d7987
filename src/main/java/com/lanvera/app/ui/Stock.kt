package com.lanvera.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Warehouse
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Place
import com.lanvera.app.data.Service
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t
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
    val (text, tone) = when {
        // Checked before isLow so zero or negative stock reads as none left.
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
    // An archived place stays listed when it is the current choice, so an existing selection still
    // shows.
    val open = places.filter { !it.archived || it.id == id }
    if (open.isEmpty()) return
    // An unknown id falls back to the first open place without calling onChange.
    val current = open.firstOrNull { it.id == id } ?: open.first()
    PickField(label, current, open, remember { { p: Place -> p.name } },
        Icons.TwoTone.Warehouse, onChange = remember(onChange) { { p: Place -> onChange(p.id) } })
}

/** Items the stock can't cover at this place. */
@Composable
fun ShortStock(org: String, items: List<LineItem>, place: String) {
    val work = localGraph.current.repo.work
    // Levels are read only as a key, so new stock figures trigger a fresh shortfall check.
    val levels by work.levels.collectAsStateWithLifecycle(emptyList())
    // Starts empty, so the panel stays hidden until the first result, and reruns whenever the
    // items, place or stock levels change.
    val short by produceState(emptyList<Pair<Service, Long>>(), items, place, levels) {
        value = work.short(org, items, place)
    }
    if (short.isEmpty()) return
    Panel(spacing = 14.dp) {
        Text(t("Not enough in stock"), style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.error)
        // Negative stock is shown as zero.
        short.forEach { (s, have) ->
            Hint(t("{0}: only {1} left", s.name, Money.quantity(have.coerceAtLeast(0L))))
        }
    }
}
