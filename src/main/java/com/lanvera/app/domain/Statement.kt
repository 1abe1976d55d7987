package com.lanvera.app.domain

/**
 * One customer's account: what they owed carrying in, what each entry charged and
 * settled, and what they still owe.
 */
data class Statement(val opening: Long, val entries: List<Entry>, val closing: Long) {
    /**
     * Summed over all entries on every read; no entries gives 0.
     */
    val charged get() = entries.sumOf { it.charge }
    val settled get() = entries.sumOf { it.settled }
}
