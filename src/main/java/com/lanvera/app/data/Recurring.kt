package com.lanvera.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanvera.app.domain.Frequency
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A recurring-invoice schedule: a source template + cadence.
 *  `dirty` is device-local sync state and is not serialized. */
@Serializable
@Entity(tableName = "recurring")
data class Recurring(
    @PrimaryKey override val id: String,
    val orgId: String,
    val clientId: String,
    val sourceDocumentId: String,
    val frequency: Frequency,
    @Serializable(with = DateSerializer::class) val startDate: LocalDate,
    @Serializable(with = DateSerializer::class) val nextDate: LocalDate,
    @Serializable(with = DateSerializer::class) val endDate: LocalDate? = null,
    val active: Boolean = true,
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow
