/*
 * Lets the user move stock-tracked services from one place to another. Places, services and stock
 * levels come from repository flows collected with lifecycle awareness. The from place, the to
 * place, the note and a map of service id to quantity live in remembered Compose state. The picker
 * dialog adds an id to that map at zero, each row's number field overwrites that quantity, and the
 * Move action hands the state holders and the chosen services to saveTransfer.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.PlaylistRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Service
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

@Composable
fun TransferScreen(
    nav: Nav,
    business: Business,
) {
    val work = LocalGraph.current.repo.work
    val actions = rememberActions()
    val places by work.places.collectAsStateWithLifecycle(emptyList())
    val services by LocalGraph.current.repo.services.collectAsStateWithLifecycle(emptyList())
    val levels by work.levels.collectAsStateWithLifecycle(emptyList())
    // These are kept as state objects and not only as delegated vars, because saveTransfer
    // receives the holders themselves rather than a snapshot of their current values.
    val fromState = remember { mutableStateOf("") }
    val toState = remember { mutableStateOf("") }
    val noteState = remember { mutableStateOf("") }
    var from by fromState
    var to by toState
    var note by noteState
    var picking by remember { mutableStateOf(false) }
    // Keyed by service id. A key that is present means the item is listed, even at quantity zero,
    // which is why the picker stores 0 instead of leaving the key absent.
    val lines = remember { mutableStateMapOf<String, Long>() }
    val open = places.filter { !it.archived }
    // Rows follow catalogue order, not the order in which items were added.
    val chosen = services.filter { it.id in lines }

    // How much of a service is on hand at the place it is moved from.
    fun have(s: Service): Long =
        levels.firstOrNull { it.itemId == s.id && it.placeId == from }?.quantityMilli ?: 0L

    Screen(
        t("Move between places"), nav::back,
        bottom = {
            BottomAction(t("Move"), !actions.busy) {
                // Quantities are gathered in catalogue order and read from lines by id. A picked
                // service that is no longer in the catalogue is not sent.
                actions.run { saveTransfer(work, chosen, nav, actions, fromState, toState, lines, noteState) }
            }
        },
    ) { pad ->
        FormColumn(pad) {
            PlaceField(t("From"), from, open, { from = it })
            PlaceField(t("To"), to, open, { to = it })
            // Both place fields start empty, so they are equal and this message shows until two
            // places are chosen.
            if (from == to) Text(t("Choose two different places."), color = MaterialTheme.colorScheme.error)

            Heading(t("Items"))
            chosen.forEach { service ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // The hint shows a negative level as zero. Clearing the field stores 0
                        // rather than removing the line.
                        NumberField(
                            service.name,
                            "",
                            format = Money::quantity,
                            hint = t("of {0}", Money.quantity(have(service).coerceAtLeast(0L))),
                            placeholder = t("Enter a number"),
                            onChange = { lines[service.id] = it ?: 0L })
                        // A line with nothing entered counts as 0. With 1500 on hand and 2000
                        // entered, the message shows. This check only shows text and does not
                        // change the Move button.
                        if ((lines[service.id] ?: 0L) > have(service))
                            Text(t("That is more than there is."), color = MaterialTheme.colorScheme.error)
                    }
                    // Removing the key drops the row and lets the picker offer the service again.
                    IconButton(onClick = { lines.remove(service.id) }) { Icon(Icons.Outlined.PlaylistRemove, t("Remove item")) }
                }
            }
            FilledTonalButton(
                onClick = { picking = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) {
                Icon(Icons.Outlined.Add, null)
                Spacer(Modifier.width(10.dp))
                Text(t("Add another item"))
            }

            // On every change, the input is cut to its first 300 characters.
            Field(t("Note"), note, helper = t("Optional")) { note = it.take(300) }
        }
    }
    // Only stock-tracked items not listed yet can be added.
    if (picking) ServicePicker(
        services = services.filter { it.trackStock && it.id !in lines },
        currency = business.currency,
        onPick = { picking = false; lines[it.id] = 0L },
        onNew = { picking = false; nav.editService() },
        onDismiss = { picking = false },
    )
}
