package com.lanvera.app.pdf

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.Family
import com.lanvera.app.domain.Template
import kotlin.math.max
import kotlin.math.min

// Sets out a document as marks on pages. It takes the page geometry, the fonts
// and colours from the design, and places text, rules, boxes and images on the
// current page.
class PageRenderer(
    private val doc: PrintDoc,
    private val design: Design,
    private val measure: Measure = PaintMeasure(),
) : Pages {

    // ---- Geometry -------------------------------------------------------

    companion object {
        private const val W = 595f
        private const val H = 842f

        /** Page width and height. */
        const val WIDTH = 595
        const val HEIGHT = 842

        private const val INK = -15328725
        private const val MUTED = -11117453
        private const val RULE = -2696732
        private const val WHITE = -1
    }

    // ---- What this template is ------------------------------------------

    private enum class Head {
        FILL,
        TINT,
        RULES,
        GRID,
        BAR,
        CELLS,
        CARD,
        PILL,
        TWO,
        BARE,
    }

    private val template = design.template

    private val compact = template.family == Family.COMPACT
    private val serif = template.family === Family.CLASSIC

    private val body = if (compact) 8.5f else 9.5f

    /**
     * The extra 28 makes room for the row number, which is only drawn outside a grid.
     */
    private val nameAt: Float get() =
        left + 8f + if (numbered && sheet == null) 28 else 0

    private val left = when (template) {
        Template.MODERN_SIDEBAR -> 204f
        Template.CLASSIC_FRAME -> 62f
        Template.COMPACT_STRIPE -> 52f
        Template.PRO_EDGE -> 60f
        Template.PRO_PETAL -> 68f
        else -> 44f
    }
    private val right = when (template) {
        Template.CLASSIC_FRAME -> 533f
        Template.PRO_EDGE -> 539f
        else -> 551f
    }

    // ---- Measuring ------------------------------------------------------

    private class Type(
        val size: Float,
        val color: Int = INK,
        val bold: Boolean = false,
        val spacing: Float = 0f,
    )

    private fun gap(s: String, t: Type): Float = if (s.joined) 0f else t.spacing
    /**
     * Letter spacing is a fraction of the size added per character. At spacing 0.1, size 10 and 5
     * characters, that adds 5 points.
     */
    private fun width(s: String, t: Type): Float = measure.width(s, t.size, t.bold, serif) + s.length * gap(s, t) * t.size
    private fun wrapped(s: String, t: Type, w: Float): List<String> = wrap(s, w) { width(it, t) }

    // ---- Output ---------------------------------------------------------

    private val pages = mutableListOf<MutableList<Mark>>()
    private var cardTop = 0f
    private var inTable = false
    private var rowsTop = 0f
    private var sheet: Grid? = null
    private var tableAt = 0
    private var tableTop = 0f
    private var y = 0f

    override val pageCount get() = pages.size

    override fun marks(page: Int) = pages[page]

    private fun add(m: Mark) {
        // Needs a page to exist: on an empty list last() throws, so newPage() has to run before
        // the first mark.
        pages.last().add(m)
    }

    private fun text(s: String, x: Float, at: Float, t: Type) {
        if (s.isEmpty()) return
        add(Mark.Words(s, x, at, t.size, t.color, t.bold, serif, gap(s, t)))
    }

    private fun textRight(s: String, x: Float, at: Float, t: Type) = text(s, x - width(s, t), at, t)
    private fun textCentre(s: String, at: Float, t: Type, middle: Float = (left + right) / 2f) = text(s, middle - width(s, t) / 2f, at, t)

    private fun rule(at: Float, color: Int = RULE, weight: Float = 0.7f, from: Float = left, to: Float = right, dashed: Boolean = false) {
        add(Mark.Stroke(from, at, to, at, color, weight, dashed))
    }

    private fun upright(x: Float, from: Float, to: Float, color: Int = RULE, weight: Float = 0.7f) {
        add(Mark.Stroke(x, from, x, to, color, weight))
    }

    private fun box(l: Float, t: Float, r: Float, b: Float, color: Int, radius: Float = 0f) {
        add(Mark.Shape(Outline.box(l, t, r, b, radius), Ink(color)))
    }

    private fun border(l: Float, t: Float, r: Float, b: Float, color: Int, weight: Float = 0.7f, radius: Float = 0f) {
        add(Mark.Shape(Outline.box(l, t, r, b, radius), Ink(color), weight))
    }

    /**
     * The paint for a filled field, running from the fill colour to its gradient end.
     *
     * [upDown] runs the gradient from top to bottom; otherwise it runs from the
     * left edge across to the right, over the upper half of the field.
     */
    private fun brand(l: Float, t: Float, r: Float, b: Float, upDown: Boolean = false): Ink =
        if (upDown) Ink(fillFrom, fillTo, 0f, t, 0f, b)
        else Ink(fillFrom, fillTo, l, t, r, t + (b - t) * 0.5f)

    private fun fill(l: Float, t: Float, r: Float, b: Float, radius: Float = 0f) {
        add(Mark.Shape(Outline.box(l, t, r, b, radius), brand(l, t, r, b)))
    }

    private fun fit(s: String, t: Type, w: Float): Type {
        var size = t.size
        // Steps down by 0.5 and stops at 5, so very long text can still be wider than w.
        while (size > 5f && width(s, Type(size, t.color, t.bold, t.spacing)) > w) size -= 0.5f
        return Type(size, t.color, t.bold, t.spacing)
    }

    private fun lines(s: String, x: Float, top: Float, w: Float, t: Type, max: Int = Int.MAX_VALUE, centred: Boolean = false): Float {
        if (s.isBlank()) return top
        var at = top
        for (line in wrapped(s, t, w).take(max)) {
            // Each line's baseline sits 1.35 × size below the last; at size 10 that is 13.5. The
            // last baseline is returned.
            at += t.size * 1.35f
            if (centred) textCentre(line, at, t, x) else text(line, x, at, t)
        }
        return at
    }

    /**
     * A name, shrunk (down to 55% of its size) until it wraps to at most
     * [max] lines of the column, then drawn.
     */
    private fun name(s: String, x: Float, top: Float, w: Float, t: Type, max: Int, centred: Boolean = false): Float {
        var size = t.size
        // The floor is 55% of the starting size. Lines past max that still remain are dropped by
        // lines().
        while (size > t.size * 0.55f && wrapped(s, Type(size, t.color, t.bold, t.spacing), w).size > max) size -= 0.5f
        return lines(s, x, top, w, Type(size, t.color, t.bold, t.spacing), max, centred)
    }

    private fun image(p: Pic, l: Float, t: Float, maxW: Float, maxH: Float, centred: Boolean = false): Float {
        // Scales by the tighter ratio to keep the aspect. A 200×100 picture in a 100×100 slot gets
        // k = 0.5, draws 100×50 and is centred 25 down.
        val k = minOf(maxW / p.width, maxH / p.height)
        val w = p.width * k
        val h = p.height * k
        val x = if (centred) l + (maxW - w) / 2f else l
        add(Mark.Image(p, x, t + (maxH - h) / 2f, x + w, t + (maxH + h) / 2f))
        return w
    }

    /** A white square with the logo at its centre. Returns false when the design has no logo. */
    private fun logoTile(x: Float, t: Float, size: Float): Boolean {
        val logo = design.logo ?: return false
        // The corner radius is a seventh of the tile. The logo is inset a twelfth on each side,
        // leaving 5/6 of it.
        box(x, t, x + size, t + size, 0xFFFFFFFF.toInt(), size / 7f)
        image(logo, x + size / 12f, t + size / 12f, size * 5 / 6, size * 5 / 6, centred = true)
        return true
    }

    // ---- The footer: the contact rows and the note ----------------------

    private val footerAt = when (template) {
        Template.CLASSIC_FRAME -> 798f
        Template.PRO_PETAL -> 788f
        Template.MODERN_WAVE -> 784f
        Template.PRO_ANGLE, Template.PRO_SUMMIT -> 796f
        Template.PRO_FLOAT, Template.PRO_FOLD -> 806f
        else -> 814f
    }

    private val footLeft = when (template) {
        Template.MODERN_PRISM -> 130f
        Template.PRO_CORNER -> 238f
        else -> left
    }
    private val footRight = if (template == Template.PRO_SWOOSH) 417f else right

    private val noteType = Type(8f, MUTED)

    /**
     * The note takes at most three lines at the footer's own width; more are dropped.
     */
    private val footNote =
        if (design.note.isBlank()) emptyList() else wrapped(design.note, noteType, footRight - footLeft).take(3)

    private val footRows: List<List<Triple<Contact, String, Type>>> = contactRows()

    /**
     * Each note line takes 11 and each contact row 16, plus 8 of padding when either exists. Two
     * note lines and one row give 22 + 16 + 8 = 46.
     */
    private val footHigh =
        footNote.size * 11f + footRows.size * 16f + if (footNote.isEmpty() && footRows.isEmpty()) 0f else 8f

    /** The lowest point content may reach before the page turns, kept clear of the footer. */
    private val bottom =
        min(
            when (template) {
                // The min() below wins over these limits when the footer is tall. With footerAt
                // 814 and footHigh 46 the limit is min(798, 756) = 756.
                Template.CLASSIC_FRAME,
                Template.PRO_SWOOSH,
                -> 776f

                Template.MODERN_WAVE -> 762f
                Template.PRO_CORNER -> 734f
                Template.MODERN_CARDS -> 788f
                else -> footerAt - 16f
            },
            footerAt - 12f - footHigh,
        )

    // ---- Table and colour choices ---------------------------------------

    private val head = when (template) {
        Template.COMPACT_STRIPE, Template.MODERN_CARDS -> Head.TINT
        Template.PRO_PETAL -> Head.PILL
        Template.MODERN_WAVE, Template.MODERN_PRISM, Template.MODERN, Template.COMPACT_SPLIT -> Head.FILL
        Template.PRO_ANGLE, Template.PRO_SUMMIT, Template.PRO_FOLD, Template.PRO_SWOOSH -> Head.BAR
        Template.PRO_FLOAT -> Head.CARD
        Template.PRO_CORNER -> Head.CELLS
        Template.CLASSIC_LEDGER, Template.COMPACT_GRID -> Head.GRID
        Template.PRO_SWELL -> Head.TWO
        Template.PRO_AURORA -> Head.TINT
        Template.PRO_BLOOM -> Head.BARE
        else -> Head.RULES
    }

    private val zebra = template == Template.COMPACT_STRIPE || template == Template.MODERN_WAVE
    private val pro = template.family == Family.PRO

    /** Templates whose table runs to both edges of the page. */
    private val bleed = template == Template.PRO_ANGLE || template == Template.PRO_SWOOSH ||
        template == Template.PRO_FOLD || template == Template.PRO_SWELL
    /**
     * Bleeding tables run from 0 to the full page width of 595.
     */
    private val tableLeft = if (!bleed) left else 0f
    private val tableRight = if (bleed) 595f else right

    private val numbered = listOf(
        Template.PRO_CORNER,
        Template.PRO_FLOAT,
        Template.PRO_SWOOSH,
        Template.PRO_AURORA,
        Template.PRO_FOLD,
    ).contains(template)

    private val filledTotal = when (template) {
        Template.CLASSIC_FRAME, Template.MODERN, Template.CLASSIC, Template.CLASSIC_MONOGRAM, Template.COMPACT -> false
        else -> true
    }
    private val accentTotal = template == Template.PRO_ANGLE || template == Template.PRO_SUMMIT ||
        template == Template.PRO_PETAL || template == Template.PRO_SWELL
    private val stacked = template == Template.MODERN_SIDEBAR

    /**
     * Columns are anchored from the right edge. With the default margins 44 and 551, amount sits
     * at 543, price at 462 and quantity at 372.
     */
    private val amountAt = right - 8f
    private val priceAt = right - 89f
    private val quantityAt = right - 179f
    /**
     * 54.5% across the content. For 44..551 that is about 320.3.
     */
    private val half = left + (right - left) * 0.545f

    private val onFill = Tint.textOn(design.color)
    private val fillFrom = Tint.backing(design.color, onFill)
    private val fillTo = if (design.gradient) Tint.towards(design.accent, fillFrom, onFill) else fillFrom
    private val onAccent = Tint.textOn(design.accent)
    private val accentFill = Tint.backing(design.accent, onAccent)
    private val strong = Tint.lettering(design.color)
    private val accentLetter = Tint.lettering(design.accent)
    private val pale = Tint.mix(design.color, WHITE, 0.93f)
    private val paler = Tint.mix(design.color, WHITE, 0.96f)
    private val lift = Tint.mix(fillFrom, WHITE, 0.1f)
    private val accentOnFill = if (design.gradient) onFill else Tint.backing(design.accent, fillFrom)

    /**
     * -1 means no card is open.
     */
    private var cardAt = -1

    /** The verification code; UTF-8 is named only when the text is not plain ASCII. */
    private val grid: BitMatrix by lazy {
        QRCodeWriter().encode(
            doc.verify,
            BarcodeFormat.QR_CODE,
            1,
            1,
            if (doc.verify.all { it < '\u0080' }) mapOf(EncodeHintType.MARGIN to 0)
            else mapOf(EncodeHintType.MARGIN to 0, EncodeHintType.CHARACTER_SET to "UTF-8"),
        )
    }

    private val codeSize: Float by lazy {
        // Empty text is never encoded, because QRCodeWriter rejects empty contents. Otherwise the
        // code is at least 54 points square, or 1.3 per module: 45 modules give 58.5.
        if (doc.verify.isEmpty()) 0f else max(54f, grid.width * 1.3f)
    }

    /**
     * Kotlin runs property initialisers and init blocks in source order, so this block must stay
     * below every property that layout() reads.
     */
    init {
        layout()
    }

    // ---- Turning the page -----------------------------------------------

    /**
     * Turns the page when [height] more points would not fit above the foot.
     * Called before any block wide enough to be cut in half.
     */
    private fun room(height: Float) {
        // The check is strictly greater, so a block ending exactly at bottom still fits.
        if (y + height > bottom) continuePage()
    }

    private fun newPage() {
        pages.add(ArrayList())
        backdrop()
    }

    /** Closes any open table or card, starts a page with a running header, and reopens them. */
    private fun continuePage() {
        if (inTable) closeTable()
        // Whether a card was open is read before closing it, so the same card can be reopened on
        // the new page.
        val card = cardAt >= 0
        if (card) closeCard()
        newPage()
        val at = if (template == Template.CLASSIC_FRAME) 52f else 42f
        // The title and number get 190 points. The business name gets the rest of the width less
        // 210, which leaves a 20-point gap.
        val number = fit(doc.title + " " + doc.number, Type(9f, MUTED), 190f)
        textRight(doc.title + " " + doc.number, right, at, number)
        val type = fit(doc.business.name, Type(9f, MUTED, true), right - left - 210f)
        // Only the first wrapped line of the business name is shown in the running header.
        text(wrapped(doc.business.name, type, right - left - 210f).first(), left, at, type)
        rule(at + 10f)
        // Content resumes 24 below the header baseline, 14 below its rule.
        y = 24f + at
        if (card) {
            y += 8f
            openCard()
        }
        if (inTable) tableHead()
    }
}
