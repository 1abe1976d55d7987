package com.lanvera.app.data

import com.lanvera.app.domain.Role
import kotlinx.serialization.Serializable

/** The current user's role and series. */
@Serializable
data class Access(
    val role: Role = Role.OWNER,
    val series: Int = 1,
)
