package com.lanvera.app.data

import androidx.room.Entity
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A supplier (Lieferant). Its contact fields can be frozen into a [ClientSnapshot].
 */
@Entity(tableName = "supplier", primaryKeys = ["orgId", "id"])
@Serializable
data class Supplier(
    override val id: String,
    val orgId: String,
    val name: String,
    val contactPerson: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val taxId: String = "",
    val notes: String = "",
    val archived: Boolean = false,
    val createdAt: Long = 0,
    override val updatedAt: Long = 0,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow {
    /** Copies the contact fields into a [ClientSnapshot]. */
    fun snapshot() = ClientSnapshot(name, contactPerson, email, phone, address, taxId)
}
