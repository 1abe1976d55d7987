package com.lanvera.app.ui

import com.lanvera.app.domain.Money

/** Parses a quantity entry field through [Money.parseQuantity]. */
internal class QuantityParser(private val money: Money) : (String) -> Long? {
    /**
     * A null from parseQuantity passes to callers unchanged.
     */
    override fun invoke(input: String): Long? = money.parseQuantity(input)
}
