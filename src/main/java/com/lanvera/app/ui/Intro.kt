/*
 * Runs a two-page onboarding pager in Compose. Each page pairs a Canvas illustration with a title
 * and a description, layered over a backdrop band that reshapes with the scroll position. Intro
 * owns the pager state, a looping angle `turn` (0 to 2π every 7 s) and a one-shot entrance
 * fraction `arrive` (0 to 1 over 1.1 s). It passes them down as lambdas, so the drawing and
 * graphicsLayer code read them at draw time rather than during composition. Each page also gets
 * `away`, its signed distance from the scroll position, which drives parallax and fading. The
 * scenes are built from small DrawScope helpers in a fixed 360×350 design space that is scaled to
 * fit.
 */
package com.lanvera.app.ui

import com.lanvera.app.R
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.Image
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.t
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** The two-page intro walkthrough, skippable. */

private val titles get() = listOf(
    t("Bill for anything you sell"),
    t("Send it and get paid"),
)

/**
 * Indexed by page number in step with titles. Both getters build a new list on every access, so
 * each read runs the t(...) calls again.
 */
private val words get() = listOf(
    t("Services, goods or both. Pick from 15 designs, add your colours, and every invoice and receipt looks like your brand."),
    t("Share on WhatsApp or email in seconds, record payments as they arrive, and run all your businesses from one account."),
)

/**
 * onDone is called from Skip and from the second page's button; the back gesture never calls it.
 */
@Composable
fun Intro(onDone: () -> Unit) {
    // The count of 2 must agree with titles, words, the two dots drawn below and the "of 2"
    // description.
    val pager = rememberPagerState(pageCount = { 2 })
    val scope = rememberCoroutineScope()
    // The animation is linear and spans exactly one period of sin and cos, so the scenes loop
    // without a visible jump. Because it is only read inside the `{ turn }` lambda below, the loop
    // redraws the Canvas instead of recomposing Intro.
    val turn by rememberInfiniteTransition(label = "intro").animateFloat(
        0f, (2 * Math.PI).toFloat(),
        infiniteRepeatable(tween(7000, easing = LinearEasing)), label = "turn",
    )
    // LaunchedEffect(Unit) starts once when Intro enters composition, so the entrance plays a
    // single time and does not replay per page.
    val arrive = remember { Animatable(0f) }
    LaunchedEffect(Unit) { arrive.animateTo(1f, tween(1100, easing = FastOutSlowInEasing)) }
    // Back on the second page returns to the first; on the first page the default back applies.
    BackHandler(enabled = pager.currentPage == 1) { scope.launch { pager.animateScrollToPage(0) } }

    // The backdrop is the Box's first child, so it is drawn behind the column of content.
    Box(Modifier.fillMaxSize()) {
    // Gives a continuous position: mid-swipe from page 0 toward page 1 at offset 0.5 yields 0.5.
    IntroBackdrop({ pager.currentPage + pager.currentPageOffsetFraction })
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 24.dp, top = 8.dp, end = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Wordmark(Modifier.height(30.dp))
            // The minimum height keeps the Skip button at a 48 dp touch target even though the row
            // is short.
            TextButton(onClick = onDone, modifier = Modifier.heightIn(min = 48.dp)) { Text(t("Skip")) }
        }
        // weight(1f) gives the pager all the height left between the header row and the bottom
        // controls. The away lambda is currentPage − page + offset. Example: currentPage 0 with
        // offset 0.3 gives page 0 a value of 0.3 (leaving to the left) and page 1 a value of −0.7
        // (still to the right).
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            IntroPage(page, { turn }, { arrive.value }, away = { pager.currentPage - page + pager.currentPageOffsetFraction })
        }
        Column(
            Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                Modifier.clearAndSetSemantics {
                    // currentPage is 0-based, so the +1 makes the announcement read 1 or 2.
                    contentDescription = t("Page {0} of 2", pager.currentPage + 1)
                },
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each dot's `on` is 1 minus its distance from the scroll position. At position
                // 0.25, dot 0 has on = 0.75 and is 8 + 16.5 = 24.5 dp wide; dot 1 has on = 0.25
                // and is 13.5 dp wide. The colour blends the same way.
                repeat(2) { i ->
                    val on = (1f - abs(pager.currentPage + pager.currentPageOffsetFraction - i)).coerceIn(0f, 1f)
                    Box(Modifier.height(8.dp).width((8 + 22 * on).dp).background(
                        lerp(
                            MaterialTheme.colorScheme.outlineVariant,
                            MaterialTheme.colorScheme.primary, on), CircleShape))
                }
            }
            // The label and the action both branch on currentPage. Page 0 scrolls to page 1; any
            // other page finishes the intro.
            MainButton(if (pager.currentPage == 0) t("Next") else t("Get started"), onClick = {
                if (pager.currentPage == 0) scope.launch { pager.animateScrollToPage(1) } else onDone()
            })
        }
    }
    }
}

/**
 * `page` must be 0 or 1, because it indexes titles and words. It also picks the scene: 0 draws
 * sellScene and every other value draws growScene.
 */
@Composable
fun IntroPage(page: Int, turn: () -> Float, arrive: () -> Float, away: () -> Float) {
    // The theme flag is read once in composition and passed to the draw helpers, which tone down
    // shadows and glows when it is true.
    val dark = LocalDark.current
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(Modifier.fillMaxWidth().weight(1f)) {
            // k is the uniform scale that fits the 360×350 design space inside the canvas. For a
            // 720×500 canvas, k = min(2, 1.43) = 1.43, so the drawing is about 514×500 and is
            // centred with about 103 px on each side.
            val k = min(size.width / IW, size.height / IH)
            // The translate comes first, then a scale about the translated origin. This keeps the
            // centring offset in screen pixels rather than scaling it too.
            withTransform({
                translate((size.width - IW * k) / 2f, (size.height - IH * k) / 2f)
                scale(k, k, pivot = Offset.Zero)
            }) { when (page) { 0 -> sellScene(turn(), arrive(), away(), dark); else -> growScene(turn(), arrive(), away(), dark) } }
        }
        // The height cap plus scrolling stops long text from squeezing the illustration; past 260
        // dp the text scrolls instead.
        Column(
            Modifier.heightIn(max = 260.dp).verticalScroll(rememberScrollState()).padding(horizontal = 28.dp)
                .graphicsLayer {
                    // Details glide with the pages: entering from the right, exiting to the left.
                    translationX = -away() * 90.dp.toPx()
                    // With away 0.3 the text is at 70% opacity; at one page or more away it is
                    // fully transparent.
                    alpha = 1f - abs(away()).coerceIn(0f, 1f)
                },
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(titles[page], style = MaterialTheme.typography.headlineMedium,
                textAlign = TextAlign.Center, modifier = Modifier.semantics { heading() })
            Text(words[page], style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
    }
}

/** Soft band whose position and colour follow the pager position, clamped to the first and last page. */
@Composable
fun IntroBackdrop(at: () -> Float) {
    // Theme colours are read here in composition, because MaterialTheme cannot be read inside the
    // Canvas draw block.
    val start = MaterialTheme.colorScheme.primaryContainer
    val end = MaterialTheme.colorScheme.secondaryContainer
    Canvas(Modifier.fillMaxSize()) {
        // Clamping keeps overscroll past either end from stretching the band beyond its page-0 and
        // page-1 shapes.
        val p = at().coerceIn(0f, 1f)
        val w = size.width; val h = size.height
        // Example with h = 1000: base is 500 at p = 0 and 560 at p = 1.
        val base = h * (0.50f + 0.06f * p)
        val band = Path().apply {
            moveTo(0f, 0f); lineTo(w, 0f)
            // With h = 1000 the right edge falls from 380 at p = 0 to 620 at p = 1, while the
            // curve's left end rises from 540 to 440, so the band's tilt reverses across the
            // swipe.
            lineTo(w, base - h * 0.12f + p * h * 0.18f)
            cubicTo(w * 0.70f, base + h * (0.10f - 0.22f * p), w * 0.35f, base - h * (0.10f - 0.24f * p), 0f, base + h * (0.04f - 0.16f * p))
            close()
        }
        val tint = lerp(start, end, p)
        // The gradient runs from the full tint at the top to 35% alpha at 0.10h below base, just
        // past the curve's lowest points.
        drawPath(band, Brush.verticalGradient(listOf(tint, tint.copy(alpha = .35f)),
            startY = 0f, endY = base + h * 0.10f))
    }
}

// ── scene primitives (IW×IH design space, scaled to fit) ─────────────────────
private const val IW = 360f; private const val IH = 350f

/**
 * The gradient spans the whole design space, so each shape filled with it shows the slice of
 * colour at its own position.
 */
private val bold = Brush.linearGradient(listOf(Brand.azure, Brand.blue, Brand.royal),
    Offset.Zero, Offset(360f, 350f))
/**
 * Pale fill for the placeholder text rows on cards and tiles.
 */
private val line = Color(0xFFCFE3FB)

/**
 * Both rr overloads draw a rounded rectangle from top-left (x, y) with size w×h and uniform corner
 * radius r. This overload fills with a brush and optional alpha; the next one fills with a solid
 * colour.
 */
private fun DrawScope.rr(x: Float, y: Float, w: Float, h: Float, r: Float, b: Brush, a: Float = 1f) =
    drawRoundRect(b, Offset(x, y), Size(w, h), CornerRadius(r), alpha = a)

private fun DrawScope.rr(x: Float, y: Float, w: Float, h: Float, r: Float, c: Color) =
    drawRoundRect(c, Offset(x, y), Size(w, h), CornerRadius(r))

/** Soft grounded shadow under a card. */
private fun DrawScope.shade(x: Float, y: Float, w: Float, h: Float, r: Float, dark: Boolean) {
    // The loop stacks five faint rectangles, widest and lowest first. At i = 5 a rectangle is
    // shifted 7.5 left and 12.5 down and is 15 wider. The 3.5% alphas overlap, so the shadow is
    // densest nearest the card, which the caller then draws on top.
    for (i in 5 downTo 1) {
        rr(x - i * 1.5f, y + i * 2.5f, w + i * 3f, h + i * 1.5f, r + i * 1.5f,
            (if (dark) Color.Black else Brand.royal).copy(alpha = .035f))
    }
}

/**
 * Values are read as x,y pairs, so an even count of at least two is expected. The first pair
 * starts the path and close() joins the last point back to the first.
 */
private fun poly(vararg v: Float): Path = Path().apply {
    moveTo(v[0], v[1])
    var i = 2
    while (i < v.size) { lineTo(v[i], v[i + 1]); i += 2 }
    close()
}

/** A teal-disc check whose stroke draws in as k goes from 0 to 1. */
private fun DrawScope.tick(x: Float, y: Float, r: Float, k: Float = 1f) {
    // A white disc 18% larger than the check disc forms a halo ring around it.
    drawCircle(Color.White, r * 1.18f, Offset(x, y))
    drawCircle(Brush.linearGradient(listOf(Brand.mint, Brand.deepTeal),
        Offset(x - r, y - r), Offset(x + r, y + r)), r, Offset(x, y))
    val full = Path().apply {
        moveTo(x - r * .42f, y + r * .04f); lineTo(x - r * .10f, y + r * .36f); lineTo(x + r * .45f, y - r * .28f)
    }
    // getSegment copies the first k of the check stroke's length. With k at 0 or below the segment
    // is empty and nothing is stroked; the clamp caps it at the full stroke.
    val m = PathMeasure().apply { setPath(full, false) }
    drawPath(Path().also { m.getSegment(0f, m.length * k.coerceIn(0f, 1f), it, true) },
        Color.White, style = Stroke(r * .20f, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/** A document card: a page with a gradient header band (mode 0), a gradient left rail (mode 1),
 *  or plain title bars (any other mode). */
private fun DrawScope.sheet(x: Float, y: Float, w: Float, h: Float, mode: Int, dark: Boolean) {
    // The shadow is drawn before the white card so the card covers the shadow's core.
    shade(x, y, w, h, 12f, dark); rr(x, y, w, h, 12f, Color.White)
    when (mode) {
        // Clipping the full rounded rectangle to its top 34% produces a header whose top corners
        // are rounded and whose bottom is straight. The white wave then cuts a curved lower edge
        // into it.
        0 -> withTransform({ clipRect(x, y, x + w, y + h * .34f) }) {
            rr(x, y, w, h, 12f, Brush.linearGradient(listOf(Brand.royal, Brand.azure), Offset(x, y), Offset(x + w, y + h * .3f)))
            drawPath(Path().apply { moveTo(x, y + h * .31f); cubicTo(x + w * .35f, y + h * .18f, x + w * .60f, y + h * .42f, x + w, y + h * .24f)
                lineTo(x + w, y + h * .35f); lineTo(x, y + h * .35f); close() }, Color.White)
        }
        // Clipping to the left 27% turns the rounded rectangle into a rail with rounded left
        // corners only.
        1 -> withTransform({ clipRect(x, y, x + w * .27f, y + h) }) {
            rr(x, y, w, h, 12f, Brush.verticalGradient(listOf(Brand.mint, Brand.deepTeal), y, y + h))
        }
        else -> { rr(x + 10f, y + 12f, w - 20f, 5f, 2f, Brand.teal); rr(x + 10f, y + 20f, (w - 20f) * .5f, 3f, 1f, Brand.royal) }
    }
    // Placeholder text rows with amount pills, placed past the mode's header or rail.
    val left = x + if (mode == 1) w * .36f else w * .10f
    // body is the width from the row start to 90% of the card. For mode 0 with w = 148, left is
    // 14.8 and body is 118.4.
    val body = x + w * .9f - left
    val top = y + h * if (mode == 0) .43f else .24f
    // Row widths cycle with i % 3 through 62%, 54%, 46% and back to 62% of body. Each amount pill
    // starts at 82% of body, so it ends exactly at the body's right edge.
    repeat(4) { i ->
        rr(left, top + i * h * .10f, body * (.62f - (i % 3) * .08f), h * .032f, 3f, line)
        rr(left + body * .82f, top + i * h * .10f, body * .18f, h * .032f, 3f, Brand.sky)
    }
    // A wider, taller bar below the four rows, coloured teal on the rail card and royal otherwise.
    rr(left + body * .42f, top + h * .415f, body * .58f, h * .085f, 5f,
        if (mode == 1) Brand.deepTeal else Brand.royal)
    if (mode == 0) {  // header: logo disc and title bar
        drawCircle(Color.White, w * .075f, Offset(x + w * .18f, y + h * .12f))
        rr(x + w * .52f, y + h * .085f, w * .36f, h * .045f, 4f, Color.White)
    }
}

/** An isometric box with a strap. */
private fun DrawScope.parcel(x: Float, y: Float, s: Float) {
    // The first two polygons are the left and right faces, sharing the front vertical edge at x +
    // s/2. The third is the top diamond, drawn last so it sits above both faces.
    drawPath(poly(x, y + s * .28f, x + s * .5f, y + s * .5f, x + s * .5f, y + s * 1.05f, x, y + s * .8f), Brand.blue)
    drawPath(poly(x + s, y + s * .28f, x + s * .5f, y + s * .5f, x + s * .5f, y + s * 1.05f, x + s, y + s * .8f), Brand.royal)
    drawPath(poly(x + s * .5f, y + s * .06f, x + s, y + s * .28f, x + s * .5f, y + s * .5f, x, y + s * .28f), Brand.azure)
    // The strap runs across the top face, and the next polygon continues it down the right face
    // from the same corner.
    drawPath(poly(x + s * .25f, y + s * .17f, x + s * .36f, y + s * .12f, x + s * .86f, y + s * .34f, x + s * .75f, y + s * .39f), Brand.mint)
    drawPath(poly(x + s * .75f, y + s * .39f, x + s * .86f, y + s * .34f, x + s * .86f, y + s * .54f, x + s * .75f, y + s * .59f), Brand.teal)
}

/** A paintbrush: handle, ferrule and bristles. */
private fun DrawScope.paintbrush(x: Float, y: Float, s: Float) {
    // The handle tapers from 0.16s wide at the top to 0.10s where the ferrule overlaps it.
    drawPath(poly(x + s * .42f, y, x + s * .58f, y, x + s * .55f, y + s * .5f, x + s * .45f, y + s * .5f),
        Brush.verticalGradient(listOf(Brand.royal, Brand.blue), y, y + s * .5f))
    rr(x + s * .39f, y + s * .48f, s * .22f, s * .14f, 3f, Brand.sky)            // ferrule
    drawPath(Path().apply { moveTo(x + s * .38f, y + s * .62f)                    // bristles
        cubicTo(x + s * .26f, y + s * .80f, x + s * .42f, y + s * .88f, x + s * .40f, y + s)
        cubicTo(x + s * .62f, y + s * .95f, x + s * .72f, y + s * .78f, x + s * .62f, y + s * .62f); close() },
        Brush.verticalGradient(listOf(Brand.mint, Brand.deepTeal), y + s * .6f, y + s))
}

/** A coin that narrows and widens as it spins. */
private fun DrawScope.coin(x: Float, y: Float, r: Float, k: Float) {
    // The width follows |cos k|. It is the full r at k = 0 and k = π and narrows to 0.35r at k =
    // π/2, so each 2π loop of turn gives two narrowings.
    val w = r * (.35f + .65f * abs(cos(k)))
    // A darker oval offset by (2, 1.5) peeks out behind the face as an edge.
    drawOval(Brand.deepTeal, Offset(x - w + 2f, y - r + 1.5f), Size(2 * w, 2 * r))   // rim edge
    drawOval(Brush.linearGradient(listOf(Brand.mint, Brand.teal), Offset(x - w, y - r), Offset(x + w, y + r)),
        Offset(x - w, y - r), Size(2 * w, 2 * r))
    // The inner ring is inset to 62% of the face in both axes, so it narrows together with the
    // coin.
    drawOval(Color.White.copy(alpha = .75f), Offset(x - .62f * w, y - .62f * r), Size(1.24f * w, 1.24f * r),
        style = Stroke(r * .13f))
}

// ── Page 1: bill for anything you sell ───────────────────────────────────────
private fun DrawScope.sellScene(t: Float, enter: Float, away: Float, dark: Boolean) {
    // bob swings ±5 and c swings ±4. Each is added to offsets or rotation angles of different
    // scene elements.
    val s = sin(t); val c = cos(t) * 4f; val bob = s * 5f
    // Every layer shifts by away times its own factor: 60 for the glow, 40 to 130 for the cards,
    // 180 to 380 for the props. The larger factors sweep faster, giving depth as the page slides.
    withTransform({ translate(-away * 60f, 0f) }) {
        drawCircle(Brush.radialGradient(listOf(Brand.sky.copy(alpha = if (dark) .22f else .60f), Color.Transparent),
            Offset(180f, 175f), 170f), 170f, Offset(180f, 175f))
    }
    withTransform({ translate(-away * 130f, 0f) }) {
        // As enter reaches 1, the two back cards fan out by ±58 and rotate ±13° about (180, 290),
        // opening from behind the front card.
        withTransform({ translate(-58f * enter, bob * 0.5f + 10f); rotate(-13f * enter, Offset(180f, 290f)) }) { sheet(112f, 70f, 136f, 188f, 1, dark) }
    }
    withTransform({ translate(-away * 130f, 0f) }) {
        withTransform({ translate(58f * enter, 10f - bob * 0.5f); rotate(13f * enter, Offset(180f, 290f)) }) { sheet(112f, 70f, 136f, 188f, 2, dark) }
    }
    // The front card rises from 60 units below as enter goes from 0 to 1.
    withTransform({ translate(40f * -away, (1f - enter) * 60f - bob * 0.4f) }) { sheet(106f, 56f, 148f, 206f, 0, dark) }
    withTransform({ translate(-away * 260f, (1f - enter) * 90f) }) {        // the parcel
        withTransform({ translate(0f, bob); rotate(-4f + c * 0.6f, Offset(70f, 270f)) }) {
            // The shadow's y subtracts bob while the enclosing translate adds it, so the shadow
            // stays on the ground while the parcel bobs.
            drawOval(Brand.royal.copy(alpha = .12f), Offset(30f, 304f - bob), Size(92f, 12f))
            parcel(34f, 212f, 84f)
        }
    }
    withTransform({ translate(-away * 300f, (1f - enter) * 90f) }) {        // the paintbrush
        withTransform({ translate(0f, -bob); rotate(24f + c, Offset(300f, 250f)) }) {
            paintbrush(252f, 196f, 100f)
        }
    }
    withTransform({ translate(-away * 380f, 0f) }) {
        // Coin radii scale with enter so the coins grow from nothing. The phase offsets keep their
        // spins out of step with one another.
        coin(52f, 92f + bob, 15f * enter, t)
        coin(318f, 74f - bob, 11f * enter, t + 1.4f)
        coin(292f, 128f + c, 7f * enter, t + 2.4f)
    }
    // The check's progress is 2·enter − 1, which stays at or below zero until enter passes 0.5.
    // The disc grows first, and the stroke draws in during the second half of the entrance.
    tick(246f - away * 180f, 250f - bob * .4f, 24f * enter, 2f * enter - 1f)
}

// ── Page 2: share, get paid, see how it adds up ──────────────────────────────
private fun DrawScope.growScene(t: Float, enter: Float, away: Float, dark: Boolean) {
    // glow combines the entrance with closeness to the current page. It fades back toward 0 as the
    // page is swiped away, which lowers the bars and pulls the plane back along its route.
    val s = sin(t); val bob = s * 5f; val glow = (1f - abs(away)).coerceIn(0f, 1f) * enter
    withTransform({ translate(-away * 60f, 0f) }) {
        drawCircle(Brush.radialGradient(listOf(Brand.mint.copy(alpha = if (dark) .16f else .40f), Color.Transparent),
            Offset(180f, 175f), 170f), 170f, Offset(180f, 175f))
    }
    // A phone mockup: dark body, light screen, notch bar, gradient balance card, bar chart and two
    // list rows.
    withTransform({ translate(70f * -away, bob * .4f) }) {
        shade(112f, 34f, 136f, 270f, 26f, dark)
        rr(112f, 34f, 136f, 270f, 26f, Color(0xFF0B1B4D))
        rr(118f, 40f, 124f, 258f, 21f, Color(0xFFF4F8FF))
        rr(162f, 46f, 36f, 7f, 4f, Color(0xFF0B1B4D))
        rr(126f, 62f, 108f, 62f, 12f, Brush.linearGradient(listOf(Brand.royal, Brand.azure), Offset(126f, 62f), Offset(234f, 124f)), 1f)
        rr(136f, 74f, 40f, 6f, 3f, Color.White.copy(alpha = .60f)); rr(136f, 88f, 72f, 11f, 4f, Color.White)
        rr(136f, 107f, 26f, 5f, 3f, Brand.mint)
        // Each bar's fill fraction is glow·1.6 − 0.12·i. At glow 0.5 the fractions run 0.8, 0.68
        // and down to 0.2, so the bars rise left to right. The last bar reaches full height only
        // at glow 1.
        listOf(22f, 34f, 28f, 46f, 60f, 82f).forEachIndexed { i, hgt ->
            val on = (glow * 1.6f - i * 0.12f).coerceIn(0f, 1f)
            // The bar's top is placed at 226 − height·on, so bars grow upward from a shared
            // baseline at y = 226. The last bar is teal at full opacity; the others rise from 45%
            // opacity in steps of 8%.
            rr(128f + i * 18f, 226f - hgt * on, 12f, hgt * on, 4f,
                if (i == 5) Brush.verticalGradient(listOf(Brand.mint, Brand.deepTeal), 140f, 226f)
                else Brush.verticalGradient(listOf(Brand.azure, Brand.royal), 150f, 226f),
                if (i == 5) 1f else .45f + i * 0.08f)
        }
        repeat(2) { i ->
            drawCircle(if (i == 0) Brand.sky else Brand.mint, 8f, Offset(135f, 248f + i * 24f))
            rr(149f, 243f + i * 24f, 48f, 4f, 2f, Color(0xFF8FA6CF)); rr(149f, 251f + i * 24f, 30f, 4f, 2f, line)
            rr(214f, 245f + i * 24f, 20f, 6f, 3f, Brand.royal)
        }
    }
    // The route starts at (232, 108) and curves up past the phone to end at (58, 52).
    val fx = 58f; val ty = 52f; val cx = 194f
    val route = Path().apply {
        moveTo(fx + 174f, ty + 56f); cubicTo(cx + 136f, ty + 78f, cx + 151f, ty - 12f, cx + 74f, ty - 30f)
        cubicTo(cx + 6f, ty - 44f, cx - 74f, ty - 56f, fx, ty) }
    withTransform({ translate(-away * 200f, 0f) }) {
        drawPath(route, Brand.azure.copy(alpha = .55f), style = Stroke(2.4f, cap = StrokeCap.Round,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(1f, 8f), -t * 12f)))
        val meas = PathMeasure().apply { setPath(route, false) }
        // The plane sits 12% of the way along the route at glow 0 and 95% of the way at glow 1.
        val dist = meas.length * (0.12f + 0.83f * glow)
        val pos = meas.getPosition(dist); val tan = meas.getTangent(dist)
        // The tangent angle is converted from radians to degrees so the plane, modelled pointing
        // along +x, faces the direction of the route.
        withTransform({ translate(pos.x, pos.y + bob * 0.5f); rotate(atan2(tan.y, tan.x) * 180f / PI.toFloat(), Offset.Zero); scale(1.25f, 1.25f, pivot = Offset.Zero) }) {
            drawPath(poly(26f, 0f, -18f, -17f, -9f, 0f), bold)
            drawPath(poly(26f, 0f, -9f, 0f, -18f, 17f), Brush.linearGradient(listOf(Brand.mint, Brand.deepTeal), Offset(-18f, 0f), Offset(26f, 17f)))
            drawPath(poly(26f, 0f, -9f, 0f, -12f, 9f), Brand.royal.copy(alpha = .55f))
        }
    }
    // The tiles start below and drop into place with enter, bobbing in opposite directions.
    withTransform({ translate(-280f * away, (1f - enter) * 60f - bob) }) { tag(14f, 176f, bold, dark, true) }
    withTransform({ translate(-340f * away, (1f - enter) * 80f + bob) }) {
        tag(238f, 212f, Brush.linearGradient(listOf(Brand.mint, Brand.deepTeal), Offset(238f, 212f), Offset(340f, 270f)), dark, false) }
    withTransform({ translate(-420f * away, 0f) }) {
        coin(56f, 132f + bob, 13f * enter, t)
        coin(310f, 168f - bob, 10f * enter, t + 1f)
    }
    // The check stroke follows glow rather than enter, so it undraws as the page is swiped away.
    tick(112f - 220f * away, 288f + bob * .5f, 22f * enter, 2f * glow - 1f)
}

/** Mini app tile — icon badge + two line bars, for the sharing/payments scene. */
private fun DrawScope.tag(x: Float, y: Float, b: Brush, dark: Boolean, doc: Boolean) {
    // Each tile is a fixed 108×58 card with a 36×36 badge at its left.
    shade(x, y, 108f, 58f, 16f, dark); rr(x, y, 108f, 58f, 16f, Color.White)
    rr(x + 10f, y + 11f, 36f, 36f, 12f, b)
    // With doc true the badge gets a rectangle topped by a trapezoid; with doc false it gets an
    // eight-vertex star.
    if (doc) { rr(x + 19f, y + 27f, 18f, 12f, 2f, Color.White); drawPath(poly(x + 18f, y + 19f, x + 38f, y + 19f, x + 41f, y + 27f, x + 15f, y + 27f), Color.White) }
    else drawPath(poly(x + 28f, y + 18f, x + 31.5f, y + 25.5f, x + 39f, y + 29f, x + 31.5f, y + 32.5f, x + 28f, y + 40f, x + 24.5f, y + 32.5f, x + 17f, y + 29f, x + 24.5f, y + 25.5f), Color.White)
    rr(x + 54f, y + 18f, 42f, 7f, 3f, Color(0xFF1B2B5E)); rr(x + 54f, y + 32f, 28f, 6f, 3f, line)
}

/** The Lanvera name as drawn, light on dark in the dark theme. */
@Composable
fun Wordmark(modifier: Modifier = Modifier) {
    // The drawable is chosen from LocalDark, and "Lanvera" is set as the image's content
    // description.
    Image(
        painterResource(if (LocalDark.current) R.drawable.logo_word_dark else R.drawable.logo_word),
        "Lanvera", modifier,
    )
}
