/*
 * Carries a price breakdown with per-tax lines and a stored total.
 */
package com.lanvera.app.domain

data class Totals(
    val subtotal: Long,
    val discount: Long,
    val taxes: List<TaxLine>,
    val total: Long,
    val inclusive: Boolean = false,
    /** Delivery charge. */
    val shipping: Long = 0,
    val fee: Long = 0,
) {
    /**
     * Recomputed on every read; zero when there are no tax lines.
     */
    val taxTotal get() = taxes.sumOf { it.amount }
}
