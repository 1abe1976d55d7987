package com.lanvera.app.pdf

import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t

class PageRenderer(
    private val doc: PrintDoc,
    private val design: Design
) : Pages {
    private val pro: Boolean
    private enum class Head { FILL, TINT, RULES, GRID, BAR, CELLS, CARD, PILL, TWO, BARE }
    private val tableRight: Float

    private var sheet: Grid? = null
    private var tableTop = 0f
    private var tableAt = 0
    private val template: Template

    private class Type(
        val size: Float,
        val color: Int = 0xFF161A2B.toInt(),
        val bold: Boolean = false,
        val spacing: Float = 0f
    )

    private fun client(
        x: Float,
        top: Float,
        w: Float,
        ink: Int = 0xFF161A2B.toInt(),
        soft: Int = 0xFF565C73.toInt(),
        heading: Int = 0xFF565C73.toInt()
    ): Float {
        text(doc.clientHeading, x, top + 8f, Type(8f, color = heading, bold = true))
        var at = name(doc.client.name, x, top + 10f, w, Type(body + 2.5f, color = ink, bold = true), 3)
        val listed = with(doc.client) {
            // A blank tax ID becomes an empty string so the filter below drops it.
            listOf(contactPerson, address, phone, email, if (taxId.isBlank()) "" else t("Tax ID {0}", taxId))
        }
        val details = listed.filter { it.isNotBlank() }
        /**
         * COMPACT_GRID folds every detail into one row, joining each entry's own lines with
         * commas.
         */
        val rows = if (template == Template.COMPACT_GRID) {
            listOf(details.joinToString("  ·  ") { it.lines().joinToString(", ") })
        } else {
            details
        }
        rows.forEach { at = lines(it, x, at, w, Type(body, color = soft), 5) }
        return at
    }

    private fun headline(x: Float, top: Float, r: Float): Float {
        val w = r - x
        val label = Type(8f, color = 0xFF565C73.toInt(), bold = true)
        when (template) {
            Template.CLASSIC_FRAME -> {
                border(x, top, r, top + 50f, design.accent, 1f)
                textCentre(doc.headline.first, top + 18f, label, (x + r) / 2)
                textCentre(doc.headline.second, top + 39f, fit(doc.headline.second, Type(18f, strong, true), w - 20f), (x + r) / 2)
                return top + 60f
            }
            Template.PRO_EDGE, Template.PRO_FOLD, Template.MODERN_CARDS, Template.PRO_SWOOSH, Template.CLASSIC_LEDGER, Template.PRO_BLOOM, Template.CLASSIC_MONOGRAM, Template.CLASSIC_RIBBON -> {
                text(doc.headline.first, x, top + 10f, label)
                text(doc.headline.second, x, top + 33f, fit(doc.headline.second, Type(20f, strong, bold = template != Template.CLASSIC_MONOGRAM), w))
                rule(top + 42f, if (template == Template.CLASSIC_LEDGER) 0xFFD6D9E4.toInt() else design.accent, 1f, x, r)
                return top + 48f
            }
            Template.PRO_PETAL, Template.PRO_ANGLE, Template.MODERN_PRISM -> {
                box(x, top, r, top + 52f, accentFill, if (template == Template.PRO_PETAL) 26f else 0f)
                val inset = if (template == Template.PRO_PETAL) 22f else 12f
                text(doc.headline.first, x + inset, top + 18f, Type(8f, color = onAccent, bold = true))
                text(doc.headline.second, x + inset, top + 40f, fit(doc.headline.second, Type(20f, color = onAccent, bold = true), w - inset * 2))
                return top + 62f
            }
            else -> {}
        }
        // Compact layouts that reach this point draw no headline, so facts begin at top.
        if (compact) return top
        box(x, top, r, top + 50f, pale, if (template == Template.MODERN_WAVE) 14f else 6f)
        text(doc.headline.first, x + 12f, top + 17f, label)
        text(doc.headline.second, x + 12f, top + 38f, fit(doc.headline.second, Type(20f, 0xFF161A2B.toInt(), true), w - 24f))
        return top + 60f
    }

    private fun facts(
        x: Float,
        top: Float,
        r: Float,
        soft: Int = 0xFF565C73.toInt(),
        ink: Int = 0xFF161A2B.toInt()
    ): Float {
        var at = top
        val label = Type(body, color = soft)
        // The outer maxOf keeps the upper bound at 80 or more, since coerceIn throws when its
        // minimum exceeds its maximum. Example: a 200-point column caps the label gap at 110, and
        // empty facts give 80.
        val gap = (doc.facts.maxOfOrNull { width(it.first, label) } ?: 0f)
            .plus(10f).coerceIn(80f, maxOf(80f, (r - x) * .55f))
        // Each label is shrunk to leave 8 points before its value, and each value is followed by 2
        // points of space.
        doc.facts.forEach { (l, v) ->
            text(l, x, at + body * 1.35f, fit(l, label, gap - 8f))
            at = lines(v, x + gap, at, r - x - gap, Type(body, color = ink, bold = true), 3) + 2f
        }
        return at
    }

    private fun parties() {
        val top = cursorY
        val a = client(left, top, half - left - 50f)
        val b = facts(half, headline(half, top, right), right)
        // The next block starts below whichever column ended lower.
        cursorY = maxOf(a, b) + (if (compact) 14 else 24)
    }

    /**
     * Only the outer edges are returned when there are no prices or a sheet is in use. Otherwise
     * there are five column edges, or six when numbered; listOfNotNull drops the Description edge
     * when not numbered.
     */
    private fun getEdges(): List<Float> = if (!doc.prices || sheet != null) listOf(tableLeft, tableRight) else listOfNotNull(tableLeft, if (numbered) getNameAt() - 6f else null, quantityAt - 74f, quantityAt + 7f, priceAt + 7f, tableRight)

    private fun tableHead() {
        // A card head on a single page with no text below it yet is drawn taller
        val h = if (compact) 17f else if (head != Head.CARD || pages.size != 1) if (pro) 25f else 22f else if (pages[0].none { it is Mark.Words && it.y > cursorY }) 46f else if (pro) 25f else 22f
        var p = Type(8.5f, 0xFF161A2B.toInt(), true)
        var rest = p
        // tableTop is kept for closeTable, which draws grid uprights and the border down from the
        // head's top.
        tableTop = cursorY
        tableAt = pages.last().size
        when (head) {
            Head.FILL -> {
                fill(left, cursorY, right, cursorY + h, when (template) { Template.MODERN_WAVE -> h / 2; Template.MODERN -> 4f; else -> 0f })
                if (template == Template.MODERN_PRISM) box(left, cursorY, left + 4f, cursorY + h, design.accent)
                p = Type(8.5f, onFill, true)
            }
            Head.TINT -> {
                box(left, cursorY, right, cursorY + h, pale, 5f)
                p = Type(8.5f, strong, true)
            }
            Head.GRID -> {
                fill(left, cursorY, right, cursorY + h)
                p = Type(8.5f, onFill, true)
            }
            Head.RULES -> when (template) {
                Template.PRO_EDGE -> {
                    rule(cursorY, 0xFF161A2B.toInt(), 1.3f)
                    rule(cursorY + h, 0xFF161A2B.toInt(), 1f)
                }
                Template.CLASSIC_MONOGRAM -> {
                    rule(cursorY + h, 0xFFD6D9E4.toInt(), .8f)
                    p = Type(8.5f, 0xFF565C73.toInt(), bold = false, spacing = .06f)
                }
                Template.MODERN_SIDEBAR, Template.CLASSIC_RIBBON -> {
                    rule(cursorY + h, strong, 2f)
                    p = Type(8.5f, strong, bold = true)
                }
                Template.COMPACT_TICKET -> {
                    rule(cursorY + h, strong, 1f, thin = true)
                    p = Type(8.5f, strong, bold = true)
                }
                else -> {
                    rule(cursorY, strong, 1f)
                    rule(cursorY + h, design.accent, 1f)
                }
            }
            Head.BAR -> {
                val accent = template == Template.PRO_ANGLE || template == Template.PRO_SUMMIT
                val ink: Ink = if (accent) Ink(accentFill) else brand(tableLeft, cursorY, tableRight, cursorY + h)
                add(Mark.Shape(Outline.box(tableLeft, cursorY, tableRight, cursorY + h), ink))
                p = Type(8.5f, if (accent) onAccent else onFill, bold = true)
            }
            Head.CELLS -> {
                val stops = getEdges()
                stops.indices.drop(1).forEach { i ->
                    val left = stops[i - 1]
                    val right = stops[i]
                    // Cells are separated by 3-point gaps, and the last one runs all the way to
                    // tableRight.
                    box(left, cursorY, if (right == tableRight) right else right - 3f, cursorY + h, fillFrom)
                }
                p = Type(8.5f, onFill, bold = true)
            }
            Head.CARD -> {
                // The tinted box is drawn first and sits 2 to 3 points lower, so the white card
                // drawn over it leaves only a tinted lip along the bottom.
                box(left - 6f, cursorY + 2f, right + 6f, cursorY + h + 3f, Tint.mix(design.color, 0xFFFFFFFF.toInt(), .82f), 12f)
                box(left - 6f, cursorY, right + 6f, cursorY + h, 0xFFFFFFFF.toInt(), 12f)
                p = Type(8.5f, strong, bold = true)
                // Dividers are drawn only at inner edges, across the middle 60% of the head's
                // height.
                getEdges().drop(1).dropLast(1).forEach { upright(it, cursorY + h * .2f, cursorY + h * .8f) }
            }
            Head.PILL -> {
                fill(left, cursorY, right, cursorY + h, h / 2)
                p = Type(8.5f, onFill, bold = true)
            }
            Head.TWO -> {
                // The split is the left edge of the Quantity column: four from the end is
                // quantityAt - 74 whether or not the # edge is present. With a sheet it sits 4
                // points left of the first right-aligned column. With neither, 595 leaves no
                // second part.
                val split = if (getEdges().size > 2) getEdges()[getEdges().size - 4] else sheet?.let { columns(it)[it.right].first - 4f } ?: 595f
                box(0f, cursorY, split, cursorY + h, accentFill)
                if (split < 595f) add(Mark.Shape(Outline.box(split, cursorY, 595f, cursorY + h), brand(split, cursorY, 595f, cursorY + h)))
                p = Type(8.5f, onAccent, bold = true)
                rest = Type(8.5f, onFill, bold = true)
            }
            Head.BARE -> p = Type(9f, strong, bold = true)
        }
        // Only the two-part head gives the right-aligned headings their own style. All other heads
        // use p for every heading.
        if (head != Head.TWO) rest = p
        rowsTop = cursorY + h
        // The baseline sits 3 points below the middle of the head. With h = 22 it is 14 points
        // below the head's top.
        val b = cursorY + h / 2f + 3f
        sheet?.let { d ->
            columns(d).forEachIndexed { i, (l, r) ->
                val t = fit(d.heads[i], if (i >= d.right) rest else p, r - l)
                if (i >= d.right) textRight(d.heads[i], r, b, t) else text(d.heads[i], l, b, t)
            }
            // A grid head adds no 2-point gap, so the rows start flush against it.
            cursorY += h + if (head == Head.GRID) 0 else 2
            return
        }
        if (numbered) text("#", left + 8f, b, p)
        text(t("Description"), getNameAt(), b, p)
        if (!doc.prices) {
            // Without prices, the quantity heading takes the rightmost position.
            textRight(t("Quantity"), amountAt, b, p)
            cursorY += h + if (head == Head.GRID) 0 else 2
            return
        }
        // Stacked rows drop the Quantity and Price headings. Amount is always shown.
        if (!stacked) {
            val type = fit(t("Quantity"), rest, 68f)
            textRight(t("Quantity"), quantityAt, b, type)
            textRight(t("Price"), priceAt, b, rest)
        }
        textRight(t("Amount"), amountAt, b, rest)
        cursorY += h + if (head == Head.GRID) 0 else 2
    }

    private fun closeTable() {
        val cut = getEdges()
        when (template) {
            Template.PRO_FOLD -> {
                // More than two edges means the priced layout, which always has at least five, so
                // cut[4] exists. When numbered, the tints fall on the Description and Price
                // columns. Otherwise they fall on Quantity and Amount.
                if (cut.size > 2) {
                    tint(cut[1], cut[2], Tint.mix(design.color, 0xFFFFFFFF.toInt(), .87f))
                    tint(cut[3], cut[4], Tint.mix(design.color, 0xFFFFFFFF.toInt(), .87f))
                    tint(0f, 595f, paler)
                }
            }
            Template.PRO_ANGLE -> if (cut.size > 2) {
                tint(cut[1], cut[2], pale)
                tint(cut[3], cut[4], pale)
            }
            Template.PRO_EDGE -> rule(cursorY, 0xFF161A2B.toInt(), 1.3f)
            Template.PRO_SUMMIT -> {
                cut.drop(1).dropLast(1).forEach { upright(it, rowsTop, cursorY) }
                border(left, rowsTop, right, cursorY, 0xFFD6D9E4.toInt())
            }
            Template.PRO_FLOAT, Template.PRO_BLOOM -> rule(cursorY, strong, .8f)
            Template.PRO_SWOOSH -> {
                if (cut.size > 2) {
                    tint(cut[1], cut[2], Tint.mix(design.color, 0xFFFFFFFF.toInt(), .87f))
                    tint(cut[3], cut[4], Tint.mix(design.color, 0xFFFFFFFF.toInt(), .87f))
                    tint(0f, 595f, paler)
                }
            }
            else -> {}
        }
        // Only the grid head gets vertical lines and a full border running from tableTop.
        if (head != Head.GRID) return
        val color = if (template == Template.CLASSIC_LEDGER) strong else 0xFFD6D9E4.toInt()
        if (doc.prices && sheet == null) {
            listOf(quantityAt - 74f, quantityAt + 7f, priceAt + 7f).forEach { upright(it, tableTop, cursorY, color, .7f) }
        }
        border(left, tableTop, right, cursorY, strong, if (template == Template.CLASSIC_LEDGER) 1f else .8f)
    }

}
