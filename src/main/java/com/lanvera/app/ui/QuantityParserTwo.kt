/*
 * Wraps Money.parseQuantity as a (String) -> Long? function, the same as QuantityParserOne.
 */
package com.lanvera.app.ui

import com.lanvera.app.domain.Money

internal class QuantityParserTwo(private val money: Money) : (String) -> Long? {
    override fun invoke(text: String) = money.parseQuantity(text)
}
