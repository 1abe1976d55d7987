/*
 * Shows stock for one place, or for all places, as a single LazyColumn. It reads counts from work
 * for the chosen place and keeps the goods found there, sorted by name. From these it takes the
 * items reorder flags and the items at zero or below. A summary panel sits above a searchable,
 * filterable list of rows. Local remembered state holds the chosen place, the search text and the
 * filter. A restock button appears only when something is low or out, the role can write and the
 * session is paid.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.CheckCircle
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.Warehouse
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Work
import com.lanvera.app.domain.t

@Composable
fun StockScreen(
    work: Work,
    actions: Actions,
    nav: Nav,
    session: Session
) {
    val role = session.role
    val business = session.business
    val paid = session.paid

    // Which of the business's stock places these numbers are for. A
    // single-place shop never sees a choice.
    val place = remember { mutableStateOf("") }
    // Collected as state, so adding, renaming or archiving a place recomposes the screen.
    val places by work.stockPlaces.collectAsState()
    // Only unarchived places count. With one or none, the chips are hidden and place stays at the
    // empty id.
    val several = places.count { !it.archived } > 1
    // Recomputed only when work.stock or work.reservedGoods compares unequal to its last value, or
    // when the chosen place changes.
    val here = remember(work.stock, work.reservedGoods, place.value) {
        work.stockIn(place.value)
    }
    // Whole-business counts ignore the chosen place and are used only by the restock action.
    val whole = remember(work.stock, work.reservedGoods) {
        work.wholeStock()
    }

    // The stocked goods at the chosen place, sorted by name.
    val kept = remember(work.services, here) {
        work.services.values
            .filter { it.kind == Kind.GOODS && here.containsKey(it.id) }
            .sortedBy { it.name.lowercase() }
    }
    // An item with a non-null reorder result counts as low. The same item can also fall in none,
    // so low + none may list it twice, which the emptiness check at the button tolerates.
    val low = kept.filter { reorder(work, it) != null }
    // A count of 0 or -2 both land here. Kept items always have a key in here, so the 0 fallback
    // is not reached for them.
    val none = kept.filter { (here[it.id] ?: 0) <= 0 }

    val adding = remember { mutableStateOf(false) }
    val search = remember { mutableStateOf("") }
    val left = remember { mutableStateOf(Left.ALL) }

    LazyColumn {
        if (!paid) {
            item {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    PackEnded(nav)
                }
            }
        }
        if (several) {
            item {
                // The empty id stands for all places.
                ScrollChips(
                    listOf("") + places.filter { !it.archived }.map { it.id },
                    place.value,
                    { id -> places.firstOrNull { it.id == id }?.name ?: t("All places") },
                    { place.value = it }
                )
            }
        }
        if (kept.isEmpty()) {
            item {
                EmptyState(
                    Icons.TwoTone.Warehouse,
                    t("Nothing is counted yet"),
                    t("Choose the goods you want to count and say how many you have now. Lanvera does the rest."),
                    if (role.canSell) t("Choose an item") else null,
                    { adding.value = true }
                )
            }
        } else {
            item {
                Panel(Modifier.padding(horizontal = 16.dp)) {
                    panelBody(business, kept, here)
                }
            }
            // The button needs all three conditions, so read-only roles and unpaid sessions never
            // see it, even with items out of stock.
            if ((low + none).isNotEmpty() && role.canWrite && paid) {
                item {
                    OutlinedButton(
                        { buttonAction(actions, work, nav, none, low, whole) },
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp)
                            .heightIn(min = 48.dp),
                        !actions.busy
                    ) {
                        RestockLabel()
                    }
                }
            }
            item {
                SearchField(search.value, t("Search items"), { search.value = it })
            }
            item {
                filterRow(low, none, left)
            }
            // Items of the chosen filter whose name, code or category match the search.
            val shown = when (left.value) {
                Left.ALL -> kept
                Left.LOW -> low
                Left.NONE -> none
            }.filter { service ->
                listOf(service.name, service.code, service.category).any {
                    it.contains(search.value.trim(), ignoreCase = true)
                }
            }
            if (shown.isEmpty()) {
                item {
                    // The empty message depends only on the filter. Under LOW or NONE, a search
                    // matching nothing still shows the "All good" state.
                    if (left.value == Left.ALL) {
                        EmptyState(
                            Icons.TwoTone.SearchOff,
                            t("Nothing found"),
                            t("Try another name or filter.")
                        )
                    } else {
                        EmptyState(
                            Icons.TwoTone.CheckCircle,
                            t("All good"),
                            t("No item is in this list.")
                        )
                    }
                }
            }
            // Rows are keyed by service id, so switching filter or search keeps each row's state
            // attached to its item.
            items(shown, key = { it.id }) { service ->
                StockRow(service, nav, here)
            }
        }
    }
}
