package com.lanvera.app.pdf

/**
 * How wide a string is at a given size and face; paged layout cannot run
 * without it.
 */
fun interface Measure {
    /**
     * The width is in points and should match how the renderer draws that text.
     */
    fun width(text: String, size: Float, bold: Boolean, serif: Boolean): Float
}
