package com.lanvera.app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanvera.app.domain.AppliedTax
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A configured tax rate. */
@Serializable
@Entity(tableName = "taxes")
data class Tax(
    @PrimaryKey override val id: String,
    val orgId: String,
    val name: String,
    val rateBp: Int,
    val compound: Boolean = false,
    val enabledByDefault: Boolean = true,
    val sortOrder: Int = 0,
    @ColumnInfo(defaultValue = "0") override val updatedAt: Long = 0,
    @ColumnInfo(defaultValue = "0") val deleted: Boolean = false,
    @ColumnInfo(defaultValue = "0") @Transient override val dirty: Boolean = false,
) : SyncRow {
    /** Snapshot of this tax as an [AppliedTax]. */
    fun applied() = AppliedTax(id, name, rateBp, compound)
}
