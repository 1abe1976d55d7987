package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Checklist
import androidx.compose.material.icons.twotone.Remove
import androidx.compose.material.icons.twotone.SwapHoriz
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Service
import com.lanvera.app.data.StockMove
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

@Composable
private fun LazyItemScope.StockItem(
    paid: Boolean, nav: Nav, role: Role, mine: List<*>, s: Service, business: Business, have: Long,
    places: State<*>, sheet: MutableState<String>, open: List<*>, moves: State<List<StockMove>>
) {
    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        if (!paid) PackEnded(nav)

        Panel(Modifier.rise()) {
            stockItemPanel(mine, s, business, have, places, this)
        }

        // Stock actions show only on a paid pack and for roles that can write.
        if (paid && role.canWrite) {
            Row(Modifier.rise(1), verticalAlignment = Alignment.Top) {
                RoundAction(Icons.TwoTone.Checklist, t("Count"), Modifier.weight(1f)) { setStockSheet(sheet, "count") }
                RoundAction(Icons.TwoTone.Add, t("Add"), Modifier.weight(1f)) { setStockSheet(sheet, "in") }
                RoundAction(Icons.TwoTone.Remove, t("Take out"), Modifier.weight(1f)) { setStockSheet(sheet, "out") }
                if (open.size > 1) { // only one place means nowhere to move between
                    RoundAction(Icons.TwoTone.SwapHoriz, t("Move"), Modifier.weight(1f)) {
                        setStockSheet(sheet, "move")
                    }
                }
            }
        }

        // how the count moved, day by day, ending now
        val stockItemMoves = stockItemMoves(moves)
        // Walks back from the current count, newest day first. Each day gets the count at its end,
        // then that day's moves are undone. With 10 now, +3 today and -2 yesterday, today shows 10
        // and yesterday 7. Only the latest 12 days are kept, then put oldest first.
        val points = remember(stockItemMoves) {
            var rolling = have
            stockItemMoves.groupBy { it.movedOn }.toSortedMap(compareByDescending { it })
                .map { (d, list) -> d to rolling.also { rolling -= list.sumOf { m -> m.quantityMilli } } }
                .take(12).reversed()
        }
        if (points.size > 1) Panel(Modifier.rise(2)) {
            // Keyed on the point count, so a longer or shorter history puts the selection back on
            // the newest day.
            val at = remember(points.size) { mutableIntStateOf(points.lastIndex) }
            // Clamped so a stored index outside the current points never throws.
            val (onDay, onValue) = points[currentStockIndex(at).coerceIn(points.indices)]
            Text(t("How it changed"), style = MaterialTheme.typography.titleMedium)
            Hint(onDay.pretty())
            Text(
                Money.quantity(onValue), modifier = Modifier.padding(bottom = 10.dp),
                style = MaterialTheme.typography.titleLarge.merge(figures)
            )
            // Days below zero are drawn at zero, while the figure above still shows the unclamped
            // value.
            LineChart(
                points.map { (d, v) -> "${d.dayOfMonth}/${d.monthValue}" to v.coerceAtLeast(0) },
                currentStockIndex(at), "BHD", "${onDay.pretty()}. ${Money.quantity(onValue)}"
            ) { setStockIndex(at, it) }
        }

        Heading(t("History"))
        if (stockItemMoves(moves).isEmpty()) Hint(t("Nothing has changed yet. Count what you have to begin."))
    }
}
