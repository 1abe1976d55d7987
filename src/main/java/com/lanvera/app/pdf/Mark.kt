package com.lanvera.app.pdf

/**
 * What a page contains once layout is done.
 *
 * Coordinates are points, origin at the top-left.
 */
sealed interface Mark {
    /**
     * Android draws this text with x, y as the left end of its baseline.
     */
    class Words(
        val text: String,
        val x: Float,
        val y: Float,
        val size: Float,
        val color: Int,
        val bold: Boolean,
        val serif: Boolean,
        /** Letter spacing in ems; 0 is normal. */
        val spacing: Float = 0f,
    ) : Mark

    /**
     * Dashed strokes run 4 pt on and 3 pt off.
     */
    class Stroke(
        val x0: Float,
        val y0: Float,
        val x1: Float,
        val y1: Float,
        val color: Int,
        val weight: Float,
        val dashed: Boolean = false,
    ) : Mark

    class Shape(
        val outline: Outline,
        val ink: Ink,
        /** 0 fills the outline; anything else strokes it at that weight. */
        val weight: Float = 0f,
    ) : Mark

    /**
     * The picture is scaled to fill this rectangle, and on Android its source must be a Bitmap.
     */
    class Image(
        val pic: Pic,
        val l: Float,
        val t: Float,
        val r: Float,
        val b: Float,
    ) : Mark

    /** A framed, rotated stamp across the page. */
    class Stamp(val text: String, val color: Int) : Mark
}
