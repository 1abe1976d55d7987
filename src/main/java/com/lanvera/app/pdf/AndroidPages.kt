/*
 * Renders laid-out page marks with Android graphics, either into a bitmap for on-screen viewing or
 * into a PDF file. Both `bitmap` and `writePdf` go through `Pages.draw`, which clears the canvas
 * to white and passes each mark to the private `Canvas.draw`. The page space is 595 by 842 points.
 */
package com.lanvera.app.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.pdf.PdfDocument
import java.io.OutputStream

private fun face(bold: Boolean, serif: Boolean) = Faces.of(bold, serif)

/** Draw a page onto an Android canvas. */
fun Pages.draw(page: Int, canvas: Canvas) {
    canvas.drawColor(Color.WHITE)
    marks(page).forEach { m -> canvas.draw(m) }
}

private fun Canvas.draw(m: Mark) {
    // A fresh Paint for each mark keeps a shader, dash, alpha or stroke style from carrying over
    // to the next mark.
    val p = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
    when (m) {
        is Mark.Stroke -> {
            p.color = m.color; p.strokeWidth = m.weight; p.style = Paint.Style.STROKE
            if (m.dashed) p.pathEffect = DashPathEffect(floatArrayOf(4f, 3f), 0f)
            drawPath(Path().apply { moveTo(m.x0, m.y0); lineTo(m.x1, m.y1) }, p)
        }
        is Mark.Shape -> {
            // When the ink is blended, the gradient shader supplies the color, so `from` only
            // shows for solid ink.
            p.color = m.ink.from
            if (m.ink.blended) p.shader = LinearGradient(
                m.ink.x0, m.ink.y0, m.ink.x1, m.ink.y1, m.ink.from, m.ink.to, Shader.TileMode.CLAMP,
            )
            // A weight of 0 leaves the default fill style, so the outline is filled rather than
            // stroked.
            if (m.weight > 0f) { p.style = Paint.Style.STROKE; p.strokeWidth = m.weight }
            val path = Path()
            m.outline.ops.forEach { op ->
                val a = op.at
                // Each op's `at` holds x,y pairs: one for M and L, three for C; any other kind
                // closes the subpath.
                when (op.kind) {
                    'M' -> path.moveTo(a[0], a[1])
                    'L' -> path.lineTo(a[0], a[1])
                    'C' -> path.cubicTo(a[0], a[1], a[2], a[3], a[4], a[5])
                    else -> path.close()
                }
            }
            drawPath(path, p)
        }
        is Mark.Words -> {
            p.textSize = m.size; p.color = m.color
            p.typeface = face(m.bold, m.serif)
            p.letterSpacing = m.spacing
            drawText(m.text, m.x, m.y, p)
        }
        is Mark.Image -> drawBitmap(
            m.pic.source as Bitmap, null, RectF(m.l, m.t, m.r, m.b), p,
        )
        is Mark.Stamp -> {
            val size = 34f
            p.textSize = size; p.typeface = face(true, false)
            // Joined Arabic text cannot take letter spacing
            p.letterSpacing = if (m.text.joined) 0f else 0.12f
            // Setting alpha after color replaces the color's own alpha with 46 of 255, about 18%
            // opacity.
            p.color = m.color; p.alpha = 46
            val w = p.measureText(m.text)
            // Horizontal centre of a 595 pt wide page
            val cx = 595f / 2f
            save()
            // The rotation pivot sits near the text baseline at 562 and the box spanning 522 to
            // 578, so text and frame tilt together and `restore` undoes it.
            rotate(-14f, cx, 560f)
            drawText(m.text, cx - w / 2, 562f, p)
            p.style = Paint.Style.STROKE; p.strokeWidth = 3f
            drawRoundRect(cx - w / 2 - 18f, 522f, cx + w / 2 + 18f, 578f, 8f, 8f, p)
            restore()
        }
    }
}

/** Rasterise a page for the viewer, fit to [width] pixels. */
fun Pages.bitmap(page: Int, width: Int): Bitmap {
    // For example, a width of 1190 px gives a zoom of 2 and a height of 1684 px.
    val zoom = width / 595f
    val bitmap = Bitmap.createBitmap(width, (842f * zoom).toInt(), Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply { scale(zoom, zoom); draw(page, this) }
    return bitmap
}

/** Write every page as one PDF. */
fun Pages.writePdf(out: OutputStream) {
    val doc = PdfDocument()
    // The finally block closes the document even if drawing or writing throws.
    try {
        for (p in 0 until pageCount) {
            val page = doc.startPage(
                PdfDocument.PageInfo.Builder(595, 842, p + 1).create(),
            )
            draw(p, page.canvas)
            doc.finishPage(page)
        }
        doc.writeTo(out)
    } finally { doc.close() }
}
