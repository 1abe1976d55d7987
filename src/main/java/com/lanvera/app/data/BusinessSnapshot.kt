package com.lanvera.app.data

import kotlinx.serialization.Serializable

/**
 * Snapshot of a business's contact, tax and payment details.
 */
@Serializable
data class BusinessSnapshot(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val address: String = "",
    val website: String = "",
    val taxId: String = "",
    val paymentDetails: String = "",
    val registrationNo: String = "",
)
