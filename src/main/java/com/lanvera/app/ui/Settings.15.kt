package com.lanvera.app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Recurring
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.t

@Composable
fun ActivityScreen(nav: Nav) {
    // Starts as null rather than empty, so loading stays distinct from a list that is truly empty.
    val list by LocalGraph.current.repo.activity.collectAsStateWithLifecycle(null)
    Screen(t("Activity"), nav::back) { pad ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = pad) {
            // The note appears only after loading finds no entries; while the list is null,
            // nothing renders.
            if (list?.isEmpty() == true) item { Note("Send, get paid and approve quotes. Every step lands here.") }
            items(list ?: emptyList(), key = { it.id }) { a -> ActivityItem(a) }
        }
    }
}

// Runs the recurring item's action through the screen's action runner.
private fun runRecurring(actions: Actions, repo: Repository, r: Recurring) {
    actions.run { com.lanvera.app.domain.recurringRun(repo, r) }
}
