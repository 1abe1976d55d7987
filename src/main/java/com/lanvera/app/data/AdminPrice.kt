/*
 * A serializable record tying a plan, currency and period to an amount.
 */
package com.lanvera.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminPrice(
    val planId: String,
    val currency: String,
    val period: String,
    val amount: Long,
)
