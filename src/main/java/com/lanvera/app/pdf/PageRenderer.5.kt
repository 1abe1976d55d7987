package com.lanvera.app.pdf

import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.Family
import com.lanvera.app.domain.Template

/**
 * Lays out a document as pages of [Mark]s. Each header style below draws its own
 * letterhead, and most then hand over to the parties block.
 */
class PageRenderer : Pages {
    private var y = 0f

    private val doc: PrintDoc
    private val design: Design
    private val template: Template
    private val compact: Boolean
    private val left: Float
    private val right: Float
    private val pro: Boolean
    private val half: Float
    private val onFill: Int
    private val fillFrom: Int
    private val onAccent: Int
    private val accentFill: Int
    private val strong: Int
    private val accentLetter: Int
    private val lift: Int
    private val accentOnFill: Int

    // Each page is its own list of marks.
    private val pages: MutableList<MutableList<Mark>>

    // A text style: size, colour, weight and letter spacing.
    private class Type(val size: Float, val color: Int = -15328725, val bold: Boolean = false, val spacing: Float = 0f)

    // --- Every header's letterhead is built from these parts. ------------------------

    /** The logo, when there is one, above the business name; returns where the name ends. */
    private fun who(x: Float, top: Float, w: Float, color: Int = strong, size: Float = 16f): Float {
      var at = top
      // The logo is boxed at most 130 wide and 44 high, and the name starts 6 below that box.
      design.logo?.let { image(it, x, at, minOf(w, 130f), 44f); at += 50f }
      return name(doc.business.name, x, at, w, Type(size, color, bold = true), 2)
    }

    /** Inserts [m] into the first page at [index], beneath every mark added after that point. */
    private fun under(index: Int, m: Mark) { pages[0].add(index, m) }

    // --- Corner: the identity block with an underline, the title at the right. -------

    private fun corner() {
      val whoBottom = who(left, 34f, 260f)
      val addr = lines(address, left, whoBottom + 2f, 260f, Type(8.5f, -11117453), 3)
      val details = lines(taxLine, left, addr, 260f, Type(8.5f, -11117453), 2)
      rule(details + 10f, strong, 1.6f, left, left + 170f)
      titleRight(66f, 34f, strong, -11117453, 210f)
      // The parties never start above 112, however short the identity block is.
      y = maxOf(30f + details, 112f)
      parties()
    }

    // --- Edge: the identity and its contacts on the left, the title at the right. ----

    private fun edge() {
      val used = signed(contacts, left, 6f + who(left, 44f, 250f), 250f, strong, -1, -11117453)
      titleRight(78f, 36f, strong, -15328725, 210f)
      // The parties never start above 130.
      y = maxOf(26f + used, 130f)
      parties()
    }

    // --- Angle: a brand band with an angled lift and accent strips. ------------------

    private fun angle() {
      // The letterhead is laid out first because the band's height depends on where it ends. This
      // index marks where the backdrop is slipped in beneath it.
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 34f, 58f)) left + 72f else left
      titleRight(62f, 30f, accentOnFill, onFill, 180f)
      val end = maxOf(identity(nameLeft, 30f, 356f - nameLeft, onFill, onFill, 17f, 8.5f) + 22f, 118f)
      // The backdrop goes under the letterhead already drawn: accent strip, lift, band.
      under(generated, Mark.Shape(Outline.polygon(299f, 0f, 595f, 0f, 595f, 13f, 286f, 13f), Ink(accentFill)))
      // The angled lift is drawn only on flat fills. A gradient band goes without it.
      if (!design.gradient) under(generated, Mark.Shape(
        Outline.polygon(0f, 0f, 296f, 0f, 296f - 0.8f * end, end, 0f, end), Ink(lift)))
      // Every insert at the same index lands below the ones before it, so the band ends up lowest,
      // then the lift, with the accent strip on top.
      under(generated, Mark.Shape(Outline.box(0f, 0f, 595f, end), brand(0f, 0f, 595f, end)))
      // Added on top of everything, just below the band's bottom edge, so it does not overlap the
      // letterhead.
      add(Mark.Shape(Outline.polygon(0f, end, 206f, end, 226f, end + 15f, 0f, end + 15f), Ink(accentFill)))
      y = end + 34f
      parties()
    }

    /** The parties on a filled header: the bill-to on the left, the headline and the
     * facts from [half]. Returns where the lower of the two ends. */
    private fun partiesOn(top: Float): Float {
      val billedEnd = client(left, top, half - left - 40f, onFill, onFill, onFill)
      text(doc.headline.first, half, 9f + top, Type(8f, onFill, bold = true))
      text(doc.headline.second, half, 31f + top, fit(doc.headline.second, Type(20f, onFill, bold = true), right - half))
      return maxOf(billedEnd, facts(half, top + 38f, right, onFill, onFill))
    }

    // --- Float: a rounded brand block holding the letterhead and the parties. --------

    private fun float() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 30f, 54f)) left + 68f else left
      val side = titleRight(56f, 28f, onFill, onFill) + 20f
      // Parties start at least 102: the identity's bottom, floored at 84, plus 18. The block then
      // grows 42 below them when a table follows, or 24 otherwise.
      val end = partiesOn(maxOf(identity(nameLeft, 26f, right - side - nameLeft, onFill, onFill, 17f, 8.5f), 84f) + 18f) +
        (if (tabled) 42 else 24)
      // As in the angle header, the curved lift appears only without a gradient.
      if (!design.gradient) {
        under(generated, Mark.Shape(
          Outline().move(345f, 0f).line(595f, 0f).line(595f, 64f)
            .curve(525f, 110f, 445f, 40f, 345f, 0f)
            .close(), Ink(lift)))
      }
      // Starts above the page so only its rounded bottom corners show.
      under(generated, Mark.Shape(Outline.box(0f, -60f, 595f, end, 34f), brand(0f, 0f, 595f, end)))
      // With a table, content starts 24 inside the block's bottom. Without one, it starts 20 below
      // the block.
      y = if (tabled) end - 24f else end + 20f
    }

    // --- Swoosh: three nested curved ribbons from the top-left corner. ---------------

    private fun swoosh() {
      // Ribbons are added largest first, so each smaller one covers the top-left of the one
      // before.
      add(Mark.Shape(Outline().move(0f, 0f).line(330f, 0f).curve(220f, 18f, 90f, 34f, 0f, 112f).close(),
        Ink(Tint.mix(design.accent, -1, 0.55f))))
      add(Mark.Shape(Outline().move(0f, 0f).line(300f, 0f).curve(200f, 14f, 80f, 26f, 0f, 92f).close(),
        Ink(design.accent)))
      // The gradient runs only to 60, while the ribbon's curve reaches 70.
      add(Mark.Shape(Outline().move(0f, 0f).line(262f, 0f).curve(170f, 8f, 66f, 20f, 0f, 70f).close(),
        brand(0f, 0f, 262f, 60f)))
      titleRight(70f, 34f, strong, -11117453, 200f)
      val sheetBottom = signed(contacts, left, who(left, 98f, 270f) + 4f, 340f, strong, -1, -11117453, 2)
      y = 18f + sheetBottom
      parties()
    }

    // --- Aurora: a gradient header with a white panel rising into its bottom. --------

    private fun aurora() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 34f, 54f)) left + 68f else left
      // The title's baseline sits 40 below the identity, which is floored at 88, so it is never
      // above 128.
      val letterHeightUsed = maxOf(identity(nameLeft, 30f, half - 24f - nameLeft, onFill, onFill, 17f, 8.5f), 88f) + 40f
      text(doc.title, left, letterHeightUsed, fit(doc.title, Type(36f, onFill, bold = true), half - left - 24f))
      text(doc.number, left, letterHeightUsed + 18f, fit(doc.number, Type(11f, onFill, bold = true), half - left - 24f))
      val titleBottom = letterHeightUsed + 22f
      text(doc.headline.first, half, 46f, Type(8f, onFill, bold = true))
      text(doc.headline.second, half, 68f, fit(doc.headline.second, Type(20f, onFill, bold = true), right - half))
      val partyBottom = client(half, 10f + facts(half, 78f, right, onFill, onFill), right - half, onFill, onFill, onFill)
      val end = maxOf(titleBottom, partyBottom) + 60f
      // Inserted before the gradient at the same index, so it sits above the gradient. It rises 40
      // into the gradient's bottom and runs 60 past it.
      under(generated, Mark.Shape(Outline.box(left - 18f, end - 40f, right + 18f, end + 60f, 18f), Ink(-1)))
      under(generated, Mark.Shape(Outline.box(0f, 0f, 595f, end),
        Ink(fillFrom, Tint.towards(design.accent, fillFrom, onFill), 0f, end * 0.3f, 595f, end * 0.7f)))
      // Pulls content back up so the parties that follow start on the white panel rather than
      // below it.
      y = end - (if (tabled) 28 else 14)
    }

    // --- Summit: a brand block above an accent strip with a raised step. -------------

    private fun summit() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 30f, 54f)) left + 68f else left
      textRight(doc.number, right, 48f, fit(doc.number, Type(12f, accentOnFill, bold = true), 150f))
      val brandBottom = maxOf(identity(nameLeft, 26f, right - 170f - nameLeft, onFill, onFill, 17f, 8.5f), 84f) + 14f
      // Sits 2 above the brand block's content bottom, inside the filled area.
      rule(brandBottom - 2f, accentFill, 1.2f)
      val fold = maxOf(client(left, 10f + brandBottom, half - left - 40f, onFill, onFill, accentOnFill),
        facts(half, 8f + brandBottom, right, onFill, onFill)) + 40f
      under(generated, Mark.Shape(
        Outline().move(0f, fold).line(278f, fold)
          .curve(304f, fold, 300f, fold - 24f, 328f, fold - 24f).line(595f, fold - 24f)
          .line(595f, fold + 34f).line(0f, 34f + fold).close(), Ink(accentFill)))
      // Inserted after the strip at the same index, so it lies beneath the strip. It runs 2 past
      // the fold so the strip overlaps it.
      under(generated, Mark.Shape(Outline.box(0f, 0f, 595f, fold + 2f), brand(0f, 0f, 595f, fold)))
      // The headline and the title sit on the accent strip.
      val sum = fit(doc.headline.second, Type(17f, onAccent, bold = true), 232f)
      text(doc.headline.first, left, 11f + fold, Type(7.5f, onAccent, bold = true))
      text(doc.headline.second, left, 28f + fold, sum)
      textRight(doc.title, right, 17f + fold, fit(doc.title, Type(34f, onAccent, bold = true), 220f))
      y = fold + 56f
    }

    // --- Petals: the identity beside a large title, the facts as rounded cards. ------

    private fun petals() {
      val info = 250f
      val whoBottom = who(left, 40f, info - left - 24f)
      text(doc.title, info, 78f, fit(doc.title, Type(46f, strong, bold = true), right - info))
      // Only the location contacts go on this line.
      val locationAddress = contacts.filter { it.first == Contact.LOCATION }.joinToString { it.second }
      val locationBottom = lines(locationAddress, info, 90f, right - info, Type(8.5f, -11117453), 3)
      val taxBottom = lines(taxLine, info, locationBottom, right - info, Type(8.5f, -11117453), 2)
      // The cards start 20 below the lower of the identity and the tax line, and never above 124.
      y = maxOf(whoBottom, maxOf(taxBottom, 104f)) + 20f
      // Cards in rows of three: the number, then the facts; an empty label leaves the
      // value at the card's left padding.
      val cells = listOf("" to doc.number) + doc.facts
      for (row in cells.chunked(3)) {
        // Three cards share the width with two 10pt gaps. For example, with 500 between left and
        // right, each card is 160 wide.
        val card = (right - left - 20f) / 3f
        row.forEachIndexed { column, (label, value) ->
          val cardLeft = left + column * (card + 10f)
          border(cardLeft, y, cardLeft + card, y + 24f, strong, 0.8f, radius = 12f)
          // Labels may take at most 40% of a card, leaving the rest for the value.
          val small = fit(label, Type(8f, -11117453), card * 0.40f)
          val labelWidth = if (label.isEmpty()) 0f else width(label, small) + 6f
          text(label, cardLeft + 11f, y + 15f, small)
          text(value, cardLeft + 11f + labelWidth, y + 15f,
            fit(value, Type(9f, -15328725, bold = true), card - 22f - labelWidth))
        }
        // The row pitch is the 24pt card plus a 7pt gap.
        y += 31f
      }
      y += 12f
      val partyTop = y
      // The bill-to heading takes the accent letter colour on Modern, compact or pro pages.
      val labelInk = if (template.family != Family.MODERN && !compact && !pro) -11117453 else accentLetter
      val partyBottom = client(left, partyTop, half - left - 40f, -15328725, -11117453, labelInk)
      val datesBottom = headline(half, partyTop, right)
      y = maxOf(partyBottom, datesBottom) + 22f
    }

    // --- Fold: the identity and its contacts on the left, the title at the right. ----

    private fun fold() {
      val sheetBottom = signed(contacts, left, 6f + who(left, 44f, 270f), 270f, strong, -1, -11117453)
      titleRight(82f, 34f, strong, -11117453, 200f)
      // The parties never start above 126.
      y = maxOf(24f + sheetBottom, 126f)
      parties()
    }

    // --- Swell: a brand band with a wavy bottom and two tinted waves over it. --------

    private fun swell() {
      val generated = pages[0].size
      val nameLeft = if (logoTile(left, 30f, 58f)) left + 74f else left
      val end = maxOf(identity(nameLeft, 26f, 350f - nameLeft, onFill, onFill, 18f, 8.5f) + 8f, 96f)
      titleRight(52f, 28f, accentOnFill, onFill, 170f)
      under(generated, Mark.Shape(Outline().move(0f, 0f).line(595f, 0f)
        .line(595f, end + 22f)
        .curve(500f, end - 18f, 400f, end - 16f, 280f, end + 22f)
        .curve(190f, end + 48f, 90f, end + 52f, 0f, end + 40f)
        .close(), brand(0f, 0f, 595f, end)))
      // Inserted at the same index after the band, so this wave is drawn beneath the band. It
      // shows only where it reaches below the band's wavy bottom edge.
      under(generated, Mark.Shape(Outline().move(150f, end + 30f)
        .curve(330f, end, 430f, end - 30f, 595f, end + 46f)
        .line(595f, 0f).line(150f, 0f).close(),
        Ink(Tint.mix(design.color, -1, 0.45f))))
      // Inserted last at the same index, so this wave lies beneath both the band and the first
      // wave. It reaches lowest, to end + 80.
      under(generated, Mark.Shape(Outline().move(150f, end + 30f)
        .curve(340f, end, 470f, end + 6f, 595f, end + 80f)
        .line(595f, 0f).line(150f, 0f).close(),
        Ink(Tint.mix(design.accent, -1, 0.6f))))
      // Starts 8 below the accent wave's lowest point at end + 80.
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
      val sheetBottom = signed(contacts, left, who(left, 36f, 208f) + 6f, 208f, accentFill, onAccent, -11117453)
      // The title line never sits above 166, even when the identity is short.
      y = maxOf(44f + sheetBottom, 166f)
      // The rule runs between the title and the number.
      val titleType = fit(doc.title, Type(32f, strong, bold = true), 250f)
      val numberType = fit(doc.number, Type(11f, -11117453), 130f)
      text(doc.title, left, y, titleType)
      textRight(doc.number, right, y, numberType)
      // The rule spans from 16 past the title's end to 14 short of the number. A long title and
      // number leave it little room.
      rule(y - 10f, strong, 1.8f, 16f + (left + width(doc.title, titleType)), right - width(doc.number, numberType) - 14f)
      y += 24f
      parties()
    }

}
