package com.lanvera.app.pdf

import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t

class PageRenderer(
    private val doc: PrintDoc,
    private val design: Design,
    private val template: Template,
    private val compact: Boolean,
) : Pages {

    private val left: Float
    private val right: Float
    private val half: Float

    private val onFill: Int
    private val strong: Int

    private val pale: Int

    private class Type(val size: Float, val color: Int = 0xFF161A2B.toInt(), val bold: Boolean = false, val spacing: Float = 0f)

    private val pages = mutableListOf<MutableList<Mark>>()  // draw-ops, per page
    private var y = 0f                                 // next free y on the page
    private var sheet: Grid? = null

    /** Where the open card's white background is slid in on the current page,
     *  and the card's top edge. */
    private var cardAt = -1
    private var cardTop = 0f

    private fun layout() {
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
            Template.PRO_FLOAT -> float_()
            Template.PRO_SWOOSH -> swoosh()
            Template.PRO_AURORA -> aurora()
            Template.PRO_CORNER -> corner()
            Template.PRO_SUMMIT -> summit()
            Template.PRO_PETAL -> petals()
            Template.PRO_FOLD -> fold()
            Template.PRO_SWELL -> swell()
            Template.PRO_BLOOM -> bloom()
        }

        // Under MODERN_CARDS each section gets its own card, and sections only get a card when
        // they have content.
        if (doc.items.isNotEmpty()) carded { table() }
        doc.sheets.forEach { s -> carded { sheet(s) } }
        if (doc.totals.isNotEmpty() || doc.verify.isNotEmpty()) carded { totals() }
        if (doc.blocks.isNotEmpty()) carded { doc.blocks.forEach { (title, text) -> block(title, text) } }
        // The signature is skipped under MODERN_CARDS and whenever any sheet was drawn.
        if (template != Template.MODERN_CARDS && doc.sheets.isEmpty()) signature()

        if (template == Template.COMPACT_TICKET) slip()

        // This runs after all content, so every page that exists gets the stamp, drawn after that
        // page's other marks.
        if (doc.stamp.isNotEmpty()) {
            pages.forEach { it += Mark.Stamp(doc.stamp, if (doc.stampBad) 0xFFB02448.toInt() else 0xFF127844.toInt()) }
        }
        // Footers come last, once no more pages can be added.
        footers()
    }

    private fun openCard() {
        cardAt = pages.last().size
        cardTop = y
        y += 12f              // top padding
    }

    private fun closeCard() {
        // The card ends 4 points below the content, matching some of the 12-point top padding.
        val bottom = y + 4f
        // The white box is inserted at the index recorded when the card opened. Marks added since
        // then come later in the list, so they are drawn over the card.
        pages.last().add(
            cardAt,
            Mark.Shape(
                Outline.box(left - 16f, cardTop, right + 16f, bottom, 10f),
                Ink(0xFFFFFFFF.toInt()),
            ),
        )
        // A value of -1 means no card is open.
        cardAt = -1
    }

    /** Modern-cards framing: under MODERN_CARDS each section sits on its own
     *  white card, with a gap between cards; other templates draw it plain. */
    private fun carded(content: () -> Unit) {
        if (template != Template.MODERN_CARDS) {
            content()
            return
        }
        // Called before openCard, so any page change happens before the card's index and top are
        // recorded.
        room(90f)
        openCard()
        content()
        closeCard()
        // Leaves a 14-point gap before the next card.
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
        var at = top
        // Leaves a 2-point gap between the name and the contact line.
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
        // The number is 0.44 of the title size, plus 2.5 when compact. For example, 25 gives 11,
        // or 13.5 when compact.
        val numberType = fit(doc.number, Type(size * 0.44f + if (compact) 2.5f else 0f, number), max)
        textRight(doc.title, x, at, titleType)
        // The number sits 1.6 times its own size below the title's baseline.
        textRight(doc.number, x, at + numberType.size * 1.6f, numberType)
        return maxOf(width(doc.title, titleType), width(doc.number, numberType))
    }

    /** Full-width brand bar with logo and identity at left, title + number at
     *  right; a thin accent strip below it when the accent differs and there
     *  is no gradient. */
    private fun banner() {
        // The index is taken before anything is drawn. The bar's height depends on where the
        // identity ends, so the bar is slid in beneath it afterwards.
        val mark = pages[0].size
        val logoLeft = left
        val textLeft = if (logoTile(logoLeft, 34f, 60f)) logoLeft + 76f else logoLeft
        // The title block's width plus a 20-point gap. Narrowing the identity by this makes the
        // name wrap before it reaches the title.
        val block = titleRight(56f, 25f, onFill, onFill) + 20f
        // The bar is at least 112 high. An identity ending at 100 gives 120.
        val height = maxOf(
            identity(textLeft, 30f, right - block - textLeft, onFill, onFill, 16f, 8.5f) + 20f,
            112f,
        )
        pages[0].add(mark, Mark.Shape(Outline.box(0f, 0f, 595f, height), brand(0f, 0f, 595f, height)))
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
        // The billow goes in at the mark first. The tint is then inserted at the same index, so it
        // ends up before the billow and is drawn beneath it.
        pages[0].add(mark, Mark.Shape(billow, brand(0f, 0f, 595f, height)))
        val tint = Outline()
            .move(0f, 0f).line(595f, 0f).line(595f, height + 26f)
            .curve(420f, height + 78f, 250f, height - 6f, 0f, height + 58f).close()
        pages[0].add(mark, Mark.Shape(tint, Ink(Tint.mix(design.accent, 0xFFFFFFFF.toInt(), 0.45f))))
        y = height + 76f
        parties()
    }

    /** Sidebar header: identity and facts down the left column; title, number,
     *  headline box and client beside it. */
    private fun sidebar() {
        val barLeft = 26f
        val barRight = 178f
        val textLeft = barLeft
        // Gives the same margin on both sides of the column: 178 - 2 × 26 = 126.
        val width = barRight - 2f * barLeft

        var at = 36f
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
            text(label, textLeft, at + 12f, sideType)
            // Each value starts 1 point below its label's baseline.
            at = lines(value, textLeft, at + 13f, width, sideValue, 4) + 8f
        }

        val titleType = fit(doc.title, Type(30f, strong, true), 180f)
        text(doc.title, left, 64f, titleType)
        text(doc.number, left, 84f, fit(doc.number, Type(11f, 0xFF565C73.toInt()), 180f))
        val boxLeft = 392f
        val amountText = fit(doc.headline.second, Type(17f, 0xFF161A2B.toInt(), true), right - boxLeft - 20f)
        box(boxLeft, 108f, right, 160f, pale, radius = 8f)
        text(doc.headline.first, boxLeft + 10f, 126f, Type(8f, 0xFF565C73.toInt(), true))
        text(doc.headline.second, boxLeft + 10f, 147f, amountText)
        y = maxOf(client(left, 108f, boxLeft - left - 16f), 160f) + 24f
    }

    /** Prism header: angled shards in a light accent tint, the accent and the
     *  brand fill; title at right, logo and identity at left. */
    private fun prism() {
        // The shapes are drawn in list order: the tint first, then the accent strip, then the
        // brand fill.
        add(Mark.Shape(Outline.polygon(372f, 128f, 595f, 128f, 595f, 186f), Ink(Tint.mix(design.accent, -1, 0.72f))))
        add(Mark.Shape(Outline.polygon(268f, 0f, 304f, 0f, 376f, 128f, 340f, 128f), Ink(design.accent)))
        add(Mark.Shape(Outline.polygon(300f, 0f, 595f, 0f, 595f, 128f, 372f, 128f), brand(300f, 0f, 595f, 128f)))
        // Capped at 150 wide so the title stays on the brand shard.
        titleRight(62f, 28f, onFill, onFill, 150f)
        var at = 30f
        design.logo?.let {
            image(it, left, at, 120f, 44f)
            at += 50f
        }
        at = identity(left, at, 236f, 0xFF161A2B.toInt(), 0xFF565C73.toInt(), 16f, 8.5f)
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
        // The client is narrowed by 26 so it stays inside the left card, which ends 12 short of
        // midCard.
        val clientBottom = client(left, cardTop + 14f, midCard - left - 26f)
        val factsLeft = midCard + 12f
        val cardBottom = maxOf(
            clientBottom,
            facts(factsLeft, headline(factsLeft, cardTop + 10f, right + 4f), right + 4f),
        ) + 14f
        // The right card is inserted first, then the left card at the same index. Both end up
        // beneath the client and the facts.
        pages[0].add(cardsAt, Mark.Shape(Outline.box(midCard, cardTop, right + 16f, cardBottom, 10f), Ink(0xFFFFFFFF.toInt())))
        pages[0].add(cardsAt, Mark.Shape(Outline.box(left - 16f, cardTop, midCard - 12f, cardBottom, 10f), Ink(0xFFFFFFFF.toInt())))
        y = cardBottom + 14f
    }

    /** Letterhead: logo, name and reference line, double rule, centred title. */
    private fun letterhead() {
        y = 34f
        design.logo?.let {
            // The image is 140 wide starting at 227.5, so it is centred on 297.5, the same centre
            // the identity uses.
            image(it, 227.5f, y, 140f, 52f, true)
            y += 58f
        }
        y = identity(297.5f, y, 420f, 0xFF161A2B.toInt(), 0xFF565C73.toInt(), 20f, 9f, centred = true) + 14f

        rule(y, strong, 1.6f)
        // The accent rule sits 3.5 points under the heavier rule, forming a double line.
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
            // The image is 130 wide starting at 232.5, so it is also centred on 297.5.
            image(it, 232.5f, y, 130f, 46f, true)
            y += 52f
        }
        y = identity(297.5f, y, 380f, strong, 0xFF565C73.toInt(), 21f, 9f, centred = true) + 34f

        val titleType = Type(19f, 0xFF161A2B.toInt(), spacing = 0.14f)
        val titleWidth = width(doc.title, titleType)
        textCentre(doc.title, y, titleType)
        // On each side of the title: an accent rule starting at a small diamond.
        for (side in listOf(-1f, 1f)) {
            // Each rule starts 16 points beyond the title's edge and runs 70 points outward. Its
            // diamond is 3 points across each way around the rule's start.
            val x = 297.5f + side * (titleWidth / 2 + 16f)
            add(Mark.Stroke(x, y - 6f, x + side * 70f, y - 6f, design.accent, 1f))
            add(Mark.Shape(Outline.polygon(x, y - 9f, x + 3f, y - 6f, x, y - 3f, x - 3f, y - 6f), Ink(strong)))
        }
        y += 16f
        textCentre(doc.number, y, fit(doc.number, Type(10f, 0xFF565C73.toInt()), 300f))
        y += 20f
        parties()
    }
}
