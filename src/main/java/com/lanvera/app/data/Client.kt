package com.lanvera.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A client (customer). [dueDays] overrides the business's payment days when set; [discountBp] is
 * the client's standing discount in basis points. [dirty] is local state and is not serialized.
 */
@Serializable
data class Client(
    override val id: String,
    val orgId: String,
    val name: String,
    val contactPerson: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val taxId: String = "",
    val currency: String = "",
    val notes: String = "",
    val person: Boolean = false,
    val shippingAddress: String = "",
    val tags: String = "",
    val dueDays: Int? = null,
    val discountBp: Int = 0,
    val logoData: String = "",
    val archived: Boolean = false,
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow {
    /** Copies the contact fields into a [ClientSnapshot]. */
    fun snapshot() = ClientSnapshot(name, contactPerson, email, phone, address, taxId, shippingAddress)
}
