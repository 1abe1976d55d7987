package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Warehouse
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Level
import com.lanvera.app.data.Service
import com.lanvera.app.data.Work
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t

@Composable
private fun stockScreenContent(
    all: List<Service>?,
    paid: Boolean,
    kept: List<Service>,
    nav: Nav,
    several: Boolean,
    places: State<*>,
    place: MutableState<String>,
    role: Role,
    adding: MutableState<Boolean>,
    business: Business,
    actions: Actions,
    work: Work,
    search: MutableState<String>,
    left: MutableState<*>,
    levels: State<List<Level>>,
    pad: PaddingValues
) {
    if (all == null) { Loading(pad); return }
    // Without paying, a user who already keeps lines still sees them.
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
        // Levels for one item in different places add up, so 1500 and 2500 give 4000.
        levels.groupBy { it.itemId }.mapValues { e -> e.value.sumOf { it.quantityMilli } }
    }
    // Quantities in the chosen place, or the totals when no place is chosen.
    val here = remember(levels, place.value) {
        // If one place has two levels for an item, associate keeps the last.
        if (place.value.isEmpty()) whole
        else levels.filter { it.placeId == place.value }.associate { it.itemId to it.quantityMilli }
    }
    // Lines running low, and lines with none left.
    val low = kept.filter { s ->
        val have = whole[s.id] ?: 0L
        // Low and none are judged on the totals across every place, not the chosen place, so the
        // warnings stay the same whatever place is picked. Lines with no level at all count as 0.
        have > 0 && isLow(s, have)
    }
    // Negative totals also land here, and low never takes them, so no line is in both lists.
    val none = kept.filter { (whole[it.id] ?: 0L) <= 0 }
    LazyColumn(
        Modifier.fillMaxSize().padding(pad),
        contentPadding = PaddingValues(bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        stockListContent(paid, several, kept, low, none, role, nav, places, place, adding, business, here, actions, work, whole, search, left, this)
    }
}

private fun have(here: Map<String, Long>, s: Service): Long = here[s.id] ?: 0L
