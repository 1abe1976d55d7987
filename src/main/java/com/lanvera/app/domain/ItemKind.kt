package com.lanvera.app.domain

/** What kind of thing a line is: a [SERVICE] or a [GOOD]. */
enum class ItemKind(val en: String) {
    SERVICE("Service"),
    /**
     * Shown as "Product", not "Good", wherever label is read.
     */
    GOOD("Product");
    val label: String get() = t(en)
}
