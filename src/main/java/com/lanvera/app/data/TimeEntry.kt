package com.lanvera.app.data

import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A time log for a project/task. */
@Serializable
data class TimeEntry(
    override val id: String,
    val orgId: String,
    val projectId: String,
    val taskId: String? = null,
    val person: String = "",
    val minutes: Int,
    @Serializable(with = DateSerializer::class) val workedOn: LocalDate,
    val note: String = "",
    val billable: Boolean = true,
    val documentId: String? = null,   // links an entry to a document
    val createdAt: Long = 0,
    override val updatedAt: Long = 0,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow
