/*
 * Fetches online payments for an id through the graph's API using a token.
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.sync.OnlinePayment

internal suspend fun intentsForToken(graph: Graph, id: String, token: String): List<OnlinePayment> =
    graph.api.intents(token, id)
