/*
 * Compose building blocks for motion and identity: entrance and press modifiers, an amount that
 * counts toward new values, a segmented control with a sliding capsule, logo-or-initials avatars,
 * a drifting wave backdrop and a round action button. The animations are driven by Compose
 * animation state, and most of them read that state inside graphicsLayer or draw lambdas.
 * LocalLogos carries logo data by client id down to ClientFace. RoundAction hands one interaction
 * source to both press and clickable, so the scale follows the same presses the indication reacts
 * to.
 */
package com.lanvera.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Money
import com.lanvera.app.pdf.Tint
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sin

/*
 * Restrained motion: cards rise once, presses give, a living backdrop.
 */

/** Logo data by client id. */
val LocalLogos = staticCompositionLocalOf { mapOf<String, String>() }

/** Rises a card into place once, in staggered [order]. */
fun Modifier.rise(order: Int = 0): Modifier = composed {
    // Saved across recreation, so a card that has already risen appears in place instead of
    // animating again; p then starts at 1.
    var seen by rememberSaveable { mutableStateOf(false) }
    val p = remember { Animatable(if (seen) 1f else 0f) }
    // Runs once per entry into composition; the delay staggers cards, so order 5 waits 200 ms
    // before its 400 ms rise.
    LaunchedEffect(Unit) {
        if (!seen) {
            p.animateTo(1f, tween(400, delayMillis = order * 40, easing = FastOutSlowInEasing))
            // Set only after the animation completes; if the card leaves composition mid-rise, the
            // effect is cancelled and it rises again next time.
            seen = true
        }
    }
    // Reading p.value inside the layer block updates alpha and offset without recomposing; at p =
    // 0.5 the card is half transparent and 14 dp below its place.
    graphicsLayer {
        alpha = p.value
        translationY = (1f - p.value) * 28.dp.toPx()
    }
}

/** Press feedback that works the same for touch and keyboard. */
fun Modifier.press(source: MutableInteractionSource): Modifier = composed {
    // Follows press interactions from whatever emits them into this source, such as a clickable
    // reacting to touch or keyboard.
    val pressed by source.collectIsPressedAsState()
    // A damping ratio below 1 lets the scale overshoot slightly when the press is released, giving
    // a small bounce.
    val s by animateFloatAsState(
        if (pressed) 0.965f else 1f,
        spring(dampingRatio = 0.55f, stiffness = 900f), label = "press",
    )
    graphicsLayer { scaleX = s; scaleY = s }
}

/** Rolls toward the value whenever it changes. */
@Composable
fun RollingAmount(
    value: Long,
    currency: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.Unspecified,
) {
    // Keyed by currency, so switching currency resets both ends to zero and the new figure rolls
    // up from zero; saved so a rotation does not replay the roll.
    val from = rememberSaveable(currency) { mutableLongStateOf(0L) }
    val to = rememberSaveable(currency) { mutableLongStateOf(0L) }
    // Starts at 1 so the display shows the target directly until an effect begins a roll.
    val p = remember(currency) { Animatable(1f) }
    // A new value cancels any running roll and starts another from the previous target, not from
    // the figure shown mid-roll.
    LaunchedEffect(value, currency) {
        if (to.longValue != value) {
            from.longValue = to.longValue
            to.longValue = value
            p.snapTo(0f)
            p.animateTo(1f, tween(800, easing = FastOutSlowInEasing))
            // Afterwards both ends hold the same value, so a repeated launch with an unchanged
            // value does nothing.
            from.longValue = value
        }
    }
    // Linear interpolation between the ends: from 1000 to 3000 at p = 0.25 shows 1500; at p = 1
    // the exact target is used, avoiding truncation. Auto-size then steps the text down by 1 sp
    // from the style's size (or 16 sp) to at least 8 sp so the amount stays on one line.
    val shown = if (p.value >= 1f) to.longValue else
        from.longValue + ((to.longValue - from.longValue).toDouble() * p.value).toLong()
    // Fit smaller rather than clip a large total.
    Text(
        text = Money.format(shown, currency),
        modifier = modifier,
        color = color,
        autoSize = TextAutoSize.StepBased(
            minFontSize = 8.sp,
            maxFontSize = if (style.fontSize.isSp) style.fontSize else 16.sp,
            stepSize = 1.sp,
        ),
        softWrap = false,
        maxLines = 1,
        style = style.merge(figures),
    )
}

/**
 * A native segmented control: one surface whose filled capsule slides under the choice with
 * interruptible spring physics, rather than N independent chips pretending to be one control.
 */
@Composable
fun <T> Segments(
    options: List<T>,
    selected: T,
    label: (T) -> String,
    modifier: Modifier = Modifier,
    onSelect: (T) -> Unit,
) {
    // Animated fractional index of the selection; a selected value missing from options gives -1,
    // which is clamped so the capsule sits on the first segment.
    val at by animateFloatAsState(
        options.indexOf(selected).coerceAtLeast(0).toFloat(),
        spring(dampingRatio = 0.75f, stiffness = 500f), label = "segment",
    )
    val marker = actionBrush()
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHighest)
            .padding(4.dp)
            // Behind the labels, so the capsule never passes over the text.
            .drawBehind {
                // Equal slot width, matching the weight(1f) boxes below. Example with w = 100 and
                // at = 0.5: band is 1.35, x = 50 - 17.5 = 32.5, and the capsule spans 135 px
                // centred between the two slots.
                val w = size.width / options.size
                // Stretched mid-flight, like liquid, then settles.
                val band = 1f + (1f - abs((at - floor(at)) * 2f - 1f)) * 0.35f
                // Clamped so spring overshoot at an edge stays inside the track.
                val anchor = if (layoutDirection == LayoutDirection.Rtl) options.size - 1 - at else at
                // In right-to-left layouts the index is mirrored, so with three options index 0
                // sits at the right end; shifting by half the extra width keeps the stretch
                // centred.
                val x = (anchor * w - (band - 1f) * w / 2f).coerceIn(0f, size.width - w)
                // The stretch widens the band, but never past the track.
                val bandRect = Offset(x, 0f) to Size((w * band).coerceAtMost(size.width - x), size.height)
                drawRoundRect(
                    brush = marker, topLeft = bandRect.first, size = bandRect.second,
                    cornerRadius = CornerRadius(12.dp.toPx()),
                )
            }
            .selectableGroup(),
    ) {
        // One slot per option, in list order, so the capsule position from the index lines up with
        // the labels.
        for (option in options) {
            val areEqual = option == selected
            // Crossfades the label colour as the capsule arrives or leaves, keeping text readable
            // over the fill.
            val tint by animateColorAsState(
                if (areEqual) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                label = "segment text",
            )
            // Tab role inside the selectable group exposes the row to accessibility services as
            // one set of choices; the 44 dp minimum height keeps the touch target usable.
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .selectable(
                        selected = areEqual,
                        onClick = { onSelect(option) },
                        role = Role.Tab,
                    )
                    .heightIn(min = 44.dp)
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label(option),
                    style = MaterialTheme.typography.labelLarge,
                    color = tint,
                    // Bold marks the selected choice.
                    fontWeight = if (areEqual) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** A client's face — the logo they chose, or initials. */
@Composable
fun ClientFace(id: String?, name: String, size: Dp = 44.dp) {
    // A null id, or one with no entry in the map, passes empty logo data, leading to the initials
    // branch when no picture results.
    val logos = LocalLogos.current
    Initials(name, size, logo = logos[id] ?: "")
}

/** A business's face — the logo you chose, or its initials. */
@Composable
fun BusinessFace(b: Business, size: Dp) =
    Initials(b.name, size, brushOf(b), b.logoData)

/** The business's brand fill: its colour, or its colour running into the accent when blended. */
fun brushOf(b: Business): Brush {
    // With gradient set, the brush runs linearly from brand colour to accent colour; otherwise it
    // is a flat brand colour.
    val main = Color(Tint.parse(b.brandColor))
    return if (b.gradient) Brush.linearGradient(listOf(main, Color(Tint.parse(b.accentColor))))
    else SolidColor(main)
}

/** The logo when one is set, otherwise a tile with the initials. */
@Composable
fun Initials(name: String, size: Dp = 44.dp, brush: Brush? = null, logo: String = "") {
    // Remembered by the logo string, so the conversion reruns only when the logo data changes.
    val picture = remember(logo) { Logos.of(logo) }
    if (picture != null) {
        // Width over height: a 200 by 160 logo gives 1.25 and is cropped to fill the circle; a 300
        // by 100 logo gives 3 and is fitted whole with padding.
        val ratio = picture.width.toFloat() / picture.height
        // A marque fills its circle; anything else goes in whole on white.
        val square = ratio in 0.8f..1.25f
        Box(
            Modifier
                .size(size)
                .clip(CircleShape)
                .background(Color.White)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                bitmap = picture, contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    // Non-square logos keep ten percent of breathing room and letterbox.
                    .padding(if (square) 0.dp else size * 0.1f),
                contentScale = if (square) ContentScale.Crop else ContentScale.Fit,
            )
        }
        // When a picture exists, the initials tile is skipped and any brush is unused.
        return
    }
    // Dark mode chooses the dark palette; each pair is a background with a contrasting text
    // colour.
    val dark = LocalDark.current
    // Background and text colour, picked steadily by the name.
    val pairs = if (dark) listOf(
        0xFF12357FL to 0xFFCBDDFFL,
        0xFF0B4A4BL to 0xFFB9F5EFL,
        0xFF0E4573L to 0xFFCDE6FFL,
        0xFF2B3569L to 0xFFD9DEFFL,
    ) else listOf(
        0xFFDDE8FFL to 0xFF0027B0L,
        0xFFCDF7F2L to 0xFF005B57L,
        0xFFD3E8FFL to 0xFF00508CL,
        0xFFE4E6FFL to 0xFF2F36A0L,
    )
    // Masking the sign bit keeps the hash non-negative, so the index stays in 0..3 and a given
    // name always gets the same pair. Initials come from up to two words, so "north star studio"
    // gives "NS" and an empty name gives no text.
    val (bg, fg) = pairs[(name.hashCode() and 0x7fffffff) % pairs.size]
    // Up to two initials, from words that start with a letter or digit.
    val letters = name.split(' ').filter { it.firstOrNull()?.isLetterOrDigit() == true }
        .take(2).joinToString("") { it.take(1).uppercase() }
    // A brand brush replaces the palette background, and the text then switches to white.
    Box(
        Modifier.size(size).clip(CircleShape)
            .background(brush ?: SolidColor(Color(bg))),
        contentAlignment = Alignment.Center,
    ) {
        // Font scales with the tile: at 44 dp the initials are about 15 sp with a 17.6 sp line
        // height.
        Text(
            text = letters, color = if (brush != null) Color.White else Color(fg),
            // Sized to the tile, so the initials stay inside the circle.
            fontSize = (0.34f * size.value).sp, fontWeight = FontWeight.Bold,
            lineHeight = (0.4f * size.value).sp,
            maxLines = 1,
        )
    }
}

/** A slow, living wave band. */
@Composable
fun Waves(modifier: Modifier = Modifier, color: Color = Color.White) {
    // The phase runs linearly from 0 to 2π over nine seconds and restarts; since the sine repeats
    // every 2π, the restart does not jump.
    val transition = rememberInfiniteTransition(label = "waves")
    val shift by transition.animateFloat(
        0f, 2f * PI.toFloat(), infiniteRepeatable(tween(9000, easing = LinearEasing)),
        label = "shift",
    )
    Canvas(modifier) {
        // Three layers, each lower, flatter and more opaque: centres at 62, 74 and 86 percent of
        // the height, amplitudes of 10, 8.5 and 7 percent, and alpha 0.06, 0.085 and 0.11.
        for (layer in 0 until 3) {
            val path = Path()
            val mid = size.height * (0.62f + layer * 0.12f)
            val rise = size.height * (0.10f - layer * 0.015f)
            // The path starts at the bottom-left, traces the wave, then returns along the bottom
            // edge, so the filled shape is the area under the curve.
            path.moveTo(0f, size.height)
            var x = 0f
            // Samples every 8 px and runs up to 8 px past the right edge, so the curve reaches the
            // edge.
            while (x <= size.width + 8f) {
                // Across the width the wave covers 4.6 radians, under one full cycle; the middle
                // layer drifts opposite to the others, and each layer is offset by 1.7 radians.
                val y = mid + rise * sin(x / size.width * 4.6f + shift * (if (layer == 1) -1 else 1) + layer * 1.7f)
                path.lineTo(x, y)
                x += 8f
            }
            path.lineTo(size.width, size.height)
            path.close()
            drawPath(path, color.copy(alpha = 0.06f + layer * 0.025f))
        }
    }
}

/** A quick action: a round tile over a one-line label. */
@Composable
fun RoundAction(icon: ImageVector, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // One source feeds the press scale, the clickable's indication and IconTile, so all of them
    // react to the same press.
    val source = remember { MutableInteractionSource() }
    // press comes before clip and clickable, so the whole column, tile and label, scales together.
    Column(
        modifier
            .press(source)
            .clip(RoundedCornerShape(18.dp))
            .clickable(interactionSource = source, indication = LocalIndication.current,
                role = Role.Button, onClick = onClick)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IconTile(icon, 56.dp, source = source)
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
