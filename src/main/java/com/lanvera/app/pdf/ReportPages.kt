package com.lanvera.app.pdf

import com.lanvera.app.data.Business
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.begun
import com.lanvera.app.domain.change
import com.lanvera.app.domain.t
import com.lanvera.app.domain.ticks
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan
import java.time.LocalDate

/**
 * The totals, arranged into A4 report pages.
 */
internal class ReportPages(
    private val doc: PrintDoc,
    private val paper: ReportPaper,
    design: Design,
    private val measure: Measure,
) : Pages {

    override val pageCount: Int get() = pages.size
    override fun marks(page: Int): List<Mark> = pages[page]

    // The document's own design when it has one, the app's colours otherwise.
    private val color = if (paper.own) design.color else Tint.parse("#0027B0")
    private val accent = if (paper.own) design.accent else Tint.parse("#06C9C0")
    private val onHead = Tint.textOn(color)
    private val headFrom = Tint.backing(color, onHead)
    private val headTo = if (paper.own && !design.gradient) {
        headFrom
    } else {
        // The free report always fades towards a fixed blue.
        val target = if (paper.own) accent else Tint.parse("#0A66DE")
        Tint.towards(target, headFrom, onHead)
    }
    private val bar = Tint.lettering(color)
    private val logo = if (paper.own) design.logo else paper.mark

    private val pages = mutableListOf<MutableList<Mark>>(mutableListOf())
    private val report = paper.sums
    private val currency = doc.currency

    private var cursor = 0f
    private val pageWidth = 595f
    private val pageHeight = 842f
    private val left = 40f
    private val right = pageWidth - 40f
    private val gap = 18f
    /**
     * This is (515 - 18) / 2 = 248.5.
     */
    private val half = (right - left - gap) / 2f
    /**
     * The footer rule sits at 798, so content stops 18 above it.
     */
    private val bottom = pageHeight - 62f   // nothing lands inside the footer band

    private val ink = Tint.INK
    private val muted = 0xFF565C73.toInt()
    private val rule = 0xFFE3E7F1.toInt()
    private val white = Tint.WHITE

    init {
        head()
        tiles()
        section(t("Money in and out"), 176f, left, right) { l, at, rr -> bars(l, at, rr, 148f) }
        section(t("Sales"), 150f, left, right) { l, at, rr -> line(l, at, rr, 128f) }
        // Where the invoices stand and what is owed, side by side.
        val ageing = report.ageing.filter { it.second > 0 }
        pair(
            t("Where these invoices stand") to { l, rr -> ring(l, rr) },
            t("Owed to you today") to { l, rr ->
                if (ageing.isEmpty()) nothing(l, t("Nobody owes you money.")) else {
                    // The first band in blue, every later one in red.
                    ranking(l, rr, report.ageing, report.ageing.maxOf { it.second }) {
                        if (it == 0) 0xFF0059EC.toInt() else 0xFFD1365A.toInt()
                    }
                }
            },
        )

        // Only the full report carries the rankings.
        if (paper.full) {
            pair(
                t("Top clients") to { l, rr -> ranked(l, rr, report.topClients) },
                t("Top items") to { l, rr -> ranked(l, rr, report.topItems) },
            )
            pair(
                t("Received by method") to { l, rr -> ranked(l, rr, report.methods) },
                t("Expenses by category") to { l, rr -> ranked(l, rr, report.spending) },
            )
        }

        // The figures behind the charts, as tables.
        pair(
            t("Sales in figures") to { l, rr ->
                table(l, rr, listOf(
                    t("Invoiced") to report.invoiced,
                    t("Credit notes") to -report.credited,
                    t("Debit notes") to report.debited,
                ), t("Net sales") to report.earned)
            },
            t("Money in figures") to { l, rr ->
                table(l, rr, listOf(
                    t("Received") to report.received,
                    t("Refunded") to -report.refunded,
                    t("Expenses") to -report.spent,
                    t("Settled by suppliers for returns") to report.returned,
                ), t("Money in less money out") to report.cash)
            },
        )

        // Up to eight tax lines, then the adjustments that are not zero.
        val tax = report.taxes.take(8) + listOf(
            t("Tax on credit and debit notes") to -report.taxCredited,
            t("Tax paid on expenses") to -report.taxSpent,
            t("Tax withheld by clients") to report.withheld,
        ).filter { it.second != 0L }
        // The tax section is left out when there are no tax lines and every adjustment is zero.
        if (tax.isNotEmpty()) {
            pair(
                t("Tax") to { l, rr ->
                    table(l, rr, tax, t("Tax charged on invoices") to report.taxCharged)
                },
                null,
            )
        }

        // The footer must run last. It walks every page, and its "of N" uses the final page count.
        foot()
    }

    // --- writing ---

    private fun add(m: Mark) { pages.last().add(m) }

    private fun width(s: String, size: Float, bold: Boolean = false) =
        measure.width(s, size, bold, false)

    private fun text(
        s: String, x: Float, at: Float, size: Float, ink: Int,
        bold: Boolean = false, most: Float = Float.MAX_VALUE,
        end: Boolean = false, centre: Boolean = false,
    ) {
        // Shrink the type first, down to 5pt, and cut with an ellipsis only if
        // that is not enough.
        var size = size
        // The type size drops in 0.5pt steps and stops at 5pt.
        while (size > 5f && width(s, size, bold) > most) size -= 0.5f
        var shown = s
        if (width(shown, size, bold) > most) {
            while (shown.isNotEmpty() && width("$shown…", size, bold) > most) shown = shown.dropLast(1)
            shown += "…"
        }
        // This happens only for an empty input, because the ellipsis is otherwise always appended.
        if (shown.isEmpty()) return
        val x = if (end) x - width(shown, size, bold) else if (centre) x - width(shown, size, bold) / 2 else x
        add(Mark.Words(shown, x, at, size, ink, bold, false))
    }

    /** One line, cut to the column it is promised. */
    private fun name(s: String, x: Float, at: Float, size: Float, most: Float, ink: Int = this@ReportPages.ink) {
        var shown = s
        if (width(shown, size) > most) {
            while (shown.isNotEmpty() && width("$shown…", size) > most) shown = shown.dropLast(1)
            // Spaces before the ellipsis are trimmed. The text call below gets no width limit, so
            // the type size is never shrunk here.
            shown = shown.trimEnd() + "…"
        }
        text(shown, x, at, size, ink)
    }

    private fun box(l: Float, t: Float, r: Float, b: Float, fill: Int, radius: Float = 0f) {
        if (r > l && b > t) add(Mark.Shape(Outline.box(l, t, r, b, radius), Ink(fill)))
    }

    private fun money(v: Long) = Money.format(v, currency, false)

    /** A label broken into lines that fit the given width. */
    private fun rowsOf(s: String, size: Float, most: Float) = PageRenderer.wrap(s, most) { width(it, size) }

    private fun room(height: Float) {
        // A new page starts 40 down, with an 8pt strip of the head colour across its top.
        if (cursor + height <= bottom) return
        pages.add(mutableListOf())
        cursor = 40f
        box(0f, 0f, pageWidth, 8f, headFrom)
    }

    private fun title(s: String, l: Float, r: Float) {
        text(s, l, cursor + 11f, 11.5f, ink, bold = true, most = r - l)
    }

    /** A full-width section: title, then whatever surface it needs. */
    private fun section(title: String, height: Float, l: Float, r: Float, draw: (Float, Float, Float) -> Unit) {
        room(24f + height)
        title(title, l, r)
        draw(l, cursor + 22f, r)
        cursor += 22f + height
    }

    /**
     * Two sections side by side, level across the band.
     *
     * Both are first drawn on a scratch page to learn their heights; the scratch
     * page is then thrown away and they are drawn for real below the tallest.
     */
    private fun pair(
        a: Pair<String, (Float, Float) -> Float>,
        b: Pair<String, (Float, Float) -> Float>?,
    ) {
        // The two sides are first drawn on a throwaway page so their heights are known before any
        // room is claimed. The pages and cursor are put back exactly afterwards, so nothing from
        // this pass is kept.
        val keep = pages.toList()
        val at = cursor
        pages.add(mutableListOf())
        // On the scratch page the sides start where they would start below a title, 22 below the
        // top.
        cursor = 22f
        val hg = a.second(left, left + half)
        val hd = b?.second(left + half + gap, right) ?: 0f

        pages.clear(); pages.addAll(keep); cursor = at
        // Both sides are placed below the taller one, so the band stays level. A missing second
        // side counts as 0.
        val tall = maxOf(hg, hd)
        // Room is claimed only after the heights are known, so a pair is never split across pages.
        room(24f + tall)
        title(a.first, left, left + half)
        b?.let { title(it.first, left + half + gap, right) }
        cursor += 22f
        a.second(left, left + half)
        b?.second(left + half + gap, right)
        cursor += 20f + tall
    }

    // --- the head ---

    private fun head() {
        // The head gradient runs diagonally, from the top-left corner to (595, 70).
        add(Mark.Shape(Outline.box(0f, 0f, pageWidth, 124f), Ink(headFrom, headTo, 0f, 0f, pageWidth, 70f)))
        // Five stepped blocks in the corner of the band.
        repeat(5) { i ->
            box(
                pageWidth - 150f + i * 30f, 106f - i * 17f, pageWidth - 130f + i * 30f, 124f,
                Tint.mix(Tint.mix(headFrom, headTo, 0.8f), onHead, 0.09f), 3f,
            )
        }

        var x = left
        logo?.let { pic ->
            // The logo sits on a white tile, scaled to fit within 96 by 52.
            val zoom = minOf(52f / pic.height, 96f / pic.width)
            val w = pic.width * zoom; val h = pic.height * zoom
            val box = maxOf(w, 52f) + 12f
            box(x, 30f, x + box, 94f, white, 12f)
            add(Mark.Image(pic, x + (box - w) / 2, 62f - h / 2, x + (box + w) / 2, 62f + h / 2))
            x += 16f + box
        }

        val soft = Tint.mix(onHead, headFrom, 0.14f)
        text(if (paper.own) doc.business.name else "Lanvera", x, 44f, 10.5f, soft, bold = true, most = right - x - 60f)
        text(doc.title, x, 68f, 22f, onHead, bold = true, most = right - x - 60f)
        text(
            if (paper.own) doc.number else "${doc.business.name} · ${doc.number}",
            x, 86f, 10.5f, soft, most = right - x - 40f,
        )

        cursor = 140f
        text(
            doc.facts.joinToString("     ") { "${it.first}: ${it.second}" },
            left, cursor + 6f, 8.5f, muted, most = right - left,
        )
        cursor += 18f
    }

    // --- the four headline numbers ---

    private fun tiles() {
        val then = paper.then
        val figures = listOf(
            Triple(t("Net sales"), report.earned, then?.earned),
            Triple(t("Received"), report.received, then?.received),
            Triple(t("Paid out"), report.paidOut, then?.paidOut),
            Triple(t("Money in less money out"), report.cash, null),
        )
        // Three gaps of 10 share the width. For example, (515 - 30) / 4 = 121.25 per tile.
        val box = (right - left - 30f) / 4
        figures.forEachIndexed { i, (label, value, before) ->
            val l = left + i * (box + 10f)
            val lit = i == 3   // the last tile is drawn in the head colour
            box(l, cursor, l + box, cursor + 66f, if (lit) headFrom else Tint.mix(color, white, 0.94f), 10f)
            text(label, l + 10f, cursor + 17f, 8.5f, if (lit) onHead else muted, most = box - 20f)
            text(money(value), l + 10f, cursor + 38f, 15f, if (lit) onHead else ink, bold = true, most = box - 20f)

            // The change against the earlier period where there is one; otherwise,
            // and always on the last tile, the currency.
            val delta = before?.let { change(value, it) }
            text(
                when {
                    lit || delta == null -> currency
                    delta > 0 -> t("Up {0}%", delta)
                    delta < 0 -> t("Down {0}%", -delta)
                    else -> t("No change")
                },
                l + 10f, cursor + 55f, 8f, if (lit) onHead else muted, most = box - 20f,
            )
        }
        cursor += 76f

        // The earlier period is named only when at least one change could be worked out.
        val span = paper.thenSpan?.takeIf { then != null && listOf(
            change(report.earned, then.earned),
            change(report.received, then.received),
            change(report.paidOut, then.paidOut),
        ).any { it != null } }
        span?.let { text(t("Compared with {0}", it.pretty()), left, cursor + 5f, 8f, muted) }
        cursor += 20f
    }

    // --- charts ---

    /**
     * The value axis: grid lines with their figures.
     *
     * Returns where the plot starts, to the right of the figures, and how to place
     * a value vertically on it.
     */
    private fun side(l: Float, at: Float, rr: Float, tall: Float, most: Long): Pair<Float, (Long) -> Float> {
        val stops = ticks(most, currency)
        val widest = stops.map { Money.short(it, currency) }.maxOf { width(it, 7.5f) }
        val x = l + widest + 8f
        val baseline = at + tall
        val top = stops.last().toFloat()
        // Negative values sit on the baseline. For example, with a top stop of 1000 and a height
        // of 148, a value of 500 lands 74 above the baseline.
        fun place(v: Long) = baseline - v.coerceAtLeast(0L) / top * tall
        stops.forEachIndexed { i, v ->
            add(Mark.Stroke(x, place(v), rr, place(v), if (i == 0) 0xFFB9C0D3.toInt() else rule, 0.7f))
            text(Money.short(v, currency), x - 6f, place(v) + 2.6f, 7.5f, muted, end = true)
        }
        return x to ::place
    }

    /**
     * The time axis, with only as many labels as there is room to write out.
     */
    private fun labels(x: Float, rr: Float, at: Float) {
        val slots = paper.slots
        val pitch = (rr - x) / slots.size
        // Every stride-th label, the smallest stride at which the widest one fits.
        val widest = slots.maxOf { width(it.label, 7.5f) }
        // This is the smallest whole stride whose span fits the widest label plus 4. For example,
        // a pitch of 20 and a widest label of 30 give a stride of 2, since 34 <= 40.
        val stride = generateSequence(1) { it + 1 }.first { widest + 4f <= it * pitch }
        slots.forEachIndexed { i, slot ->
            if (i % stride == 0) text(slot.label, x + (i + 0.5f) * pitch, at, 7.5f, muted, centre = true)
        }
    }

    /** The legend, right-aligned on the title row. */
    private fun key(rr: Float, vararg parts: Pair<String, Int>) {
        var x = rr
        // The legend is laid out leftwards from the right edge, so the parts are reversed to read
        // in their given order.
        parts.reversed().forEach { (label, ink) ->
            text(label, x, cursor + 10f, 8.5f, muted, end = true)
            x -= width(label, 8.5f) + 12f
            box(x, cursor + 3f, x + 8f, cursor + 11f, ink, 2.5f)
            x -= 14f
        }
    }

    private fun bars(l: Float, at: Float, rr: Float, tall: Float) {
        key(rr, t("In") to 0xFF009E96.toInt(), t("Out") to 0xFFD9680B.toInt())
        val (x, base) = side(l, at, rr, tall, paper.slots.maxOf { maxOf(it.income, it.out) })
        val groups = paper.slots
        val pitch = (rr - x) / groups.size
        // In and out stand side by side, centred on their slot.
        val each = minOf(22f, (pitch - 6f) / 2 - 1f).coerceAtLeast(1.5f)
        val ground = at + tall
        groups.forEachIndexed { i, slot ->
            val lx = x + (i + 0.5f) * pitch
            column(lx - 1f - each, lx - 1f, base(slot.income), ground, 0xFF009E96.toInt())
            column(lx + 1f, lx + 1f + each, base(slot.out), ground, 0xFFD9680B.toInt())
        }
        labels(x, rr, ground + 12f)
    }

    private fun column(l: Float, r: Float, top: Float, bottom: Float, color: Int) {
        // A column shorter than 0.4 is not drawn at all.
        if (bottom - top < 0.4f) return
        // The corner radius is at most 3.5, at most half the width, and at most the height, so the
        // corners never cross.
        val soft = minOf(3.5f, minOf((r - l) / 2, bottom - top))
        // 0.45 of the radius sets the rounded corners close to a quarter circle. This matches the
        // tangent handles of about 0.55 of the radius measured from the corner ends.
        val c = soft * 0.45f
        add(Mark.Shape(
            Outline()
                .move(l, bottom).line(l, top + soft)
                .curve(l, top + c, l + c, top, l + soft, top)
                .line(r - soft, top)
                .curve(r - c, top, r, top + c, r, top + soft)
                .line(r, bottom)
                .close(),
            Ink(color),
        ))
    }

    private fun line(l: Float, at: Float, rr: Float, tall: Float) {
        val (x, base) = side(l, at, rr, tall, paper.slots.maxOf { it.sales })
        val groups = paper.slots
        val pitch = (rr - x) / groups.size
        val ground = at + tall
        // The document's chart colour, or blue for the free report.
        val main = if (paper.own) bar else 0xFF0059EC.toInt()
        // Only the slots that have begun get a point.
        val taken = groups.take(groups.begun())
        val points = taken.mapIndexed { i, g -> x + (i + 0.5f) * pitch to base(g.sales) }

        // The area under the line, then the line itself.
        if (points.size > 1) {
            val under = Outline()
            under.move(points.first().first, ground)
            points.forEach { under.line(it.first, it.second) }
            under.line(points.last().first, ground)
            under.close()
            // The fill fades towards white at the baseline.
            val tint = Tint.mix(main, white, 0.8f)
            // The fill runs vertically, from the top of the plot down to the baseline.
            add(Mark.Shape(under, Ink(tint, Tint.mix(main, white, 0.97f), 0f, at, 0f, ground)))
            points.zipWithNext().forEach { (p, q) ->
                add(Mark.Stroke(p.first, p.second, q.first, q.second, main, 2f))
            }
        }

        // The peak is chosen over all slots. Its figure shows only if that slot has begun and its
        // sales are above zero.
        val peak = groups.indices.maxByOrNull { groups[it].sales } ?: 0
        for ((i, p) in points.withIndex()) {
            val px = p.first; val py = p.second
            // Dots, ringed in white, only while there are few enough of them.
            if (points.size <= 31) {
                add(Mark.Shape(Outline.circle(px, py, 4f), Ink(white)))
                add(Mark.Shape(Outline.circle(px, py, 2.8f), Ink(main)))
            }
            // Only the highest point carries its figure.
            if (i == peak && groups[i].sales > 0) {
                // The figure is kept 34 inside each edge of the plot, so it is not cut off.
                text(money(groups[i].sales), px.coerceIn(x + 34f, rr - 34f), py - 7f, 8f, ink, bold = true, centre = true)
            }
        }
        labels(x, rr, ground + 12f)
    }

    /** Nothing to draw, said across the space a drawing would have taken. */
    private fun nothing(l: Float, words: String): Float {
        text(words, l, cursor + 10f, 9f, muted, most = half)
        return 20f
    }

    private fun ring(l: Float, rr: Float): Float {
        val standing = paper.standing
        // A total of zero or less is checked first, because every share below divides by it.
        if (standing.total <= 0) return nothing(l, t("No issued invoices in this period."))

        val cx = l + 46f
        val cy = cursor + 46f
        val slices = listOf(
            Triple(t("Paid"), standing.paid, 0xFF009E96.toInt()),
            Triple(t("Waiting"), standing.waiting, 0xFF0059EC.toInt()),
            Triple(t("Overdue"), standing.overdue, 0xFFD1365A.toInt()),
        )
        // Angles start straight up and run clockwise.
        var angle = -PI / 2
        // A small gap between slices when there is more than one.
        val gap = if (slices.count { it.second > 0 } > 1) 0.05 else 0.0
        slices.filter { it.second > 0 }.forEach { (_, value, color) ->
            val sweep = value.toDouble() / standing.total * 2 * PI
            add(Mark.Shape(slice(cx, cy, 46f, 30f, angle + gap / 2, maxOf(0.02, sweep - gap)), Ink(color)))
            angle += sweep
        }
        // For example, 2 paid out of 3 gives 66.67, which rounds to 67%.
        val percent = Math.round(standing.paid * 100.0 / standing.total)
        text("$percent%", cx, cy + 3f, 14f, ink, bold = true, centre = true)
        text(t("Paid").lowercase(), cx, cy + 13f, 7.5f, muted, most = 52f, centre = true)

        // The legend lists all three states, including those with nothing in them.
        slices.forEachIndexed { i, (label, value, color) ->
            val at = cursor + 10f + i * 30f
            box(l + 108f, at, l + 116f, at + 8f, color, 2.5f)
            text(label, l + 122f, at + 7.5f, 8.5f, muted, most = rr - l - 122f)
            text(money(value), l + 122f, at + 19f, 9.5f, ink, bold = true, most = rr - l - 122f)
        }
        return 96f
    }

    /**
     * A wedge of a ring as one filled outline.
     */
    private fun slice(cx: Float, cy: Float, outer: Float, inner: Float, start: Double, sweep: Double): Outline {
        val out = Outline()
        // The sweep is split into pieces of at most an eighth of a turn, each drawn
        // as one cubic curve.
        val quarters = maxOf(1, ceil(sweep / (PI / 4)).toInt())
        val step = sweep / quarters
        // This is the usual control distance for a cubic that follows a circle over this angle.
        // For PI/4 pieces it is about 0.265 of the radius.
        val c = 4.0 / 3.0 * tan(step / 4)

        fun px(r: Double, a: Double) = (cx + cos(a) * r).toFloat()
        fun py(r: Double, a: Double) = (cy + sin(a) * r).toFloat()
        // The first control point leaves the start along the tangent, scaled by q. The second
        // comes back from the end along the tangent.
        fun arc(r: Double, a: Double, d: Double, q: Double) {
            out.curve(
                (cx + (cos(a) - sin(a) * q) * r).toFloat(),
                (cy + (sin(a) + cos(a) * q) * r).toFloat(),
                (cx + (cos(a + d) + sin(a + d) * q) * r).toFloat(),
                (cy + (sin(a + d) - cos(a + d) * q) * r).toFloat(),
                px(r, a + d), py(r, a + d),
            )
        }

        out.move(px(outer.toDouble(), start), py(outer.toDouble(), start))
        repeat(quarters) { i ->
            arc(outer.toDouble(), start + i * step, step, c)
        }
        out.line(px(inner.toDouble(), start + sweep), py(inner.toDouble(), start + sweep))
        // The inner edge runs back the other way, so the step and the control distance are both
        // negated. This keeps the outline one closed loop.
        repeat(quarters) { i ->
            arc(inner.toDouble(), start + sweep - i * step, -step, -c)
        }
        out.close()
        return out
    }

    // --- ranked lists ---

    private fun ranked(l: Float, rr: Float, rows: List<Pair<String, Long>>): Float {
        if (rows.isEmpty()) return nothing(l, t("Nothing in this period."))
        // More than six rows become the top five plus one row summing the rest. For example, nine
        // rows show five, then rows six to nine together.
        val shown = if (rows.size <= 6) rows else
            rows.take(5) + (t("All others") to rows.drop(5).sumOf { it.second })
        return ranking(l, rr, shown, shown.maxOf { it.second }) { bar }
    }

    /** A ranking, each row carrying its own share of the biggest. */
    private fun ranking(
        l: Float, rr: Float, rows: List<Pair<String, Long>>,
        most: Long, color: (Int) -> Int,
    ): Float {
        // The biggest value is held at no less than 1, so the division is defined. Shares are
        // clamped to 0..1, so negative values draw no bar.
        val top = most.coerceAtLeast(1L)
        rows.forEachIndexed { row, (label, value) ->
            val y = cursor + row * 22f
            val figure = money(value)
            val keep = (rr - l) * 0.5f
            // The figure is drawn first; the name is cut to what is left of the line.
            text(figure, rr, y + 8f, 8.5f, ink, bold = true, most = keep, end = true)
            // The name gets the line less the figure's width, with the figure capped at half the
            // line, and less 8 more.
            name(label, l, y + 8f, 8.5f, rr - l - minOf(width(figure, 8.5f, bold = true), keep) - 8f)
            box(l, y + 12f, rr, y + 16.5f, 0xFFEEF1F8.toInt(), 2.2f)
            val share = (rr - l) * (value.toFloat() / top).coerceIn(0f, 1f)
            box(l, y + 12f, l + share, y + 16.5f, color(row), 2.2f)
        }
        return rows.size * 22f
    }

    // --- a table ---

    private fun table(
        l: Float, rr: Float, rows: List<Pair<String, Long>>, sum: Pair<String, Long>,
    ): Float {
        var at = cursor
        // The figure claims the line first and the words take what it left.
        for ((pair, total) in (rows.map { it to false } + (sum to true))) {
            val amount = money(pair.second)
            // At most half the line goes to the figure.
            val keep = minOf(width(amount, 9f, bold = total), (rr - l) * 0.5f)
            val most = rr - l - keep - 10f
            val label = rowsOf(pair.first, 9f, most)
            // The total row is set off by a darker rule above it. The ordinary rows get a light
            // rule below them.
            if (total) add(Mark.Stroke(l, at, rr, at, 0xFFB9C0D3.toInt(), 0.8f))
            text(amount, rr, at + 12f, 9f, ink, bold = total, most = (rr - l) * 0.5f, end = true)
            label.forEachIndexed { i, line ->
                text(line, l, at + 12f + i * 11, 9f, if (total) ink else muted, bold = total, most = most)
            }
            // A row is 18 high, plus 11 for each wrapped line after the first.
            at += 18 + (label.size - 1) * 11f
            if (!total) add(Mark.Stroke(l, at, rr, at, rule, 0.6f))
        }
        return at - cursor
    }

    // --- the page furniture ---

    private fun foot() {
        pages.forEachIndexed { page, marks ->
            val rule = pageHeight - 44f
            marks += Mark.Stroke(left, rule, right, rule, this.rule, 0.8f)
            val made = t("Made with")
            marks += Mark.Words(made, left, rule + 19f, 8f, muted, false, false)
            val wordmark = left + (width(made, 8f) + 7f)
            paper.word?.let { pic ->
                val h = 17f
                val w = h * pic.width / pic.height
                marks += Mark.Image(pic, wordmark, rule + 7f, wordmark + w, rule + 7f + h)
            } ?: marks.add(Mark.Words("Lanvera", wordmark, rule + 19f, 10f, Tint.parse("#0027B0"), true, false))

            // Page numbers are shown from 1, while marks() takes a page index from 0.
            val numbered = t("Page {0} of {1}", page + 1, pages.size)
            marks += Mark.Words(numbered, right - width(numbered, 8f), rule + 19f, 8f, muted, false, false)
        }
    }
}

/**
 * A business report laid out as a printable document: the business addressed to itself, the
 * span as its number and the net cash of the span as its total.
 */
fun printReport(
    paper: ReportPaper,
    business: Business,
    currency: String,
    span: Span,
    today: LocalDate,
): PrintDoc = PrintDoc(
    t("Business report"),
    span.pretty(),
    "",
    false,
    business.snapshot(),
    t("Report for"),
    ClientSnapshot(business.name),
    listOf(
        t("Made on") to today.pretty(),
        t("Currency") to currency,
    ),
    emptyList(),
    currency,
    emptyList(),
    t("Money in less money out") to Money.format(paper.sums.cash, currency),
    emptyList(),
    "",
    report = paper,
)

/**
 * The pages a print becomes: a report's own layout when the print carries one, the plain
 * renderer otherwise.
 */
fun pagesOf(
    print: PrintDoc,
    design: Design,
    measure: Measure = PaintMeasure(),
): Pages = print.report?.let { ReportPages(print, it, design, measure) }
    ?: PageRenderer(print, design, measure)
