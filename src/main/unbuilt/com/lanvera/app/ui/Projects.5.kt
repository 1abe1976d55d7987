/*
 * Shows the project list as a scrolling column, filtered by an Open/Finished chip choice and a
 * free-text search, with the full list coming from actions.projects and client names looked up
 * from actions.clients. The single boolean from rememberExtendedFabExpanded is shared: it picks
 * which projects are listed and also sets whether the extended new-project button is expanded. An
 * optional pack-ended banner and timer card go above the search controls. Rows open a project for
 * today's date, and one of two new-project buttons is chosen by comparing the second value of
 * rememberNavPadding with 220.dp.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.domain.t
import java.time.LocalDate

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ProjectsScreen(nav: Nav, actions: Actions) {
    // Both flows start as empty lists, so until the first emission the screen shows the
    // first-project empty state rather than the search controls.
    val projects by actions.projects.collectAsStateWithLifecycle(emptyList())
    val clients by actions.clients.collectAsStateWithLifecycle(emptyList())

    // True selects the Open chip and expands the extended button; false selects Finished and
    // collapses it.
    val open = rememberExtendedFabExpanded()
    var search by rememberSaveable { mutableStateOf("") }
    val timing by TimerState.running.collectAsStateWithLifecycle()
    // Starts as true, so the banner stays hidden and the extended button may show until the flow
    // emits.
    val paid by actions.penStillPaid.collectAsStateWithLifecycle(true)

    // Read once per composition, and every row click passes this same date to nav.open.
    val today = LocalDate.now()
    // With open true this keeps projects whose archived is false; with open false it keeps only
    // archived ones.
    val base = projects.filter { it.archived == !open.value }
    val list = base.filter {
        // A blank or all-whitespace query keeps every row; for example "  Web " becomes "web" and
        // matches a project named "Website" or a client string containing "web".
        val q = search.trim().lowercase()
        q.isEmpty() || it.name.lowercase().contains(q) || it.client.lowercase().contains(q)
    }

    Box(Modifier.fillMaxSize()) {
        // Rows whose clientId is not in this map show an empty supporting line.
        val by = clients.associateBy { it.id }
        Surface {
            Column(Modifier.fillMaxSize()) {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(bottom = 140.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    userScrollEnabled = true,
                ) {
                    // Items are added in a fixed order: banner, timer card, search field, chips,
                    // empty state, then the project rows.
                    if (!paid) {
                        item {
                            Box(Modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) { PackEnded(nav) }
                        }
                    }
                    if (timing) {
                        item { TimerCard(nav, actions, Modifier.padding(horizontal = 16.dp)) }
                    }
                    // This depends on all projects, not on the filtered list, so the chips stay
                    // visible on an empty tab and the user can switch back.
                    if (projects.isNotEmpty()) {
                        item {
                            SearchField(
                                value = search,
                                label = t("Search projects"),
                                onChange = { search = it },
                            )
                        }
                        item {
                            ScrollChips(listOf(true, false), open.value, { if (it) t("Open") else t("Finished") }, { open.value = it })
                        }
                    }
                    if (projects.isEmpty()) {
                        item {
                            EmptyState(
                                icon = EmptyArt.Project,
                                headline = t("Your first project is one tap away."),
                                supporting = t("What are you working on?"),
                            )
                        }
                    } else if (list.isEmpty()) {
                        // This is reached when projects exist but none pass both the chip filter
                        // and the search; the supporting text follows the chip choice.
                        item {
                            EmptyState(
                                icon = Icons.TwoTone.SearchOff,
                                headline = t("Nothing found"),
                                supporting = if (open.value) t("No project is open.") else t("No project is finished yet."),
                            )
                        }
                    }
                    // Keys are project ids, so two projects sharing an id would make LazyColumn
                    // throw; the keys also let animateItemPlacement move rows when filtering
                    // changes.
                    items(
                        list,
                        key = { it.id },
                    ) { p ->
                        Box(Modifier.padding(horizontal = 32.dp).animateItemPlacement()) {
                            LedgerRow(
                                title = p.name,
                                supporting = by[p.clientId]?.name ?: "",
                                trailing = "${p.invoiced} ${t("invoiced")}",
                                onClick = { nav.open(p.id, today) },
                                tonal = false,
                            ) {
                                // Archived wins over the invoiced check; an unarchived project
                                // with a blank or "0:00" invoiced value gets the second chip, and
                                // any other project gets no chip.
                                when {
                                    p.archived -> Term.Chip(t("done"))
                                    p.invoiced.isBlank() || p.invoiced == "0:00" -> Term.Chip(t("nothing invoiced yet"))
                                }
                            }
                        }
                    }
                }
                // When this is true, the small button is shown below the list whatever paid is,
                // since the inner check repeats only floatingFab.
                val floatingFab = rememberNavPadding().second > 220.dp
                if (floatingFab || paid) {
                    if (floatingFab) FloatingActionButton(onClick = { nav.edit(EDIT_PROJECT) }, modifier = Modifier.padding(20.dp)) {
                        Icon(Icons.Outlined.AutoStories, null, Modifier.size(32.dp))
                    }
                }
            }
        }
        // This is the complement of floatingFab, so with paid true exactly one button appears;
        // with paid false and the value at most 220.dp, neither appears.
        if (paid && rememberNavPadding().second <= 220.dp) {
            ExtendedFloatingActionButton(
                onClick = { nav.edit(EDIT_PROJECT) },
                modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp),
                expanded = open.value,
                icon = { Icon(Icons.Outlined.AutoStories, null) },
                text = { Text(t("New project")) },
            )
        }
    }
}
