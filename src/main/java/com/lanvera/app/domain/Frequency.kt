package com.lanvera.app.domain

/** The cadence a repeat invoice fires at. */
enum class Frequency(val en: String) {
    WEEKLY("Every week"),
    MONTHLY("Every month"),
    QUARTERLY("Every 3 months"),
    YEARLY("Every year");
    /**
     * Translated on every read; en is the lookup key.
     */
    val label: String get() = t(en)
}
