/*
 * Checks the pure money and numbering helpers on fixed inputs. Amounts are whole minor units,
 * formatted with the currency's own decimals, and each next number goes one past the highest
 * number issued in its prefix and series.
 */
package com.lanvera.app.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MoneyTest {
    @Test fun formatKeepsTheCurrencyDecimals() {
        assertEquals("GHS 25.00", Money.format(2500, "GHS"))
        assertEquals("-0.05", Money.format(-5, "USD", withCode = false))
        assertEquals("JPY 1,500", Money.format(1500, "JPY"))
    }

    @Test fun parseReadsWhatFormatWrites() {
        assertEquals(123456L, Money.parse("1234.56", "GHS"))
        assertNull(Money.parse("abc", "GHS"))
    }

    @Test fun nextNumberIsOneAboveTheHighestInItsSeries() {
        val issued = listOf("INV-0001", "INV-0007", "INV-B-0040")
        // Series 1 is the bare INV-n form and series 2 is the INV-B-n form. A start of 100 lifts
        // the next number past 8.
        assertEquals("INV-0008", Numbering.next("INV", 1, issued))
        assertEquals("INV-B-0041", Numbering.next("INV", 2, issued))
        assertEquals("INV-0100", Numbering.next("INV", 1, issued, start = 100))
        // With the prefix cleared, numbers go on from the bare ones issued.
        assertEquals("0003", Numbering.next("", 1, listOf("0001", "0002")))
        assertEquals("INV2", Numbering.cleanPrefix("inv-2"))
    }
}
