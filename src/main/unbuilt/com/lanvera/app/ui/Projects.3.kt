/*
 * Draws the projects list for one business and, when a timer for that business is running, a live
 * timer card above it. ProjectsScreen collects projects, tasks, clients, cloud role and timer
 * state from the graph's repository and prefs. It filters projects by the open/archived tab and
 * the search phrase, groups them by client and passes each to ProjectCard. TimerCard reads the
 * same timer pref, finds its project in the list it is given and offers Stop and Drop through the
 * shared actions. running builds the clock text, updating once per elapsed second.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Close
import androidx.compose.material.icons.twotone.Folder
import androidx.compose.material.icons.twotone.Pending
import androidx.compose.material.icons.twotone.Search
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lanvera.app.data.Business
import com.lanvera.app.data.Project
import com.lanvera.app.data.ProjectStatus
import com.lanvera.app.domain.t

import kotlinx.coroutines.delay
import kotlinx.datetime.Clock

/**
 * Shows the running timer with Stop and Drop controls, and renders nothing when no timer is set or
 * its projectId matches none of the given projects.
 */
@Composable private fun TimerCard(projects: List<Project>, actions: Actions) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    val timer = graph.prefs.timer.collectAsStateWithLifecycle().value ?: return
    val p = projects.firstOrNull { it.id == timer.projectId } ?: return
    val tasks by work.tasks.collectAsStateWithLifecycle(emptyList())
    var dropping by remember { mutableStateOf(false) }
    Panel {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.TwoTone.Timer, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text(
                text = running(timer.startedAt),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge.merge(figures),
                softWrap = false,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(12.sp, 22.sp, 1.sp),
            )
            // This only opens the confirmation dialog; the timer is dropped by the dialog's
            // confirm button.
            IconButton(onClick = { dropping = true }) {
                Icon(Icons.TwoTone.Pending, contentDescription = t("Drop a pin"))
            }
            // Stop is disabled while actions.busy is true.
            Button(
                onClick = { actions.run { work.stop(null) } },
                modifier = Modifier.heightIn(min = 48.dp),
                enabled = !actions.busy,
            ) { Text(t("Stop")) }
        }
        // The subtitle is the project name, followed by " · " and the task title only when the
        // timer's taskId matches a loaded task, so it reads either "Name · Task" or just "Name".
        Hint(listOfNotNull(p.name, tasks.firstOrNull { it.id == timer.taskId }?.title).joinToString(" · "))
    }
    // Dismissing closes the dialog; confirming calls work.drop() through actions.run.
    if (dropping) AlertDialog(
        onDismissRequest = { dropping = false },
        confirmButton = {
            TextButton(onClick = { actions.run { work.drop() } }) { Text(t("Drop")) }
        },
        text = { Text(t("Drop the running timer?")) },
    )
}

@Composable fun ProjectsScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    // Starts as null rather than empty so the screen can tell "still loading" (draws nothing) from
    // "loaded, no projects" (shows the empty state).
    val projects by work.projects.collectAsStateWithLifecycle(null)
    val tasks by work.tasks.collectAsStateWithLifecycle(emptyList())
    val clients by graph.repo.clients.collectAsStateWithLifecycle(emptyList())
    // Whether the cloud role may write; together with paid it decides whether the add button
    // appears.
    val write = graph.prefs.cloud.collectAsStateWithLifecycle().value.role.canWrite
    // paid is false both when planOf returns null and when the plan lacks "projects"; an unpaid
    // business still sees its list, with the Locked banner above it.
    val paid = planOf(business)?.has("projects") == true
    val today = graph.repo.today()
    // true selects the Open tab; rememberSaveable keeps the choice across recreation.
    var open by rememberSaveable { mutableStateOf(true) }
    val actions = rememberActions()
    // The running timer is only shown under the business it belongs to
    val timing = graph.prefs.timer.collectAsStateWithLifecycle().value?.orgId == business.id
    var search by rememberSaveable { mutableStateOf("") }
    val all = projects
    Screen(
        title = t("Projects"),
        onBack = nav::back,
        fab = {
            if (write && paid) ExtendedFloatingActionButton(
                onClick = { nav.go(Project("")) },
                icon = { Icon(Icons.TwoTone.Add, contentDescription = null) },
                text = { Text(t("Add project")) },
            )
        },
    ) {
        // Nothing is drawn until the projects have loaded
        if (all == null) return@Screen
        if (!paid) Locked(nav)
        if (timing) TimerCard(all, actions)
        if (all.isEmpty()) Empty(Icons.TwoTone.Folder, t("Projects"), t("Scope, rate and budget in one place."))
        else {
            // The field is marked as an error only when the phrase matches no project on either
            // tab, so a match that sits only on the other tab leaves it unmarked while this tab
            // shows the no-match state.
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(t("Search")) },
                leadingIcon = { Icon(Icons.TwoTone.Search, contentDescription = null) },
                trailingIcon = { if (search.isNotEmpty()) IconButton(onClick = { search = "" }) { Icon(Icons.TwoTone.Close, contentDescription = t("Clear")) } },
                isError = search.isNotEmpty() && !all.any { Search.matches(Can.phrase(search), it.name, Project.title(it, clients), *it.notes.toTypedArray()) },
                singleLine = true,
            )
            // Open projects and archived ones sit on separate tabs
            TabRow(selectedTabIndex = if (open) 0 else 1) {
                Tab(selected = open, onClick = { open = true }, text = { Text(t("Open")) })
                Tab(selected = !open, onClick = { open = false }, text = { Text(t("Archived")) })
            }
            // A project belongs on the Open tab for any status other than Archived, and it must
            // also match the search phrase on its name, client title or any note.
            val shown = all.filter {
                (it.status != ProjectStatus.Archived) == open &&
                    Search.matches(Can.phrase(search), it.name, Project.title(it, clients), *it.notes.toTypedArray())
            }
            // Matches are grouped by clientId, and groups are ordered by the client title of their
            // first project. Projects with an empty clientId are labelled "No client", and within
            // a group the order from work.projects is kept.
            if (shown.isEmpty()) Empty(Icons.TwoTone.SearchOff, t("Search"), t("Nothing matched. Try another word."))
            else shown
                .groupBy { it.clientId }.entries
                .sortedBy { entry -> Project.title(entry.value.first(), clients) }
                .forEach { (client, group) ->
                    ClientLabel(if (client.isEmpty()) t("No client") else Project.title(group.first(), clients))
                    group.forEach { project ->
                        ProjectCard(
                            project = project,
                            today = today,
                            tasks = tasks,
                            actions = actions,
                            onOpen = { nav.go(Project(project.id.toString())) },
                        )
                    }
                }
        }
    }
}

/**
 * Returns the time elapsed since startedAt (epoch millis) as hh:mm:ss; hours are not wrapped, so
 * 90000 seconds gives "25:00:00".
 */
@Composable private fun running(startedAt: Long): String {
    // Keyed on startedAt, so a new timer restarts the ticking coroutine.
    val now by produceState(Clock.System.now().toEpochMilliseconds(), startedAt) {
        while (true) {
            // Sleeps until the next whole second after startedAt rather than a flat second, so the
            // display changes on second boundaries: an elapsed 2350 ms gives 2350 mod 1000 = 350
            // and a 650 ms delay.
            delay(1000 - (value - startedAt).mod(1000L))
            value = Clock.System.now().toEpochMilliseconds()
        }
    }
    // Integer division truncates, so 3725 s becomes 3725/3600 = 1 hour, 125/60 = 2 minutes and 5
    // seconds, shown as "01:02:05".
    val total = (now - startedAt) / 1000
    return "%02d:%02d:%02d".format(total / 3600, total % 3600 / 60, total % 60)
}
