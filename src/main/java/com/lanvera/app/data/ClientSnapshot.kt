package com.lanvera.app.data

import kotlinx.serialization.Serializable

/** Snapshot of a client's contact details. */
@Serializable
data class ClientSnapshot(
    val name: String = "",
    val contactPerson: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val taxId: String = "",
    val shippingAddress: String = "",
)
