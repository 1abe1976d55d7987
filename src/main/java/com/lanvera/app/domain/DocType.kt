package com.lanvera.app.domain

/**
 * The kind of document: an invoice or a quote.
 */
enum class DocType(val en: String) {
    INVOICE("Invoice"), QUOTE("Quote");

    /**
     * `en` is the key passed to `t` on every read.
     */
    val label get() = t(en)
}
