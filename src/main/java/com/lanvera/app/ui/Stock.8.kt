package com.lanvera.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Service
import com.lanvera.app.data.StockMove
import com.lanvera.app.domain.Role

/** Scaffold content of the stock item screen: one header item followed by
 *  one row per stock move, each row keyed by the move's id. */
@Composable
internal fun StockItemScreenContent(paid: Boolean, nav: Nav, s: Service, have: Long, places: State<*>, mine: List<*>, business: Business, role: Role, sheet: MutableState<*>, open: List<*>, moves: State<List<StockMove>>, pad: PaddingValues) {
    // Scaffold padding keeps rows clear of the bars, and the extra bottom space lets the last move
    // scroll past the edge.
    LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(bottom = 24.dp)) {
        // Header is a list item, so it scrolls away with the moves.
        item {
            StockItemScreenLambda17000(paid, nav, role, mine, s, business, have, places, sheet, open, moves)
        }
        // Keys keep each row's state with its move when the list changes. Compose requires keys to
        // be unique, so two moves sharing an id make the list throw.
        items(StockItemScreenLambda4(moves), key = { it.id }) { move ->
            StockMoveRow(move, nav, places)
        }
    }
}
