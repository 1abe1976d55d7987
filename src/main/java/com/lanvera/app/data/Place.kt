package com.lanvera.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Places registry entry; the local dirty flag is not serialized. */
@Serializable
@Entity(tableName = "places")
data class Place(
    @PrimaryKey override val id: String,
    val orgId: String,
    val name: String,
    val address: String = "",
    val archived: Boolean = false,
    val createdAt: Long = 0,
    override val updatedAt: Long = 0,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow
