/*
 * Lists the repeating invoice schedules with the client each one bills, and lets the user run one
 * at once, switch it on or off, or remove it. Schedules and clients come from two repository flows
 * and are matched by client id on each row, so a schedule whose client is not found shows a
 * generic title. Every change goes through the actions runner. Removal first sets the removing
 * state, which opens a confirmation, and only its confirm button hands the schedule to
 * saveRemovedRecurring.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Recurring
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

/** ---------------------------------------------------------------- repeating */
@Composable
fun RecurringScreen(nav: Nav) {
    val repo = LocalGraph.current.repo
    // Starting from null, not an empty list, lets the screen tell a list still loading from one
    // that is truly empty.
    val all by repo.recurring.collectAsStateWithLifecycle(null)
    // Until clients load, every row shows the generic title.
    val clients by repo.clients.collectAsStateWithLifecycle(emptyList())
    val role = LocalGraph.current.prefs.cloud.collectAsStateWithLifecycle().value.role
    val a = rememberActions()
    var removing by remember { mutableStateOf<Recurring?>(null) }

    // Remembering the reference against nav keeps the same lambda across recompositions while nav
    // is unchanged.
    Screen(title = t("Repeat invoices"), onBack = remember(nav) { nav::back }) { pad ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = pad) {
            // As on the taxes screen, the banner waits for the first load so it does not flash
            // while the list is null.
            if (all != null && all!!.isEmpty()) {
                item {
                    EmptyState(
                        Icons.Outlined.Repeat, t("No repeat invoices"),
                        t("Create one from any existing invoice, under More, to copy it on a schedule."),
                    )
                }
            }
            // Keying rows by schedule id keeps each row's state with its schedule when the list
            // reorders or changes.
            items(all ?: emptyList(), key = { it.id }) { item ->
                val client = clients.firstOrNull { it.id == item.clientId }
                ListItem(
                    headlineContent = {
                        Text(client?.name ?: t("Recurring invoice"))
                    },
                    supportingContent = {
                        Column {
                            Text(item.frequency.label)
                            Text(
                                buildString {
                                    // The second line reads like "Next <date> · until <end date>",
                                    // or "Next <date> · until cancelled" when the schedule has no
                                    // end date.
                                    append(t("Next {0}", item.nextDate.pretty()))
                                    append(" · ")
                                    append(
                                        when {
                                            item.endDate != null -> t("until {0}", item.endDate.pretty())
                                            else -> t("until cancelled")
                                        },
                                    )
                                },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    },
                    trailingContent = {
                        Row {
                            // An inactive schedule shows only its switch and delete icon.
                            if (item.active) {
                                // Running now is offered only for active schedules.
                                IconButton(onClick = { a.run { repo.runNow(item) } }) { Icon(Icons.Outlined.PlayArrow, t("Create now")) }
                            }
                            // Toggling saves a copy with only active changed; the switch moves
                            // once the repository flow emits the saved schedule, since checked is
                            // read from the listed item.
                            Switch(
                                checked = item.active,
                                onCheckedChange = { a.run { repo.saveRecurring(item.copy(active = it)) } },
                            )
                            // This only marks the row; the dialog below clears the mark before
                            // starting removal, so it closes whether the user confirms or
                            // dismisses.
                            IconButton(onClick = { removing = item }) { Icon(Icons.Outlined.Delete, t("Remove")) }
                        }
                    },
                )
            }
        }
    }

    // Deletion runs only after this confirmation, never straight from the row's delete icon.
    removing?.let { item ->
        Confirm(
            t("Remove this schedule?"),
            t("Invoices it already created are kept."),
            t("Remove"),
            onDismiss = { removing = null },
            onConfirm = { removing = null; a.run { saveRemovedRecurring(repo, item) } },
        )
    }
}
