package com.lanvera.app.pdf

/**
 * What a surface is painted with.
 *
 * A linear gradient from [from] to [to] between the two points; solid when
 * both colors are the same.
 */
class Ink(
    val from: Int,
    val to: Int = from,
    val x0: Float = 0f,
    val y0: Float = 0f,
    val x1: Float = 0f,
    val y1: Float = 0f,
) {
    /**
     * A solid ink gets no gradient shader, so its points go unused.
     */
    val blended: Boolean get() = from != to
}
