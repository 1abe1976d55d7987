package com.lanvera.app.ui

import com.lanvera.app.domain.t

/** The four parts, each with an English name and its translated label. */
enum class Part(val en: String) {
    OVERVIEW("Overview"), TASKS("Tasks"), TIME("Time"), MONEY("Money");

    /**
     * Translated on every read rather than stored once.
     */
    val label get() = t(en)
}
