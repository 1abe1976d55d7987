/*
 * Renders one Work as a scrollable screen: an optional hours panel, then each project (latest
 * start first) as a details panel plus a row of time buttons, and a bottom sheet that hosts
 * ProjectForm. The caller owns whether the sheet is open: it passes showComposer in and receives
 * changes through onComposerChange from both the header action and dismissal. Sorted projects, the
 * client lookup and the Actions object are remembered against work, so they are rebuilt only when
 * a different Work arrives. Button clicks go to actions, which was built with the coroutine scope
 * and view captured here.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Client
import com.lanvera.app.data.Work
import com.lanvera.app.domain.isLate
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import java.time.LocalDate

@Composable
fun ProjectScreen(
    work: Work,
    client: Client?,
    showComposer: Boolean,
    onWorkChange: (Work?) -> Unit,
    onComposerChange: (Boolean) -> Unit,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val view = LocalView.current

    // Keyed on all three inputs, so a new Work gives a fresh Actions instead of one still built
    // from the previous work.
    val actions =
        remember(work, scope, view) {
            Actions(work, scope, view)
        }

    RouteBack(onBack)

    // Remembered without keys, so it keeps the date from when this screen first composed, and
    // every lateness check below uses that same date.
    val today = remember { LocalDate.now() }

    // Read through a delegate so the screen recomposes when the timer changes; a null value is
    // what lets the start button appear.
    val timer by timer().state.timer

    // sortedByDescending is stable, so projects with equal startOn keep their order from
    // work.projects, and a project that started later is listed above one that started earlier.
    val projects =
        remember(work) {
            work
                .projects
                .sortedByDescending { it.startOn }
        }

    // associateBy keeps the last client for a duplicated id; a clientId with no entry looks up as
    // null and takes the fallbacks below.
    val clients =
        remember(work) {
            work
                .clients
                .associateBy(Client::id)
        }

    // Remembered so Sheet and ProjectForm get the same lambda across recompositions until
    // onComposerChange itself changes.
    val onDismiss =
        remember(onComposerChange) {
            {
                onComposerChange(false)
            }
        }

    // rememberSaveable keeps this across configuration changes; it starts null and is passed to
    // ProjectForm as id.
    var editingId by rememberSaveable { mutableStateOf<String?>(null) }
    // With no client the title is an empty string.
    Panel(title = client?.name.orEmpty(), back = true, onBack = onBack, action = "New case" to {
        onComposerChange(true)
    }) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The hours panel is added only when work.hours has entries, under a fixed key.
            if (work.hours.isNotEmpty()) {
                item(key = "case-hours") {
                    Panel(title = "Hours") {
                        projectHoursContent()
                    }
                }
            }

            // Each project adds two list items: its details panel and its button row.
            for (project in projects) {
                item {
                    val client = remember(project, clients) { clients[project.clientId] }

                    Panel(title = project.name, modifier = Modifier.animateItem()) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Without a matching client, the project name is passed in place of a
                            // client name.
                            ClientFace(project.clientId, client?.name ?: project.name, 48.dp)
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = client?.name ?: t("For the business itself"),
                                    style = MaterialTheme.typography.titleMedium
                                )
                                // listOfNotNull drops a missing due date, so the hint reads
                                // "start" alone or "start – due" joined by an en dash.
                                Hint(
                                    listOfNotNull(
                                        pretty(project.startOn),
                                        project.dueOn?.let { pretty(it) }
                                    ).joinToString(" \u2013 ")
                                )
                            }
                            Slip(project.status.label, project.status.tone)
                        }
                        // The warning depends on the due date, the status's open flag and the
                        // remembered today.
                        if (isLate(project.dueOn, project.status.open, today)) {
                            Text(
                                text = t("The last day has passed."),
                                modifier = Modifier.padding(top = 8.dp),
                                color = MaterialTheme.colorScheme.error
                            )
                        }
                        // Empty or whitespace-only descriptions are skipped.
                        if (project.description.isNotBlank()) {
                            Text(
                                text = project.description,
                                modifier = Modifier.padding(top = 12.dp)
                            )
                        }
                    }
                }

                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Only offered while no timer is running.
                        if (timer == null) {
                            FilledTonalButton(
                                onClick = { actions.start(work, project) },
                                modifier = Modifier.weight(1f).heightIn(min = 48.dp)
                            ) {
                                Text(t("Start the clock"))
                            }
                        }
                        // Disabled while actions.busy is true.
                        OutlinedButton(
                            onClick = { actions.log(work, project) },
                            modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                            enabled = !actions.busy
                        ) {
                            Text(t("Add time"))
                        }
                    }
                }
            }
        }

        // Visibility follows showComposer only; dismissing asks the caller to set it false through
        // onComposerChange.
        Sheet(
            open = showComposer,
            onDismiss = onDismiss
        ) {
            ProjectForm(
                work = work,
                scope = scope,
                id = editingId,
                onDismiss = onDismiss
            )
        }
    }
}
