/*
 * Lays out a document onto 595 by 842 pages as lists of marks, picking header, table style,
 * colours and page decoration from the design's template. init runs the whole layout: the header,
 * item table, grids, totals with an optional QR code, blocks, signature, stamp, then footers once
 * the page count is final. A single cursor y runs down the page; room() turns the page through
 * continuePage(), which closes any open table or card, draws the backdrop and a running header,
 * and reopens them. Backgrounds whose size is known only after drawing are inserted at a recorded
 * index, beneath later marks.
 */
package com.lanvera.app.pdf

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.Family
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t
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
        /**
         * Public page size; the backdrops, bleeds and centring below write 595, 842 and 297.5 as
         * literals, so these values and those literals describe the same page and must change
         * together.
         */
        const val HEIGHT = 842

        /**
         * Colours as packed ARGB ints handed straight to Mark and Ink; WHITE is -1, and several
         * calls below pass -1 literally for the same colour, so a change here does not reach those
         * calls.
         */
        private const val INK = -15328725
        private const val MUTED = -11117453
        private const val RULE = -2696732
        private const val WHITE = -1

        /** Greedy word wrap with hard-splitting of over-long words; keeps blank lines. */
        fun wrap(text: String, width: Float, size: (String) -> Float): List<String> {
            val out = mutableListOf<String>()
            // Trimming first drops blank lines at both ends, while blank lines inside the text
            // become empty paragraphs that each still add one empty entry at the end of the loop;
            // empty input therefore yields a single empty string, never an empty list, which
            // callers taking first() rely on.
            for (paragraph in text.trim().lines()) {
                var line = ""
                // Splitting on single spaces turns a run of spaces into empty words, which keep
                // the extra spaces when they are joined back into the line.
                for (word in paragraph.split(' ')) {
                    val pending = if (line.isEmpty()) word else "$line $word"
                    // When the word no longer fits, the line so far is flushed and the word starts
                    // afresh, being split first if it is wider than the whole column on its own.
                    if (size(pending) <= width) line = pending else {
                        if (line.isNotEmpty()) out += line
                        var rest = word
                        while (size(rest) > width) {
                            // Longest prefix that still fits, at least one character.
                            var lo = 1; var hi = rest.length
                            // mid rounds up, so lo = mid always moves and the search ends; lo
                            // never drops below one, so a single character that is itself too wide
                            // is still taken and the outer loop cannot stall. Example with four
                            // characters of "abcdefghij" fitting: mid 6 fails (hi 5), mid 3 fits
                            // (lo 3), mid 4 fits (lo 4), mid 5 fails (hi 4), giving "abcd".
                            while (lo < hi) { val mid = (lo + hi + 1) / 2
                                if (size(rest.take(mid)) <= width) lo = mid else hi = mid - 1 }
                            out += rest.take(lo); rest = rest.drop(lo)
                        }
                        // The remainder that fits becomes the open line, so the following word can
                        // still join it.
                        line = rest
                    }
                }
                out += line
            }
            return out
        }
    }

    // ---- What this template is ------------------------------------------

    private enum class Head {
        /**
         * Table-head styles, one picked per template by head below. tableHead draws FILL as a
         * brand fill rounded per template, TINT as a pale rounded box, RULES as rules only, GRID
         * as a square fill that closeTable later frames with column uprights, BAR as an accent or
         * brand bar from tableLeft to tableRight, CELLS as one fill per column, CARD as a white
         * card over a tinted shadow, PILL as a fill rounded by half its height, TWO as an accent
         * and a brand part split at a column, and BARE as lettering only.
         */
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
    /**
     * Passed to every measurement and to every Words mark, so measured widths and drawn text use
     * the same face.
     */
    private val serif = template.family === Family.CLASSIC

    /**
     * Body size for table rows, client details, facts and blocks; their line pitch is derived from
     * it as body × 1.35.
     */
    private val body = if (compact) 8.5f else 9.5f

    /**
     * A getter because it depends on sheet, which sheet() sets and clears, and on numbered,
     * declared further down. Example: left 44 with numbered and no sheet gives 44 + 8 + 28 = 80;
     * under a grid, or unnumbered, it is 52.
     */
    private val nameAt: Float get() =
        left + 8f + if (numbered && sheet == null) 28 else 0

    /**
     * Left content margin; the sidebar template starts at 204, clear of the 178-wide sidebar and
     * the accent bar to 182 that backdrop paints.
     */
    private val left = when (template) {
        Template.MODERN_SIDEBAR -> 204f
        Template.CLASSIC_FRAME -> 62f
        Template.COMPACT_STRIPE -> 52f
        Template.PRO_EDGE -> 60f
        Template.PRO_PETAL -> 68f
        else -> 44f
    }
    /**
     * Right content margin; tables, totals, rules and the footer default to the span between left
     * and right.
     */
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

    /**
     * Letter spacing applies only to strings for which joined is false; the same value is stored
     * on each Words mark, so drawing reproduces the measured width.
     */
    private fun gap(s: String, t: Type): Float = if (s.joined) 0f else t.spacing
    /**
     * Adds spacing × size for every character on top of the measured advance. Example: a
     * five-letter title at size 19 with spacing 0.14 gains 5 × 0.14 × 19 = 13.3.
     */
    private fun width(s: String, t: Type): Float = measure.width(s, t.size, t.bold, serif) + s.length * gap(s, t) * t.size
    private fun wrapped(s: String, t: Type, w: Float): List<String> = wrap(s, w) { width(it, t) }

    // ---- Output ---------------------------------------------------------

    private val pages = mutableListOf<MutableList<Mark>>()
    /**
     * Top of the card being filled; openCard sets it and closeCard uses it as the top of the white
     * card.
     */
    private var cardTop = 0f
    /**
     * True while table or grid rows are drawn; continuePage then closes the table on the old page
     * and redraws its head on the new one. table() and sheet() clear it before their final
     * closeTable.
     */
    private var inTable = false
    /**
     * y just under the head; tint and the PRO_SUMMIT frame start their backgrounds here.
     */
    private var rowsTop = 0f
    /**
     * The grid being drawn, or null for the item table; it switches edges, nameAt and the head
     * labels.
     */
    private var sheet: Grid? = null
    /**
     * Size of the current page's mark list when the head began; tint inserts column fills at this
     * index so they sit under the head and the rows.
     */
    private var tableAt = 0
    /**
     * Top of the head, where the GRID frame and uprights start.
     */
    private var tableTop = 0f
    /**
     * The layout cursor: each section reads it as its top and leaves it below what it drew.
     */
    private var y = 0f

    override val pageCount get() = pages.size

    /**
     * Returns the page's own list, which the stamp step and footers() append to after the body is
     * laid out.
     */
    override fun marks(page: Int) = pages[page]

    /**
     * Always the page being filled; marks that must lie under earlier ones are inserted by index
     * instead.
     */
    private fun add(m: Mark) {
        pages.last().add(m)
    }

    /**
     * An empty string produces no mark at all.
     */
    private fun text(s: String, x: Float, at: Float, t: Type) {
        if (s.isEmpty()) return
        add(Mark.Words(s, x, at, t.size, t.color, t.bold, serif, gap(s, t)))
    }

    /**
     * x is the right edge; the text starts at x minus its measured width.
     */
    private fun textRight(s: String, x: Float, at: Float, t: Type) = text(s, x - width(s, t), at, t)
    /**
     * middle defaults to the centre between the margins; callers such as the ribbon and ledger
     * headers pass their own.
     */
    private fun textCentre(s: String, at: Float, t: Type, middle: Float = (left + right) / 2f) = text(s, middle - width(s, t) / 2f, at, t)

    private fun rule(at: Float, color: Int = RULE, weight: Float = 0.7f, from: Float = left, to: Float = right, dashed: Boolean = false) {
        add(Mark.Stroke(from, at, to, at, color, weight, dashed))
    }

    private fun upright(x: Float, from: Float, to: Float, color: Int = RULE, weight: Float = 0.7f) {
        add(Mark.Stroke(x, from, x, to, color, weight))
    }

    /**
     * A filled shape with a flat ink; border below differs only by passing a weight to Mark.Shape.
     */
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

    /**
     * Like box, but painted with the brand gradient over the box's own bounds.
     */
    private fun fill(l: Float, t: Float, r: Float, b: Float, radius: Float = 0f) {
        add(Mark.Shape(Outline.box(l, t, r, b, radius), brand(l, t, r, b)))
    }

    /**
     * Steps down by 0.5 until the text fits or the size reaches 5, so very long text can still
     * overflow its width. Example: from 9 the smallest result is 9 − 8 × 0.5 = 5.
     */
    private fun fit(s: String, t: Type, w: Float): Type {
        var size = t.size
        while (size > 5f && width(s, Type(size, t.color, t.bold, t.spacing)) > w) size -= 0.5f
        return Type(size, t.color, t.bold, t.spacing)
    }

    /**
     * Each line first moves down by size × 1.35 and is then drawn on that baseline, so top lies
     * above the first line and the return value is the last baseline; blank text returns top
     * unchanged, and lines beyond max are dropped silently. Example: size 10, two lines from 100
     * give baselines 113.5 and 127, returning 127. When centred, x is the middle, not the left
     * edge.
     */
    private fun lines(s: String, x: Float, top: Float, w: Float, t: Type, max: Int = Int.MAX_VALUE, centred: Boolean = false): Float {
        if (s.isBlank()) return top
        var at = top
        for (line in wrapped(s, t, w).take(max)) {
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
        // The test runs before each step, so the size can end one step below 55%. Example: from 17
        // the limit is 9.35, and 9.5 passes the test once more, ending at 9; whatever still wraps
        // beyond max lines is cut off by lines().
        while (size > t.size * 0.55f && wrapped(s, Type(size, t.color, t.bold, t.spacing), w).size > max) size -= 0.5f
        return lines(s, x, top, w, Type(size, t.color, t.bold, t.spacing), max, centred)
    }

    private fun image(p: Pic, l: Float, t: Float, maxW: Float, maxH: Float, centred: Boolean = false): Float {
        // One scale for both sides keeps the picture's shape inside the maxW by maxH box; it is
        // always centred vertically, and horizontally only when centred is set. Example: a 200 by
        // 100 picture in 120 by 44 scales by min(0.6, 0.44) = 0.44 to 88 by 44, and 88 is
        // returned.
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
        // Corner radius is a seventh of the tile and the logo sits in the middle five sixths.
        // Example: a 60 tile has radius about 8.6 and the logo box is 50 square, inset 5.
        box(x, t, x + size, t + size, WHITE, size / 7f)
        image(logo, x + size / 12f, t + size / 12f, size * 5 / 6, size * 5 / 6, centred = true)
        return true
    }

    // ---- The footer: the contact rows and the note ----------------------

    private val footerAt = when (template) {
        // Baseline of the footer's page label and document id; footers() stacks the note and
        // contact rows above it, and bottom keeps content above those.
        Template.CLASSIC_FRAME -> 798f
        Template.PRO_PETAL -> 788f
        Template.MODERN_WAVE -> 784f
        Template.PRO_ANGLE, Template.PRO_SUMMIT -> 796f
        Template.PRO_FLOAT, Template.PRO_FOLD -> 806f
        else -> 814f
    }

    private val footLeft = when (template) {
        // The footer starts right of decorations these templates put at the lower left:
        // MODERN_PRISM's triangles reach x = 119 and the PRO_CORNER panel x = 226.
        Template.MODERN_PRISM -> 130f
        Template.PRO_CORNER -> 238f
        else -> left
    }
    /**
     * PRO_SWOOSH ends the footer at 417, left of where its outermost curve meets the bottom edge
     * at 419.
     */
    private val footRight = if (template == Template.PRO_SWOOSH) 417f else right

    /**
     * Type for the note and footer contacts; contactRows fits values from it and footers() draws
     * the page label in it.
     */
    private val noteType = Type(8f, MUTED)

    private val footNote =
        if (design.note.isBlank()) emptyList() else wrapped(design.note, noteType, footRight - footLeft).take(3)

    /**
     * Built once during construction; contactRows reads noteType, footLeft and footRight, which
     * Kotlin has already initialised because they are declared above.
     */
    private val footRows: List<List<Triple<Contact, String, Type>>> = contactRows()

    private val footHigh =
        footNote.size * 11f + footRows.size * 16f + if (footNote.isEmpty() && footRows.isEmpty()) 0f else 8f

    /** The lowest point content may reach before the page turns, kept clear of the footer. */
    private val bottom =
        min(
            when (template) {
                // bottom is the smaller of this template limit and footerAt − 12 − footHigh, where
                // footHigh counts 11 per note line, 16 per contact row and 8 more when either
                // exists. Example: default template, footerAt 814, a two-line note and one contact
                // row give footHigh 22 + 16 + 8 = 46 and bottom = min(798, 756) = 756.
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
        // Templates not named here fall to RULES, whose branch in tableHead picks its rules per
        // template.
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

    /**
     * Zebra tables get paler bands on odd rows, no rules between rows, and an accent rule after
     * the table.
     */
    private val zebra = template == Template.COMPACT_STRIPE || template == Template.MODERN_WAVE
    /**
     * Pro templates get a 25 head rather than 22 and, outside their own cases in rowRule, no rules
     * between rows.
     */
    private val pro = template.family == Family.PRO

    /** Templates whose table runs to both edges of the page. */
    private val bleed = template == Template.PRO_ANGLE || template == Template.PRO_SWOOSH ||
        template == Template.PRO_FOLD || template == Template.PRO_SWELL
    /**
     * Bleed templates run the head bar, column edges and tints from x = 0 to 595 rather than
     * between the margins.
     */
    private val tableLeft = if (!bleed) left else 0f
    private val tableRight = if (bleed) 595f else right

    /**
     * Numbered templates add a "#" column with two-digit row numbers and move the description 28
     * to the right.
     */
    private val numbered = listOf(
        Template.PRO_CORNER,
        Template.PRO_FLOAT,
        Template.PRO_SWOOSH,
        Template.PRO_AURORA,
        Template.PRO_FOLD,
    ).contains(template)

    /**
     * Whether the last strong total sits on a filled bar; the listed templates only get a rule
     * above it.
     */
    private val filledTotal = when (template) {
        Template.CLASSIC_FRAME, Template.MODERN, Template.CLASSIC, Template.CLASSIC_MONOGRAM, Template.COMPACT -> false
        else -> true
    }
    private val accentTotal = template == Template.PRO_ANGLE || template == Template.PRO_SUMMIT ||
        template == Template.PRO_PETAL || template == Template.PRO_SWELL
    /**
     * The sidebar template drops the quantity and price columns; each item shows "quantity ×
     * price" under its name, and totals start further left.
     */
    private val stacked = template == Template.MODERN_SIDEBAR

    /**
     * Right edges of the amount, price and quantity columns. Example: with right at 551 they fall
     * at 543, 462 and 372.
     */
    private val amountAt = right - 8f
    private val priceAt = right - 89f
    private val quantityAt = right - 179f
    /**
     * Start of the right-hand column of the parties and of the totals. Example: 44 + 507 × 0.545 ≈
     * 320.3.
     */
    private val half = left + (right - left) * 0.545f

    /**
     * onFill is the lettering colour over brand fills, and fillFrom and fillTo are the two ends
     * brand() paints with; without design.gradient fillTo equals fillFrom and every brand fill is
     * flat.
     */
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
    /**
     * With a gradient, accent lettering on the brand fill falls back to onFill.
     */
    private val accentOnFill = if (design.gradient) onFill else Tint.backing(design.accent, fillFrom)

    /**
     * Index in the last page where closeCard inserts the white card, or −1 when no card is open;
     * continuePage reads it to decide whether to reopen one.
     */
    private var cardAt = -1

    /** The verification code; UTF-8 is named only when the text is not plain ASCII. */
    private val grid: BitMatrix by lazy {
        // Asks for a 1 by 1 image with no margin; QRCodeWriter enlarges the output to the symbol's
        // module count, so each matrix cell is one module and code() does its own scaling. Being
        // lazy, it is only encoded once code() or codeSize reads it, and codeSize does so only
        // when doc.verify is not empty.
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
        // At least 54, or 1.3 per module for larger codes. Example: a 25-module code gives 32.5
        // and so 54; a 57-module code gives 74.1.
        if (doc.verify.isEmpty()) 0f else max(54f, grid.width * 1.3f)
    }

    init {
        // Runs the whole layout while constructing, so every property it reads through an
        // initialiser must be declared above this block; getters such as contacts, tabled and
        // edges are evaluated on use and may sit below.
        layout()
    }

    // ---- Turning the page -----------------------------------------------

    /**
     * Turns the page when [height] more points would not fit above the foot.
     * Called before any block wide enough to be cut in half.
     */
    private fun room(height: Float) {
        // Example: y at 740 and a 30-high block against bottom 756 gives 770 > 756, so the page
        // turns first.
        if (y + height > bottom) continuePage()
    }

    private fun newPage() {
        // The backdrop goes in first on every new page, so it lies under everything drawn later on
        // that page.
        pages.add(ArrayList())
        backdrop()
    }

    /** Closes any open table or card, starts a page with a running header, and reopens them. */
    private fun continuePage() {
        // Order matters: the table frame and the white card must be added to the old page before
        // the new one becomes last, because closeTable and closeCard write to the last page.
        if (inTable) closeTable()
        val card = cardAt >= 0
        if (card) closeCard()
        newPage()
        val at = if (template == Template.CLASSIC_FRAME) 52f else 42f
        // The title and number are fitted into 190 at the right; the business name gets the width
        // less 210 and only its first wrapped line is shown.
        val number = fit(doc.title + " " + doc.number, Type(9f, MUTED), 190f)
        textRight(doc.title + " " + doc.number, right, at, number)
        val type = fit(doc.business.name, Type(9f, MUTED, true), right - left - 210f)
        text(wrapped(doc.business.name, type, right - left - 210f).first(), left, at, type)
        rule(at + 10f)
        // Content resumes 24 below the running header's baseline, for example at 66 when the
        // header sits at 42.
        y = 24f + at
        if (card) {
            y += 8f
            // The card is reopened 8 lower with its own top padding, so a card broken over pages
            // becomes two cards.
            openCard()
        }
        // inTable stays true through closeTable, so the head is drawn again at the top of the new
        // page; sheet is still set, so a grid gets its own headings.
        if (inTable) tableHead()
    }

    private fun backdrop() {
        // Runs for the first page and every continuation page, so the PRO_PETAL and PRO_CORNER
        // contact lists drawn here repeat on each page.
        when (template) {
            // Full-height left sidebar, with a one-sided accent rule down its right edge.
            Template.MODERN_SIDEBAR -> {
                add(Mark.Shape(Outline.box(0f, 0f, 178f, 842f), brand(0f, 0f, 178f, 842f, upDown = true)))
                box(178f, 0f, 182f, 842f, design.accent)
            }
            // A double border frame with diamond marks at its inner corners.
            Template.CLASSIC_FRAME -> {
                border(22f, 22f, 573f, 820f, strong, 2.2f)
                border(28f, 28f, 567f, 814f, design.accent, 0.8f)
                // Each inner frame corner gets three diamonds drawn in turn: white, then the
                // accent, then a smaller white one, so the accent shows as a ring over the frame
                // corner.
                for (cx in listOf(28f, 567f)) for (cy in listOf(28f, 814f)) {
                    val s = 11f
                    add(Mark.Shape(Outline.polygon(cx, cy - s, cx + s, cy, cx, cy + s, cx - s, cy), Ink(WHITE)))
                    add(Mark.Shape(Outline.polygon(cx, cy - 8f, cx + 8f, cy, cx, cy + 8f, cx - 8f, cy), Ink(accentFill)))
                    add(Mark.Shape(Outline.polygon(cx, cy - 3.5f, cx + 3.5f, cy, cx, cy + 3.5f, cx - 3.5f, cy), Ink(WHITE)))
                }
            }
            // A narrow column plus an accent line.
            Template.COMPACT_STRIPE -> {
                add(Mark.Shape(Outline.box(0f, 0f, 16f, 842f), brand(0f, 0f, 16f, 842f, upDown = true)))
                box(19f, 0f, 22f, 842f, design.accent)
            }
            // Slanted top-right corner.
            Template.PRO_EDGE -> {
                val topR = Outline().move(569f, 0f).line(595f, 0f).line(595f, 206f).line(573f, 164f).curve(570f, 158f, 569f, 154f, 569f, 148f).close()
                add(Mark.Shape(topR, brand(569f, 0f, 595f, 206f, upDown = true)))

                // Slanted bottom-left corner.
                val botL = Outline().move(0f, 620f).line(26f, 668f).curve(29f, 674f, 30f, 678f, 30f, 684f).line(30f, 842f).line(0f, 842f).close()
                add(Mark.Shape(botL, brand(0f, 620f, 30f, 842f, upDown = true)))

                // A thin pale strip down the left edge above the bottom-left corner.
                box(0f, 0f, 7f, 620f, Tint.mix(design.accent, WHITE, 0.1f))
            }
            // Bold leaf shapes, on the left.
            Template.PRO_PETAL -> {
                // Page-edge band down the left side that turns along the bottom.
                val band = Outline().move(0f, 0f).line(44f, 0f).line(44f, 784f).curve(44f, 795f, 51f, 802f, 62f, 802f).line(595f, 802f).line(595f, 842f).line(0f, 842f).close()
                add(Mark.Shape(band, brand(0f, 0f, 44f, 842f, upDown = true)))

                // Top leaf.
                val topLeaf = Outline().move(0f, 64f).curve(52f, 64f, 52f, 148f, 0f, 148f).close()
                add(Mark.Shape(topLeaf, Ink(Tint.mix(design.accent, WHITE, 0.7f))))

                // Bottom leaf.
                val bottomLeaf = Outline().move(0f, 592f).curve(52f, 592f, 52f, 676f, 0f, 676f).line(0f, 658f).curve(29f, 658f, 29f, 610f, 0f, 610f).close()
                add(Mark.Shape(bottomLeaf, Ink(design.accent)))

                // A petal below the top leaf.
                petal(42f, 190f, 21f, accentFill)

                // Contacts other than the location, one column each, along the bottom band.
                val cols = contacts.filter { it.first != Contact.LOCATION }
                // maxOf(…, 1) keeps the division defined when there are no contacts. Example:
                // three contacts with margins 68 and 551 get columns of 161.
                val colW = (right - left) / maxOf(cols.size, 1)
                cols.forEachIndexed { i, (key, value) ->
                    val cx = left + i * colW
                    sign(key, cx, 815f, 14f, onFill, fillFrom)
                    text(value, cx + 19f, 825f, fit(value, Type(8.5f, onFill), colW - 30f))
                }
            }
            // Two overlapping waves along the bottom.
            Template.MODERN_WAVE -> {
                // The lighter wave sweeping up behind the brand-filled one.
                add(Mark.Shape(
                    Outline().move(0f, 812f).curve(150f, 780f, 300f, 838f, 595f, 796f).line(595f, 842f).line(0f, 842f).close(),
                    Ink(Tint.mix(design.accent, WHITE, 0.55f))))
                // Added after the pale wave, so it is painted over it.
                add(Mark.Shape(Outline().move(0f, 824f).curve(190f, 792f, 330f, 850f, 595f, 812f).line(595f, 842f).line(0f, 842f).close(), brand(0f, 802f, 595f, 842f)))
            }
            // Two slanted slabs along the bottom: a pale one on the left and a brand one on the right.
            Template.PRO_ANGLE -> {
                add(Mark.Shape(Outline.polygon(0f, 812f, 256f, 812f, 226f, 842f, 0f, 842f), Ink(accentFill)))
                add(Mark.Shape(Outline.polygon(252f, 824f, 595f, 824f, 595f, 842f, 234f, 842f), brand(234f, 824f, 595f, 842f)))
            }
            // A pale bar on the right and a brand panel curving down on the left.
            Template.PRO_SUMMIT -> {
                val topY = 826f
                add(Mark.Shape(Outline().move(330f, topY).line(595f, topY).line(595f, 842f).line(330f, 842f).close(), Ink(accentFill)))
                add(Mark.Shape(
                    Outline().move(0f, 808f).line(306f, 808f).curve(340f, 808f, 348f, 822f, 368f, 842f).line(0f, 842f).close(),
                    brand(0f, 808f, 368f, 842f)))
            }
            // A rounded plate running off the bottom edge, so only its top corners show.
            Template.PRO_FLOAT -> {
                add(Mark.Shape(Outline.box(88f, 820f, 507f, 872f, 14f), brand(88f, 820f, 507f, 842f)))
            }
            // A band along the top and the bottom edge, with shaded fold triangles and a brand strip.
            Template.PRO_FOLD -> {
                // Measures y from the top edge, or mirrored from the bottom edge.
                fun at(up: Boolean, y: Float) = if (up) y else 842f - y

                // The first pass draws the top band and the second mirrors every y through at(),
                // so the bottom band is its reflection.
                for (up in listOf(true, false)) {
                    // The accent band across the full width.
                    add(Mark.Shape(
                        Outline.polygon(
                            0f, at(up, 0f),
                            595f, at(up, 0f),
                            595f, at(up, 11f),
                            0f, at(up, 11f)
                        ),
                        Ink(design.accent)
                    ))

                    // Left fold triangle, shaded darker.
                    add(Mark.Shape(
                        Outline.polygon(
                            34f, at(up, 11f),
                            56f, at(up, 11f),
                            56f, at(up, 22f)
                        ),
                        Ink(Tint.mix(fillFrom, 0xFF000000.toInt(), 0.35f))
                    ))

                    // Right fold triangle, mirrored.
                    add(Mark.Shape(
                        Outline.polygon(
                            561f, at(up, 11f),
                            539f, at(up, 11f),
                            539f, at(up, 22f)
                        ),
                        Ink(Tint.mix(fillFrom, 0xFF000000.toInt(), 0.35f))
                    ))

                    // The brand strip between the folds.
                    add(Mark.Shape(
                        Outline.polygon(
                            56f, at(up, 0f),
                            539f, at(up, 0f),
                            539f, at(up, 22f),
                            56f, at(up, 22f)
                        ),
                        brand(56f, at(up, 0f), 539f, 1f + at(up, 0f))
                    ))
                }
            }
            // Two triangles in the lower-left corner.
            Template.MODERN_PRISM -> {
                add(Mark.Shape(Outline.polygon(0f, 796f, 74f, 842f, 0f, 842f), brand(0f, 796f, 74f, 842f)))
                add(Mark.Shape(
                    Outline.polygon(0f, 768f, 0f, 792f, 80f, 842f, 119f, 842f),
                    Ink(Tint.mix(design.accent, WHITE, 0.35f))))
            }
            // A slanted corner panel in the lower left that lists the contacts.
            Template.PRO_CORNER -> {
                add(Mark.Shape(
                    Outline.polygon(0f, 744f, 146f, 744f, 226f, 842f, 0f, 842f),
                    Ink(Tint.mix(design.accent, WHITE, 0.3f))))
                // Drawn after the wider pale shape, so a strip of that shape stays visible along
                // the slanted edge.
                add(Mark.Shape(Outline.polygon(0f, 744f, 136f, 744f, 214f, 842f, 0f, 842f), brand(0f, 744f, 214f, 842f)))
                // Contacts other than the location, one row each.
                var at = 762f
                // One badge and value per row, 20 apart from 762 down; values are fitted to 108
                // wide.
                for ((key, value) in contacts.filter { it.first != Contact.LOCATION }) {
                    sign(key, 26f, at, 12f, onFill, fillFrom)
                    text(value, 44f, 9f + at, fit(value, Type(8f, onFill), 108f))
                    at += 20f
                }
            }
            // A pale wash over the whole page.
            Template.MODERN_CARDS -> {
                box(0f, 0f, 595f, 842f, Tint.mix(design.color, WHITE, 0.9f))
            }
            // Three curved layers in the lower-right corner: pale, accent and brand.
            Template.PRO_SWOOSH -> {
                add(Mark.Shape(
                    Outline().move(595f, 738f).curve(545f, 796f, 485f, 828f, 419f, 842f).line(595f, 842f).close(),
                    Ink(Tint.mix(design.accent, WHITE, 0.55f))))
                add(Mark.Shape(
                    Outline().move(595f, 760f).curve(549f, 806f, 499f, 832f, 445f, 842f).line(595f, 842f).close(),
                    Ink(design.accent)))
                add(Mark.Shape(
                    Outline().move(595f, 788f).curve(559f, 818f, 525f, 834f, 483f, 842f).line(595f, 842f).close(),
                    brand(483f, 788f, 595f, 842f)))
            }
            // A thin strip across the top, its right end in the accent.
            Template.COMPACT_GRID -> {
                box(0f, 0f, 595f, 6f, fillFrom)
                box(416.5f, 0f, 595f, 6f, design.accent)
            }
            else -> {}
        }
    }

    private fun layout() {
        // The first page exists before any header draws, and its backdrop marks come first in it.
        newPage()
        when (template) {
            Template.CLASSIC -> letterhead()
            Template.CLASSIC_RIBBON -> ribbon()
            Template.CLASSIC_MONOGRAM -> monogram()
            Template.CLASSIC_LEDGER -> ledger()
            Template.CLASSIC_FRAME -> certificate()
            Template.MODERN -> banner()
            Template.MODERN_SIDEBAR -> sidebar()
            Template.MODERN_CARDS -> cards()
            Template.MODERN_PRISM -> prism()
            Template.MODERN_WAVE -> wave()
            Template.COMPACT -> slim()
            Template.COMPACT_SPLIT -> split()
            Template.COMPACT_TICKET -> ticket()
            Template.COMPACT_GRID -> grid()
            Template.COMPACT_STRIPE -> stripe()
            Template.PRO_EDGE -> edge()
            Template.PRO_ANGLE -> angle()
            Template.PRO_FLOAT -> float()
            Template.PRO_SWOOSH -> swoosh()
            Template.PRO_AURORA -> aurora()
            Template.PRO_CORNER -> corner()
            Template.PRO_SUMMIT -> summit()
            Template.PRO_PETAL -> petals()
            Template.PRO_FOLD -> fold()
            Template.PRO_SWELL -> swell()
            Template.PRO_BLOOM -> bloom()
        }

        // Each section is wrapped in carded, which only draws cards on MODERN_CARDS.
        if (doc.items.isNotEmpty()) carded { table() }
        doc.sheets.forEach { s -> carded { sheet(s) } }
        // Totals are drawn when there is either a total or a verification code.
        if (doc.totals.isNotEmpty() || doc.verify.isNotEmpty()) carded { totals() }
        if (doc.blocks.isNotEmpty()) carded { doc.blocks.forEach { (title, text) -> block(title, text) } }
        // MODERN_CARDS places its signature inside totals(), and documents with grids get none.
        if (template != Template.MODERN_CARDS && doc.sheets.isEmpty()) signature()

        if (template == Template.COMPACT_TICKET) slip()

        if (doc.stamp.isNotEmpty()) {
            // Added to every page, after the body but before the footers.
            pages.forEach { it += Mark.Stamp(doc.stamp, if (doc.stampBad) 0xFFB02448.toInt() else 0xFF127844.toInt()) }
        }
        // Last, because each footer shows the final page count.
        footers()
    }

    private fun openCard() {
        // The card's white shape is inserted here later, so it lies under everything drawn from
        // now until closeCard.
        cardAt = pages.last().size
        cardTop = y
        y += 12f              // top padding
    }

    private fun closeCard() {
        val bottom = y + 4f
        // Spans 16 past each margin with 4 below the last content and radius 10; continuePage
        // closes cards before turning, so the insert always lands on the page where the card
        // began.
        pages.last().add(
            cardAt,
            Mark.Shape(
                Outline.box(left - 16f, cardTop, right + 16f, bottom, 10f),
                Ink(WHITE),
            ),
        )
        cardAt = -1
    }

    /** Modern-cards framing: under MODERN_CARDS each section sits on its own
     *  white card, with a gap between cards; other templates draw it plain. */
    private fun carded(content: () -> Unit) {
        if (template != Template.MODERN_CARDS) {
            content()
            return
        }
        // A card starts only with at least 90 below it, and each card is followed by a 14 gap.
        room(90f)
        openCard()
        content()
        closeCard()
        y += 14f
    }

    /** The business address on one line: its non-empty lines, trimmed and
     *  joined with ", ". */
    private val address: String
        get() = doc.business.address.lines().map(String::trim).filter(String::isNotEmpty)
            .joinToString(", ")

    /** Address, phone, e-mail, website on one joined line. */
    private val contactLine: String
        get() = listOf(address, doc.business.phone, doc.business.email, doc.business.website)
            .filter { it.isNotBlank() }.joinToString("  ·  ")

    /** Tax + registration reference, only the fields that were filled in. */
    private val taxLine: String
        get() = listOf(
            if (doc.business.taxId.isBlank()) "" else t("Tax ID {0}", doc.business.taxId),
            if (doc.business.registrationNo.isBlank()) "" else t("Registration {0}", doc.business.registrationNo),
        ).filter { it.isNotEmpty() }.joinToString("  ·  ")

    /** The business identity block: name in bold, then the joined contact line
     *  and the tax line. Returns the bottom of the block. */
    private fun identity(
        x: Float,
        top: Float,
        width: Float,
        color: Int,
        muted: Int,
        nameSize: Float,
        lineSize: Float,
        centred: Boolean = false,
        nameLines: Int = 2,
    ): Float {
        // Returns the last baseline: the name shrinks to fit nameLines, then up to four lines of
        // contacts and two of tax details follow.
        var at = top
        at = name(doc.business.name, x, at, width, Type(nameSize, color, true), nameLines, centred) + 2f
        at = lines(contactLine, x, at, width, Type(lineSize, muted), 4, centred)
        at = lines(taxLine, x, at, width, Type(lineSize, muted), 2, centred)
        return at
    }

    /** Document title + number, right-aligned, shrinking so the title can never
     *  run into whatever sits beside it. Returns the wider of the two widths. */
    private fun titleRight(
        at: Float,
        size: Float,
        title: Int,
        number: Int,
        max: Float = 170f,
        x: Float = right,
    ): Float {
        val titleType = fit(doc.title, Type(size, title, bold = true), max)
        // The number runs at 0.44 of the title size, plus 2.5 on compact templates, and sits 1.6
        // of its own size below the title. Example: title size 25 gives a size-11 number 17.6
        // lower. Callers add a gap to the returned width and give the rest of the row to identity.
        val numberType = fit(doc.number, Type(size * 0.44f + if (compact) 2.5f else 0f, number), max)
        textRight(doc.title, x, at, titleType)
        textRight(doc.number, x, at + numberType.size * 1.6f, numberType)
        return maxOf(width(doc.title, titleType), width(doc.number, numberType))
    }

    /** Full-width brand bar with logo and identity at left, title + number at
     *  right; a thin accent strip below it when the accent differs and there
     *  is no gradient. */
    private fun banner() {
        // Index before the logo and text are drawn; the band, sized once the identity's height is
        // known, is inserted here to lie beneath them.
        val mark = pages[0].size
        val logoLeft = left
        val textLeft = if (logoTile(logoLeft, 34f, 60f)) logoLeft + 76f else logoLeft
        val block = titleRight(56f, 25f, onFill, onFill) + 20f
        // The band ends 20 below the identity's last baseline and is never shorter than 112.
        val height = maxOf(
            identity(textLeft, 30f, right - block - textLeft, onFill, onFill, 16f, 8.5f) + 20f,
            112f,
        )
        pages[0].add(mark, Mark.Shape(Outline.box(0f, 0f, 595f, height), brand(0f, 0f, 595f, height)))
        // The accent strip is skipped when it would repeat the brand colour or when a gradient is
        // used.
        if (design.accent != design.color && !design.gradient)
            box(0f, height, 595f, height + 5f, design.accent)
        y = height + 28f
        parties()
    }

    /** A wave billow of the brand colour, scalloped over a tint of the accent. */
    private fun wave() {
        val mark = pages[0].size
        val logoLeft = left
        val textLeft = if (logoTile(logoLeft, 30f, 60f)) logoLeft + 76f else logoLeft
        val block = titleRight(54f, 27f, onFill, onFill) + 20f
        val height = maxOf(
            identity(textLeft, 26f, right - block - textLeft, onFill, onFill, 16f, 8.5f) + 12f,
            100f,
        )
        val billow = Outline()
            .move(0f, 0f).line(595f, 0f).line(595f, height + 6f)
            .curve(440f, height + 62f, 300f, height - 24f, 0f, height + 46f).close()
        // Both shapes go in at the same index, so the tint added next ends up below the billow and
        // both stay under the text.
        pages[0].add(mark, Mark.Shape(billow, brand(0f, 0f, 595f, height)))
        val tint = Outline()
            .move(0f, 0f).line(595f, 0f).line(595f, height + 26f)
            .curve(420f, height + 78f, 250f, height - 6f, 0f, height + 58f).close()
        pages[0].add(mark, Mark.Shape(tint, Ink(Tint.mix(design.accent, WHITE, 0.45f))))
        y = height + 76f
        parties()
    }

    /** Sidebar header: identity and facts down the left column; title, number,
     *  headline box and client beside it. */
    private fun sidebar() {
        val barLeft = 26f
        val barRight = 178f
        val textLeft = barLeft
        // The column's text width: 178 − 2 × 26 = 126.
        val width = barRight - 2f * barLeft

        var at = 36f
        // A logo takes its 64 tile plus 14 of spacing.
        if (logoTile(barLeft, at, 64f)) at += 78f
        at = name(doc.business.name, textLeft, at, width, Type(17f, onFill, true), 4) + 10f
        for (value in listOf(address, doc.business.phone, doc.business.email, doc.business.website, taxLine)) {
            if (value.isBlank()) continue
            at = lines(value, textLeft, at, width, Type(8.5f, onFill), 4) + 5f
        }
        at += 16f
        val sideType = Type(8f, onFill)
        val sideValue = Type(10.5f, onFill, true)
        for ((label, value) in doc.facts) {
            // Label baseline at at + 12; the value's first baseline follows at at + 13 + 14.2 at
            // size 10.5.
            text(label, textLeft, at + 12f, sideType)
            at = lines(value, textLeft, at + 13f, width, sideValue, 4) + 8f
        }

        val titleType = fit(doc.title, Type(30f, strong, true), 180f)
        text(doc.title, left, 64f, titleType)
        text(doc.number, left, 84f, fit(doc.number, Type(11f, MUTED), 180f))
        // The headline box runs from 392 to the right margin; the client fills the space to its
        // left less 16.
        val boxLeft = 392f
        val amountText = fit(doc.headline.second, Type(17f, INK, true), right - boxLeft - 20f)
        box(boxLeft, 108f, right, 160f, pale, radius = 8f)
        text(doc.headline.first, boxLeft + 10f, 126f, Type(8f, MUTED, true))
        text(doc.headline.second, boxLeft + 10f, 147f, amountText)
        // The header ends at least 24 below the box's bottom at 160.
        y = maxOf(client(left, 108f, boxLeft - left - 16f), 160f) + 24f
    }

    /** Prism header: angled shards in a light accent tint, the accent and the
     *  brand fill; title at right, logo and identity at left. */
    private fun prism() {
        // Drawn straight onto the page before any text, so no insertion is needed to keep them
        // underneath.
        add(Mark.Shape(Outline.polygon(372f, 128f, 595f, 128f, 595f, 186f), Ink(Tint.mix(design.accent, -1, 0.72f))))
        add(Mark.Shape(Outline.polygon(268f, 0f, 304f, 0f, 376f, 128f, 340f, 128f), Ink(design.accent)))
        add(Mark.Shape(Outline.polygon(300f, 0f, 595f, 0f, 595f, 128f, 372f, 128f), brand(300f, 0f, 595f, 128f)))
        titleRight(62f, 28f, onFill, onFill, 150f)
        var at = 30f
        design.logo?.let {
            image(it, left, at, 120f, 44f)
            at += 50f
        }
        at = identity(left, at, 236f, INK, MUTED, 16f, 8.5f)
        val bottom = maxOf(at + 24f, 160f)
        y = bottom
        parties()
    }

    /** Modern-cards header: the brand block on a rounded card, then the client
     *  and the facts each on a white card of their own. */
    private fun cards() {
        val mark = pages[0].size
        val x = if (logoTile(left, 42f, 56f)) left + 70f else left
        val block = titleRight(64f, 25f, onFill, onFill) + 20f
        val height = maxOf(
            identity(x, 38f, right - block - x, onFill, onFill, 16f, 8.5f) + 18f,
            112f,
        )
        pages[0].add(mark, Mark.Shape(Outline.box(left - 16f, 26f, right + 16f, height, 14f), brand(left - 16f, 26f, right + 16f, height)))
        y = height + 14f

        // The white party cards are slid in under the contents drawn after this index.
        val cardsAt = pages[0].size
        val cardTop = y
        val midCard = half - 6f
        val clientBottom = client(left, cardTop + 14f, midCard - left - 26f)
        val factsLeft = midCard + 12f
        // The cards are as tall as the lower of the client and the facts column, plus 14.
        val cardBottom = maxOf(
            clientBottom,
            facts(factsLeft, headline(factsLeft, cardTop + 10f, right + 4f), right + 4f),
        ) + 14f
        // Both white cards go in at cardsAt, so the left card, inserted second, comes first in the
        // list; both sit under the client and facts.
        pages[0].add(cardsAt, Mark.Shape(Outline.box(midCard, cardTop, right + 16f, cardBottom, 10f), Ink(WHITE)))
        pages[0].add(cardsAt, Mark.Shape(Outline.box(left - 16f, cardTop, midCard - 12f, cardBottom, 10f), Ink(WHITE)))
        y = cardBottom + 14f
    }

    /** Letterhead: logo, name and reference line, double rule, centred title. */
    private fun letterhead() {
        y = 34f
        design.logo?.let {
            image(it, 227.5f, y, 140f, 52f, true)
            y += 58f
        }
        // Centred on 297.5, the page's middle, in a 420 column.
        y = identity(297.5f, y, 420f, INK, MUTED, 20f, 9f, centred = true) + 14f

        rule(y, strong, 1.6f)
        rule(y + 3.5f, design.accent, 0.8f)
        y += 28f

        textCentre(
            doc.title + "  " + doc.number, y,
            fit(doc.title + "  " + doc.number, Type(15f, strong, true), right - left),
        )
        y += 18f
        parties()
    }

    /** Certificate header: centred logo and identity, a spaced title flanked by
     *  accent rules, the number below. */
    private fun certificate() {
        y = 48f
        design.logo?.let {
            image(it, 232.5f, y, 130f, 46f, true)
            y += 52f
        }
        y = identity(297.5f, y, 380f, strong, MUTED, 21f, 9f, centred = true) + 34f

        val titleType = Type(19f, INK, spacing = 0.14f)
        val titleWidth = width(doc.title, titleType)
        textCentre(doc.title, y, titleType)
        // On each side of the title: an accent rule starting at a small diamond.
        for (side in listOf(-1f, 1f)) {
            // Each rule starts 16 beyond the title's edge and runs 70 outward. Example: a 100-wide
            // title starts them at 231.5 and 363.5.
            val x = 297.5f + side * (titleWidth / 2 + 16f)
            add(Mark.Stroke(x, y - 6f, x + side * 70f, y - 6f, design.accent, 1f))
            add(Mark.Shape(Outline.polygon(x, y - 9f, x + 3f, y - 6f, x, y - 3f, x - 3f, y - 6f), Ink(strong)))
        }
        y += 16f
        textCentre(doc.number, y, fit(doc.number, Type(10f, MUTED), 300f))
        y += 20f
        parties()
    }

    /** Framed header: the identity at the left, title and number on a brand
     *  block at the right, the client and the details in a second band. */
    private fun ledger() {
        val mark = pages[0].size
        val textLeft = left + 14
        val logoSize = 54f
        // The logo's drawn width plus 14, or 0 without a logo, shifts the identity right.
        val logoRight = (design.logo?.let { image(it, left + 12, 44f, 70f, logoSize) + 14 }) ?: 0f
        val text = textLeft + logoRight

        // The title and number block at the right.
        val block = 160f
        val blockLeft = right - block

        // The identity stops 12 short of the title block, and the header is at least 108 tall.
        val height = maxOf(identity(text, 40f, blockLeft - text - 12, INK, MUTED, 16f, 8.5f) + 12, 108f)
        val outline = Outline.box(blockLeft, 34f, right, height)
        add(Mark.Shape(outline, brand(blockLeft, 34f, right, height)))
        // Title and number are centred in the block around its vertical middle.
        val midY = 34f + (height - 34f) / 2f
        textCentre(doc.title, midY + 2f, fit(doc.title, Type(22f, onFill, true), right - blockLeft - 24), (right + blockLeft) / 2f)
        textCentre(doc.number, midY + 18f, fit(doc.number, Type(10f, onFill), 140f), (right + blockLeft) / 2f)

        // The outer frame goes in at mark, under the logo, identity and title block drawn since.
        pages[0].add(mark, Mark.Shape(Outline.box(left, 34f, right, height), Ink(strong), 1f))

        // Second band: the client on the left, the details on the right,
        // framed and divided in the middle.
        val top = height
        val column = half - left - 34f
        val leftBottom = client(left + 12, top + 10f, column)
        // The band ends 12 below the lower of its two columns; the frame and the divider at half
        // are then drawn to that height.
        y = maxOf(leftBottom, facts(half + 12, headline(half + 12, top + 8f, right - 12), right - 12)) + 12
        border(left, top, right, y, strong, 1f)
        upright(half, top, y, strong, 1f)
        y += 18f
    }

    private fun ribbon() {
        val height = 142f
        // The two outer points hang 18 below the centre notch at 142, which forms the notched end.
        val lift = 18f
        val width = 100f
        // A ribbon hanging from the top edge with a notched end and two
        // accent lines running down it.
        val dropLeft = right - 104f
        val dropRight = right - 4f
        val outline = Outline.polygon(
            dropLeft, 0f, dropRight, 0f, dropRight, height + lift,
            (dropLeft + dropRight) / 2f, height, dropLeft, height + lift,
        )
        add(Mark.Shape(outline, brand(dropLeft, 0f, dropRight, height, true)))
        for (x1 in listOf(dropLeft + 5f, dropRight - 5f)) {
            add(Mark.Stroke(x1, 0f, x1, height + 10f, design.accent, 1.2f))
        }

        val centre = (dropLeft + dropRight) / 2f
        val widest = width - 20f
        textCentre(doc.title, 70f, fit(doc.title, Type(22f, onFill, true), widest), centre)
        rule(82f, onFill, 0.7f, dropLeft + 32f, dropRight - 32f)
        textCentre(doc.number, 99f, fit(doc.number, Type(10f, onFill), widest), centre)

        // business.
        var top = 34f
        val logo = design.logo
        // A logo takes 46 plus 8 of spacing above the identity.
        if (logo != null) { image(logo, left, top, 150f, 46f); top += 54 }
        val bottom = identity(left, top, dropLeft - left - 30, INK, MUTED, 20f, 9f)
        // Content starts at least at 182, below the ribbon's points at 160 as well as the
        // identity.
        y = maxOf(bottom + 26, height + 40f)

        rule(y - 12, RULE, 0.8f)
        parties()
    }

    private fun monogram() {
        val centre = 297.5f
        val badge = 35f
        y = 74f

        // The ring is always drawn; inside it goes the logo, or a brand disc with initials.
        add(Mark.Shape(Outline.circle(centre, y, badge), Ink(design.accent), 1.2f))
        val logo = design.logo
        if (logo != null) {
            image(logo, centre - 22, y - 22, 44f, 44f, centred = true)
        } else {
            add(Mark.Shape(Outline.circle(centre, y, badge - 5), brand(centre - badge + 5, y - badge + 5, centre + badge - 5, y + badge - 5)))
            // The first letter of each of the first two words that begin with a letter or digit,
            // uppercased. Example: "blue oak & co" gives "BO".
            val initials = doc.business.name.split(' ').filter { it.firstOrNull()?.isLetterOrDigit() == true }
                .take(2).joinToString("") { it.take(1).uppercase() }
            textCentre(initials, y + 8, Type(22f, onFill, true), centre)
        }

        // centre is passed as x, which lines() treats as the middle of each centred line.
        y = name(doc.business.name, centre, y + 42f, 420f, Type(17f, INK, spacing = 0.1f), 2, centred = true)
        y = lines(contactLine, centre, y + 4f, 420f, Type(8.5f, MUTED), 4, centred = true)
        y = lines(taxLine, centre, y, 420f, Type(8.5f, MUTED), 2, centred = true) + 18f

        rule(y, RULE, 0.8f)
        // A short accent segment, 48 wide, sits centred on the full-width rule.
        rule(y, design.accent, 1.6f, centre - 24, centre + 24)
        y += 24f

        text(doc.title, left, y, Type(15f, strong, spacing = 0.08f))
        textRight(doc.number, right, y, fit(doc.number, Type(11f, MUTED), 220f))
        y += 18f
        parties()
    }

    /** Thin rule under the identity at the left and the title at the right. */
    private fun slim() {
        // The logo's width plus 12 shifts the identity right; without a logo it starts at left.
        val textLeft = left + (design.logo?.let { image(it, left, 30f, 90f, 34f) + 12f } ?: 0f)
        // The title block's width plus 16 is kept clear of the identity on the right.
        val topWidth = titleRight(43f, 14f, strong, MUTED, 150f) + 16
        val bottom = maxOf(identity(textLeft, 28f, right - topWidth - textLeft, INK, MUTED, 12f, 7.5f), 66f)
        y = bottom + 10f
        rule(y, strong, 1.6f)
        // The accent overlays the last 110 of the strong rule.
        rule(y, design.accent, 1.6f, right - 110)
        y += 16f
        parties()
    }


    /** Header on a brand band with a slanted right edge. */
    private fun split() {
        val mark = pages[0].size
        val textLeft = left + (if (logoTile(left, 18f, 40f)) 52f else 0f)
        val height = maxOf(identity(textLeft, 14f, 372f - textLeft, onFill, onFill, 13f, 7.5f) + 14, 74f)

        // Title lettering follows the shape it sits on: the accent corner, or the brand band when
        // the band spans the full width.
        val onScrap = if (design.gradient) onFill else onAccent
        titleRight(height / 2f, 18f, onScrap, onScrap, 128f)

        // Behind the header: an accent corner when there is no gradient, then
        // the brand band; with a gradient a thin slanted line crosses it.
        if (!design.gradient) {
            // Inserted at mark first; the band inserted after it at the same index ends up beneath
            // it, and both lie under the header text.
            pages[0].add(mark, Mark.Shape(Outline.polygon(424f, 0f, 595f, 0f, 595f, height, 388f, height), Ink(accentFill)))
        }
        val shardRight = if (design.gradient) 595f else 424f
        // Without a gradient the band's right edge slants from 424 to 388, meeting the accent
        // corner; with one it covers the full width.
        pages[0].add(mark, Mark.Shape(Outline.polygon(0f, 0f, shardRight, 0f, if (design.gradient) 595f else 388f, height, 0f, height), brand(0f, 0f, shardRight, height)))
        if (design.gradient) {
            // Added after the text, so this thin slanted band is painted on top of the header.
            add(Mark.Shape(Outline.polygon(418f, 0f, 424f, 0f, 388f, height, 382f, height), Ink(onFill)))
        }

        y = height + 20f
        parties()
    }

    /** Plain header: the identity at the left, the title at the right, no
     *  panel of its own. */
    private fun stripe() {
        val textLeft = left + (design.logo?.let { image(it, left, 28f, 90f, 38f) + 12f } ?: 0f)
        val barWidth = titleRight(46f, 20f, strong, MUTED, 150f) + 16
        val bottom = maxOf(identity(textLeft, 26f, right - barWidth - textLeft, INK, MUTED, 13f, 7.5f), 68f)
        y = bottom + 18f
        parties()
    }

    /** A ticket: a brand head with punched ends and a dashed tear line above
     *  a pale body that holds the parties. */
    private fun ticket() {
        val mark = pages[0].size
        val stubLeft = left - 14f
        val stubRight = right + 14f

        val tile = 34f
        val textLeft = left + (if (logoTile(left, tile, 42f)) 54f else 0f)
        val headWidth = titleRight(52f, 18f, onFill, onFill, 150f) + 16
        val bottom = maxOf(identity(textLeft, 28f, right - headWidth - textLeft, onFill, onFill, 13f, 7.5f) + 14, 88f)
        y = bottom + 14f
        parties()

        // The body and the head go in under what has been drawn so far.
        val stubBottom = y - 2
        // The pale body starts 20 above the tear line so it also fills behind the head's rounded
        // lower corners; at mark + 1 the head goes above it and at mark + 2 a square strip squares
        // off the head's bottom, all still under the text.
        pages[0].add(mark, Mark.Shape(Outline.box(stubLeft, bottom - 20, stubRight, stubBottom, 12f), Ink(pale)))
        pages[0].add(mark + 1, Mark.Shape(Outline.box(stubLeft, 22f, stubRight, bottom, 12f), brand(stubLeft, 22f, stubRight, bottom)))
        // The head's square lower edge.
        pages[0].add(mark + 2, Mark.Shape(Outline.box(stubLeft, bottom - 14, stubRight, bottom, 0f), brand(stubLeft, 22f, stubRight, bottom)))
        // Punches at both ends of the tear line.
        for (cx in listOf(stubLeft, stubRight)) {
            // White circles over both ends of the tear line, drawn after the content.
            add(Mark.Shape(Outline.circle(cx, bottom, 7f), Ink(-1)))
        }
        rule(bottom, -1, 1.4f, stubLeft + 12, stubRight - 12, dashed = true)
        // The next section starts 16 below the ticket body.
        y = stubBottom + 16
    }

    /** The facts set as columns in one framed strip, the headline last on
     *  the brand fill. */
    private fun grid() {
        val textLeft = left + (design.logo?.let { image(it, left, 26f, 90f, 36f) + 12f } ?: 0f)
        val barWidth = titleRight(44f, 17f, strong, MUTED, 150f) + 16
        val bottom = maxOf(identity(textLeft, 24f, right - barWidth - textLeft, INK, MUTED, 13f, 7.5f), 62f)
        y = bottom + 12f

        // The headline is always the last cell and the only one on the brand fill.
        val cells = doc.facts + doc.headline
        // Cells share the width equally. Example: three facts plus the headline across 507 give
        // 126.75 each.
        val cellWidth = (right - left) / cells.size
        // Every cell is as tall as the most wrapped value, up to three lines.
        val wrapWidth = cellWidth - 14
        // Every cell is as tall as the most lines any value wraps to, at most three, times 12.2
        // plus 22. Example: two lines give 46.4.
        val tall = cells.maxOf { wrapped(it.second, Type(9f, INK, bold = true), wrapWidth).take(3).size } * 12.2f + 22f
        val outerLeft = left
        val outerRight = right
        val innerWidth = cellWidth - 14f
        for ((index, cell) in cells.withIndex()) {
            val (label, value) = cell
            val cellLeft = outerLeft + index * cellWidth
            val innerLeft = cellLeft + 7f
            val last = index == cells.lastIndex
            // Even-indexed cells other than the last get a paler fill; odd ones stay plain.
            if (last) {
                add(Mark.Shape(Outline.box(cellLeft, y, outerRight, y + tall), brand(cellLeft, y, outerRight, y + tall)))
            } else if (index % 2 == 0) {
                box(cellLeft, y, cellLeft + cellWidth, y + tall, paler)
            }
            val labelColor = if (last) onFill else MUTED
            text(label, innerLeft, y + 13f, fit(label, Type(7.5f, labelColor), innerWidth))
            val valueColor = if (last) onFill else INK
            if (last) {
                text(value, innerLeft, y + 27f, fit(value, Type(10.5f, valueColor, bold = true), innerWidth))
            } else {
                // The headline value stays on one fitted line, while other values wrap to three
                // lines with their first baseline about 12 below y + 14.
                lines(value, innerLeft, y + 14f, innerWidth, Type(9f, valueColor, bold = true), 3)
            }
        }
        border(left, y, right, y + tall, strong, 0.8f)

        y = client(left, y + tall + 10f, right - left) + 12f
    }

    // ── content blocks ──────────────────────────────────────────────────

    /** The contact points as label/value pairs, skipping any the user left
     *  blank. */
    private val contacts: List<Pair<Contact, String>> get() =
        listOf(
            Contact.PHONE to doc.business.phone,
            Contact.EMAIL to doc.business.email,
            Contact.WEBSITE to doc.business.website,
            Contact.LOCATION to address,
        ).filter { it.second.isNotBlank() }

    /** Whether the document itemises services or materials worth a table. */
    private val tabled get() = doc.items.isNotEmpty() || doc.sheets.isNotEmpty()

    /** A contact-point signature: a tinted badge with a stroked glyph. */
    private fun sign(c: Contact, x: Float, top: Float, size: Float, fill: Int, stroke: Int) {
        // The badge comes back as several marks, each added to the current page.
        for (m in Signs.badge(c, x, top, size, fill, stroke)) add(m)
    }

    /** Each contact as its badge followed by the value, in `across` columns,
     *  with the tax line below. Long values wrap to at most three lines. */
    private fun signed(rows: List<Pair<Contact, String>>, x: Float, top: Float, w: Float, fill: Int, stroke: Int, color: Int, across: Int = 1): Float {
        var at = top
        // Each of the across columns has w / across width, and a value wraps in that width less 25
        // to clear its badge. Example: 340 across 2 gives 170 columns and 145 for text.
        val cell = w / across
        for (row in rows.chunked(across)) {
            val y = at
            for ((index, r) in row.withIndex()) {
                val (c, v) = r
                val cx = x + index * cell
                sign(c, cx, y + 1, 11f, fill, stroke)
                // The row ends below the value or the badge, whichever is lower.
                val bottomY = lines(v, cx + 17f, y, cell - 25f, Type(8.5f, color), 3)
                // A row ends at the lower of its value's last baseline plus 3 and the badge's 15;
                // the next row starts there.
                at = maxOf(at, maxOf(bottomY + 3, y + 15f))
            }
        }
        // The tax line follows across the full width and its last baseline is returned.
        return lines(taxLine, x, at, w, Type(8.5f, color), 2)
    }

    /** A four-petal flower of radius `r` around (x, y). */
    private fun petal(x: Float, y: Float, r: Float, color: Int) {
        // One petal toward each side.
        val o = Outline()
        // Control points stand off each petal's axis by 0.62 r, so each petal curves out from the
        // centre to its tip and back.
        val k = r * 0.62f
        // One petal for each of up, right, down and left; (−dy, dx) is the sideways direction, so
        // the two curves bulge to either side.
        for ((dx, dy) in listOf(0f to -1f, 1f to 0f, 0f to 1f, -1f to 0f)) {
            val tx = x + dx * r; val ty = y + dy * r
            val mx = x + dx * r / 2; val my = y + dy * r / 2
            o.move(x, y)
                .curve(mx - dy * k, my + dx * k, tx - dy * k * 0.5f, ty + dx * k * 0.5f, tx, ty)
                .curve(tx + dy * k * 0.5f, ty - dx * k * 0.5f, mx + dy * k, my - dx * k, x, y)
                .close()
        }
        // All four petals form one outline, filled once.
        add(Mark.Shape(o, Ink(color)))
    }

    // --- Every header's letterhead is built from these parts. ------------------------

    /** The logo, when there is one, above the business name; returns where the name ends. */
    private fun who(x: Float, top: Float, w: Float, color: Int = strong, size: Float = 16f): Float {
      var at = top
      // The logo fits at most 130 by 44 and takes 50 of height.
      design.logo?.let { image(it, x, at, minOf(w, 130f), 44f); at += 50f }
      return name(doc.business.name, x, at, w, Type(size, color, bold = true), 2)
    }

    /** Inserts [m] into the first page at [index], beneath every mark added after that point. */
    private fun under(index: Int, m: Mark) { pages[0].add(index, m) }

    // --- Corner: the identity block with an underline, the title at the right. -------

    private fun corner() {
      // The identity column is 260 wide, with the address and the tax line under the name.
      val whoBottom = who(left, 34f, 260f)
      val addr = lines(address, left, whoBottom + 2f, 260f, Type(8.5f, MUTED), 3)
      val details = lines(taxLine, left, addr, 260f, Type(8.5f, MUTED), 2)
      // A 170-long underline 10 below the details.
      rule(details + 10f, strong, 1.6f, left, left + 170f)
      titleRight(66f, 34f, strong, MUTED, 210f)
      // Content starts at least at 112, even for a short identity.
      y = maxOf(30f + details, 112f)
      parties()
    }

    // --- Edge: the identity and its contacts on the left, the title at the right. ----

    private fun edge() {
      // The contact list begins 6 under the name and keeps to the same 250 column.
      val used = signed(contacts, left, 6f + who(left, 44f, 250f), 250f, strong, -1, MUTED)
      titleRight(78f, 36f, strong, INK, 210f)
      y = maxOf(26f + used, 130f)
      parties()
    }

    // --- Angle: a brand band with an angled lift and accent strips. ------------------

    private fun angle() {
      val generated = pages[0].size
      // A logo moves the identity 72 right.
      val nameLeft = if (logoTile(left, 34f, 58f)) left + 72f else left
      titleRight(62f, 30f, accentOnFill, onFill, 180f)
      // The band ends 22 below the identity and is at least 118 tall.
      val end = maxOf(identity(nameLeft, 30f, 356f - nameLeft, onFill, onFill, 17f, 8.5f) + 22f, 118f)
      // The backdrop goes under the letterhead already drawn: accent strip, lift, band.
      under(generated, Mark.Shape(Outline.polygon(299f, 0f, 595f, 0f, 595f, 13f, 286f, 13f), Ink(accentFill)))
      // Every under() call inserts at the same index, so the last one ends up lowest: the band,
      // then the lift when there is no gradient, then the accent strip, all under the letterhead.
      if (!design.gradient) under(generated, Mark.Shape(
        Outline.polygon(0f, 0f, 296f, 0f, 296f - 0.8f * end, end, 0f, end), Ink(lift)))
      under(generated, Mark.Shape(Outline.box(0f, 0f, 595f, end), brand(0f, 0f, 595f, end)))
      // An accent strip along the band's lower-left edge, drawn on top.
      add(Mark.Shape(Outline.polygon(0f, end, 206f, end, 226f, end + 15f, 0f, end + 15f), Ink(accentFill)))
      // y starts 34 below the band.
      y = end + 34f
      parties()
    }

    /** The parties on a filled header: the bill-to on the left, the headline and the
     * facts from [half]. Returns where the lower of the two ends. */
    private fun partiesOn(top: Float): Float {
      // The client takes the left column on the fill, with every colour set to onFill.
      val billedEnd = client(left, top, half - left - 40f, onFill, onFill, onFill)
      text(doc.headline.first, half, 9f + top, Type(8f, onFill, bold = true))
      text(doc.headline.second, half, 31f + top, fit(doc.headline.second, Type(20f, onFill, bold = true), right - half))
      // The facts start 38 below top, beneath the headline value.
      return maxOf(billedEnd, facts(half, top + 38f, right, onFill, onFill))
    }

    // --- Float: a rounded brand block holding the letterhead and the parties. --------

    private fun float() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 30f, 54f)) left + 68f else left
      // The title's width plus 20 is kept clear of the identity.
      val side = titleRight(56f, 28f, onFill, onFill) + 20f
      // The block runs 42 past the parties when a table or grid follows, 24 otherwise; the parties
      // start at least at 84 + 18.
      val end = partiesOn(maxOf(identity(nameLeft, 26f, right - side - nameLeft, onFill, onFill, 17f, 8.5f), 84f) + 18f) +
        (if (tabled) 42 else 24)
      if (!design.gradient) {
        under(generated, Mark.Shape(
          Outline().move(345f, 0f).line(595f, 0f).line(595f, 64f)
            .curve(525f, 110f, 445f, 40f, 345f, 0f)
            .close(), Ink(lift)))
      }
      // Starts above the page so only its rounded bottom corners show.
      under(generated, Mark.Shape(Outline.box(0f, -60f, 595f, end, 34f), brand(0f, 0f, 595f, end)))
      // With a table the content moves 24 up into the block, so the table head overlaps its lower
      // part; without one it starts 20 below.
      y = if (tabled) end - 24f else end + 20f
    }

    // --- Swoosh: three nested curved ribbons from the top-left corner. ---------------

    private fun swoosh() {
      // Outermost ribbon first, so each smaller one is painted over the last.
      add(Mark.Shape(Outline().move(0f, 0f).line(330f, 0f).curve(220f, 18f, 90f, 34f, 0f, 112f).close(),
        Ink(Tint.mix(design.accent, -1, 0.55f))))
      add(Mark.Shape(Outline().move(0f, 0f).line(300f, 0f).curve(200f, 14f, 80f, 26f, 0f, 92f).close(),
        Ink(design.accent)))
      add(Mark.Shape(Outline().move(0f, 0f).line(262f, 0f).curve(170f, 8f, 66f, 20f, 0f, 70f).close(),
        brand(0f, 0f, 262f, 60f)))
      titleRight(70f, 34f, strong, MUTED, 200f)
      // Contacts are set in two columns across 340, starting 4 below the name.
      val sheetBottom = signed(contacts, left, who(left, 98f, 270f) + 4f, 340f, strong, -1, MUTED, 2)
      y = 18f + sheetBottom
      parties()
    }

    // --- Aurora: a gradient header with a white panel rising into its bottom. --------

    private fun aurora() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 34f, 54f)) left + 68f else left
      // The title's baseline sits 40 under the identity, at least at 128.
      val letterHeightUsed = maxOf(identity(nameLeft, 30f, half - 24f - nameLeft, onFill, onFill, 17f, 8.5f), 88f) + 40f
      text(doc.title, left, letterHeightUsed, fit(doc.title, Type(36f, onFill, bold = true), half - left - 24f))
      text(doc.number, left, letterHeightUsed + 18f, fit(doc.number, Type(11f, onFill, bold = true), half - left - 24f))
      val titleBottom = letterHeightUsed + 22f
      text(doc.headline.first, half, 46f, Type(8f, onFill, bold = true))
      text(doc.headline.second, half, 68f, fit(doc.headline.second, Type(20f, onFill, bold = true), right - half))
      // In the right column the facts come first and the client starts 10 below them.
      val partyBottom = client(half, 10f + facts(half, 78f, right, onFill, onFill), right - half, onFill, onFill, onFill)
      val end = maxOf(titleBottom, partyBottom) + 60f
      // The white panel goes in first and the gradient after it at the same index, so the panel
      // lies over the gradient; it rises 40 above end and runs 60 below it.
      under(generated, Mark.Shape(Outline.box(left - 18f, end - 40f, right + 18f, end + 60f, 18f), Ink(-1)))
      under(generated, Mark.Shape(Outline.box(0f, 0f, 595f, end),
        Ink(fillFrom, Tint.towards(design.accent, fillFrom, onFill), 0f, end * 0.3f, 595f, end * 0.7f)))
      // y starts inside the white panel, higher when a table or grid follows.
      y = end - (if (tabled) 28 else 14)
    }

    // --- Summit: a brand block above an accent strip with a raised step. -------------

    private fun summit() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 30f, 54f)) left + 68f else left
      // The number is drawn before its band, which under() later slides beneath it.
      textRight(doc.number, right, 48f, fit(doc.number, Type(12f, accentOnFill, bold = true), 150f))
      val brandBottom = maxOf(identity(nameLeft, 26f, right - 170f - nameLeft, onFill, onFill, 17f, 8.5f), 84f) + 14f
      rule(brandBottom - 2f, accentFill, 1.2f)
      // The fold is 40 below the lower of the client and the facts.
      val fold = maxOf(client(left, 10f + brandBottom, half - left - 40f, onFill, onFill, accentOnFill),
        facts(half, 8f + brandBottom, right, onFill, onFill)) + 40f
      // The accent strip steps up 24 on the right; the brand block inserted next at the same index
      // lies under it.
      under(generated, Mark.Shape(
        Outline().move(0f, fold).line(278f, fold)
          .curve(304f, fold, 300f, fold - 24f, 328f, fold - 24f).line(595f, fold - 24f)
          .line(595f, fold + 34f).line(0f, 34f + fold).close(), Ink(accentFill)))
      under(generated, Mark.Shape(Outline.box(0f, 0f, 595f, fold + 2f), brand(0f, 0f, 595f, fold)))
      // The headline and the title sit on the accent strip.
      val sum = fit(doc.headline.second, Type(17f, onAccent, bold = true), 232f)
      text(doc.headline.first, left, 11f + fold, Type(7.5f, onAccent, bold = true))
      text(doc.headline.second, left, 28f + fold, sum)
      textRight(doc.title, right, 17f + fold, fit(doc.title, Type(34f, onAccent, bold = true), 220f))
      // Content starts 56 below the fold.
      y = fold + 56f
    }

    // --- Petals: the identity beside a large title, the facts as rounded cards. ------

    private fun petals() {
      val info = 250f
      val whoBottom = who(left, 40f, info - left - 24f)
      // The title starts at x = 250, level with the location and tax lines under it.
      text(doc.title, info, 78f, fit(doc.title, Type(46f, strong, bold = true), right - info))
      // Only the location contacts go on this line.
      val locationAddress = contacts.filter { it.first == Contact.LOCATION }.joinToString { it.second }
      // Address lines begin at 90, under the title.
      val locationBottom = lines(locationAddress, info, 90f, right - info, Type(8.5f, MUTED), 3)
      val taxBottom = lines(taxLine, info, locationBottom, right - info, Type(8.5f, MUTED), 2)
      // The cards start at least at 124.
      y = maxOf(whoBottom, maxOf(taxBottom, 104f)) + 20f
      // Cards in rows of three: the number, then the facts; an empty label leaves the
      // value at the card's left padding.
      val cells = listOf("" to doc.number) + doc.facts
      // Each card row is 24 tall and 31 apart; the last row may hold fewer than three cards.
      for (row in cells.chunked(3)) {
        // Three cards with two 10 gaps fill the width. Example: margins 68 and 551 give cards of
        // about 154.3.
        val card = (right - left - 20f) / 3f
        row.forEachIndexed { column, (label, value) ->
          val cardLeft = left + column * (card + 10f)
          border(cardLeft, y, cardLeft + card, y + 24f, strong, 0.8f, radius = 12f)
          // The label gets at most 40% of the card; the value fits in what is left after 22 of
          // padding and the label.
          val small = fit(label, Type(8f, MUTED), card * 0.40f)
          // An empty label, as on the number card, takes no width, so the value begins at the
          // padding.
          val labelWidth = if (label.isEmpty()) 0f else width(label, small) + 6f
          text(label, cardLeft + 11f, y + 15f, small)
          text(value, cardLeft + 11f + labelWidth, y + 15f,
            fit(value, Type(9f, INK, bold = true), card - 22f - labelWidth))
        }
        y += 31f
      }
      y += 12f
      val partyTop = y
      // The bill-to heading takes the accent letter colour on Modern, compact or pro pages.
      val labelInk = if (template.family != Family.MODERN && !compact && !pro) MUTED else accentLetter
      val partyBottom = client(left, partyTop, half - left - 40f, INK, MUTED, labelInk)
      val datesBottom = headline(half, partyTop, right)
      // Content starts 22 below the lower of the client and the headline.
      y = maxOf(partyBottom, datesBottom) + 22f
    }

    // --- Fold: the identity and its contacts on the left, the title at the right. ----

    private fun fold() {
      // Contacts start 6 under the name in a 270 column.
      val sheetBottom = signed(contacts, left, 6f + who(left, 44f, 270f), 270f, strong, -1, MUTED)
      titleRight(82f, 34f, strong, MUTED, 200f)
      y = maxOf(24f + sheetBottom, 126f)
      parties()
    }

    // --- Swell: a brand band with a wavy bottom and two tinted waves over it. --------

    private fun swell() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 30f, 58f)) left + 74f else left
      // The band ends 8 below the identity and is at least 96.
      val end = maxOf(identity(nameLeft, 26f, 350f - nameLeft, onFill, onFill, 18f, 8.5f) + 8f, 96f)
      titleRight(52f, 28f, accentOnFill, onFill, 170f)
      under(generated, Mark.Shape(Outline().move(0f, 0f).line(595f, 0f)
        .line(595f, end + 22f)
        .curve(500f, end - 18f, 400f, end - 16f, 280f, end + 22f)
        .curve(190f, end + 48f, 90f, end + 52f, 0f, end + 40f)
        .close(), brand(0f, 0f, 595f, end)))
      under(generated, Mark.Shape(Outline().move(150f, end + 30f)
        .curve(330f, end, 430f, end - 30f, 595f, end + 46f)
        .line(595f, 0f).line(150f, 0f).close(),
        Ink(Tint.mix(design.color, -1, 0.45f))))
      // Each under() call inserts at the same index, so this accent wave goes lowest, then the
      // colour wave, then the brand band with its wavy bottom over both.
      under(generated, Mark.Shape(Outline().move(150f, end + 30f)
        .curve(340f, end, 470f, end + 6f, 595f, end + 80f)
        .line(595f, 0f).line(150f, 0f).close(),
        Ink(Tint.mix(design.accent, -1, 0.6f))))
      y = end + 88f
      parties()
    }

    // --- Bloom: two coloured lobes at the top right, a ruled title line. -------------

    private fun bloom() {
      add(Mark.Shape(Outline().move(470f, 0f).line(595f, 0f).line(595f, 70f)
        .curve(590f, 112f, 530f, 130f, 440f, 100f).line(470f, 60f).close(), Ink(design.accent)))
      add(Mark.Shape(Outline().move(270f, 0f)
        .curve(308f, 14f, 306f, 74f, 376f, 98f)
        .curve(446f, 122f, 558f, 122f, 568f, 58f)
        .curve(574f, 22f, 550f, 0f, 532f, 0f).close(),
        Ink(Tint.mix(fillFrom, -1, 0.15f), Tint.mix(design.accent, fillFrom, 0.7f), 560f, 0f, 290f, 60f)))
      // The contact badges use the accent fill here.
      val sheetBottom = signed(contacts, left, who(left, 36f, 208f) + 6f, 208f, accentFill, onAccent, MUTED)
      // The title line starts at least at 166 and 44 below the contacts.
      y = maxOf(44f + sheetBottom, 166f)
      // The rule runs between the title and the number.
      val titleType = fit(doc.title, Type(32f, strong, bold = true), 250f)
      val numberType = fit(doc.number, Type(11f, MUTED), 130f)
      text(doc.title, left, y, titleType)
      textRight(doc.number, right, y, numberType)
      // The rule runs from 16 past the title's end to 14 before the number, 10 above their
      // baseline.
      rule(y - 10f, strong, 1.8f, 16f + (left + width(doc.title, titleType)), right - width(doc.number, numberType) - 14f)
      y += 24f
      parties()
    }

    private fun client(
        x: Float,
        top: Float,
        w: Float,
        ink: Int = INK,
        soft: Int = MUTED,
        heading: Int = MUTED
    ): Float {
        // The heading's baseline is top + 8; the name follows with its first baseline (body + 2.5)
        // × 1.35 below top + 10.
        text(doc.clientHeading, x, top + 8f, Type(8f, color = heading, bold = true))
        var at = name(doc.client.name, x, top + 10f, w, Type(body + 2.5f, color = ink, bold = true), 3)
        val listed = with(doc.client) {
            listOf(contactPerson, address, phone, email, if (taxId.isBlank()) "" else t("Tax ID {0}", taxId))
        }
        val details = listed.filter { it.isNotBlank() }
        // On COMPACT_GRID all details run on one line joined by "  ·  ", with multi-line details
        // such as the address joined by ", "; other templates give each detail its own row.
        val rows = if (template == Template.COMPACT_GRID) {
            listOf(details.joinToString("  ·  ") { it.lines().joinToString(", ") })
        } else {
            details
        }
        // Each detail wraps to at most five lines in the client width.
        rows.forEach { at = lines(it, x, at, w, Type(body, color = soft), 5) }
        return at
    }

    private fun headline(x: Float, top: Float, r: Float): Float {
        val w = r - x
        val label = Type(8f, color = MUTED, bold = true)
        // Each branch returns the y below which the facts start.
        when (template) {
            Template.CLASSIC_FRAME -> {
                border(x, top, r, top + 50f, design.accent, 1f)
                textCentre(doc.headline.first, top + 18f, label, (x + r) / 2)
                textCentre(doc.headline.second, top + 39f, fit(doc.headline.second, Type(18f, strong, true), w - 20f), (x + r) / 2)
                return top + 60f
            }
            Template.PRO_EDGE, Template.PRO_FOLD, Template.MODERN_CARDS, Template.PRO_SWOOSH, Template.CLASSIC_LEDGER, Template.PRO_BLOOM, Template.CLASSIC_MONOGRAM, Template.CLASSIC_RIBBON -> {
                text(doc.headline.first, x, top + 10f, label)
                // The value is bold except on CLASSIC_MONOGRAM, and the underline is RULE on
                // CLASSIC_LEDGER, the accent elsewhere.
                text(doc.headline.second, x, top + 33f, fit(doc.headline.second, Type(20f, strong, bold = template != Template.CLASSIC_MONOGRAM), w))
                rule(top + 42f, if (template == Template.CLASSIC_LEDGER) RULE else design.accent, 1f, x, r)
                return top + 48f
            }
            Template.PRO_PETAL, Template.PRO_ANGLE, Template.MODERN_PRISM -> {
                // PRO_PETAL rounds the box by 26, half its 52 height, and insets the text 22
                // instead of 12.
                box(x, top, r, top + 52f, accentFill, if (template == Template.PRO_PETAL) 26f else 0f)
                val inset = if (template == Template.PRO_PETAL) 22f else 12f
                text(doc.headline.first, x + inset, top + 18f, Type(8f, color = onAccent, bold = true))
                text(doc.headline.second, x + inset, top + 40f, fit(doc.headline.second, Type(20f, color = onAccent, bold = true), w - inset * 2))
                return top + 62f
            }
            else -> {}
        }
        // Compact templates not named above draw no headline and return top unchanged, so the
        // facts start at top.
        if (compact) return top
        // The pale box is rounded 14 on MODERN_WAVE, 6 elsewhere.
        box(x, top, r, top + 50f, pale, if (template == Template.MODERN_WAVE) 14f else 6f)
        text(doc.headline.first, x + 12f, top + 17f, label)
        text(doc.headline.second, x + 12f, top + 38f, fit(doc.headline.second, Type(20f, INK, true), w - 24f))
        return top + 60f
    }

    private fun facts(
        x: Float,
        top: Float,
        r: Float,
        soft: Int = MUTED,
        ink: Int = INK
    ): Float {
        var at = top
        val label = Type(body, color = soft)
        // The value column starts at the widest label plus 10, kept between 80 and 55% of the
        // width. Example: a 231 span with labels up to 50 wide gives 80; up to 120 wide gives
        // 127.05.
        val gap = (doc.facts.maxOfOrNull { width(it.first, label) } ?: 0f)
            .plus(10f).coerceIn(80f, maxOf(80f, (r - x) * .55f))
        doc.facts.forEach { (l, v) ->
            text(l, x, at + body * 1.35f, fit(l, label, gap - 8f))
            // Values wrap to three lines and each fact ends 2 below its last value line.
            at = lines(v, x + gap, at, r - x - gap, Type(body, color = ink, bold = true), 3) + 2f
        }
        return at
    }

    private fun parties() {
        val top = y
        // The client's column stops 50 short of half.
        val a = client(left, top, half - left - 50f)
        val b = facts(half, headline(half, top, right), right)
        // The next section starts 14 (compact) or 24 below the lower column.
        y = maxOf(a, b) + (if (compact) 14 else 24)
    }

    /**
     * Column boundaries: without prices or under a grid only the outer edges; otherwise the outer
     * edges, the edge after the "#" column when numbered, and the edges around quantity and price.
     * Example: default margins, unnumbered: 44, 298, 379, 469, 551.
     */
    private val edges: List<Float> get() = if (!doc.prices || sheet != null) listOf(tableLeft, tableRight) else listOfNotNull(tableLeft, if (numbered) nameAt - 6f else null, quantityAt - 74f, quantityAt + 7f, priceAt + 7f, tableRight)

    private fun tableHead() {
        // A card head on a single page with no text below it yet is drawn taller
        val h = if (compact) 17f else if (head != Head.CARD || pages.size != 1) if (pro) 25f else 22f else if (pages[0].none { it is Mark.Words && it.y > y }) 46f else if (pro) 25f else 22f
        var p = Type(8.5f, INK, true)
        // rest, the type of the right-hand headings, is set to p after the branch except under
        // TWO, where the right part sits on the brand fill.
        var rest = p
        tableTop = y
        // Recorded so tint can later insert column fills under the head.
        tableAt = pages.last().size
        when (head) {
            Head.FILL -> {
                // Rounded by half the height on MODERN_WAVE, by 4 on MODERN, square otherwise.
                fill(left, y, right, y + h, when (template) { Template.MODERN_WAVE -> h / 2; Template.MODERN -> 4f; else -> 0f })
                if (template == Template.MODERN_PRISM) box(left, y, left + 4f, y + h, design.accent)
                p = Type(8.5f, onFill, true)
            }
            Head.TINT -> {
                box(left, y, right, y + h, pale, 5f)
                p = Type(8.5f, strong, true)
            }
            Head.GRID -> {
                fill(left, y, right, y + h)
                p = Type(8.5f, onFill, true)
            }
            Head.RULES -> when (template) {
                Template.PRO_EDGE -> {
                    rule(y, INK, 1.3f)
                    rule(y + h, INK, 1f)
                }
                Template.CLASSIC_MONOGRAM -> {
                    rule(y + h, RULE, .8f)
                    p = Type(8.5f, MUTED, bold = false, spacing = .06f)
                }
                Template.MODERN_SIDEBAR, Template.CLASSIC_RIBBON -> {
                    rule(y + h, strong, 2f)
                    p = Type(8.5f, strong, bold = true)
                }
                Template.COMPACT_TICKET -> {
                    rule(y + h, strong, 1f)
                    p = Type(8.5f, strong, bold = true)
                }
                else -> {
                    rule(y, strong, 1f)
                    rule(y + h, design.accent, 1f)
                }
            }
            Head.BAR -> {
                val accent = template == Template.PRO_ANGLE || template == Template.PRO_SUMMIT
                // PRO_ANGLE and PRO_SUMMIT get an accent bar, other BAR templates a brand one,
                // both from tableLeft to tableRight.
                val ink: Ink = if (accent) Ink(accentFill) else brand(tableLeft, y, tableRight, y + h)
                add(Mark.Shape(Outline.box(tableLeft, y, tableRight, y + h), ink))
                p = Type(8.5f, if (accent) onAccent else onFill, bold = true)
            }
            Head.CELLS -> {
                val stops = edges
                stops.indices.drop(1).forEach { i ->
                    val left = stops[i - 1]
                    val right = stops[i]
                    // Every cell except the last stops 3 short of the next edge, leaving a gap.
                    box(left, y, if (right == tableRight) right else right - 3f, y + h, fillFrom)
                }
                p = Type(8.5f, onFill, bold = true)
            }
            Head.CARD -> {
                box(left - 6f, y + 2f, right + 6f, y + h + 3f, Tint.mix(design.color, WHITE, .82f), 12f)
                box(left - 6f, y, right + 6f, y + h, WHITE, 12f)
                p = Type(8.5f, strong, bold = true)
                // Dividers at the inner edges span the middle 60% of the head.
                edges.drop(1).dropLast(1).forEach { upright(it, y + h * .2f, y + h * .8f) }
            }
            Head.PILL -> {
                fill(left, y, right, y + h, h / 2)
                p = Type(8.5f, onFill, bold = true)
            }
            Head.TWO -> {
                // The accent part ends at the edge before the quantity column, or 4 before a
                // grid's first right-aligned column; without either the whole bar is accent.
                val split = if (edges.size > 2) edges[edges.size - 4] else sheet?.let { columns(it)[it.right].first - 4f } ?: 595f
                box(0f, y, split, y + h, accentFill)
                if (split < 595f) add(Mark.Shape(Outline.box(split, y, 595f, y + h), brand(split, y, 595f, y + h)))
                p = Type(8.5f, onAccent, bold = true)
                rest = Type(8.5f, onFill, bold = true)
            }
            Head.BARE -> p = Type(9f, strong, bold = true)
        }
        if (head != Head.TWO) rest = p
        // Rows start under the head, and closeTable tints and frames from here.
        rowsTop = y + h
        // Labels sit 3 below the head's middle.
        val b = y + h / 2f + 3f
        sheet?.let { d ->
            columns(d).forEachIndexed { i, (l, r) ->
                val t = fit(d.heads[i], if (i >= d.right) rest else p, r - l)
                if (i >= d.right) textRight(d.heads[i], r, b, t) else text(d.heads[i], l, b, t)
            }
            // The GRID head joins the first row directly; the others leave 2.
            y += h + if (head == Head.GRID) 0 else 2
            return
        }
        if (numbered) text("#", left + 8f, b, p)
        text(t("Description"), nameAt, b, p)
        // Without prices, the quantity heading moves to the amount column.
        if (!doc.prices) {
            textRight(t("Quantity"), amountAt, b, p)
            y += h + if (head == Head.GRID) 0 else 2
            return
        }
        if (!stacked) {
            // The quantity heading is fitted to 68, the same width as the quantity values below
            // it.
            val type = fit(t("Quantity"), rest, 68f)
            textRight(t("Quantity"), quantityAt, b, type)
            textRight(t("Price"), priceAt, b, rest)
        }
        textRight(t("Amount"), amountAt, b, rest)
        y += h + if (head == Head.GRID) 0 else 2
    }

    private fun closeTable() {
        // Read before sheet is cleared, so a grid gets only its two outer edges here; cut[1] to
        // cut[4] exist only for the priced item table.
        val cut = edges
        when (template) {
            Template.PRO_FOLD -> {
                if (cut.size > 2) {
                    // Tints inserted at tableAt lie under the head and rows; the full-width paler
                    // tint inserted last lies under the two column tints. On numbered templates
                    // cut[1] is the edge after the "#" column.
                    tint(cut[1], cut[2], Tint.mix(design.color, WHITE, .87f))
                    tint(cut[3], cut[4], Tint.mix(design.color, WHITE, .87f))
                    tint(0f, 595f, paler)
                }
            }
            Template.PRO_ANGLE -> if (cut.size > 2) {
                tint(cut[1], cut[2], pale)
                tint(cut[3], cut[4], pale)
            }
            Template.PRO_EDGE -> rule(y, INK, 1.3f)
            Template.PRO_SUMMIT -> {
                cut.drop(1).dropLast(1).forEach { upright(it, rowsTop, y) }
                border(left, rowsTop, right, y, RULE)
            }
            Template.PRO_FLOAT, Template.PRO_BLOOM -> rule(y, strong, .8f)
            Template.PRO_SWOOSH -> {
                if (cut.size > 2) {
                    tint(cut[1], cut[2], Tint.mix(design.color, WHITE, .87f))
                    tint(cut[3], cut[4], Tint.mix(design.color, WHITE, .87f))
                    tint(0f, 595f, paler)
                }
            }
            else -> {}
        }
        // Only GRID heads get the frame and column uprights below.
        if (head != Head.GRID) return
        val color = if (template == Template.CLASSIC_LEDGER) strong else RULE
        if (doc.prices && sheet == null) {
            // Uprights run the table's full height, head included, at the quantity and price
            // edges.
            listOf(quantityAt - 74f, quantityAt + 7f, priceAt + 7f).forEach { upright(it, tableTop, y, color, .7f) }
        }
        border(left, tableTop, right, y, strong, if (template == Template.CLASSIC_LEDGER) 1f else .8f)
    }

    // Fills the table's column area behind the rows drawn so far on the current page.
    private fun tint(x1: Float, x2: Float, color: Int) {
        // Spans from the first row to y, covering only the current page's part of the table.
        pages.last().add(
            tableAt,
            Mark.Shape(
                Outline.box(x1, rowsTop, x2, y),
                Ink(color)
            )
        )
    }

    private fun rowBack(index: Int, top: Float, bottom: Float) {
        // Parity follows the row index, so bands keep alternating across page breaks.
        val odd = index % 2 == 1
        when (template) {
            Template.PRO_PETAL -> {
                if (odd) border(left, top, right, bottom, strong, .8f, 13f)
            }
            Template.PRO_SUMMIT -> {
                if (odd) box(left, top, right, bottom, pale)
            }
            Template.PRO_CORNER -> {
                // One tile per column, between neighbouring edges.
                val watch = edges.iterator()
                if (!watch.hasNext()) return
                var found = watch.next()
                while (watch.hasNext()) {
                    val d = watch.next()
                    box(
                        found,
                        top + 3f,
                        if (d == tableRight) d else d - 3f,
                        bottom,
                        paler
                    )
                    found = d
                }
            }
            Template.PRO_SWELL -> {
                if (odd) box(0f, top, 595f, bottom, pale)
            }
            Template.PRO_AURORA -> {
                if (odd) box(
                    left,
                    top,
                    right,
                    bottom,
                    pale,
                    7f
                )
            }
            else -> {
                if (zebra && odd) box(
                    left,
                    top,
                    right,
                    bottom,
                    paler
                )
            }
        }
    }

    private fun rowRule() {
        when (template) {
            // Bleed templates rule across the whole page; zebra and other pro templates draw
            // nothing between rows.
            Template.PRO_ANGLE -> rule(
                y,
                RULE,
                .6f,
                0f,
                595f,
                true
            )
            Template.PRO_FOLD -> rule(
                y,
                strong,
                .6f,
                0f,
                595f
            )
            else -> if (!zebra && !pro) rule(
                y,
                dashed = template == Template.COMPACT_TICKET
            )
        }
    }

    private fun table() {
        // A table starts only with 70 left on the page.
        room(70f)
        inTable = true
        tableHead()
        // Item names are bold; PRO_BLOOM sets them in the accent lettering colour.
        val item = Type(body, if (template == Template.PRO_BLOOM) accentLetter else INK, true)
        val meta = Type(body - 1f, MUTED)
        val line = body * 1.35f
        val pad = if (compact) 4f else 7f
        // Right limit of the name column: before the amount without prices or on the sidebar
        // template, before quantity otherwise. Example: default unnumbered with prices gives 372 −
        // 80 − 44 − 8 = 240, and width stays 240 as nameAt − left − 8 is 0.
        val end = if (!doc.prices) amountAt - 100f - left else if (stacked) right - 106f - left - 8f else quantityAt - 80f - left - 8f
        val width = end - (nameAt - left - 8f)
        doc.items.forEachIndexed { row, lineItem ->
            val quantity = Money.quantity(lineItem.quantityMilli) + if (lineItem.unit.isBlank()) "" else " " + lineItem.unit
            val cost = Money.format(lineItem.unitPrice, doc.currency, false)
            val net = Money.format(lineItem.net, doc.currency, false)
            val name = wrapped(lineItem.name, item, width)
            // Under the name: the quantity × price line on the sidebar template, the code, the
            // description and any discount, each wrapped to the same width.
            val note = listOf(
                if (stacked && doc.prices) "$quantity × $cost" else "",
                if (lineItem.code.isBlank()) "" else t("Code {0}", lineItem.code),
                lineItem.description,
                if (lineItem.discountBp > 0 && doc.prices) t("Less {0}% discount", Money.percent(lineItem.discountBp)) else ""
            ).filter { !it.isBlank() }.flatMap { entry ->
                wrapped(entry, meta, width)
            }
            val height = 2f * pad + (name.size + note.size) * line
            // Rows under 220 move whole to the next page; taller ones only need room for their
            // first three lines and then check line by line.
            room(if (height < 220f) height else pad + 3f * line)
            // Only rows kept on one page get a background, since it is drawn for the full height
            // in one piece.
            if (height < 220f) rowBack(row, y, y + height)
            y += pad
            // Quantity, price and amount share the baseline of the first name line.
            val baseline = y + body
            if (numbered) {
                val n = (row + 1).toString()
                // Numbers show as two digits, so row 3 reads 03.
                text(n.padStart(2, '0'), left + 8f, baseline, fit(n, Type(body, MUTED), 18f))
            }
            if (!doc.prices) {
                textRight(
                    quantity,
                    amountAt,
                    baseline,
                    fit(quantity, Type(body, INK, true), 84f)
                )
            } else if (!stacked) {
                textRight(
                    quantity,
                    quantityAt,
                    baseline,
                    fit(quantity, Type(body), 68f)
                )
                textRight(
                    cost,
                    priceAt,
                    baseline,
                    fit(cost, Type(body), 78f)
                )
            }
            // Amount gets 90 on the sidebar template, which has no other figure columns, and 72
            // otherwise.
            if (doc.prices) textRight(
                net,
                amountAt,
                baseline,
                fit(net, Type(body, INK, true), if (stacked) 90f else 72f)
            )
            // Each line checks room on its own, so a tall row may break between lines.
            name.forEach { part ->
                room(line)
                text(part, nameAt, y + body, item)
                y += line
            }
            note.forEach { part ->
                room(line)
                text(part, nameAt, y + body, meta)
                y += line
            }
            y += pad
            rowRule()
        }
        // Cleared first so a page turn during closeTable does not reopen the table.
        inTable = false
        closeTable()
        // Zebra tables end with an accent rule under the last row.
        if (zebra) rule(y, design.accent, 1f)
        y += 10f
    }

    private fun columns(s: Grid): List<Pair<Float, Float>> {
        var next = left + 8f
        return s.shares.map { share ->
            val x = next
            // Each share is a fraction of the span from left + 8 to amountAt; every column but the
            // one ending at amountAt loses 8 on the right as a gutter. Example: shares 0.5, 0.25,
            // 0.25 with default margins give 52–289.5, 297.5–412.25 and 420.25–543.
            next += (amountAt - left - 8f) * share
            x to (next - if (next < amountAt - 1f) 8 else 0)
        }
    }

    private fun sheet(s: Grid) {
        room(70f)
        // Set before tableHead, so the head, edges and nameAt follow the grid.
        sheet = s
        inTable = true
        tableHead()
        val line = body * 1.35f
        val pad = if (compact) 3f else 5f
        s.rows.forEachIndexed { row, cells ->
            val wrappedCells = columns(s).mapIndexed { column, d ->
                val start = d.first
                val end = d.second
                // Columns from s.right on stay on one right-aligned line; the others wrap to their
                // width.
                if (column >= s.right) listOf(cells[column]) else wrapped(cells[column], Type(body), end - start)
            }
            val height = 2f * pad + wrappedCells.maxOf { it.size } * line
            // Grid rows never split: the whole row moves to the next page when it does not fit.
            room(height)
            rowBack(row, y, y + height)
            columns(s).forEachIndexed { column, d ->
                val start = d.first
                val end = d.second
                if (column >= s.right) textRight(
                    cells[column],
                    end,
                    y + pad + body,
                    fit(cells[column], Type(body, INK, column == s.heads.lastIndex), end - start)
                ) else wrappedCells[column].forEachIndexed { index, part -> text(part, start, y + pad + body + index * line, Type(body)) }
            }
            y += height
            rowRule()
        }
        inTable = false
        closeTable()
        // Cleared only after closeTable, which reads sheet through edges.
        sheet = null
        if (zebra) rule(y, design.accent, 1f)
        y += 14f
    }

    private fun code(x: Float, top: Float, size: Float) {
        val side = grid.width
        // Example: a 29-module code at size 54 gives cells of about 1.86.
        val cell = size / side
        val shape = Outline()
        for (row in 0 until side) {
            var column = 0
            while (column < side) {
                if (!grid[column, row]) {
                    column++
                    continue
                }
                // Merge a run of set cells in this row into one rectangle.
                val start = column
                // A run of set cells in a row becomes one rectangle, which keeps the outline
                // small.
                while (column < side && grid[column, row]) column++
                val rowTop = top + row * cell
                // Each rectangle reaches 3% of a cell past the next row's top, so stacked rows
                // overlap slightly.
                val bottom = rowTop + cell * 1.03f
                shape.move(x + start * cell, rowTop).line(x + column * cell, rowTop).line(x + column * cell, bottom)
                    .line(x + start * cell, bottom).close()
            }
        }
        // A white square 5 larger on every side is drawn before the modules.
        box(x - 5f, top - 5f, x + size + 5f, top + size + 5f, -1)
        add(Mark.Shape(shape, Ink(INK)))
        // The caption wraps under the code in a width of at least 84.
        lines(
            if (doc.verify.startsWith("https://")) t("Scan to check that this is genuine") else t("Scan to read the details"),
            x,
            top + size + 4f,
            Math.max(84f, size),
            Type(6.5f, MUTED),
            3
        )
    }

    private fun totals() {
        val tall = if (compact) 14f else 18f
        // Enough room for every total row and, with a code, for the code and its caption.
        room(
            Math.max(
                doc.totals.size * tall + 24f,
                if (doc.verify.isEmpty()) 0f else codeSize + 40f
            )
        )
        // On the sidebar template totals start to the right of the code, at least 90 in; otherwise
        // at half.
        val x = if (stacked) left + Math.max(90f, codeSize + 22f) else half
        val top = y
        // Only the last strong row can be filled; −1 when none is strong.
        val key = doc.totals.indexOfLast { it.strong }
        doc.totals.forEachIndexed { row, frame ->
            val filled = filledTotal && row == key
            if (filled) {
                y += 3f
                // Bleed and PRO_PETAL bars run to 615, past the page's right edge.
                val end = if (bleed || template == Template.PRO_PETAL) 615f else right
                val radius = if (serif || bleed || listOf(
                        Template.PRO_CORNER,
                        Template.PRO_EDGE,
                        Template.PRO_SUMMIT,
                        Template.PRO_BLOOM
                    ).contains(template)
                ) 0f else if (template == Template.PRO_PETAL) 20f else 6f
                add(
                    Mark.Shape(
                        Outline.box(x, y, end, y + tall + 8f, radius),
                        if (accentTotal) Ink(accentFill)
                        else if (template == Template.PRO_AURORA) Ink(fillFrom, Tint.towards(design.accent, fillFrom, onFill), x, y, end, y)
                        else brand(
                            x,
                            y,
                            end,
                            y + tall + 8f
                        )
                    )
                )
                y += 4f
            } else if (template == Template.PRO_BLOOM) {
                box(
                    x,
                    y + 1f,
                    right,
                    y + tall,
                    Tint.mix(design.accent, -1, .82f)
                )
                box(x, y + 1f, x + 4f, y + tall, design.accent)
            } else if (frame.strong) {
                rule(
                    y + 3f,
                    if (template == Template.CLASSIC) strong else design.accent,
                    1f,
                    x
                )
                y += 5f
            }
            // y moves to the row's bottom first and the baseline is measured back from it.
            y += tall
            val size = if (frame.strong) body + 2f else body
            val onColor = if (accentTotal) onAccent else onFill
            val p = Type(
                size,
                if (filled) onColor else INK,
                frame.strong
            )
            // The value fits in 140; the label fits in whatever remains up to the right margin,
            // less 18.
            val adjusted = fit(frame.value, p, 140f)
            // For a filled row the baseline is y − tall/2 + 0.36 × size. Example: tall 18 and size
            // 11.5 give y − 4.86.
            val baseline = y - if (filled) tall / 2f - size * .36f else if (template == Template.PRO_BLOOM) 5f else 3f
            val start = if (filled || template == Template.PRO_BLOOM) x + 10f else x
            text(
                frame.label,
                start,
                baseline,
                fit(
                    frame.label,
                    Type(
                        size,
                        if (filled) onColor else if (frame.strong) INK else MUTED,
                        frame.strong
                    ),
                    right - start - width(
                        frame.value,
                        adjusted
                    ) - 18f
                )
            )
            textRight(frame.value, amountAt, baseline, adjusted)
            if (filled) y += 6f
        }
        // 8 below on MODERN_CARDS, 18 elsewhere.
        y += if (template == Template.MODERN_CARDS) 8f else 18f
        if (doc.verify.isNotEmpty()) {
            // On MODERN_CARDS with a signature the code moves to 188 from left, less any growth
            // past 54, leaving room for the signature at the left; otherwise it sits 5 in.
            code(
                left + if (template == Template.MODERN_CARDS && design.signature != null) 188f - Math.max(
                    0f,
                    codeSize - 54f
                ) else 5f,
                top + 7f,
                codeSize
            )
            // The section ends at least 40 below the code.
            y = Math.max(y, top + codeSize + 40f)
        }
        if (template == Template.MODERN_CARDS && design.signature != null) {
            // The signature sits at the left beside the totals, its top 72 above y.
            y = Math.max(y, top + 74f)
            sign(
                design.signature,
                left,
                y - 72f
            )
        }
    }

    private fun block(title: String, content: String) {
        val p = Type(body)
        val line = body * 1.4f
        // A block starts only with room for its title and two lines.
        room(16f + 2f * line)
        text(
            title,
            left,
            y + 8f,
            Type(
                8.5f,
                if (template == Template.CLASSIC_FRAME || template == Template.CLASSIC_MONOGRAM) accentLetter else strong,
                true
            )
        )
        y += 13f
        // Wraps across the full margin width and checks room per line, so long text continues on
        // the next page.
        wrapped(content, p, right - left).forEach { part ->
            room(line)
            text(part, left, y + body, p)
            y += line
        }
        y += if (template == Template.MODERN_CARDS) 8f else 12f
    }

    private fun signature() {
        val signature = design.signature ?: return
        val boxHeight = 74f
        val off = 170f
        val x = right - off
        // Top of a signature tucked against bottom.
        val high = bottom - boxHeight
        // The signature may only sit beside the last lines when no words reach into that corner.
        val free = pages.last().none {
            it is Mark.Words && it.y > high - 6f && it.y - it.size < bottom &&
                it.x + measure.width(it.text, it.size, it.bold, it.serif) > x - 12f
        }
        // Tucked only when the signature would not fit below y, y is less than bottom + 14, and
        // the corner is free; then y does not move. Otherwise it goes at left, on a new page if
        // needed.
        val tuck = y + boxHeight > bottom && y < bottom + 14 && free
        if (!tuck) room(boxHeight)
        sign(signature, if (tuck) x else left, if (tuck) high else y)
        if (!tuck) y += boxHeight
    }

    private fun sign(signature: Pic, x: Float, top: Float) {
        // Image 150 by 48, rule at 52, label at 64: inside the 74 that signature() reserves.
        image(signature, x, top, 150f, 48f)
        rule(top + 52, MUTED, 0.7f, x, x + 170f)
        text(doc.signLabel, x, top + 64, Type(8f, MUTED))
    }

    private fun slip() {
        // The slip takes 80 below y: a 10 gap, 14 to the panel, the 52 panel and 4 more.
        room(84f)
        val grey = MUTED
        y += 10
        // The dashed cut line runs across the whole page.
        rule(y, grey, 0.9f, 0f, 595f, true)
        val top = y + 14
        box(left - 14, top, right + 14, top + 52, pale, 10f)
        // Four cells: the document number, the first fact or an empty pair, the client, and the
        // headline.
        val cells = listOf(
            t("{0} number", doc.title) to doc.number,
            doc.facts.firstOrNull() ?: ("" to ""),
            doc.clientHeading to doc.client.name,
            doc.headline,
        )
        val span = (right - left) / 4
        cells.forEachIndexed { i, (label, body) ->
            val cellLeft = left + i * span
            text(label, cellLeft, top + 20, fit(label, Type(7.5f, grey), span - 10))
            val type = fit(body, Type(10f, if (i == 3) strong else INK, bold = true), span - 10)
            // Only the first wrapped line of each value is kept.
            text(wrapped(body, type, span - 10).first(), cellLeft, top + 36, type)
        }
        y = top + 56
    }

    /** Contacts packed into rows that each fit the footer width. */
    private fun contactRows(): List<List<Triple<Contact, String, Type>>> {
        val type = noteType
        val max = footRight - footLeft
        val badge = 16f
        // Contacts go into rows greedily: each takes its fitted width plus a 16 badge, neighbours
        // 14 apart, and one that would pass the footer width starts a new row. Example: widths
        // 150, 180 and 200 against 507 give a row of 150 + 14 + 180 = 344, and 200 starts the
        // next.
        val rows = mutableListOf<MutableList<Triple<Contact, String, Type>>>()
        var used = 0f
        design.contacts.forEach { (contact, value) ->
            val fitted = fit(value, type, max - 16)
            val wide = width(value, fitted) + badge
            // The first contact always starts a row, and a contact wider than max still gets a row
            // of its own.
            if (rows.isEmpty() || used + 14 + wide > max) {
                rows += mutableListOf(Triple(contact, value, fitted))
                used = wide
            } else {
                rows.last() += Triple(contact, value, fitted)
                used += 14 + wide
            }
        }
        return rows
    }

    private fun footers() {
        val type = noteType
        pages.forEachIndexed { index, page ->
            val label = t("Page {0} of {1}", index + 1, pages.size)
            // The document id is fitted into the footer width less 90, left for the page label;
            // the label itself is not fitted.
            val idType = fit("${doc.title} ${doc.number}", type, footRight - footLeft - 90)
            page += Mark.Words(label, footRight - width(label, type), footerAt, size = type.size, color = type.color, bold = false, serif = serif)
            page += Mark.Words("${doc.title} ${doc.number}", footLeft, footerAt, size = idType.size, color = idType.color, bold = false, serif = serif)
            val mid = (footLeft + footRight) / 2
            // The note and contact rows fill the footHigh band above footerAt. Example: footerAt
            // 814 and footHigh 46 put the rule at 764 and the first note baseline at 777.
            var y = footerAt - 8 - footHigh + 4
            if (footHigh > 0) page += Mark.Stroke(footLeft, y, footRight, y, RULE, 0.7f)
            y += 3
            footNote.forEach { line ->
                y += 11f
                // Each note line is centred on mid, 1 above the running y.
                page += Mark.Words(line, mid - width(line, type) / 2, y - 1, size = type.size, color = type.color, bold = false, serif = serif)
            }
            // Center each row's badge and address together, with a little air
            // between addresses so neighbours never run together.
            val gap = 14f
            footRows.forEach { row ->
                val span = row.sumOf { width(it.second, it.third) + 16.0 }.toFloat() + gap * (row.size - 1)
                var x = mid - span / 2
                row.forEach { (contact, value, fitted) ->
                    page += Signs.badge(contact, x, y + 2.5f, 11.5f, strong, WHITE)
                    page += Mark.Words(value, x + 16, y + 11f, size = fitted.size, color = fitted.color, bold = false, serif = serif)
                    // Advances by the same amounts summed in span, so the row ends where the
                    // centring assumed.
                    x += 16 + width(value, fitted) + 14
                }
                y += 16
            }
        }
    }
}
