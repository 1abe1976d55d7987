package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.sync.Share

/**
 * The token comes from sync.withToken, so callers never supply one themselves.
 */
private suspend fun fetchShares(graph: Graph, column: String, id: String): List<Share> =
    graph.sync.withToken { token -> sharesForToken(graph, column, id, token) }
