/*
 * Fetches shares for a column and id through the graph's API using a token.
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.sync.Share

internal suspend fun sharesForToken(
    graph: Graph,
    column: String,
    id: String,
    token: String
): List<Share> = graph.api.shares(token, column, id)
