package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.domain.t

@Composable
fun TimerCard(nav: Nav?, actions: Actions, modifier: Modifier = Modifier) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    val timer = graph.prefs.timer.collectAsStateWithLifecycle().value ?: return
    val projects by work.projects.collectAsStateWithLifecycle(emptyList())
    val tasks = work.tasks.collectAsStateWithLifecycle(emptyList())
    // Projects start as an empty list, so nothing draws until the timer's project loads, or if it
    // is gone.
    val p = projects.firstOrNull { it.id == timer.projectId } ?: return
    // Saveable so an open stop confirmation survives recreation.
    val droppingState = rememberSaveable { mutableStateOf(false) }
    var dropping by droppingState
    // With no nav the panel gets no click action.
    Panel(modifier, nav?.let { n -> remember(n, p) { { n.open("project/${p.id}") } } }) {
        timerPanelContent(p, timer, droppingState, actions, work, tasks, this)
    }
    if (dropping) {
        Confirm(t("Stop without saving?"), t("The time on the clock is not written down."), t("Do not save it"), remember(droppingState) { { dropping = false } }, remember(actions, work) { { confirmStop(actions, work) } })
    }
}
