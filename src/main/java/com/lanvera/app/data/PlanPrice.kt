package com.lanvera.app.data

import kotlinx.serialization.Serializable

/**
 * One plan price for a currency and billing period.
 */
@Serializable
data class PlanPrice(
    val currency: String,
    val period: String,
    /** Amount in [currency]. */
    val amount: Long,
) {
    /** Number of months the period covers. */
    val months: Int get() = monthsOf(period)
}
