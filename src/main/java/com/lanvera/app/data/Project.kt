/*
 * Defines a serializable project record that takes part in syncing through SyncRow, with dates
 * encoded by DateSerializer.
 */
package com.lanvera.app.data

import com.lanvera.app.domain.ProjectStatus
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Decoding fails without id, orgId, name, startOn and currency, because they have no defaults; any
 * other missing field takes its default, and dirty, being transient, always decodes as false.
 */
@Serializable
data class Project(
    override val id: String,
    val orgId: String,
    val name: String,
    val clientId: String? = null,
    val status: ProjectStatus = ProjectStatus.ACTIVE,
    val description: String = "",
    @Serializable(with = DateSerializer::class) val startOn: LocalDate,
    @Serializable(with = DateSerializer::class) val dueOn: LocalDate? = null,
    val currency: String,
    val budget: Long = 0,
    val rate: Long = 0,
    val createdByName: String = "",
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    /** Local-only flag; not serialized. */
    @Transient override val dirty: Boolean = false,
) : SyncRow
