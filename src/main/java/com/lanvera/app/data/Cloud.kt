package com.lanvera.app.data

import com.lanvera.app.domain.Role

/** State of the cloud feature: session, organisations and sync status. */
data class Cloud(
    val session: Session? = null,
    val orgs: Map<String, Access> = emptyMap(),
    val pending: Set<String> = emptySet(),
    val active: String? = null,
    val displayName: String = "",
    val needsSignIn: Boolean = false,
    val lastSync: Long = 0,
    val problem: String = "",
) {
    // Organisations without an access entry count as owned.
    fun role(org: String?): Role = orgs[org]?.role ?: Role.OWNER
    /**
     * With no active organisation this falls back to owner.
     */
    val role: Role get() = role(active)
    /**
     * Requires the active organisation to have an access entry, so pending-only membership isn't
     * connected.
     */
    val connected: Boolean get() = session != null && active in orgs
    /**
     * Pending organisations alone also count.
     */
    val online: Boolean get() = session != null && (orgs.isNotEmpty() || pending.isNotEmpty())
}
