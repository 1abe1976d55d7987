// A stand-in for android.graphics.pdf.PdfDocument's native PDF writer, for the tests and the start run.
package com.lanvera.app.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode
import org.apache.pdfbox.util.Matrix
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.OutputStream

/**
 * Robolectric's PdfDocument has no native writer: its pages get no canvas and writeTo writes
 * nothing. Here each page's canvas draws into a bitmap (two pixels per point), and writeTo writes
 * each page through PDFBox as that picture, with the words drawn on it laid over as an unseen text
 * layer at their places, so the page's text can be found, as in a PDF from the real writer.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {

    private val pages = mutableListOf<PageCanvas>()

    /** A page's canvas: draws into [bitmap] and keeps the words drawn. */
    class PageCanvas(val pageWidth: Int, val pageHeight: Int, val bitmap: Bitmap) : Canvas(bitmap) {
        class Word(val text: String, val x: Float, val y: Float, val size: Float)

        val words = mutableListOf<Word>()

        init {
            scale(SCALE, SCALE)
        }

        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            words += Word(text, x, y, paint.textSize)
            super.drawText(text, x, y, paint)
        }
    }

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap((info.pageWidth * SCALE).toInt(), (info.pageHeight * SCALE).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = PageCanvas(info.pageWidth, info.pageHeight, bitmap)
        pages += canvas
        // Page's constructor is private to PdfDocument.
        val make = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        make.isAccessible = true
        return make.newInstance(canvas, info)
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        // The page's bitmap is kept until writeTo.
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        PDDocument().use { pdf ->
            val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            for (p in pages) {
                val page = PDPage(PDRectangle(p.pageWidth.toFloat(), p.pageHeight.toFloat()))
                pdf.addPage(page)
                val w = p.bitmap.width
                val h = p.bitmap.height
                val pixels = IntArray(w * h)
                p.bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
                val picture = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, pixels, 0, w) }
                PDPageContentStream(pdf, page).use { cs ->
                    cs.drawImage(LosslessFactory.createFromImage(pdf, picture), 0f, 0f, p.pageWidth.toFloat(), p.pageHeight.toFloat())
                    cs.beginText()
                    cs.setRenderingMode(RenderingMode.NEITHER)
                    for (word in p.words) {
                        // Characters the standard font can't write become '?'.
                        val text = word.text.map { c -> if (runCatching { font.encode(c.toString()) }.isSuccess) c else '?' }.joinToString("")
                        cs.setFont(font, word.size)
                        // PDF pages run upward from the bottom edge.
                        cs.setTextMatrix(Matrix.getTranslateInstance(word.x, p.pageHeight - word.y))
                        cs.showText(text)
                    }
                    cs.endText()
                }
            }
            pdf.save(out)
        }
    }

    private companion object {
        const val SCALE = 2f
    }
}
