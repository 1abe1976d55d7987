/*
 * Serializable record of an id, expiry, optional revocation, view count and view times, all as
 * strings; defaulted fields may be absent from decoded input.
 */
package com.lanvera.app.sync

import kotlinx.serialization.Serializable

@Serializable
data class Share(
    val id: String,
    val expiresAt: String,
    val revokedAt: String? = null,
    val views: Int = 0,
    val firstViewedAt: String? = null,
    val lastViewedAt: String? = null,
    val createdAt: String,
)
