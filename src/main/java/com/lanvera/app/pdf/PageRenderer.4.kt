package com.lanvera.app.pdf

import com.lanvera.app.domain.Contact

class PageRenderer(private val doc: PrintDoc, private val design: Design) : Pages {

    /** The marks of each page. */
    private val pages = mutableListOf(mutableListOf<Mark>())

    /** Where the next thing on the page goes, measured down from the top. */
    private var cursorY = 0f

    /** Left and right edges of the usable width. */
    private val left = Print.MARGIN
    private val right = Print.PAGE_WIDTH - Print.MARGIN

    /** Where the two header columns divide. */
    private val half = (left + right) / 2f

    /** A type style: size in points, colour, weight and letter spacing. */
    private class Type(
        val size: Float,
        val color: Int = -15328725,
        val bold: Boolean = false,
        val spacing: Float = 0f,
    )

    // ── precomputed colours ─────────────────────────────────────────────

    private val onFill = Print.onFill(design.accent, design.dark)
    private val onAccent = Print.onFill(design.accent, Print.isDark(Print.PAPER))
    private val accentFill = if (design.gradient) Print.toward(design.accent, Print.PAPER, 0.5f) else design.accent
    private val strong = if (design.dark) Print.INK else Print.mixDark(design.accent)
    private val pale = Print.toward(design.accent, Print.WASH, 0.5f)
    private val paler = Print.toward(design.accent, Print.WHITE, if (design.dark) 0.22f else 0.92f)

    /** Framed header: the identity at the left, title and number on a brand
     *  block at the right, the client and the details in a second band. */
    private fun ledger() {
        // Shapes inserted at this index later are drawn before everything added after it, so
        // frames and fills can be placed under text already laid out.
        val mark = pages[0].size
        val textLeft = left + 14
        val logoSize = 54f
        // The value from image plus a 14-point gap, or 0 when there is no logo.
        val logoRight = (design.logo?.let { image(it, left + 12, 44f, 70f, logoSize) + 14 }) ?: 0f
        val text = textLeft + logoRight

        // The title and number block at the right.
        val block = 160f
        val blockLeft = right - block

        // The band is at least 108 tall, even when the identity is short.
        val height = maxOf(identity(text, 40f, blockLeft - text - 12, -15328725, -11117453, 16f, 8.5f) + 12, 108f)
        val outline = Outline.box(blockLeft, 34f, right, height)
        add(Mark.Shape(outline, brand(blockLeft, 34f, right, height)))
        // The vertical middle of the block between its top at 34 and its bottom. With a height of
        // 108 it is 71, so the title sits at 73 and the number at 89.
        val midY = 34f + (height - 34f) / 2f
        textCentre(doc.title, midY + 2f, fit(doc.title, Type(22f, onFill, true), right - blockLeft - 24), (right + blockLeft) / 2f)
        textCentre(doc.number, midY + 18f, fit(doc.number, Type(10f, onFill), 140f), (right + blockLeft) / 2f)

        // Inserted at the mark, ahead of the brand block, so the block paints over the frame's
        // right part.
        pages[0].add(mark, Mark.Shape(Outline.box(left, 34f, right, height), Ink(strong), 1f))

        // Second band: the client on the left, the details on the right,
        // framed and divided in the middle.
        val top = height
        val column = half - left - 34f
        val leftBottom = client(left + 12, top + 10f, column)
        // The facts start below the headline. The band ends 12 below whichever column reaches
        // lower.
        cursorY = maxOf(leftBottom, facts(half + 12, headline(half + 12, top + 8f, right - 12), right - 12)) + 12
        border(left, top, right, cursorY, strong, 1f)
        upright(half, top, cursorY, strong, 1f)
        cursorY += 18f
    }

    private fun ribbon() {
        val height = 142f
        val lift = 18f
        val width = 100f
        // A ribbon hanging from the top edge with a notched end and two
        // accent lines running down it.
        val dropLeft = right - 104f
        val dropRight = right - 4f
        // Five points: the sides reach height + lift, and the notch rises back to height at the
        // centre, so the tips hang 18 below it.
        val outline = Outline.polygon(
            dropLeft, 0f, dropRight, 0f, dropRight, height + lift,
            (dropLeft + dropRight) / 2f, height, dropLeft, height + lift,
        )
        add(Mark.Shape(outline, brand(dropLeft, 0f, dropRight, height, true)))
        // The lines end at height + 10 (152), above the notched edge, which is still about 158
        // that close to the sides.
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
        if (logo != null) { image(logo, left, top, 150f, 46f); top += 54 }
        val bottom = identity(left, top, dropLeft - left - 30, -15328725, -11117453, 20f, 9f)
        // Below the identity, or at least 22 below the ribbon's tips at 160.
        cursorY = maxOf(bottom + 26, height + 40f)

        rule(cursorY - 12, -2696732, 0.8f)
        parties()
    }

    private fun monogram() {
        val centre = 297.5f
        val badge = 35f
        cursorY = 74f

        add(Mark.Shape(Outline.circle(centre, cursorY, badge), Ink(design.accent), 1.2f))
        val logo = design.logo
        if (logo != null) {
            image(logo, centre - 22, cursorY - 22, 44f, 44f, centred = true)
        } else {
            // An inner disc 5 inside the ring, filled with the brand.
            add(Mark.Shape(Outline.circle(centre, cursorY, badge - 5), brand(centre - badge + 5, cursorY - badge + 5, centre + badge - 5, cursorY + badge - 5)))
            // Words that start with a letter or digit give their first character, two at most. For
            // example, "Acme & Sons" gives "AS".
            val initials = doc.business.name.split(' ').filter { it.firstOrNull()?.isLetterOrDigit() == true }
                .take(2).joinToString("") { it.take(1).uppercase() }
            textCentre(initials, cursorY + 8, Type(22f, onFill, true), centre)
        }

        cursorY = name(doc.business.name, centre, cursorY + 42f, 420f, Type(17f, -15328725, spacing = 0.1f), 2, centred = true)
        cursorY = lines(contactLine, centre, cursorY + 4f, 420f, Type(8.5f, -11117453), 4, centred = true)
        cursorY = lines(taxLine, centre, cursorY, 420f, Type(8.5f, -11117453), 2, centred = true) + 18f

        rule(cursorY, -2696732, 0.8f)
        // A 48-wide accent segment centred over the grey rule.
        rule(cursorY, design.accent, 1.6f, centre - 24, centre + 24)
        cursorY += 24f

        text(doc.title, left, cursorY, Type(15f, strong, spacing = 0.08f))
        textRight(doc.number, right, cursorY, fit(doc.number, Type(11f, -11117453), 220f))
        cursorY += 18f
        parties()
    }

    /** Thin rule under the identity at the left and the title at the right. */
    private fun slim() {
        val textLeft = left + (design.logo?.let { image(it, left, 30f, 90f, 34f) + 12f } ?: 0f)
        val topWidth = titleRight(43f, 14f, strong, -11117453, 150f) + 16
        val bottom = maxOf(identity(textLeft, 28f, right - topWidth - textLeft, -15328725, -11117453, 12f, 7.5f), 66f)
        cursorY = bottom + 10f
        rule(cursorY, strong, 1.6f)
        // An accent segment over the last 110 of the strong rule.
        rule(cursorY, design.accent, 1.6f, right - 110)
        cursorY += 16f
        parties()
    }


    /** Header on a brand band with a slanted right edge. */
    private fun split() {
        val mark = pages[0].size
        val textLeft = left + (if (logoTile(left, 18f, 40f)) 52f else 0f)
        val height = maxOf(identity(textLeft, 14f, 372f - textLeft, onFill, onFill, 13f, 7.5f) + 14, 74f)

        // Without a gradient the title lies over the accent corner, so it takes the colour picked
        // against the accent. With a gradient the band runs to the edge and onFill applies.
        val onScrap = if (design.gradient) onFill else onAccent
        titleRight(height / 2f, 18f, onScrap, onScrap, 128f)

        // Behind the header: an accent corner when there is no gradient, then
        // the brand band; with a gradient a thin slanted line crosses it.
        if (!design.gradient) {
            // The band below is inserted at the same index, which pushes this corner after it. The
            // corner is therefore drawn over the band, and both sit under the header text.
            pages[0].add(mark, Mark.Shape(Outline.polygon(424f, 0f, 595f, 0f, 595f, height, 388f, height), Ink(accentFill)))
        }
        val shardRight = if (design.gradient) 595f else 424f
        pages[0].add(mark, Mark.Shape(Outline.polygon(0f, 0f, shardRight, 0f, if (design.gradient) 595f else 388f, height, 0f, height), brand(0f, 0f, shardRight, height)))
        if (design.gradient) {
            // Added last, so the slanted line lies on top of the band.
            add(Mark.Shape(Outline.polygon(418f, 0f, 424f, 0f, 388f, height, 382f, height), Ink(onFill)))
        }

        cursorY = height + 20f
        parties()
    }

    /** Plain header: the identity at the left, the title at the right, no
     *  panel of its own. */
    private fun stripe() {
        val textLeft = left + (design.logo?.let { image(it, left, 28f, 90f, 38f) + 12f } ?: 0f)
        val barWidth = titleRight(46f, 20f, strong, -11117453, 150f) + 16
        val bottom = maxOf(identity(textLeft, 26f, right - barWidth - textLeft, -15328725, -11117453, 13f, 7.5f), 68f)
        cursorY = bottom + 18f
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
        cursorY = bottom + 14f
        parties()

        // The body and the head go in under what has been drawn so far.
        val stubBottom = cursorY - 2
        // The body starts 20 above the head's bottom, so its rounded top corners are hidden under
        // the head.
        pages[0].add(mark, Mark.Shape(Outline.box(stubLeft, bottom - 20, stubRight, stubBottom, 12f), Ink(pale)))
        pages[0].add(mark + 1, Mark.Shape(Outline.box(stubLeft, 22f, stubRight, bottom, 12f), brand(stubLeft, 22f, stubRight, bottom)))
        // The head's square lower edge.
        pages[0].add(mark + 2, Mark.Shape(Outline.box(stubLeft, bottom - 14, stubRight, bottom, 0f), brand(stubLeft, 22f, stubRight, bottom)))
        // Punches at both ends of the tear line.
        for (cx in listOf(stubLeft, stubRight)) {
            // Added after the body and head, so the punches lie on top of both at the tear line.
            add(Mark.Shape(Outline.circle(cx, bottom, 7f), Ink(-1)))
        }
        rule(bottom, -1, 1.4f, stubLeft + 12, stubRight - 12, dashed = true)
        cursorY = stubBottom + 16
    }

    /** The facts set as columns in one framed strip, the headline last on
     *  the brand fill. */
    private fun grid() {
        val textLeft = left + (design.logo?.let { image(it, left, 26f, 90f, 36f) + 12f } ?: 0f)
        val barWidth = titleRight(44f, 17f, strong, -11117453, 150f) + 16
        val bottom = maxOf(identity(textLeft, 24f, right - barWidth - textLeft, -15328725, -11117453, 13f, 7.5f), 62f)
        cursorY = bottom + 12f

        val cells = doc.facts + doc.headline
        // Each cell gets an equal share of the width. With five cells each takes a fifth, less 7
        // of padding on each side.
        val cellWidth = (right - left) / cells.size
        // Every cell is as tall as the most wrapped value, up to three lines.
        val cellWidth2 = cellWidth - 14
        // 12.2 per line plus 22, so a value that wraps to two lines makes every cell 46.4 tall.
        val tall = cells.maxOf { wrapped(it.second, Type(9f, -15328725, bold = true), cellWidth2).take(3).size } * 12.2f + 22f
        val outerLeft = left
        val outerRight = right
        val innerWidth = cellWidth - 14f
        for ((index, cell) in cells.withIndex()) {
            val (label, value) = cell
            val cellLeft = outerLeft + index * cellWidth
            val innerLeft = cellLeft + 7f
            val last = index == cells.lastIndex
            if (last) {
                // The last cell runs to the right edge and always takes the brand fill.
                add(Mark.Shape(Outline.box(cellLeft, cursorY, outerRight, cursorY + tall), brand(cellLeft, cursorY, outerRight, cursorY + tall)))
            } else if (index % 2 == 0) {
                box(cellLeft, cursorY, cellLeft + cellWidth, cursorY + tall, paler)
            }
            val labelColor = if (last) onFill else -11117453
            text(label, innerLeft, cursorY + 13f, fit(label, Type(7.5f, labelColor), innerWidth))
            val valueColor = if (last) onFill else -15328725
            if (last) {
                text(value, innerLeft, cursorY + 27f, fit(value, Type(10.5f, valueColor, bold = true), innerWidth))
            } else {
                lines(value, innerLeft, cursorY + 14f, innerWidth, Type(9f, valueColor, bold = true), 3)
            }
        }
        border(left, cursorY, right, cursorY + tall, strong, 0.8f)

        cursorY = client(left, cursorY + tall + 10f, right - left) + 12f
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
        for (m in Signs.badge(c, x, top, size, fill, stroke)) add(m)
    }

    /** Each contact as its badge followed by the value, in `across` columns,
     *  with the tax line below. Long values wrap to at most three lines. */
    private fun signed(rows: List<Pair<Contact, String>>, x: Float, top: Float, w: Float, fill: Int, stroke: Int, color: Int, across: Int = 1): Float {
        var at = top
        // across must be at least 1, because chunked throws on 0.
        val cell = w / across
        for (row in rows.chunked(across)) {
            val y = at
            for ((index, r) in row.withIndex()) {
                val (c, v) = r
                val cx = x + index * cell
                sign(c, cx, y + 1, 11f, fill, stroke)
                // The row ends below the value or the badge, whichever is lower.
                val bottomY = lines(v, cx + 17f, y, cell - 25f, Type(8.5f, color), 3)
                // A row is at least 15 tall so the 11-point badge fits, and it leaves 3 under the
                // value.
                at = maxOf(at, maxOf(bottomY + 3, y + 15f))
            }
        }
        // The tax line follows the last row, wrapped to at most two lines.
        return lines(taxLine, x, at, w, Type(8.5f, color), 2)
    }

    /** A four-petal flower of radius `r` around (x, y). */
    private fun petal(x: Float, y: Float, r: Float, color: Int) {
        // One petal toward each side.
        val o = Outline()
        // The control points lie off the axis by 0.62 r, so r = 10 gives 6.2. This sets the
        // petal's width.
        val k = r * 0.62f
        for ((dx, dy) in listOf(0f to -1f, 1f to 0f, 0f to 1f, -1f to 0f)) {
            val tx = x + dx * r; val ty = y + dy * r
            val mx = x + dx * r / 2; val my = y + dy * r / 2
            // Each petal is its own closed subpath that starts and ends at the centre.
            o.move(x, y)
                .curve(mx - dy * k, my + dx * k, tx - dy * k * 0.5f, ty + dx * k * 0.5f, tx, ty)
                .curve(tx + dy * k * 0.5f, ty - dx * k * 0.5f, mx + dy * k, my - dx * k, x, y)
                .close()
        }
        add(Mark.Shape(o, Ink(color)))
    }

}
