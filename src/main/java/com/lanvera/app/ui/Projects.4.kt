package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Workspaces
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Client
import com.lanvera.app.data.Project
import com.lanvera.app.data.Task
import com.lanvera.app.data.newId
import com.lanvera.app.domain.t
import java.time.LocalDate

private val STATUS_LIST = listOf(
    "planning", "active", "on_hold", "completed", "archived",
)

/**
 * Unknown status values are shown as stored rather than hidden.
 */
fun statusLabel(v: String): String = when (v) {
    "planning" -> t("Planning")
    "active" -> t("In progress")
    "on_hold" -> t("On hold")
    "completed" -> t("Completed")
    "archived" -> t("Archived")
    else -> v
}

private fun projectsScreenSearch(searchState: MutableState<String>): String = searchState.value

private fun setProjectsScreenSearch(
    searchState: MutableState<String>,
    s: String,
) {
    searchState.value = s
}

@Composable
fun projectsScreenAction(
    paid: Boolean,
    write: Boolean,
    nav: Nav,
) {
    if (paid && write) {
        // Each tap creates a new id, so every open starts a separate new project.
        Fab(

            t("New project"),
            Icons.TwoTone.Add,

            { nav.open("projectedit/" + newId()) },

            )
    }
}

@Composable
fun projectsScreenContent(
    projects: List<Project>?,
    paid: Boolean,
    nav: Nav,
    timing: Boolean,
    actions: Actions,
    searchState: MutableState<String>,
    openState: MutableState<Boolean>,
    today: LocalDate,
    clients: State<List<Client>>,
    tasks: State<List<Task>>,
    pad: PaddingValues,
) {
    // A null list means projects are still loading; an empty list is a real result and falls
    // through.
    if (projects == null) {

        Loading(pad)

        return
    }

    // Without the pack, the upsell replaces the list only when there are no projects; existing
    // projects stay visible.
    if (!paid && projects.isEmpty()) {

        Box(Modifier.padding(pad), contentAlignment = Alignment.TopStart) {

            PackNeeded(
                nav,
                Icons.TwoTone.Workspaces,

                t("Follow every job from start to finish"),

                t("Plan the tasks, track the hours, keep the costs together and see what each project earns you."),

                )
        }

        return
    }

    // Keyed on the task list, so the grouping by project is rebuilt only when that list changes,
    // not on every recomposition.
    val by = remember(projectsScreenTasks(tasks)) {
        projectsScreenTasks(tasks).groupBy { it.projectId }
    }

    // Projects in the selected open/closed state whose name or client's name matches the search text
    val filtered = projects.filter {
        // The search text is trimmed and matched ignoring case, so an empty or all-blank search
        // keeps every project in the selected open/closed state.
        it.status.open == projectsScreenOpen(openState) &&
                (it.name.contains(projectsScreenSearch(searchState).trim(), true) ||
                        projectsScreenClients(clients).any { c -> c.id == it.clientId && c.name.contains(projectsScreenSearch(searchState).trim(), true) })
    }


    LazyColumn(
        Modifier

            .fillMaxSize()

            .padding(pad),

        contentPadding = PaddingValues(top = 4.dp, bottom = 96.dp),

        verticalArrangement = Arrangement.spacedBy(10.dp),

        ) {
        projectsScreenListBody(
            paid,
            timing,
            projects,
            filtered,
            nav,
            actions,
            searchState,
            openState,
            by,
            today,
            clients,
            this
        )
    }
}
