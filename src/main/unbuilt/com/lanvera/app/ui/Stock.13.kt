/*
 * Renders a screen for moving stock quantities between two places that are not archived. It reads
 * services, stock levels and places from repository flows and keeps the chosen places, the note
 * and the picker flag in saveable state. The lines being built sit in a map from item id to a
 * quantity in the same milli units as `quantityMilli`. Items enter that map only through the
 * picker, and the move action hands the lines to `work.move` and then navigates back.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Service
import com.lanvera.app.domain.t

/**
 * Moves stock items from one open place to another. The move button stays
 * disabled until the two places differ and every chosen line asks for at
 * least one unit and no more than `from` holds.
 */
@Composable
fun TransferScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val repo = graph.repo
    val work = repo.work
    val services by repo.services.collectAsStateWithLifecycle(initial = emptyList())
    val levels by work.levels.collectAsStateWithLifecycle(initial = emptyList())
    val placesAll by work.places.collectAsStateWithLifecycle(initial = emptyList())
    val actions = rememberActions()

    // Archived places are dropped first, so both pickers and the count check below see only open
    // places.
    val open = placesAll.filter { !it.archived }
    // Nothing to move between with fewer than two places.
    if (open.size < 2) {
        Screen(title = t("Move between places"), onBack = nav::back) {
            Panel {
                Section(
                    title = t("Two places first"),
                    hint = t("Move stock between places, like a van and the shop. Add a place in More before you do."),
                )
            }
        }
        // The state below is only created once at least two open places exist.
        return
    }

    // Starting from the first two open places means `from` and `to` begin different.
    var from by rememberSaveable { mutableStateOf(open[0].id) }
    var to by rememberSaveable { mutableStateOf(open[1].id) }
    var note by rememberSaveable { mutableStateOf("") }
    var picking by rememberSaveable { mutableStateOf(false) }

    // The lines being built. Item → quantity typed so far.
    val lines = remember { mutableStateMapOf<String, Long>() }

    // Keeps the order of `services`, not the order lines were added, and any line whose id is not
    // among `services` drops out of both the move and the enable check.
    val catalogue = services.filter { lines.containsKey(it.id) }
    // What `from` holds of an item.
    fun have(s: Service): Long =
        levels.firstOrNull { it.itemId == s.id && it.placeId == from }?.quantityMilli ?: 0L

    // Since `have` reads the current `from`, switching places re-checks every line: a line of 1500
    // against a place holding 1000 is outside 1..1000 and disables the button.
    Screen(
        title = t("Move between places"),
        onBack = nav::back,
        actions = {
            BottomAction(
                label = t("Move them"),
                enabled = !actions.busy && from != to && catalogue.isNotEmpty() &&
                    catalogue.all { (lines[it.id] ?: 0L) in 1L..have(it) },
                onClick = {
                    val moving = catalogue.map { it.id to (lines[it.id] ?: 0L) }
                    actions.launch {
                        // The pairs are captured at click time, and `nav.back` is reached only
                        // once `move` returns.
                        work.move(from, to, note, moving)
                        nav.back()
                    }
                },
            )
        },
    ) {
        Panel {
            Section(
                title = t("From"),
                hint = t("The place the goods are leaving from. It is what each item has to fit into."),
            ) {
                EnumPicker(t("From"), from, open.map { it.id to it.name }, { from = it })
            }
            Section(title = t("To")) {
                EnumPicker(t("To"), to, open.map { it.id to it.name }, { to = it })
            }
            if (from == to) {
                Section(title = ""); Text(t("Pick two different places."), style = Type.Body)
            }
        }

        Panel {
            for (s in catalogue) {
                val got = have(s)
                Section(
                    title = s.name,
                    hint = t("There are %@ there.", Services.quantity(got, s.unit)),
                    trailing = {
                        Tappable(onClick = { lines.remove(s.id) }, accessibility = Access.of(t("Remove"), Access.Kind.BUTTON)) {
                            Text(t("Remove"), style = Type.Small.copy(color = Theme.error))
                        }
                    },
                ) {
                    // Only amounts above what `from` holds are flagged, while a zero amount shows
                    // no error but still keeps the button disabled.
                    QuantityField(
                        label = Services.labelFor(s),
                        milli = lines[s.id] ?: 0,
                        onChange = { lines[s.id] = it },
                        hint = t("At most %@.", Services.quantity(got, s.unit)),
                        error = (lines[s.id] ?: 0) > got,
                    )
                }
            }
            if (catalogue.isEmpty()) {
                Panel { Text(t("Nothing to move yet. Add something."), style = Type.Body) }
            }
            Button(onClick = { picking = true }, style = ButtonStyle.SECONDARY, modifier = Modifier.fillMaxWidth()) {
                Text(t("Add services"))
            }
        }

        Panel {
            Section(title = t("Note"), hint = t("Optional. So you can tell two trips apart later.")) {
                LabeledField(t("Note"), value = note, onChange = { note = it }, optional = true)
            }
        }
    }

    if (picking) {
        val choose = services.filter {
            // Only stock-tracked services not yet listed that the current `from` holds are
            // offered.
            it.trackStock && it.id !in lines && have(it) > 0L
        }
        // Picking seeds the line with 1000, and adding closes the picker and pushes the items
        // route.
        ServicePicker(
            services = choose, currency = business.currency,
            onDismiss = { picking = false },
            onAdd = { picking = false; nav.push(Route.Items) },
            onPick = { s -> lines[s.id] = 1000L; picking = false },
        )
    }
}
