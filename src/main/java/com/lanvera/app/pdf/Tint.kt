package com.lanvera.app.pdf

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Arithmetic on packed ARGB colours.
 */
object Tint {
    const val INK = 0xFF161A2B.toInt()
    const val WHITE = 0xFFFFFFFF.toInt()

    /**
     * Reads a six-digit hex colour, with or without a leading '#'; anything else gives a fixed blue.
     */
    fun parse(hex: String): Int =
        hex.removePrefix("#").takeIf { it.length == 6 }?.toIntOrNull(16)?.let { it or 0xFF000000.toInt() }
            ?: 0xFF0027B0.toInt()

    /** Each channel of [a] walked [share] of the way towards the same channel of [b]. */
    fun mix(a: Int, b: Int, share: Float): Int = (0xFF shl 24) or
        /**
         * Alpha is always forced opaque and only the colour channels are mixed. Halfway from
         * 0x000000 to 0xFFFFFF each channel gives 127.5 + 0.5 = 128, that is 0x80.
         */
        listOf(16, 8, 0).fold(0) { acc, shift ->
            val x = (a shr shift) and 0xFF
            val y = (b shr shift) and 0xFF
            val z = (x * (1f - share) + y * share + 0.5f).toInt().coerceIn(0, 255)
            acc or (z shl shift)
        }

    /**
     * Relative luminance per WCAG 2.x, on linearised sRGB channels.
     */
    private fun luminance(c: Int): Double {
        fun linear(shift: Int): Double {
            val s = ((c shr shift) and 0xFF).toDouble() / 255.0
            // Below the cutoff sRGB is linear; above it the gamma curve applies.
            return if (s <= 0.04045) s / 12.92 else Math.pow((s + 0.055) / 1.055, 2.4)
        }
        return 0.2126 * linear(16) + 0.7152 * linear(8) + 0.0722 * linear(0)
    }

    /** WCAG 2.x: (lighter + 0.05) / (darker + 0.05). Ranges 1.0 (identical) to 21.0 (black on white). */
    fun contrast(a: Int, b: Int): Double {
        val la = luminance(a)
        val lb = luminance(b)
        // The 0.05 keeps the ratio finite when one colour is pure black.
        return (max(la, lb) + 0.05) / (min(la, lb) + 0.05)
    }

    /**
     * How close two colours are, as a plain Euclidean distance in RGB.
     */
    fun apart(a: Int, b: Int): Double = sqrt(
        listOf(16, 8, 0).sumOf { shift -> Math.pow(((a shr shift) and 0xFF).toDouble() - ((b shr shift) and 0xFF).toDouble(), 2.0) },
    )

    /** White when it reaches a contrast of 3.4 on [fill], the ink otherwise. */
    fun textOn(fill: Int): Int = if (contrast(fill, WHITE) >= 3.4) WHITE else INK

    /**
     * [fill], stepped towards white or black (whichever [text] contrasts with more) until [text]
     * reaches 4.5:1 on it.
     */
    fun backing(fill: Int, text: Int): Int {
        // A text that stands out more against white gets a lighter backing, otherwise a darker
        // one.
        if (contrast(text, WHITE) >= contrast(text, INK)) {
            // Twenty-one steps of 5% each; first throws when none of them reaches 4.5:1 against
            // the text.
            return (0..20).map { mix(fill, WHITE, it / 20f) }.first { contrast(it, text) >= 4.5 }
        }
        return (0..20).map { mix(fill, 0xFF000000.toInt(), it / 20f) }.first { contrast(it, text) >= 4.5 }
    }

    /**
     * The first of 21 steps from [end] to [start] on which [text] reaches 4.5:1, or [start] itself.
     */
    fun towards(end: Int, start: Int, text: Int): Int =
        (0..20).map { mix(end, start, it / 20f) }.first { contrast(it, text) >= 4.5 || it == start }

    /**
     * The nearest shade of [c] that white text reads on.
     */
    fun lettering(c: Int): Int = backing(c, WHITE)
}
