package com.lanvera.app.ui

import androidx.compose.runtime.MutableIntState
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Role
import com.lanvera.app.sync.Member

/**
 * If the sync call throws, the counter is not bumped and the list is not refetched.
 */
internal suspend fun reloadMember(graph: Graph, biz: Business, member: Member, r: Role, reload: MutableIntState) {
    graph.sync.withToken(teamMemberToken(graph, biz, member, r))
    // Bump the reload counter so the team list is fetched again.
    reload.intValue = reload.intValue + 1
}
