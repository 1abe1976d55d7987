/*
 * Fixed set of payment kinds; label passes each one's English name to t on every read.
 */
package com.lanvera.app.domain

enum class Method(val en: String) {
    CASH("Cash"), MOBILE_MONEY("Mobile money"), BANK_TRANSFER("Bank transfer"),
    CARD("Card"), CHEQUE("Cheque"), OTHER("Other");
    val label get() = t(en)
}
