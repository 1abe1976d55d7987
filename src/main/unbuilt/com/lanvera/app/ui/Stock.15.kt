/*
 * Lists a business's places with the units held at each and their value at cost, and opens a sheet
 * to add, edit or remove a place. PlacesScreen collects three live flows from nav.work: places,
 * stock levels and catalogue services. Levels are filtered by placeId and summed per place, and
 * services supply a cost per item id. Tapping the add button or a row sets the shared editing
 * state, which opens the sheet. Saving or removing clears that state before handing the change to
 * nav.actions.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Place
import com.lanvera.app.data.newId
import com.lanvera.app.domain.t

// ════════════════════════════════════════════════════════════════════════════
// Places page  ──  the shops / stores where stock actually sits
// ════════════════════════════════════════════════════════════════════════════

@Composable
fun PlacesScreen(nav: Nav, business: Business) {
    val role = nav.me?.roleIn(business.id)
    // When manage is false, the add button is hidden and rows ignore taps, so the sheet cannot
    // open.
    val manage = canCloud(role, Cap.PLACES)
    // Null means no sheet is open. The add button sets a Place with a fresh newId and an empty
    // name.
    var editing by remember { mutableStateOf<Place?>(null) }
    val work = nav.work
    val actions = nav.actions

    // The business's places, live; null until the first load.
    val places by work.places(business.id).collectAsState(null)
    // Stock levels, to count what sits at each place.
    val levels by work.levels(business.id).collectAsState(emptyList())
    // Catalogue services, to read each place's costed value.
    val services by work.services(business.id).collectAsState(emptyList())

    LayerScaffold(
        title = t("Places"), sub = sub(business), onBack = nav::backOrHome,
        current = nav.current, contacts = nav::go,
        fab = {
            if (manage) Fab(t("Add place"), Icons.TwoTone.Add) { editing = Place(newId(), business.id, "") }
        },
    ) { pad ->
        val all = places
        // This returns only from the scaffold content, so the sheet below is still composed while
        // places are loading.
        if (all == null) { Loading(pad); return@LayerScaffold }

        // If two services share an id, associate keeps the later cost.
        val cost = services.associate { it.id to it.cost }

        // The main store always works as a place, even before anything is recorded at it.
        // It is a real row once named (with its own id); until then it is shown, not seeded.
        val shown = if (all.any { it.id == business.id }) all
            else listOf(Place(business.id, business.id, t("Main store"))) + all

        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(bottom = 96.dp)) {
            // How a place is worth, priced at cost — the value of what sits there.
            item {
                Section(t("Each place"),
                    sub = t("Units on hand, and what they are worth at cost."), trailing = null)
            }
            // The shown-only main store uses business.id as its key. It cannot clash with a real
            // row because it is added only when no row has that id.
            items(shown, key = { it.id }) { place ->
                val p = LocalPalette.current
                val here = levels.filter { it.placeId == place.id }
                // Sums every line of every level at this place. For example, two levels holding 3
                // and 5 units give 8.
                val count = here.sumOf { lvl -> lvl.item.items.sumOf { q -> q.quantity } }
                // Value only the units we can cost; missing cost counts nothing.
                val costed = here.sumOf { lvl -> lvl.item.items.sumOf { q -> q.quantity * (cost[q.itemId] ?: 0L) } }
                // Null for a blank address, so the subtitle then shows only the quantity.
                val short = place.address.takeIf { it.isNotBlank() }
                Row(
                    Modifier.fillMaxWidth()
                        .clickable(enabled = manage) { editing = place }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(38.dp).background(p.primarySoft, RoundedCornerShape(11.dp)),
                        contentAlignment = Alignment.Center) {
                        Icon(Icons.TwoTone.Place, null, Modifier.size(19.dp), tint = p.primary)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        // A blank name falls back by id: the business id reads as the main store,
                        // and any other place reads as untitled.
                        Text(place.name.ifBlank { if (place.id == business.id) t("Main store") else t("Untitled place") },
                            fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = p.ink,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(if (short != null) "$short · ${qty(count)}" else qty(count),
                            fontSize = 11.sp, color = p.ink75, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(costed.asMoney(), fontSize = 14.sp,
                        fontWeight = FontWeight.Bold, color = p.ink)
                }
            }
        }
    }

    // Add / edit. The sheet closes first, then the change runs in the background.
    editing?.let { place ->
        val isNew = places.orEmpty().none { it.id == place.id }
        // isNew checks the id against the loaded places. A fresh id never matches, and neither
        // does the shown-only main store, so saving that store creates its real row under
        // business.id. While places is still null, every place counts as new.
        Sheet(name = if (isNew) t("Add place") else t("Edit place"), onDismiss = { editing = null }) {
            // The name and address fields start from the chosen place and edit local copies until
            // Save.
            var name by remember { mutableStateOf(place.name) }
            var address by remember { mutableStateOf(place.address) }
            // A name of only spaces is invalid here, and the name is trimmed on save.
            val valid = name.isNotBlank()

            Pad { Column {
                Surface(formFrame) { Field(name, { v -> name = v },
                    caps("Place name"), "Main Store") }
                Spacer(Modifier.height(10.dp))
                Surface(formFrame) { Field(address, { v -> address = v },
                    caps("Address"), placeholder = "") }
                Spacer(Modifier.height(18.dp))
                Btn(t("Save"), enabled = valid) {
                    editing = null
                    // copy keeps the place's id and business id, so savePlace gets the same
                    // identity the row was opened with.
                    actions.run { work.savePlace(place.copy(name = name.trim(), address = address.trim())) }
                }
                // Removal is offered only for places already loaded, so the shown-only main store
                // has no remove action.
                if (!isNew) {
                    Spacer(Modifier.height(18.dp))
                    Txt(t("Remove this place"), onClick = {
                        editing = null
                        actions.run { work.removePlace(place) }
                    }, fontSize = 12,
                        color = MaterialTheme.colorScheme.error, align = TextAlign.Center)
                }
            } }
        }
    }
}
