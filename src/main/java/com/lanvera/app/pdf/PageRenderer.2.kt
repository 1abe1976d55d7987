package com.lanvera.app.pdf

import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.Template

// Draws the invoice pages for a design and a template, including each template's backdrop decoration.
internal class PageRenderer(private val design: Design, private val template: Template) : Pages {

    private class Type(val size: Float, val color: Int = 0xFF161A2B.toInt(), val bold: Boolean = false, val spacing: Float = 0f)

    /**
     * Text margins of 40 on each side of the 595-wide page, giving a 515-wide content span.
     */
    private val left = 40f
    private val right = 555f
    private val accentFill = Tint.mix(design.color, 0xFFFFFFFF.toInt(), 0.10f)
    private val onFill = design.onAccent
    // White fills read on a dark page, so the solid shapes turn to a deep colour there.
    private val fillFrom = if (Palette.dark(design)) 0xFF404040.toInt() else 0xFFFFFFFF.toInt()
    private val strong = design.color

    /**
     * Coordinates are points on a 595 × 842 page (A4) with y growing downward, so 842 is the
     * bottom edge. Templates not listed here draw no backdrop.
     */
    private fun backdrop() {
        when (template) {
            // Full-height left sidebar, with a one-sided accent rule down its right edge.
            Template.MODERN_SIDEBAR -> {
                add(Mark.Shape(Outline.box(0f, 0f, 178f, 842f), brand(0f, 0f, 178f, 842f, upDown = true)))
                box(178f, 0f, 182f, 842f, design.accent)
            }
            // A double border frame with diamond marks at its inner corners.
            Template.CLASSIC_FRAME -> {
                // The outer frame is inset 22 from every edge (573 = 595 − 22, 820 = 842 − 22).
                // The inner frame is inset 28.
                border(22f, 22f, 573f, 820f, strong, 2.2f)
                border(28f, 28f, 567f, 814f, design.accent, 0.8f)
                // Diamonds sit on the four corners of the inner frame. Each stacks diamonds of
                // half-width 11, 8 and 3.5, largest first, so a white margin surrounds an accent
                // ring with a white centre.
                for (cx in listOf(28f, 567f)) for (cy in listOf(28f, 814f)) {
                    val s = 11f
                    add(Mark.Shape(Outline.polygon(cx, cy - s, cx + s, cy, cx, cy + s, cx - s, cy), Ink(0xFFFFFFFF.toInt())))
                    add(Mark.Shape(Outline.polygon(cx, cy - 8f, cx + 8f, cy, cx, cy + 8f, cx - 8f, cy), Ink(accentFill)))
                    add(Mark.Shape(Outline.polygon(cx, cy - 3.5f, cx + 3.5f, cy, cx, cy + 3.5f, cx - 3.5f, cy), Ink(0xFFFFFFFF.toInt())))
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
                box(0f, 0f, 7f, 620f, Tint.mix(design.accent, 0xFFFFFFFF.toInt(), 0.1f))
            }
            // Bold leaf shapes, on the left.
            Template.PRO_PETAL -> {
                // Page-edge band down the left side that turns along the bottom.
                val band = Outline().move(0f, 0f).line(44f, 0f).line(44f, 784f).curve(44f, 795f, 51f, 802f, 62f, 802f).line(595f, 802f).line(595f, 842f).line(0f, 842f).close()
                add(Mark.Shape(band, brand(0f, 0f, 44f, 842f, upDown = true)))

                // Top leaf.
                val topLeaf = Outline().move(0f, 64f).curve(52f, 64f, 52f, 148f, 0f, 148f).close()
                add(Mark.Shape(topLeaf, Ink(Tint.mix(design.accent, 0xFFFFFFFF.toInt(), 0.7f))))

                // Bottom leaf.
                val bottomLeaf = Outline().move(0f, 592f).curve(52f, 592f, 52f, 676f, 0f, 676f).line(0f, 658f).curve(29f, 658f, 29f, 610f, 0f, 610f).close()
                add(Mark.Shape(bottomLeaf, Ink(design.accent)))

                // A petal below the top leaf.
                petal(42f, 190f, 21f, accentFill)

                // Contacts other than the location, one column each, along the bottom band.
                val cols = contacts.filter { it.first != Contact.LOCATION }
                // The divisor is kept at least 1 so an empty contact list cannot divide by zero.
                // Three contacts give 515 / 3 ≈ 171.7 per column.
                val colW = (right - left) / maxOf(cols.size, 1)
                cols.forEachIndexed { i, (key, value) ->
                    val cx = left + i * colW
                    sign(key, cx, 815f, 14f, onFill, fillFrom)
                    // The value starts 19 after its sign and is fitted to the column less 30, so
                    // neighbouring columns do not overlap.
                    text(value, cx + 19f, 825f, fit(value, Type(8.5f, onFill), colW - 30f))
                }
            }
            // Two overlapping waves along the bottom.
            Template.MODERN_WAVE -> {
                // The lighter wave sweeping up behind the brand-filled one.
                add(Mark.Shape(
                    Outline().move(0f, 812f).curve(150f, 780f, 300f, 838f, 595f, 796f).line(595f, 842f).line(0f, 842f).close(),
                    Ink(Tint.mix(design.accent, 0xFFFFFFFF.toInt(), 0.55f))))
                add(Mark.Shape(Outline().move(0f, 824f).curve(190f, 792f, 330f, 850f, 595f, 812f).line(595f, 842f).line(0f, 842f).close(), brand(0f, 802f, 595f, 842f)))
            }
            // Two slanted slabs along the bottom: a pale one on the left and a brand one on the right.
            Template.PRO_ANGLE -> {
                add(Mark.Shape(Outline.polygon(0f, 812f, 256f, 812f, 226f, 842f, 0f, 842f), Ink(accentFill)))
                add(Mark.Shape(Outline.polygon(252f, 824f, 595f, 824f, 595f, 842f, 234f, 842f), brand(234f, 824f, 595f, 842f)))
            }
            // A pale bar on the right and a brand panel curving down on the left.
            Template.PRO_SUMMIT -> {
                // The pale bar is 16 high, from y 826 to the bottom edge.
                val topY = 826f
                add(Mark.Shape(Outline().move(330f, topY).line(595f, topY).line(595f, 842f).line(330f, 842f).close(), Ink(accentFill)))
                // The brand panel is drawn after the pale bar, so where they overlap between x 330
                // and 368 its curve covers the bar.
                add(Mark.Shape(
                    Outline().move(0f, 808f).line(306f, 808f).curve(340f, 808f, 348f, 822f, 368f, 842f).line(0f, 842f).close(),
                    brand(0f, 808f, 368f, 842f)))
            }
            // A rounded plate running off the bottom edge, so only its top corners show.
            Template.PRO_FLOAT -> {
                // The plate reaches y 872, past the 842 page edge, so its rounded bottom corners
                // fall off the page. The fill bounds stop at 842 so the gradient spans only the
                // visible part.
                add(Mark.Shape(Outline.box(88f, 820f, 507f, 872f, 14f), brand(88f, 820f, 507f, 842f)))
            }
            // A band along the top and the bottom edge, with shaded fold triangles and a brand strip.
            Template.PRO_FOLD -> {
                // Measures y from the top edge, or mirrored from the bottom edge.
                fun at(up: Boolean, y: Float) = if (up) y else 842f - y

                // Drawn once for the top edge and once mirrored for the bottom. For the bottom,
                // at(false, 11) gives 831.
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
                    Ink(Tint.mix(design.accent, 0xFFFFFFFF.toInt(), 0.35f))))
            }
            // A slanted corner panel in the lower left that lists the contacts.
            Template.PRO_CORNER -> {
                add(Mark.Shape(
                    Outline.polygon(0f, 744f, 146f, 744f, 226f, 842f, 0f, 842f),
                    Ink(Tint.mix(design.accent, 0xFFFFFFFF.toInt(), 0.3f))))
                // The brand slab is 10 narrower at the top and 12 at the bottom than the pale
                // slab, and is drawn over it, so a pale slanted edge shows on its right.
                add(Mark.Shape(Outline.polygon(0f, 744f, 136f, 744f, 214f, 842f, 0f, 842f), brand(0f, 744f, 214f, 842f)))
                // Contacts other than the location, one row each.
                var at = 762f
                // Rows start at 762 and step 20, giving 762, 782, 802 and 822 for four contacts.
                for ((key, value) in contacts.filter { it.first != Contact.LOCATION }) {
                    sign(key, 26f, at, 12f, onFill, fillFrom)
                    text(value, 44f, 9f + at, fit(value, Type(8f, onFill), 108f))
                    at += 20f
                }
            }
            // A pale wash over the whole page.
            Template.MODERN_CARDS -> {
                // The wash covers the full page, so it must stay first in the drawing order.
                box(0f, 0f, 595f, 842f, Tint.mix(design.color, 0xFFFFFFFF.toInt(), 0.9f))
            }
            // Three curved layers in the lower-right corner: pale, accent and brand.
            Template.PRO_SWOOSH -> {
                add(Mark.Shape(
                    Outline().move(595f, 738f).curve(545f, 796f, 485f, 828f, 419f, 842f).line(595f, 842f).close(),
                    Ink(Tint.mix(design.accent, 0xFFFFFFFF.toInt(), 0.55f))))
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
                // 416.5 is 595 × 0.7, so the accent covers the right 30% of the strip.
                box(416.5f, 0f, 595f, 6f, design.accent)
            }
            else -> {}
        }
    }
}
