package com.lanvera.app.domain

/**
 * Sequential document numbers per prefix and series: INV-0001 for the first
 * series, INV-B-0001 for the second. The next number is one above the
 * greatest existing one in the same series.
 */
object Numbering {

    /** Series letters: none for the first series, then B..Z, AA, AB and on. */
    fun seriesTag(series: Int): String {
        if (series <= 1) return ""
        var n = series
        var tag = ""
        // Bijective base 26 with no zero digit: series 2 is B, 26 is Z, 27 is AA.
        while (n > 0) {
            n--
            tag = ('A' + (n % 26)) + tag
            n /= 26
        }
        return tag
    }

    /**
     * `existing` are the numbers issued so far. The result is one above the
     * highest number in the same series, but never below `start`, padded to
     * `digits` places.
     */
    fun next(
        prefix: String,
        series: Int,
        existing: List<String>,
        digits: Int = 4,
        start: Int = 1,
    ): String {
        val tag = seriesTag(series)
        val sameSeries = existing.mapNotNull { n ->
            val m = (if (prefix.isEmpty()) BARE_PATTERN else PATTERN).find(n) ?: return@mapNotNull null
            // Any prefix matches; only the tag decides the series. Numbers that do not fit PATTERN
            // are skipped.
            if (m.groupValues[1] != tag) null else m.groupValues[2].toLongOrNull()
        }
        val last = sameSeries.maxOrNull() ?: 0L
        val next = maxOf(last + 1, start.toLong())
        // padStart only pads, so 12345 with four digits stays "12345".
        val number = next.toString().padStart(digits, '0')
        // The empty tag of series 1 is dropped, giving INV-0001, not INV--0001.
        return listOf(prefix, tag, number).filter { it.isNotEmpty() }.joinToString("-")
    }

    /** PREFIX-TAG-0001 (tag omitted for series 1). */
    private val PATTERN = Regex("""^[A-Z0-9]+-(?:([A-Z]+)-)?(\d+)$""")

    /** TAG-0001 or 0001, as issued with an empty prefix. */
    private val BARE_PATTERN = Regex("""^(?:([A-Z]+)-)?(\d+)$""")

    /** Prefixes keep only uppercase letters and digits, at most six. */
    fun cleanPrefix(text: String): String =
        text.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }.take(6)
}
