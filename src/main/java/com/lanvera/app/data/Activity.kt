package com.lanvera.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Audit line: who did what, when. */
@Serializable
data class Activity(
    override val id: String,
    val orgId: String,
    val entityType: String,
    val entityId: String? = null,
    val message: String,
    val actorName: String = "",
    override val updatedAt: Long = 0,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow
