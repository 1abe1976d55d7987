package com.lanvera.app.domain

/** Works the whole document out from the line items, the taxes and the discount, all in one currency. */
fun calculateTotals(
    items: List<LineItem>,
    taxes: List<AppliedTax>,
    discountBp: Int,
    discountAmount: Long,
    inclusive: Boolean = false,
    shipping: Long = 0,
    fee: Long = 0,
): Totals {
    // Discount comes off the whole subtotal. Tax is worked only on the taxable items' share of it.
    val subtotal = items.sumOf { it.net }
    // A percentage wins over the fixed amount whenever `discountBp` is above zero. The clamp keeps
    // the discount between zero and the subtotal.
    val discount = (if (discountBp > 0) Money.mulDiv(subtotal, discountBp.toLong(), 10_000) else discountAmount)
        .coerceIn(0, subtotal)
    val taxable = items.filter { it.taxable }.sumOf { it.net }
    val taxableAfterDiscount =
        if (subtotal == 0L) 0L else taxable - Money.mulDiv(discount, taxable, subtotal)
    val base = if (inclusive) {
        val plain = 10_000L + taxes.filterNot { it.compound }.sumOf { it.rateBp }
        val withCompound = 10_000L + taxes.filter { it.compound }.sumOf { it.rateBp }
        // What the price carries, taken back out so the tax can be added on top.
        Money.mulDiv(taxableAfterDiscount, 10_000L * 10_000L, plain * withCompound)
    } else {
        taxableAfterDiscount
    }
    // Simple taxes on the base; compound taxes on the base plus the simple taxes.
    val simple = taxes.filterNot { it.compound }.associateWith { Money.mulDiv(base, it.rateBp.toLong(), 10_000) }
    val compoundBase = base + simple.values.sum()
    val lines = taxes.map { tax ->
        TaxLine(tax, simple[tax] ?: Money.mulDiv(compoundBase, tax.rateBp.toLong(), 10_000))
    }
    // Inclusive prices already hold their tax, so the tax lines are not added again.
    val total = subtotal - discount + shipping + fee +
        if (inclusive) 0L else lines.sumOf { it.amount }
    return Totals(subtotal, discount, lines, total, inclusive, shipping, fee)
}
