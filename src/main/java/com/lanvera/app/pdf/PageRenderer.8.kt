package com.lanvera.app.pdf

import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.t

/**
 * Lays a document out into pages of marks. It tracks the vertical cursor, and the
 * footers carry the page count of all pages.
 */
class PageRenderer : Pages {

    private var y: Float
    private val doc: PrintDoc
    private val design: Design
    private val measure: Measure
    private val serif: Boolean
    private val left: Float
    private val right: Float
    private val footerAt: Float
    private val footLeft: Float
    private val footRight: Float
    private val noteType: Type
    private val footNote: List<String>
    private val footRows: List<List<Triple<Contact, String, Type>>>
    private val footHigh: Float
    private val bottom: Float
    private val strong: Int
    private val pale: Int
    private val pages: MutableList<MutableList<Mark>>

    private enum class Head { FILL, TINT, RULES, GRID, BAR, CELLS, CARD, PILL, TWO, BARE }

    private class Type(val size: Float, val color: Int = 0xFF161A2B.toInt(), val bold: Boolean = false, val spacing: Float = 0f)

    private fun signature() {
        val signature = design.signature ?: return
        val boxHeight = 74f
        val off = 170f
        val x = right - off
        val high = bottom - boxHeight
        // The signature may only sit beside the last lines when no words reach into that corner.
        val free = pages.last().none {
            // Words use y as the baseline, so y - size is the top; a word counts if it reaches
            // within 12 of the box's left edge.
            it is Mark.Words && it.y > high - 6f && it.y - it.size < bottom &&
                it.x + measure.width(it.text, it.size, it.bold, it.serif) > x - 12f
        }
        /**
         * Tuck only when the box would run past the bottom, the cursor is still within 14 of it,
         * and the corner is free; the box then hangs bottom-aligned at the right of the current
         * page instead of starting a new one.
         */
        val tuck = y + boxHeight > bottom && y < bottom + 14 && free
        if (!tuck) room(boxHeight)
        sign(signature, if (tuck) x else left, if (tuck) high else y)
        /**
         * A tucked signature sits beside existing lines, so the cursor advances only when the box
         * took its own room.
         */
        if (!tuck) y += boxHeight
    }

    private fun sign(signature: Pic, x: Float, top: Float) {
        image(signature, x, top, 150f, 48f)
        rule(top + 52, 0xFF565C73.toInt(), 0.7f, x, x + 170f)
        text(doc.signLabel, x, top + 64, Type(8f, 0xFF565C73.toInt()))
    }

    private fun slip() {
        room(84f)
        val grey = 0xFF565C73.toInt()
        y += 10
        rule(y, grey, 0.9f, 0f, 595f, true)
        val top = y + 14
        box(left - 14, top, right + 14, top + 52, pale, 10f)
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
            val type = fit(body, Type(10f, if (i == 3) strong else 0xFF161A2B.toInt(), bold = true), span - 10)
            // Only the first wrapped line is shown, so the cell stays one line high.
            text(wrapped(body, type, span - 10).first(), cellLeft, top + 36, type)
        }
        y = top + 56
    }

    /** Contacts packed into rows that each fit the footer width. */
    private fun contactRows(): List<List<Triple<Contact, String, Type>>> {
        val type = noteType
        val max = footRight - footLeft
        val badge = 16f
        val rows = mutableListOf<MutableList<Triple<Contact, String, Type>>>()
        var used = 0f
        design.contacts.forEach { (contact, value) ->
            val fitted = fit(value, type, max - 16)
            val wide = width(value, fitted) + badge
            // Each item costs its width plus a 16 badge, with 14 between items. With max 400,
            // items of 180 and 210 need 404, so the second starts a new row.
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
            val idType = fit("${doc.title} ${doc.number}", type, footRight - footLeft - 90)
            page += Mark.Words(label, footRight - width(label, type), footerAt, size = type.size, color = type.color, bold = false, serif = serif)
            page += Mark.Words("${doc.title} ${doc.number}", footLeft, footerAt, size = idType.size, color = idType.color, bold = false, serif = serif)
            val mid = (footLeft + footRight) / 2
            var y = footerAt - 8 - footHigh + 4
            if (footHigh > 0) page += Mark.Stroke(footLeft, y, footRight, y, 0xFFD6D9E4.toInt(), 0.7f)
            y += 3
            footNote.forEach { line ->
                y += 11f
                page += Mark.Words(line, mid - width(line, type) / 2, y - 1, size = type.size, color = type.color, bold = false, serif = serif)
            }
            // Center each row's badge and address together, with a little air
            // between addresses so neighbours never run together.
            val gap = 14f
            footRows.forEach { row ->
                val span = row.sumOf { width(it.second, it.third) + 16.0 }.toFloat() + gap * (row.size - 1)
                var x = mid - span / 2
                row.forEach { (contact, value, fitted) ->
                    page += Signs.badge(contact, x, y + 2.5f, 11.5f, strong, 0xFFFFFFFF.toInt())
                    page += Mark.Words(value, x + 16, y + 11f, size = fitted.size, color = fitted.color, bold = false, serif = serif)
                    // This advance must match the span sum above, or rows drift off centre.
                    x += 16 + width(value, fitted) + 14
                }
                y += 16
            }
        }
    }

    companion object {
        /** Greedy word wrap with hard-splitting of over-long words; keeps blank lines. */
        fun wrap(text: String, width: Float, size: (String) -> Float): List<String> {
            val out = mutableListOf<String>()
            for (paragraph in text.trim().lines()) {
                var line = ""
                for (word in paragraph.split(' ')) {
                    val pending = if (line.isEmpty()) word else "$line $word"
                    if (size(pending) <= width) line = pending else {
                        if (line.isNotEmpty()) out += line
                        var rest = word
                        while (size(rest) > width) {
                            // Longest prefix that still fits, at least one character.
                            var lo = 1; var hi = rest.length
                            // Rounding mid up lets lo move forward; if not even one character
                            // fits, lo stays 1, so each pass still consumes a character.
                            while (lo < hi) { val mid = (lo + hi + 1) / 2
                                if (size(rest.take(mid)) <= width) lo = mid else hi = mid - 1 }
                            out += rest.take(lo); rest = rest.drop(lo)
                        }
                        // The unsplit remainder starts the next line. With room for three
                        // characters, "abcdefgh" yields "abc", "def", then line "gh".
                        line = rest
                    }
                }
                // Empty paragraphs still add an empty line, which keeps blank lines.
                out += line
            }
            return out
        }
    }
}
