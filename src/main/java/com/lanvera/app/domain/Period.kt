/*
 * Turns each reporting period into an inclusive date span around a given day, built from the
 * month, quarter or year start and closed by spanMonths.
 */
package com.lanvera.app.domain

import java.time.LocalDate

/// a reporting period. spans are inclusive at both ends.
enum class Period(val en: String) {
    TODAY("Today"), THIS_MONTH("This month"), LAST_MONTH("Last month"),
    THIS_QUARTER("This quarter"), LAST_QUARTER("Last quarter"),
    THIS_YEAR("This year"), LAST_YEAR("Last year"), ALL("All time"),
    OWN("Choose dates");

    val label: String get() = t(en)

    // the concrete span of this period; own is the user's chosen span.
    fun span(today: LocalDate, own: Span = Span()): Span {
        val thisMonth = today.withDayOfMonth(1)
        // Finds the quarter's first month, e.g. for August (8 - 1) / 3 * 3 + 1 = 7, so the quarter
        // starts 1 July.
        val thisQuarter = thisMonth.withMonth((today.monthValue - 1) / 3 * 3 + 1)
        val thisYear = today.withDayOfYear(1)
        return when (this) {
            TODAY -> Span(today, today)
            THIS_MONTH -> spanMonths(thisMonth, 1)
            LAST_MONTH -> spanMonths(thisMonth.minusMonths(1), 1)
            THIS_QUARTER -> spanMonths(thisQuarter, 3)
            LAST_QUARTER -> spanMonths(thisQuarter.minusMonths(3), 3)
            THIS_YEAR -> spanMonths(thisYear, 12)
            LAST_YEAR -> spanMonths(thisYear.minusYears(1), 12)
            ALL -> Span()
            OWN -> own
        }
    }

    /**
     * Ends the day before first plus count months, e.g. 1 July plus 3 months gives 30 September.
     */
    private fun spanMonths(first: LocalDate, count: Long) =
        Span(first, first.plusMonths(count).minusDays(1))
}
