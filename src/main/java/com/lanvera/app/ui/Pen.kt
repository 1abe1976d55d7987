package com.lanvera.app.ui

/** How thick a drawn line is. */
enum class Pen(val en: String, val width: Float) {
    /**
     * Widths rise from THIN to THICK in declaration order.
     */
    THIN("Thin", 0.007f),
    MEDIUM("Medium", 0.012f),
    THICK("Thick", 0.019f);
}
