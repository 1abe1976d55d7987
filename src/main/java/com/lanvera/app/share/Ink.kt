package com.lanvera.app.share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * The signature, rendered from its strokes into a bitmap.
 */
object Ink {

    /**
     * @param strokes each stroke as (x, y) pairs
     * @param pen     the pen width the strokes were drawn with; the image is
     *                cropped to what is written, not to the page it sits on
     * @param color   pen ink, ARGB
     */
    fun draw(strokes: List<FloatArray>, pen: Float, color: Int): Bitmap? {
        // Strokes with fewer than two numbers have no point to draw; if none are left there is no
        // signature and the result is null.
        val pts = strokes.filter { it.size >= 2 }
        if (pts.isEmpty()) return null

        // Each stroke is flat x, y, x, y…, so even indices are x and odd indices are y.
        val sx = pts.flatMap { s -> s.filterIndexed { i, _ -> i % 2 == 0 } }
        val sy = pts.flatMap { s -> s.filterIndexed { i, _ -> i % 2 == 1 } }
        // Round caps reach half a pen width past each end point; a margin of 1.5 pen widths keeps
        // them inside the crop.
        val margin = pen * 1.5f
        val left = sx.min() - margin
        val top = sy.min() - margin
        val width = sx.max() + margin - left
        val height = sy.max() + margin - top

        // Scale so the longer side of the signature is 480 px.
        val px = 480f / maxOf(width, maxOf(height, 0.12f))
        // createBitmap rejects a zero size, so each side is at least one pixel.
        val w = (width * px).toInt().coerceAtLeast(1)
        val h = (height * px).toInt().coerceAtLeast(1)

        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            // The pen is scaled with the points so the line keeps its thickness relative to the
            // writing.
            strokeWidth = pen * px
        }
        val canvas = Canvas(out)
        val map = { x: Float, y: Float -> (x - left) * px to (y - top) * px }
        for (s in pts) canvas.drawPath(path(s, map), paint)
        return out
    }

    private fun path(
        s: FloatArray,
        at: (Float, Float) -> Pair<Float, Float>,
    ): Path {
        val p = Path()
        var (px, py) = at(s[0], s[1])
        p.moveTo(px, py)
        if (s.size == 2) {
            p.lineTo(px + 0.1f, py)              // a single dot still has to draw
            return p
        }
        // Midpoint quads: the line is smooth between the points.
        var i = 2
        while (i < s.size) {
            val (nx, ny) = at(s[i], s[i + 1])
            // Each quad uses the previous point as control and ends halfway to the next, so
            // segments join without corners.
            p.quadTo(px, py, (px + nx) / 2f, (py + ny) / 2f)
            px = nx; py = ny
            i += 2
        }
        // The quads stop at midpoints; this reaches the last real point.
        p.lineTo(px, py)
        return p
    }
}
