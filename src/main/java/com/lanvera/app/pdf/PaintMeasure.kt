package com.lanvera.app.pdf

import android.graphics.Paint

/**
 * Android text widths, measured with a Paint set to the drawing typeface.
 */
class PaintMeasure : Measure {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)

    /**
     * The one Paint is reset on each call, so no earlier size or face carries over.
     */
    override fun width(text: String, size: Float, bold: Boolean, serif: Boolean): Float {
        paint.textSize = size
        paint.typeface = Faces.of(bold, serif)
        return paint.measureText(text)
    }
}
