package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.domain.t

// ── Google sign-in ───────────────────────────
// Asks for the sign-in page URL and opens it; if nothing on the phone
// can open it, says so.

suspend fun cloudSignInGoogle(
    openPage: (String) -> Boolean,
    graph: Graph,
    actions: Actions,
) {
    val url = graph.google.begin()
    // Only a false result from openPage is reported here; errors from begin propagate.
    if (!openPage(url)) actions.say(t("No app on this phone can do that."))
}

/** Google sign-in as an action: busy while the page is asked for, any failure said. */
fun Actions.google(openPage: (String) -> Boolean, graph: Graph) = run { cloudSignInGoogle(openPage, graph, this) }
