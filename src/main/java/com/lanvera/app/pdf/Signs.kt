/*
 * Supplies contact icons as lists of plates on a 24-unit square, and turns them into drawable
 * marks for a round badge. The of function picks the plates for one Contact and reuses the shared
 * handset outline for two of them. badge scales and shifts those plates onto a round background.
 * List order is draw order: the round plate comes first, then each Part as listed, so a hole only
 * cuts into plates placed before it. A Part with zero weight is a fill, and any other weight is a
 * stroke.
 */
package com.lanvera.app.pdf

import com.lanvera.app.domain.Contact

/**
 * Contact icons drawn as vector outlines on a 24-unit square.
 */
object Signs {
    /** A phone handset, shared by the phone and WhatsApp icons. */
    private val handset = Outline().move(6.6f, 4f).line(9.4f, 3.6f).line(10.8f, 7.6f).line(8.9f, 9.2f)
        .curve(9.9f, 11.6f, 12f, 13.9f, 14.7f, 15.1f).line(16.3f, 13.2f).line(20.3f, 14.6f).line(20f, 17.4f)
        .curve(19.8f, 18.9f, 18.7f, 19.9f, 17.2f, 19.8f).curve(10f, 19.2f, 4.8f, 13.9f, 4.2f, 6.8f)
        .curve(4.1f, 5.3f, 5.1f, 4.2f, 6.6f, 4f).close()

    /** One plate of a badge. */
    class Part(
        val outline: Outline,
        /** The width of a drawn stroke; zero when the plate is a fill. */
        val weight: Float = 0f,
        /** Drawn in the badge's background colour, cutting into the plates below it. */
        val hole: Boolean = false,
    )

    /** The plates that make up the icon for [c]. */
    fun of(c: Contact): List<Part> = when (c) {
        // The shared handset, passed through moved with a factor of 0.92 and an offset of 1 on
        // each axis.
        Contact.PHONE -> listOf(Part(handset.moved(0.92f, 1f, 1f)))

        Contact.EMAIL -> listOf(
            Part(Outline.box(4.2f, 6.6f, 19.8f, 17.4f, 1.4f), 1.6f),
            Part(Outline().move(4.8f, 7.6f).line(12f, 13f).line(19.2f, 7.6f), 1.6f),
        )

        Contact.WEBSITE -> listOf(
            Part(Outline.circle(12f, 12f, 7.6f), 1.5f),
            Part(
                Outline().move(12f, 4.4f).curve(7.8f, 8.4f, 7.8f, 15.6f, 12f, 19.6f)
                    .curve(16.2f, 15.6f, 16.2f, 8.4f, 12f, 4.4f).close(), 1.4f,
            ),
            Part(Outline().move(4.4f, 12f).line(19.6f, 12f), 1.4f),
        )

        // The pin is filled, and the circle after it is a hole drawn in the background colour,
        // which leaves the pin's centre open.
        Contact.LOCATION -> listOf(
            Part(
                Outline().move(12f, 20.6f).curve(8f, 15.8f, 6f, 12.9f, 6f, 10f)
                    .curve(6f, 6.6f, 8.6f, 4f, 12f, 4f).curve(15.4f, 4f, 18f, 6.6f, 18f, 10f)
                    .curve(18f, 12.9f, 16f, 15.8f, 12f, 20.6f).close(),
            ),
            Part(Outline.circle(12f, 10f, 2.3f), hole = true),
        )

        // The shared handset is reused at a factor of 0.5 and shifted inside the ring. The
        // triangle is the ring's tail.
        Contact.WHATSAPP -> listOf(
            Part(Outline.circle(12.4f, 11.6f, 7.7f), 1.7f),
            Part(Outline.polygon(3.8f, 20.4f, 5.1f, 15.2f, 8.9f, 19.1f)),
            Part(handset.moved(0.5f, 6.4f, 5.6f)),
        )

        // The filled rounded box is listed first so that the triangle hole, drawn after it, shows
        // the background through it.
        Contact.YOUTUBE -> listOf(
            Part(Outline.box(3.4f, 6.3f, 20.6f, 17.7f, 3.6f)),
            Part(Outline.polygon(10.2f, 9f, 15.4f, 12f, 10.2f, 15f), hole = true),
        )

        Contact.FACEBOOK -> listOf(
            Part(
                Outline().move(13.2f, 21f).line(13.2f, 13.2f).line(15.9f, 13.2f).line(16.4f, 10f)
                    .line(13.2f, 10f).line(13.2f, 8f).curve(13.2f, 7f, 13.7f, 6.4f, 14.9f, 6.4f)
                    .line(16.5f, 6.4f).line(16.5f, 3.6f).curve(16f, 3.5f, 15f, 3.4f, 14.1f, 3.4f)
                    .curve(11.5f, 3.4f, 9.9f, 5f, 9.9f, 7.6f).line(9.9f, 10f).line(7.2f, 10f)
                    .line(7.2f, 13.2f).line(9.9f, 13.2f).line(9.9f, 21f).close(),
            ),
        )

        Contact.TIKTOK -> listOf(
            Part(Outline().move(13.4f, 3.8f).line(13.4f, 15.4f), 2.5f),
            Part(Outline.circle(10.2f, 15.6f, 3.2f), 2.5f),
            Part(Outline().move(13.4f, 4f).curve(13.6f, 6.9f, 15.6f, 8.8f, 18.4f, 8.9f), 2.5f),
        )

        Contact.INSTAGRAM -> listOf(
            Part(Outline.box(4.8f, 4.8f, 19.2f, 19.2f, 4.2f), 1.8f),
            Part(Outline.circle(12f, 12f, 3.4f), 1.8f),
            Part(Outline.circle(16.1f, 7.9f, 1.1f)),
        )

        // A stroked hole of weight 1 drawn across the filled polygon, splitting it with a
        // background-coloured line.
        Contact.TELEGRAM -> listOf(
            Part(
                Outline.polygon(
                    3.6f, 11.6f, 19.8f, 5.2f, 17f, 18.9f, 12.3f, 15.4f, 9.8f, 17.8f, 9.3f, 13.7f,
                ),
            ),
            Part(Outline().move(9.5f, 13.7f).line(16.4f, 8.2f), 1f, hole = true),
        )

        Contact.X -> listOf(
            Part(Outline.polygon(4.8f, 5f, 8.4f, 5f, 19.2f, 19f, 15.6f, 19f), 1.5f),
            Part(Outline().move(18.2f, 5f).line(13.1f, 10.9f), 1.6f),
            Part(Outline().move(10.7f, 13.4f).line(5.8f, 19f), 1.6f),
        )

        Contact.LINKEDIN -> listOf(
            Part(Outline.circle(6.9f, 6.5f, 1.8f)),
            Part(Outline.box(5.4f, 9.6f, 8.4f, 18.8f)),
            Part(
                Outline().move(10.2f, 9.6f).line(13f, 9.6f).line(13f, 10.9f)
                    .curve(13.7f, 9.9f, 14.7f, 9.3f, 16f, 9.3f).curve(18.3f, 9.3f, 19.4f, 10.8f, 19.4f, 13.3f)
                    .line(19.4f, 18.8f).line(16.4f, 18.8f).line(16.4f, 13.9f)
                    .curve(16.4f, 12.6f, 15.9f, 11.9f, 14.9f, 11.9f).curve(13.8f, 11.9f, 13.2f, 12.6f, 13.2f, 13.9f)
                    .line(13.2f, 18.8f).line(10.2f, 18.8f).close(),
            ),
        )
    }

    /**
     * The icon for [c] on a round plate inked [back], [size] across with its corner at ([x], [y]),
     * its plates inked [ink] and its holes [back].
     */
    fun badge(c: Contact, x: Float, y: Float, size: Float, back: Int, ink: Int): List<Mark> {
        // k maps 24 units to 74% of size; with a size of 24, k is 0.74.
        val k = size * 0.74f / 24f
        // The margin is 13% of size on each side, since 0.13 + 0.74 + 0.13 = 1, which leaves the
        // icon centred. With a size of 24, by is 3.12.
        val by = size * 0.13f
        // The round plate is the first mark and is inked with back, so every Part is drawn over
        // it.
        return listOf(Mark.Shape(Outline.circle(x + size / 2f, y + size / 2f, size / 2f), Ink(back))) + of(c).map {
            // Stroke weights scale by the same k, so a weight of zero stays zero and fills remain
            // fills. Holes take back, so they read as cut-outs.
            Mark.Shape(
                it.outline.moved(k, x + by, y + by),
                Ink(if (it.hole) back else ink),
                it.weight * k,
            )
        }
    }
}
