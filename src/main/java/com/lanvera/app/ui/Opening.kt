/*
 * Plays a timed opening sequence on one canvas: water bands sweep down over the background, the
 * mark drops in with a bounce while its ribbon is painted on and its seal spins in, a burst rings
 * the seal, the wordmark wipes in, the three motto words rise in turn and an underline sweeps
 * under them, then everything grows and fades. Opening owns one linear clock running 0 to 1 over
 * LENGTH milliseconds. OpeningFrame reads that clock only while drawing, and each stage turns it
 * into its own eased progress with span over a millisecond window. The mark's paths live in a unit
 * square that placed maps onto the on-screen square.
 */
package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.sp
import com.lanvera.app.R
import com.lanvera.app.domain.t
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Radius of the round seal in unit-square coordinates; it both cuts the seal out of the first mark
 * layer and clips the seal when it spins in.
 */
private const val BADGE = 0.15396826f
/**
 * Total length of the sequence in milliseconds; every span window is measured against it, and the
 * last window ends exactly at it.
 */
private const val LENGTH = 2900

/** Maps a coordinate of the mark's drawing (offset 123, 1260 units across) into the unit square. */
private fun u(v: Int) = (v - 123) / 1260f

/**
 * Outline of the ribbon in unit-square coordinates; it clips the image both when the rest of the
 * mark is drawn without it and when the ribbon is revealed.
 */
private val ribbon = Path().apply {
    moveTo(u(392), u(548))
    fun curve(a: Int, b: Int, c: Int, d: Int, e: Int, f: Int) =
        cubicTo(u(a), u(b), u(c), u(d), u(e), u(f))

    curve(230, 585, 128, 715, 130, 855)
    curve(134, 960, 195, 1012, 232, 1022)
    curve(330, 1092, 520, 1092, 700, 1032)
    curve(790, 1000, 860, 950, 900, 910)
    lineTo(u(1160), u(880))
    lineTo(u(1200), u(768))
    curve(1270, 715, 1330, 660, 1380, 590)
    curve(1250, 648, 1060, 735, 890, 806)
    curve(740, 875, 560, 925, 430, 888)
    curve(370, 860, 335, 820, 318, 785)
    lineTo(u(300), u(830))
    curve(255, 735, 290, 625, 392, 548)
    close()
}

/**
 * Open centre line the ribbon mask is stroked along; reveal progress is a fraction of its measured
 * length.
 */
private val brush = Path().apply {
    moveTo(u(400), u(540))
    cubicTo(u(180), u(620), u(110), u(900), u(330), u(985))
    cubicTo(u(560), u(1060), u(850), u(900), u(1000), u(835))
    cubicTo(u(1200), u(740), u(1300), u(670), u(1400), u(575))
}

/**
 * Centre of the seal in unit coordinates; scaled by side and added to corner, it becomes the
 * burst's screen centre.
 */
private val badge = Offset(u(1046), u(1021))

/** Overshoots past 1 before settling at 1. */
private val Bounce = Easing { x ->
    val t = x - 1f
    // At x = 0 this gives 0 and at x = 1 exactly 1, but above x ≈ 0.42 it exceeds 1, e.g. x = 0.75
    // gives t = -0.25 and 0.0625 × 0.8 + 1 = 1.05.
    t * t * (2.4f * t + 1.4f) + 1f
}

/**
 * Converts the global clock t (0..1) to progress inside the window from..to ms: 0 before it, 1
 * after it, and only the clamped value is eased. E.g. t = 0.5 is 1450 ms, so span(t, 850, 1450) is
 * 1 and span(t, 1350, 1850) is ease(0.2).
 */
private fun span(
    t: Float,
    from: Int,
    to: Int,
    ease: Easing = FastOutSlowInEasing,
): Float = ease.transform(((t * LENGTH - from) / (to - from)).coerceIn(0f, 1f))

/**
 * Plays the opening animation. Once [ready] is true and the animation has
 * finished, [onDone] runs.
 */
@Composable
fun Opening(ready: Boolean, onDone: () -> Unit) {
    // The unit-keyed effect starts the clock once and runs it linearly, so each stage's pacing
    // comes only from its own window and easing.
    val time = remember { Animatable(0f) }
    LaunchedEffect(Unit) { time.animateTo(1f, tween(LENGTH, easing = LinearEasing)) }
    // Lets the collector call the latest onDone without restarting when the caller passes a new
    // lambda.
    val done by rememberUpdatedState(onDone)
    // Restarts whenever ready changes and watches the clock only while ready is true; if the clock
    // already finished, the first emitted value is true and done fires at once. snapshotFlow emits
    // only changed values, so done runs once per run of this effect.
    LaunchedEffect(ready) {
        if (ready) {
            snapshotFlow { time.value >= 1f }.collect { if (it) done() }
        }
    }
    // A tap skips the animation, but only once ready.
    val gate = remember { MutableInteractionSource() }
    // The tap calls onDone directly, with no ripple. Passing a lambda instead of time.value keeps
    // the clock read inside the Canvas draw, so frames redraw without recomposing Opening.
    Box(
        Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = gate,
                indication = null,
                enabled = ready,
                onClick = onDone,
            )
            .semantics { contentDescription = "Lanvera. Create. Send. Track." },
        contentAlignment = Alignment.TopStart,
    ) { OpeningFrame { time.value } }
}

/**
 * Draws one frame for the clock value from time; images, measured text and the brush measure are
 * prepared in composition, everything else is recomputed from the clock on each draw.
 */
@Composable
fun OpeningFrame(time: () -> Float) {
    val mark = ImageBitmap.imageResource(R.drawable.logo_mark)
    val dark = LocalDark.current
    val word = ImageBitmap.imageResource(if (dark) R.drawable.logo_word_dark else R.drawable.logo_word)
    val royal = if (dark) Color.White else Brand.royal
    val paper = MaterialTheme.colorScheme.background

    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Dividing by fontScale makes the text 18 × density pixels whatever the system font scale is.
    val spend = 18.sp / density.fontScale
    // Measured once per colour and size; the widths decide how the row below is centred and
    // spaced.
    val motto = remember(royal, spend) {
        listOf(t("Create."), t("Send."), t("Track.")).map {
            measurer.measure(
                it,
                TextStyle(royal, spend, FontWeight.SemiBold, fontFamily = Roboto),
            )
        }
    }
    // Measured once, since brush never changes; ribbonReveal cuts segments from it each frame.
    val painted = remember { PathMeasure().apply { setPath(brush, false) } }

    Canvas(Modifier.fillMaxSize()) {
        val t = time()

        // Paper background.
        drawRect(paper)
        drawWater(t)

        // The exit stage over the last 300 ms grows the whole group by up to 12% about the centre
        // and, through present, fades every element to zero.
        val leave = span(t, 2600, 2900)
        // The mark square is 52% of the width or 34% of the height, whichever is smaller, centred
        // at 42% of the height; a 1080 × 2400 canvas gives min(561.6, 816) = 561.6.
        val side = minOf(size.width * 0.52f, size.height * 0.34f)
        val center = Offset(size.width / 2f, size.height * 0.42f)
        val corner = center - Offset(side / 2f, side / 2f)
        val scale = 1f + leave * 0.12f

        withTransform({ scale(scale, scale, center) }) {
            val present = 1f - leave

            // A burst around the seal.
            drawBurst(t, corner + badge * side, side, present)

            // drop gates the mark and fades in its first layer over 250 ms, while settle, with
            // overshoot, drives the scale from 25%, the rotation from -38° and the offset from
            // half a side below.
            val settle = span(t, 350, 1050, Bounce)
            val drop = span(t, 350, 600)
            if (drop > 0f) {
                withTransform({
                    scale(0.25f + settle * 0.75f, 0.25f + settle * 0.75f, center)
                    rotate(-38f * (1f - settle), center)
                    translate(0f, (1f - settle) * side * 0.5f)
                }) {
                    // After 1900 ms the ribbon (done at 1450) and seal (done at 1850) have
                    // finished, so one image replaces the three separately drawn layers.
                    if (LENGTH * t > 1900) {
                        // By now every part is in place, so the mark is drawn as one image.
                        drawPicture(mark, corner, side, present)
                    } else {
                        // First layer: the mark with the ribbon and the seal circle cut out, so
                        // those parts can appear on their own later.
                        placed(corner, side) {
                            val rest = Path().apply {
                                addPath(ribbon)
                                addOval(Rect(badge, BADGE))
                            }
                            clipPath(rest, ClipOp.Difference) { drawUnitImage(mark, drop) }
                        }
                        // The ribbon draws itself on, clipped to its own shape.
                        ribbonReveal(mark, corner, side, span(t, 850, 1450), painted)
                        // The seal grows about its own centre with overshoot and unwinds a -70°
                        // turn, clipped to its circle so only that part of the image shows.
                        val seal = span(t, 1350, 1850, Bounce)
                        if (seal > 0f) {
                            placed(corner, side) {
                                withTransform({
                                    scale(seal, seal, badge)
                                    rotate(-70f * (1f - seal), badge)
                                }) {
                                    val shield = Path().apply { addOval(Rect(badge, BADGE)) }
                                    clipPath(shield) { drawUnitImage(mark, 1f) }
                                }
                            }
                        }
                    }
                }
            }

            // The wordmark wipes in left to right, rising into place.
            val wordHeight = word.height * minOf(size.width * 0.5f, side * 1.05f) / word.width
            // Width is half the screen or 1.05 sides, whichever is smaller; the height above keeps
            // the image's aspect ratio, and the word sits 6% of a side below the mark square.
            val wide = minOf(size.width * 0.5f, side * 1.05f)
            val reveal = span(t, 1300, 1900)
            val wordAt = Offset(center.x - wide / 2f, corner.y + side * 1.06f)
            if (reveal > 0f) {
                // The right edge reaches 1.02 of the width at full reveal, so rounding cannot
                // leave a sliver covered; the tall top and bottom keep the rising image from being
                // cut.
                clipRect(
                    left = wordAt.x - 4f,
                    top = wordAt.y - wordHeight,
                    right = wordAt.x + wide * reveal * 1.02f,
                    bottom = wordAt.y + wordHeight * 2f,
                ) {
                    // The image starts 40% of its height lower and rises as reveal reaches 1.
                    drawImage(
                        word,
                        dstOffset = IntOffset(
                            wordAt.x.roundToInt(),
                            (wordAt.y + (1f - reveal) * wordHeight * 0.4f).roundToInt(),
                        ),
                        dstSize = IntSize(wide.roundToInt(), wordHeight.roundToInt()),
                        alpha = present * reveal,
                        filterQuality = FilterQuality.High,
                    )
                }
            }

            // Create. Send. Track.
            val gap = 7.sp.toPx()
            // Row width is the three measured words plus two gaps; at starts at the row's left
            // edge and advances past each word and gap.
            val width = motto.sumOf { it.size.width } + gap * 2f
            var at = center.x - width / 2f
            val baseline = wordAt.y + wordHeight * 1.28f
            // Here mark is the measured word. Each word starts 170 ms after the previous and takes
            // 350 ms (1800–2150, 1970–2320, 2140–2490 ms), rising from 60% of its height below as
            // it fades in.
            motto.forEachIndexed { i, mark ->
                val grow = span(t, 1800 + i * 170, 1800 + i * 170 + 350)
                drawText(
                    mark,
                    topLeft = Offset(at, baseline + (1f - grow) * mark.size.height * 0.6f),
                    alpha = grow * present,
                )
                at += mark.size.width + gap
            }

            // An underline swept in under the motto.
            val wipe = span(t, 2250, 2600)
            if (wipe > 0f) {
                // The rule sits 1.35 word heights below the row's top, starts 28% of the row width
                // left of centre and grows to 62% of it, curving from 9 px below y through a
                // control point 9 px above.
                val y = baseline + motto[0].size.height * 1.35f
                val from = center.x - width * 0.28f
                val extent = width * 0.62f * wipe
                val rule = Path().apply {
                    moveTo(from, y + 9f)
                    quadraticTo(from + extent / 2f, y - 9f, from + extent, y - 3f)
                }
                // The gradient spans the full final length from the start, so the colours stay put
                // while the stroke grows into them.
                drawPath(
                    rule,
                    Brush.horizontalGradient(
                        colors = listOf(Brand.deepTeal, Brand.mint),
                        startX = from,
                        endX = from + width * 0.62f,
                    ),
                    alpha = present,
                    style = Stroke(width * 0.022f, cap = StrokeCap.Round),
                )
            }
        }
    }
}

/** Layered bands of brand-coloured water sweeping down the screen. */
private fun DrawScope.drawWater(t: Float) {
    // Each band fills from its wavy top edge to the screen bottom; the edge moves from 2% above
    // the top to 110% of the height, so once rise reaches 1 the band is gone and skipped.
    fun band(start: Int, close: Int, shade: List<Color>, index: Int) {
        val rise = span(t, start, close, CubicBezierEasing(0.55f, 0f, 0.35f, 1f))
        if (rise >= 1f) return
        // Wave height is zero at both ends of the move and peaks at 5.5% of the height midway.
        val sway = sin(rise * PI).toFloat() * size.height * 0.055f
        val home = -size.height * 0.02f + size.height * rise * 1.12f
        val edge = Path().apply {
            moveTo(0f, size.height)
            // Before a band starts, its edge is pinned flat 100 px above the screen, so the band
            // covers everything.
            lineTo(0f, home - if (rise == 0f) 100f else 0f)
            var x = 0f
            // Vertices every 12 px run past the right edge; the phase shifts with the clock and by
            // band, so the three edges never line up.
            while (x <= size.width + 12f) {
                lineTo(
                    x,
                    if (rise == 0f) -100f else
                        home + sin(x / size.width * 5.2f + t * 14f + index * 1.3f) * sway,
                )
                x += 12f
            }
            lineTo(size.width, size.height)
            close()
        }
        // The third band is solid royal; the others get a gradient that starts at their own edge.
        val fill = if (index == 2) SolidColor(Brand.royal) else
            Brush.verticalGradient(shade, startY = home, endY = size.height)
        drawPath(edge, fill)
    }
    // In this order the royal band lies on top and leaves first, by 880 ms, uncovering the band
    // that leaves by 1000 ms, then the one leaving by 1150 ms, then the background.
    band(120, 1150, listOf(Brand.mint, Brand.teal), 0)
    band(120, 1000, listOf(Brand.azure, Brand.blue), 1)
    band(120, 880, listOf(Brand.royal, Brand.royal), 2)
}

/** A ring and a spray of dots expanding from [at], then nothing. */
private fun DrawScope.drawBurst(t: Float, at: Offset, side: Float, fade: Float) {
    // The burst exists only strictly between 1480 and 2150 ms; at either end nothing is drawn.
    val cheer = span(t, 1480, 2150, LinearOutSlowInEasing)
    if (cheer <= 0f || cheer >= 1f) return
    // The ring grows from 0.16 to 0.52 of a side as it thins and fades.
    drawCircle(
        Brand.teal,
        radius = side * (0.16f + 0.36f * cheer),
        center = at,
        alpha = 0.5f * (1f - cheer) * fade,
        style = Stroke(width = 1f + side * 0.02f * (1f - cheer)),
    )
    val palette = listOf(Brand.mint, Brand.azure, Brand.teal, Brand.sky)
    // Fourteen evenly spaced dots from a 0.3 rad start; it % 3 picks one of three tracks, so dots
    // head for 0.62, 0.75 or 0.88 of a side away while shrinking toward 40% of their size.
    repeat(14) {
        val angle = 2f * PI.toFloat() * it / 14f + 0.3f
        val far = side * (0.2f + (0.42f + it % 3 * 0.13f) * cheer)
        val point = (1f - 0.6f * cheer) * (0.012f + 0.006f * (it % 3))
        drawCircle(
            palette[it % palette.size],
            point * side,
            at + Offset(cos(angle) * far, sin(angle) * far),
            alpha = (1f - cheer) * fade,
        )
    }
}

/** Draws [image] filling the square of [side] at [at]. */
private fun DrawScope.drawPicture(
    image: ImageBitmap,
    at: Offset,
    side: Float,
    alpha: Float,
) {
    // Position and size are rounded to whole pixels, as drawImage takes integer bounds.
    drawImage(
        image,
        dstOffset = IntOffset(at.x.roundToInt(), at.y.roundToInt()),
        dstSize = IntSize(side.roundToInt(), side.roundToInt()),
        alpha = alpha,
        filterQuality = FilterQuality.High,
    )
}

/** Draws [block] in a unit square mapped onto the square of [side] at [at]. */
private inline fun DrawScope.placed(
    at: Offset,
    side: Float,
    block: DrawScope.() -> Unit,
) = withTransform({ translate(at.x, at.y); scale(side, side, Offset.Zero) }) { block() }

/** Draws [image] scaled down to the unit square. */
private fun DrawScope.drawUnitImage(image: ImageBitmap, alpha: Float) =
    withTransform({ scale(1f / image.width, 1f / image.height, Offset.Zero) }) {
        // Combined with placed, the image's pixel size becomes one unit, so it fills the mark
        // square exactly.
        drawImage(image, alpha = alpha)
    }

/**
 * Draws the ribbon part of the mark, revealed along the brush path up to
 * progress [k].
 */
private fun DrawScope.ribbonReveal(
    image: ImageBitmap,
    at: Offset,
    side: Float,
    k: Float,
    painted: PathMeasure,
) {
    if (k <= 0f) return
    placed(at, side) {
        val swept = Path()
        // Takes the first k of the brush's length, starting with a moveTo, so the mask grows along
        // the brush from its start.
        painted.getSegment(0f, painted.length * k, swept, true)

        // The ribbon-clipped image, masked by the brush stroke drawn so far.
        val paint = Paint()
        // This offscreen layer, with a 0.2-unit margin so round caps aren't clipped, holds the
        // ribbon-clipped image.
        drawContext.canvas.saveLayer(Rect(-0.2f, -0.2f, 1.2f, 1.2f), paint)
        clipPath(ribbon) { drawUnitImage(image, 1f) }
        // Composited with DstIn on restore, this layer keeps only the ribbon pixels under the
        // opaque stroke.
        drawContext.canvas.saveLayer(
            Rect(-0.2f, -0.2f, 1.2f, 1.2f),
            Paint().apply { blendMode = BlendMode.DstIn },
        )
        // Only the stroke's alpha matters under DstIn, so its colour is irrelevant.
        drawPath(swept, Color.Black, style = Stroke(0.24f, cap = StrokeCap.Round))
        // The order matters: the first restore applies the mask to the ribbon layer, the second
        // composites the masked ribbon onto the canvas.
        drawContext.canvas.restore()
        drawContext.canvas.restore()
    }
}
