package com.lanvera.app.ui

import androidx.compose.runtime.MutableIntState
import com.lanvera.app.Graph
import com.lanvera.app.sync.Share
import kotlinx.serialization.json.put

private suspend fun revokeShare(
    graph: Graph,
    share: Share,
    again: MutableIntState
) {
    graph.ask("revoke_share") { put("p_id", share.id) }
    // The counter changes only after revoke_share returns; a thrown failure leaves it unchanged.
    again.intValue++
}
