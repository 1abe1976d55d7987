/*
 * Adapts Money.parseQuantity into a plain function from text to Long?.
 */
package com.lanvera.app.ui

import com.lanvera.app.domain.Money

internal class QuantityParserOne(private val money: Money) : (String) -> Long? {
    override fun invoke(text: String) = money.parseQuantity(text)
}
