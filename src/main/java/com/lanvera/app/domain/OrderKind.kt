package com.lanvera.app.domain

/**
 * Kind of order: sales or purchase side, and whether it is a return.
 */
enum class OrderKind(
    val en: String,
    val many: String,
    val prefix: String,
    /** Sales side (orders FROM clients) vs purchase side (TO suppliers). */
    val sales: Boolean,
    /** A return goes the other way. */
    val back: Boolean,
) {
    /**
     * Each prefix already consists of uppercase letters only, so cleanPrefix would leave it
     * unchanged.
     */
    SALES_ORDER("Sales order", "Sales orders", "SO", sales = true, back = false),
    PURCHASE_ORDER("Purchase order", "Purchase orders", "PO", sales = false, back = false),
    /**
     * A return keeps the side of the order it reverses; only back flips the direction of goods.
     */
    SALES_RETURN("Sales return", "Sales returns", "SR", sales = true, back = true),
    PURCHASE_RETURN("Purchase return", "Purchase returns", "PR", sales = false, back = true),
    ;

    val label get() = t(en)
    val plural get() = t(many)
}
