package com.lanvera.app.domain

import kotlinx.serialization.Serializable

/** A line item. Quantity is in milli-units; discount is in basis points (10000 = 100%). */
@Serializable
data class LineItem(
    val id: String,
    val serviceId: String? = null,
    val name: String,
    val description: String = "",
    val unit: String = "",
    val quantityMilli: Long = 1000,
    val unitPrice: Long = 0,
    val discountBp: Int = 0,
    val taxable: Boolean = true,
    val code: String = "",
) {
    /** net = quantity × unitPrice × (1 − discount) */
    val net: Long get() {
        // Quantity is in thousandths, so divide by 1000: 2500 × 400 / 1000 = 1000.
        val gross = Money.mulDiv(quantityMilli, unitPrice, 1000)
        // Discount comes off the gross: 1500 bp of 1000 is 150, leaving 850.
        return gross - Money.mulDiv(gross, discountBp.toLong(), 10_000)
    }
}
