package com.lanvera.app.data

import kotlinx.serialization.Serializable

/**
 * One past plan payment.
 */
@Serializable
data class PlanBill(
    val plan: String,
    val period: String,
    /** Amount in [currency]. */
    val amount: Long,
    val currency: String,
    /** When the payment was made; null if not known. */
    val paidAt: String? = null,
    /** Payment reference. */
    val reference: String = "",
)
