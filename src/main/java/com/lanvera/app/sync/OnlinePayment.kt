/*
 * Serializable record of one online payment: id, amount, currency, status, creation time.
 */
package com.lanvera.app.sync

import kotlinx.serialization.Serializable

@Serializable
data class OnlinePayment(
    val id: String,
    val amount: Long,
    val currency: String,
    val status: String,
    val createdAt: String,
)
