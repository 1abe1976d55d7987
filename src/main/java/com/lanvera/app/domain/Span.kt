package com.lanvera.app.domain

import java.time.LocalDate

/**
 * A date range, either end open. Both ends open is "since ever".
 */
data class Span(val from: LocalDate? = null, val to: LocalDate? = null) {
    /**
     * Both ends are inclusive, and a null end never excludes a date.
     */
    fun contains(d: LocalDate) = (from == null || d >= from) && (to == null || d <= to)
}
