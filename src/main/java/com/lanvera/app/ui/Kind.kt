package com.lanvera.app.ui

import com.lanvera.app.domain.t

/** Document kinds. Labels are keys for [t]. */
enum class Kind(val en: String) {
    INVOICES("Invoices"),
    QUOTES("Quotes"),
    RECEIPTS("Receipts");

    /**
     * The label is computed on every read rather than stored in the constant.
     */
    val label get() = t(en)
}
