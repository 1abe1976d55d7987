package com.lanvera.app.domain

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.util.Currency

/**
 * All money is an exact Long of minor units (cents). Amounts above [Money.MAX]
 * are clamped or rejected.
 */

private val TWO = BigInteger.valueOf(2)

object Money {

    // 10^18 minor units, which stays below Long.MAX_VALUE.
    const val MAX = 1_000_000_000_000_000L

    /** Decimal places the currency uses; unknown codes fall back to two. */
    fun decimals(currency: String): Int =
        runCatching { Currency.getInstance(currency).defaultFractionDigits }
            .getOrDefault(2)
            .coerceAtLeast(0)

    /** `GHS 25.00`, or just the number when [withCode] is false. */
    fun format(
        minor: Long,
        currency: String,
        withCode: Boolean = true,
        style: NumberStyle = Formats.number,
    ): String {
        val d = decimals(currency)
        // The sign is dropped here and added back once below; setScale keeps trailing zeros, so
        // 2500 in GHS becomes "25.00", not "25".
        val plain = BigDecimal
            .valueOf(minor, d)
            .abs()
            .setScale(d)
            .toPlainString()
        val whole = plain.substringBefore('.')
        val frac = if (d > 0) style.decimal + plain.substringAfter('.') else ""
        val num = (if (minor < 0) "-" else "") +
            style.whole(whole) +
            frac
        return if (withCode) "$currency $num" else num
    }

    /** Compact form for small spaces: 950, 1.2k, 3.4M, 5B; one decimal below 100. */
    fun short(minor: Long, currency: String): String {
        val v = BigDecimal.valueOf(minor, decimals(currency))
        val size = v.abs()
        val (n, unit) = when {
            size >= BigDecimal("1000000000") -> v.movePointLeft(9) to "B"
            size >= BigDecimal("1000000") -> v.movePointLeft(6) to "M"
            size >= BigDecimal("1000") -> v.movePointLeft(3) to "k"
            else -> v to ""
        }
        // A value below 100 after scaling keeps one decimal: 1_234_000 minor GHS is 12340.00, so
        // 12.34k, so "12.3k".
        val scaled = n.setScale(
            if (n.abs() < BigDecimal("100")) 1 else 0,
            RoundingMode.HALF_UP,
        )
        return trimmed(scaled) + unit
    }

    /** The amount as it is put into an input field for editing. */
    fun toInput(minor: Long, currency: String): String =
        trimmed(BigDecimal.valueOf(minor, decimals(currency)))

    /** Typed amount -> minor units, or null when the text is not an amount.
     *  Thousand and decimal separators are accepted in their usual forms:
     *  25, 25.5, 25,50, 1.234,56, 1,234.56, a space for thousands. A single
     *  separator followed by exactly three digits is taken as a thousand
     *  separator, unless it is the current style's decimal mark. */
    fun parse(text: String, currency: String): Long? =
        parseScaled(text, decimals(currency))

    /** Units typed as a quantity keep three places. */
    fun parseQuantity(text: String): Long? = parseScaled(text, 3)

    /** A percentage becomes basis points, at most 100%. */
    fun parsePercent(text: String): Int? =
        parseScaled(text, 2)?.takeIf { it <= 10_000 }?.toInt()

    /** An exchange rate in millionths; only positive rates are accepted. */
    fun parseRate(text: String): Long? = parseScaled(text, 6)?.takeIf { it > 0 }

    fun rate(micro: Long): String = trimmed(BigDecimal.valueOf(micro, 6))

    /** Converts minor units of [from] into minor units of [to] at a rate in
     *  millionths, rounded half up and capped at [MAX]. */
    fun convert(minor: Long, from: String, to: String, rateMicro: Long): Long =
        BigDecimal.valueOf(minor, decimals(from))
            .multiply(BigDecimal.valueOf(rateMicro, 6))
            .movePointRight(decimals(to))
            .setScale(0, RoundingMode.HALF_UP)
            .min(BigDecimal(MAX))
            .toLong()

    fun quantity(milli: Long): String = trimmed(BigDecimal.valueOf(milli, 3))

    fun percent(bp: Int): String = trimmed(BigDecimal.valueOf(bp.toLong(), 2))

    /** Plain number without grouping or trailing zeros, using the current
     *  style's decimal mark, so the parser can read it back. */
    private fun trimmed(v: BigDecimal): String =
        if (v.signum() == 0) "0"
        else v.stripTrailingZeros().toPlainString()
            .replace('.', Formats.number.decimal)

    private fun parseScaled(text: String, scale: Int): Long? {
        // Drop spaces and apostrophes, map Arabic separators and any script's digits to ASCII.
        val t = text
            .filterNot { it.isWhitespace() || it == '\u00a0' || it == '\u202f' || it == '\'' || it == '\u2019' }
            .map { when {
                it == '\u066b' -> '.'
                it == '\u066c' -> ','
                // isDigit accepts digits of any script, and digitToInt gives their value, so
                // Arabic-Indic digits become ASCII.
                it.isDigit() -> '0' + it.digitToInt()
                else -> it
            } }
            .joinToString("")
        if (t.isEmpty()) return null
        // A minus sign is rejected here, so parsing never returns a negative amount.
        if (t.any { it !in '0'..'9' && it != '.' && it != ',' }) return null

        val last = t.lastIndexOfAny(charArrayOf('.', ','))
        val sep = if (last < 0) null else t[last]
        val hasBoth = t.contains('.') && t.contains(',')
        // With COMMA style, "1.234" is 1.234 because '.' is the decimal mark; with DOT style it is
        // 1234. "1,234.56" has both marks, so the last one is decimal.
        val decimalSep = when {
            sep == null -> false
            hasBoth -> true
            t.count { it == sep } > 1 -> false
            sep == Formats.number.decimal -> true
            (t.length - last - 1) != 3 -> true
            else -> false
        }
        val whole = if (decimalSep) t.substring(0, last) else t
        val parts = whole.split('.', ',')
        if (parts.size > 1) {
            // Groups after the first may have two digits so Indian grouping like "1,00,000"
            // parses; the last group must still have three.
            if (parts[0].isEmpty() || parts.last().length != 3) return null
            if (parts.drop(1).any { it.length !in 2..3 }) return null
            // When both marks appear, the decimal mark may not also sit in the whole part:
            // "1.234,5.6" is rejected.
            if (hasBoth && (whole.contains(sep!!))) return null
        }
        val digits = parts.joinToString("") +
            if (decimalSep) "." + t.substring(last + 1) else ""
        // A lone separator leaves just ".", which BigDecimal cannot read.
        if (digits == ".") return null
        val v = BigDecimal(digits).movePointRight(scale)
        val rounded = v.setScale(0, RoundingMode.HALF_UP)
        // Typed amounts over MAX are refused, not clamped as in convert and mulDiv.
        if (rounded > BigDecimal(MAX)) return null
        return rounded.toLong()
    }

    /** a * b / c, rounded half up, capped at [MAX]. */
    fun mulDiv(a: Long, b: Long, c: Long): Long {
        // Doubling both sides makes integer division round half up for positive values: 7 * 1 / 2
        // gives (14 + 2) / 4 = 4, where plain division gives 3.
        val n = BigInteger.valueOf(a).multiply(BigInteger.valueOf(b))
            .multiply(TWO).add(BigInteger.valueOf(c))
        return n.divide(BigInteger.valueOf(c).multiply(TWO))
            .min(BigInteger.valueOf(MAX))
            .toLong()
    }
}
