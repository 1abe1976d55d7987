package com.lanvera.app.ui

import androidx.compose.runtime.MutableIntState
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Role
import com.lanvera.app.sync.Member
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * If the sync call throws, the counter is not bumped and the list is not refetched.
 */
internal suspend fun reloadMember(graph: Graph, biz: Business, member: Member, r: Role, reload: MutableIntState) {
    graph.sync.withToken(teamMemberToken(graph, biz, member, r))
    // Bump the reload counter so the team list is fetched again.
    reload.intValue = reload.intValue + 1
}

/** The cloud call that gives [member] of [biz] the role [r], for the account's token. */
private fun teamMemberToken(graph: Graph, biz: Business, member: Member, r: Role): suspend (String) -> JsonElement = { token ->
    graph.api.rpc(token, "set_member_role", buildJsonObject {
        put("p_org", biz.id)
        put("p_user", member.userId)
        put("p_role", r.name)
    })
}
