package com.lanvera.app.ui

import com.lanvera.app.Graph

// Keep the persisted "active business" in sync with the one being viewed.
internal fun syncActiveBusiness(graph: Graph, s: Start) {
    // Caller must pass Start.Ready, since any other state throws here. Writes only on change.
    if (graph.prefs.cloud.value.active != (s as Start.Ready).business.id) {
        graph.prefs.setActive(s.business.id)
    }
}
