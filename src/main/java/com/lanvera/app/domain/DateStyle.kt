package com.lanvera.app.domain

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * How a date is written on the document. The phone's locale decides the
 * month names.
 */
enum class DateStyle(val pattern: String) {
    SHORT_MONTH("d MMM yyyy"),
    LONG_MONTH("d MMMM yyyy"),
    MONTH_FIRST("MMM d, yyyy"),
    DAY_SLASH("dd/MM/yyyy"),
    MONTH_SLASH("MM/dd/yyyy"),
    DAY_DOT("dd.MM.yyyy"),
    DAY_DASH("dd-MM-yyyy"),
    YEAR_FIRST("yyyy-MM-dd"),
    ;

    fun write(d: LocalDate): String {
        // The formatter and locale are read on each call, so a changed default locale takes effect
        // at once.
        val text = d.format(DateTimeFormatter.ofPattern(pattern, Locale.getDefault()))
        // Isolated so Arabic text direction cannot reorder the date's parts.
        return if (Words.language == Language.ARABIC) "\u2068$text\u2069" else text
    }
}
