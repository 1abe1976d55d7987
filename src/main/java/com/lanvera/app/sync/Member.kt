package com.lanvera.app.sync

import kotlinx.serialization.Serializable

/// A member of an organization, as the API serializes it.
@Serializable
data class Member(
    val orgId: String,
    val userId: String,
    val displayName: String = "",
    val email: String = "",
    val role: String,
)
