package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.domain.t

internal suspend fun accountSyncReport(
    g: Graph,
    actions: Actions,
) {
    // The cloud problem is read only after this wrapped sync call.
    steady(g) { accountSync(g) }
    // only say "up to date" when the sync left no problem behind
    if (g.prefs.cloud.value.problem.isBlank()) {
        actions.say(t("Everything is up to date."))
    }
}
