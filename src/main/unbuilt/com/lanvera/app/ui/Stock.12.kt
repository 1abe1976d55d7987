/*
 * Draws one row of the stock history. The row's name comes from looking up the move's serviceId in
 * names, and a tap on the row opens that service's history in edit mode. The second line depends
 * on the move. A STOCK move with a placementId links to the placements list. A STOCK move with
 * only a placeId links to adding a placement detail for that service and place. Any other move
 * shows its date and time. The signed quantity sits at the right, and the note, if any, goes
 * underneath.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Place
import com.lanvera.app.data.Service
import com.lanvera.app.data.StockMove
import com.lanvera.app.domain.t

@Composable
private fun StockHistoryItem(mv: StockMove, names: Map<Long, Service>, nav: Nav, places: List<Place>) {
    // Null when the move's service no longer exists. The row then reads "Deleted" and tapping it
    // does nothing.
    val s = names[mv.serviceId]
    // The clickable sits before padding, so the padded area also takes the tap.
    Column(
        Modifier.fillMaxWidth().clickable { s?.let { nav.to(Routes.serviceHistory(it.id, "edit")) } }
            .padding(horizontal = 16.dp, vertical = 7.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The label column is weighted while the quantity is not, so the quantity is
                // measured first. A long label is then cut to one line with an ellipsis instead of
                // pushing the number off the row.
                Text(s?.let { serviceLabel(it) } ?: t("Deleted"), fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The branches are checked in order. A STOCK move that has both a placementId and
                // a placeId takes the first branch, and the placeId is then ignored.
                when {
                    mv.kind == ChangeKind.STOCK && mv.placementId != null ->
                        Text(
                            t("Placed") + " → " + t("see where this went"), color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.clickable { nav.to(Routes.PLACEMENTS) },
                        )
                    // Shows nothing here, not even the date, when the place is not in the loaded
                    // list.
                    mv.kind == ChangeKind.STOCK && mv.placementId == null && mv.placeId != null -> {
                        // This searches the whole places list each time the row is composed.
                        val place = places.firstOrNull { it.id == mv.placeId }
                        if (place != null)
                            // Tapping does nothing when the service was deleted.
                            Text(
                                t("Placed") + " · " + place.name + " →", color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.clickable { nav.to(Routes.placementAddDetail(s?.id ?: return@clickable, place.id, false, place.name)) },
                            )
                    }
                    else ->
                        Text(
                            fmtNaiveDateTime(mv.occurredAt), style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                }
            }
            // Only positive amounts get an explicit sign: 5 shows "+5", -3 shows "-3", 0 shows
            // "0".
            Text(if (mv.quantity > 0) "+${mv.quantity}" else "${mv.quantity}", fontWeight = FontWeight.SemiBold)
        }
        // A note that is only whitespace counts as blank and adds no line.
        if (mv.note.isNotBlank()) Text(
            mv.note, style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
