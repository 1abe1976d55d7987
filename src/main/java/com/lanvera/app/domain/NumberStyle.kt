package com.lanvera.app.domain

/**
 * How a number is written: the group separator, the decimal mark and
 * whether digits are grouped the Indian way.
 */
enum class NumberStyle(
    val group: String,
    val decimal: Char,
    /** Lakh grouping: 1,00,000.00 — the last three digits, then pairs. */
    val indian: Boolean = false,
) {
    COMMA(",", '.'), // 1,234.56
    DOT(".", ','), // 1.234,56
    SPACE("\u00a0", ','), // 1 234,56
    APOSTROPHE("'", '.'), // 1'234.56
    INDIAN(",", '.', indian = true), // 1,00,000.00
    PLAIN("", '.');

    /** The whole part of a number with its group separators. */
    fun whole(digits: String): String = if (indian && digits.length > 3) {
        // 1234567 becomes "12,34,567": the last three digits, then pairs counted from the right.
        digits.dropLast(3).reversed().chunked(2).joinToString(group)
            .reversed() + group + digits.takeLast(3)
    } else {
        // The separator is reversed so that one of several characters survives the double reversal
        // intact.
        digits.reversed().chunked(3).joinToString(group.reversed()).reversed()
    }

    /**
     * With COMMA this reads "1,234,567.89".
     */
    val sample get() = Money.format(123_456_789L, "GHS", withCode = false, style = this)
}
