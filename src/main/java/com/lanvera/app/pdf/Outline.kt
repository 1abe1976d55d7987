package com.lanvera.app.pdf

import kotlin.math.min

/**
 * A shape as a path of moves, straight lines and bezier curves, kept in
 * a neutral form so that any renderer can draw it.
 */
class Outline {

    /** op char + its coordinates: M x y | L x y | C ax ay bx by x y | Z */
    class Op(val kind: Char, vararg val at: Float)

    private val list = ArrayList<Op>()

    val ops: List<Op> get() = list

    fun move(x: Float, y: Float): Outline {
        list += Op('M', x, y)
        return this
    }

    fun line(x: Float, y: Float): Outline {
        list += Op('L', x, y)
        return this
    }

    fun curve(ax: Float, ay: Float, bx: Float, by: Float, x: Float, y: Float): Outline {
        list += Op('C', ax, ay, bx, by, x, y)
        return this
    }

    fun close(): Outline { list += Op('Z'); return this }

    companion object {

        /** Bezier handle length for a quarter arc, as a fraction of the radius. */
        private const val K = 0.5523f

        /**
         * With q equal to r, the four corner arcs meet and form the whole circle.
         */
        fun circle(x: Float, y: Float, r: Float) = box(x - r, y - r, x + r, y + r, r)

        /** Straight-sided shapes from flat x,y pairs, closed at the end. */
        fun polygon(vararg p: Float): Outline =
            Outline().also {
                it.move(p[0], p[1])
                for (i in 2 until p.size step 2) {
                    it.line(p[i], p[i + 1])
                }
                it.close()
            }

        /** A closed rectangle, its corners rounded when a radius is given. */
        fun box(l: Float, t: Float, r: Float, b: Float, radius: Float = 0f): Outline {
            // The radius is capped at half the shorter side so opposite arcs never overlap; box(0,
            // 0, 10, 4, 5f) gets q = 2.
            val q = radius.coerceAtMost(min((r - l) / 2f, (b - t) / 2f))
            if (q <= 0f) return polygon(l, t, r, t, r, b, l, b)
            // distance from the corner to the control points
            val k = q * (1f - K)
            // Each arc starts and ends q from its corner; q = 10 gives k ≈ 4.48.
            return Outline()
                .move(l + q, t).line(r - q, t)
                .curve(r - k, t, r, t + k, r, t + q).line(r, b - q)
                .curve(r, b - k, r - k, b, r - q, b).line(l + q, b)
                .curve(l + k, b, l, b - k, l, b - q).line(l, t + q)
                .curve(l, t + k, l + k, t, l + q, t).close()
        }
    }

    /** The same outline scaled by k and shifted by dx, dy. */
    fun moved(k: Float, dx: Float, dy: Float): Outline {
        val out = Outline()
        // Even indices are x and odd ones y, each scaled before shifting: (2, 3) with k = 2, dx =
        // 10, dy = 1 becomes (14, 7).
        for (op in ops) out.list += Op(op.kind,
            *FloatArray(op.at.size) { op.at[it] * k + (if (it % 2 == 0) dx else dy) })
        return out
    }
}
