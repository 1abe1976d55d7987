package com.lanvera.app.ui

import androidx.compose.runtime.State
import com.lanvera.app.Graph
import com.lanvera.app.data.Cloud
import com.lanvera.app.sync.OnlinePayment

private suspend fun mismatchedPayments(
    column: String,
    graph: Graph,
    cloud: State<Cloud>,
    id: String
): List<OnlinePayment> {
    // Other columns, and roles that cannot correct, get an empty list before any token is
    // requested.
    if (column != "document_id") return emptyList()
    if (!cloud.value.role.canCorrect) return emptyList()
    return graph.sync.withToken { token -> intentsForToken(graph, id, token) }
        .filter { it.status == "MISMATCH" }
}
