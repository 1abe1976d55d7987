package com.lanvera.app.ui

import com.lanvera.app.Graph

// Keep the persisted "active business" in sync with the one being viewed.
internal fun syncActiveBusiness(graph: Graph, s: Start) {
    // Caller must pass Start.Ready with a business, since anything else throws here. Writes only on change.
    val id = (s as Start.Ready).business!!.id
    if (graph.prefs.cloud.value.active != id) {
        graph.prefs.setActive(id)
    }
}
