package com.lanvera.app.pdf

import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t

// This file holds part of the PageRenderer class. This part lays out the line-item table,
// the spreadsheet rows, the totals block, the verification code, the signature and the text
// block, and it draws row backgrounds and rules. The members used here, declared in other
// parts, are:
//   private val nameAt: Float
//   private val grid: BitMatrix
//   private val codeSize: Float
//   private val edges: List<Float>
//   private fun width(s: String, t: Type): Float
//   private fun wrapped(s: String, t: Type, w: Float): List<String>
//   private fun add(m: Mark)
//   private fun text(s: String, x: Float, at: Float, t: Type)
//   private fun textRight(s: String, x: Float, at: Float, t: Type)
//   private fun rule(at: Float, color: Int, weight: Float, from: Float, to: Float, dashed: Boolean)
//     (every parameter after at has a default)
//   private fun box(l: Float, t: Float, r: Float, b: Float, color: Int, radius: Float)
//     (radius has a default)
//   private fun border(l: Float, t: Float, r: Float, b: Float, color: Int, weight: Float, radius: Float)
//   private fun brand(l: Float, t: Float, r: Float, b: Float, soft: Boolean): Ink
//     (soft has a default)
//   private fun fit(s: String, t: Type, w: Float): Type
//   private fun lines(s: String, x: Float, at: Float, width: Float, type: Type, maxLines: Int, flag: Boolean): Float
//     (flag has a default)
//   private fun room(height: Float)
//   private fun sign(c: Contact, x: Float, top: Float, size: Float, back: Int, ink: Int)
//   private fun sign(s: Pic, x: Float, top: Float)
//   private fun tableHead()
//   private fun closeTable()
//   companion object
class PageRenderer(
    private val doc: PrintDoc,
    private val design: Design,
    private val template: Template,
    private val compact: Boolean,
    private val serif: Boolean,
    private val body: Float,
    private val left: Float,
    private val right: Float,
    private val zebra: Boolean,
    private val pro: Boolean,
    private val bleed: Boolean,
    private val tableRight: Float,
    private val numbered: Boolean,
    private val filledTotal: Boolean,
    private val accentTotal: Boolean,
    private val stacked: Boolean,
    private val amountAt: Float,
    private val priceAt: Float,
    private val quantityAt: Float,
    private val half: Float,
    private val onFill: Int,
    private val fillFrom: Int,
    private val onAccent: Int,
    private val accentFill: Int,
    private val strong: Int,
    private val accentLetter: Int,
    private val pale: Int,
    private val paler: Int,
) : Pages {
    private val pages = mutableListOf<MutableList<Mark>>()
    private var inTable = false
    private var rowsTop = 0f
    private var sheet: Grid? = null
    private var tableAt = 0
    private var y = 0f

    private class Type(val size: Float, val color: Int = 0xFF161A2B.toInt(), val bold: Boolean = false, val spacing: Float = 0f)

    // Fills the table's column area behind the rows drawn so far on the current page.
    private fun closeTableTint(x1: Float, x2: Float, color: Int) {
        /**
         * Inserted at index tableAt rather than appended, so the tint is painted beneath every
         * mark added after that point, i.e. the rows drawn since. It covers rowsTop down to the
         * current y.
         */
        pages.last().add(
            tableAt,
            Mark.Shape(
                Outline.box(x1, rowsTop, x2, y),
                Ink(color)
            )
        )
    }

    private fun rowBack(index: Int, top: Float, bottom: Float) {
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
                // Spans 0 to 595 and ignores the left and right margins.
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
            Template.PRO_ANGLE -> rule(
                y,
                0xFFD6D9E4.toInt(),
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
        room(70f)
        inTable = true
        tableHead()
        val item = Type(body, if (template == Template.PRO_BLOOM) accentLetter else 0xFF161A2B.toInt(), true)
        val meta = Type(body - 1f, 0xFF565C73.toInt())
        val line = body * 1.35f
        val pad = if (compact) 4f else 7f
        // End of the name column, depending on which price columns are drawn. With prices and no
        // stacking, width comes to quantityAt - 80 - nameAt. Example: quantityAt 400 and nameAt 60
        // give 260.
        val end = if (!doc.prices) amountAt - 100f - left else if (stacked) right - 106f - left - 8f else quantityAt - 80f - left - 8f
        val width = end - (nameAt - left - 8f)
        doc.items.forEachIndexed { row, lineItem ->
            val quantity = Money.quantity(lineItem.quantityMilli) + if (lineItem.unit.isBlank()) "" else " " + lineItem.unit
            val cost = Money.format(lineItem.unitPrice, doc.currency, false)
            val net = Money.format(lineItem.net, doc.currency, false)
            val name = wrapped(lineItem.name, item, width)
            // Blank entries are dropped before wrapping. When stacked, the quantity and unit price
            // move into the note because their columns are not drawn.
            val note = listOf(
                if (stacked && doc.prices) "$quantity × $cost" else "",
                if (lineItem.code.isBlank()) "" else t("Code {0}", lineItem.code),
                lineItem.description,
                if (lineItem.discountBp > 0 && doc.prices) t("Less {0}% discount", Money.percent(lineItem.discountBp)) else ""
            ).filter { !it.isBlank() }.flatMap { entry ->
                wrapped(entry, meta, width)
            }
            val height = 2f * pad + (name.size + note.size) * line
            // A row of 220 or more only reserves the pad plus three lines, so it can split across
            // pages. It gets no background, because one box would span the break. Example: body
            // 10, pad 7, one name line and one note line gives 14 + 2 × 13.5 = 41.
            room(if (height < 220f) height else pad + 3f * line)
            if (height < 220f) rowBack(row, y, y + height)
            y += pad
            // Matches the first name line's baseline, y + body after the pad, so the side columns
            // line up with it.
            val baseline = y + body
            if (numbered) {
                val n = (row + 1).toString()
                // Row numbers are 1-based and shown with at least two digits: row 0 prints "01".
                text(n.padStart(2, '0'), left + 8f, baseline, fit(n, Type(body, 0xFF565C73.toInt()), 18f))
            }
            if (!doc.prices) {
                textRight(
                    quantity,
                    amountAt,
                    baseline,
                    fit(quantity, Type(body, 0xFF161A2B.toInt(), true), 84f)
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
            if (doc.prices) textRight(
                net,
                amountAt,
                baseline,
                fit(net, Type(body, 0xFF161A2B.toInt(), true), if (stacked) 90f else 72f)
            )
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
        inTable = false
        closeTable()
        if (zebra) rule(y, design.accent, 1f)
        y += 10f
    }

    private fun columns(s: Grid): List<Pair<Float, Float>> {
        var next = left + 8f
        return s.shares.map { share ->
            val x = next
            next += (amountAt - left - 8f) * share
            // The 8-point gap is kept except where a column reaches amountAt; the 1-point slack
            // absorbs rounding in the shares. Example: left 40, amountAt 540, shares 0.5 and 0.5
            // give (48, 286) and (294, 540).
            x to (next - if (next < amountAt - 1f) 8 else 0)
        }
    }

    private fun sheet(s: Grid) {
        room(70f)
        sheet = s
        inTable = true
        tableHead()
        val line = body * 1.35f
        val pad = if (compact) 3f else 5f
        s.rows.forEachIndexed { row, cells ->
            val wrappedCells = columns(s).mapIndexed { column, d ->
                val start = d.first
                val end = d.second
                // Columns from s.right onward stay on one line and are shrunk to fit. Earlier
                // columns wrap. Each row must hold a cell for every share.
                if (column >= s.right) listOf(cells[column]) else wrapped(cells[column], Type(body), end - start)
            }
            // Height follows the cell with the most wrapped lines. Sheet rows are never split,
            // unlike item rows.
            val height = 2f * pad + wrappedCells.maxOf { it.size } * line
            room(height)
            rowBack(row, y, y + height)
            columns(s).forEachIndexed { column, d ->
                val start = d.first
                val end = d.second
                if (column >= s.right) textRight(
                    cells[column],
                    end,
                    y + pad + body,
                    fit(cells[column], Type(body, 0xFF161A2B.toInt(), column == s.heads.lastIndex), end - start)
                ) else wrappedCells[column].forEachIndexed { index, part -> text(part, start, y + pad + body + index * line, Type(body)) }
            }
            y += height
            rowRule()
        }
        inTable = false
        closeTable()
        sheet = null
        if (zebra) rule(y, design.accent, 1f)
        y += 14f
    }

    private fun code(x: Float, top: Float, size: Float) {
        val side = grid.width
        // The grid is taken as square: its width serves as both row and column count. Example:
        // size 60 and side 30 give cells of 2.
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
                while (column < side && grid[column, row]) column++
                val rowTop = top + row * cell
                // Each run reaches 3% into the next row so adjoining rows overlap instead of
                // leaving hairline gaps.
                val bottom = rowTop + cell * 1.03f
                shape.move(x + start * cell, rowTop).line(x + column * cell, rowTop).line(x + column * cell, bottom)
                    .line(x + start * cell, bottom).close()
            }
        }
        // A white margin of 5 on every side of the code.
        box(x - 5f, top - 5f, x + size + 5f, top + size + 5f, -1)
        add(Mark.Shape(shape, Ink(0xFF161A2B.toInt())))
        lines(
            if (doc.verify.startsWith("https://")) t("Scan to check that this is genuine") else t("Scan to read the details"),
            x,
            top + size + 4f,
            Math.max(84f, size),
            Type(6.5f, 0xFF565C73.toInt()),
            3
        )
    }

    private fun totals() {
        val tall = if (compact) 14f else 18f
        // Reserves whichever is taller, the totals rows or the verification code with its caption.
        room(
            Math.max(
                doc.totals.size * tall + 24f,
                if (doc.verify.isEmpty()) 0f else codeSize + 40f
            )
        )
        val x = if (stacked) left + Math.max(90f, codeSize + 22f) else half
        val top = y
        // Only the last strong row can be filled. With no strong row this is -1 and nothing is
        // filled.
        val key = doc.totals.indexOfLast { it.strong }
        doc.totals.forEachIndexed { row, frame ->
            val filled = filledTotal && row == key
            if (filled) {
                // A filled row advances 3 + 4 + tall + 6 in all, against a box tall + 8 high
                // starting 3 below the row's top.
                y += 3f
                // 615 runs past the 595 span used elsewhere, so the fill bleeds off the right
                // edge.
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
            y += tall
            val size = if (frame.strong) body + 2f else body
            val onColor = if (accentTotal) onAccent else onFill
            val p = Type(
                size,
                if (filled) onColor else 0xFF161A2B.toInt(),
                frame.strong
            )
            // The value may shrink to 140 wide. The label gets the width left over after the value
            // plus 18.
            val adjusted = fit(frame.value, p, 140f)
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
                        if (filled) onColor else if (frame.strong) 0xFF161A2B.toInt() else 0xFF565C73.toInt(),
                        frame.strong
                    ),
                    right - start - width(
                        frame.value,
                        adjusted
                    ) - 18f
                )
            )
            // Values always align right on amountAt, wherever the labels start.
            textRight(frame.value, amountAt, baseline, adjusted)
            if (filled) y += 6f
        }
        y += if (template == Template.MODERN_CARDS) 8f else 18f
        if (doc.verify.isNotEmpty()) {
            code(
                left + if (template == Template.MODERN_CARDS && design.signature != null) 188f - Math.max(
                    0f,
                    codeSize - 54f
                ) else 5f,
                top + 7f,
                codeSize
            )
            // Keeps the following content below the code and its caption.
            y = Math.max(y, top + codeSize + 40f)
        }
        if (template == Template.MODERN_CARDS && design.signature != null) {
            // Places the signature's top at least 2 below the block's top.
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
        wrapped(content, p, right - left).forEach { part ->
            room(line)
            text(part, left, y + body, p)
            y += line
        }
        y += if (template == Template.MODERN_CARDS) 8f else 12f
    }
}
