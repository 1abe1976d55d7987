/*
 * Styled Compose building blocks: shadow and backdrop modifiers, gradient icon tiles, and drop-in
 * versions of the Material3 buttons, switch, progress spinner, snackbar host, outlined text field
 * and filter chip. Many pieces read LocalDark.current to choose between two palettes, and use the
 * Brand and Hue colour sets. The button, field and chip wrappers each remember one
 * MutableInteractionSource and hand it both to their own effects (press, glow, focus ring) and to
 * the wrapped Material component, so both react to the same touches. Colours that Material would
 * paint are set transparent where a modifier or a custom container draws the fill instead.
 */
package com.lanvera.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Tile hue per icon name. */
private val hues: Map<String, Hue> = buildMap {
    // Writes each name into the map being built, so a name listed under two hues keeps the hue of
    // the later put call.
    fun put(h: Hue, vararg names: String) {
        for (name in names) this[name] = h
    }
    put(Hue.ROYAL, "ReceiptLong", "Storefront", "Send", "Description", "Settings", "Share",
        "ManageAccounts", "Contacts", "Pin")
    put(Hue.AZURE, "RequestQuote", "People", "Person", "PersonAdd", "Group", "Link", "CloudDone",
        "CloudOff", "Email", "Notifications", "RateReview", "SwapHoriz", "ZoomIn")
    put(Hue.TEAL, "Receipt", "Inventory2", "Payments", "Percent", "Chat", "Phone",
        "AccountBalance", "Download", "Checklist", "Summarize")
    put(Hue.MINT, "Warehouse", "EventRepeat", "Check", "CheckCircle", "TableChart", "TaskAlt",
        "DoneAll", "AddCircleOutline")
    put(Hue.INDIGO, "Workspaces", "Palette", "History", "Lock", "Language", "Translate",
        "ShoppingBag", "Flag")
    put(Hue.WAVE, "BarChart", "WorkspacePremium", "DesignServices", "AddBusiness", "Star",
        "StarOutline")
    put(Hue.SKY, "LocalShipping", "AlternateEmail", "Event", "CalendarMonth", "Info",
        "AssignmentReturn", "Undo", "RemoveCircleOutline")
    put(Hue.DEEP, "ShoppingCart", "Factory", "Draw", "Print", "Timer", "PrivacyTip",
        "AdminPanelSettings", "Archive")
    put(Hue.RED, "Delete", "DeleteSweep", "PersonRemove", "ErrorOutline")
}

/** Coloured drop shadow, shifted down by [down]. */
fun Modifier.glow(
    shape: Shape, color: Color,
    radius: Dp = 18.dp, down: Dp = 8.dp, alpha: Float = 0.3f,
): Modifier = dropShadow(shape, Shadow(radius, color, 0.dp, DpOffset(0.dp, down), alpha))

/** Raised look: a pale rim in dark mode, two soft shadows in light mode. */
@Composable
fun Modifier.lifted(shape: Shape): Modifier = if (LocalDark.current) {
    border(1.dp, brush = Brush.verticalGradient(listOf(Color(0x3D8DB8FF), Color(0x0F8DB8FF))), shape = shape)
} else {
    // Two stacked shadows: a wide, faint one (22dp blur, 9dp down, alpha .11) and a tight one
    // hugging the edge (3dp blur, 1dp down, alpha .07).
    glow(shape, Color(0xFF1B3FA8), 22.dp, 9.dp, .11f).glow(shape, Color(0xFF0B1E5B), 3.dp, 1.dp, .07f)
}

/** Full-screen backdrop: a soft colour wash per scheme. */
@Composable
fun Modifier.backdrop(): Modifier {
    // Theme values are read here, in composition, because the drawBehind lambda runs in the draw
    // phase where composition locals cannot be read.
    val base = MaterialTheme.colorScheme.background
    val dark = LocalDark.current
    return drawBehind {
        // The solid fill goes first; both gradients fade to transparent and would otherwise show
        // whatever lies beneath.
        drawRect(base)
        val w = size.width
        val alpha = if (dark) .20f else .17f
        // Both centres sit above the top edge (negative y), so only the lower part of each circle
        // shows as a glow along the top. For a 400px-wide screen the first centre is (40, -40)
        // with radius 320 and the second is (380, -72) with radius 288.
        drawRect(Brush.radialGradient(listOf(Brand.azure.copy(alpha), Color.Transparent),
            center = Offset(w * .1f, -w * .1f), radius = w * .8f))
        // The second wash uses 85% of the first alpha: .17 in dark mode, about .145 in light mode.
        drawRect(Brush.radialGradient(listOf(Brand.mint.copy(alpha * .85f), Color.Transparent),
            center = Offset(w * .95f, -w * .18f), radius = w * .72f))
    }
}

/** Gradient fill for primary actions. */
@Composable
fun actionBrush(): Brush = if (LocalDark.current) {
    // linearGradient with no start or end runs from the top-left to the bottom-right corner.
    // Button paints this behind a transparent container.
    Brush.linearGradient(listOf(Color(0xFF0055E6), Color(0xFF0070D0), Color(0xFF007F9E)))
} else {
    Brush.linearGradient(listOf(Brand.royal, Brand.blue, Color(0xFF007FA6)))
}

/** Hue for an icon; unlisted icons get a stable pick from the name's hash, never the last hue. */
fun hueOf(icon: ImageVector): Hue {
    // Drops any prefix up to the last dot, so a name such as "Filled.Send" is looked up as "Send";
    // a name without a dot is used whole.
    val name = icon.name.substringAfterLast('.')
    // The mask clears the sign bit so the hash cannot be negative, and the modulo by size - 1
    // keeps the index in 0..size-2. With 10 hues, for example, any unlisted name lands on one of
    // the first 9.
    return hues[name] ?: Hue.entries[(name.hashCode() and 0x7fffffff) % (Hue.entries.size - 1)]
}

/** Rounded gradient tile with a white icon; tilts and grows while [source] is pressed. */
@Composable
fun IconTile(
    icon: ImageVector,
    size: Dp = 44.dp,
    hue: Hue = hueOf(icon),
    source: InteractionSource? = null,
    modifier: Modifier = Modifier,
) {
    // With no source the tile never registers a press and stays still.
    val down = source?.collectIsPressedAsState()?.value ?: false
    // Damping .38 is bouncy, so tip overshoots past 1 and back on press and release before
    // settling.
    val tip by animateFloatAsState(if (down) 1f else 0f, spring(.38f, 420f), label = "tile")
    // Corners are a third of the side: 44dp gives about 15dp radius.
    val shape = RoundedCornerShape(size * .34f)
    // Order matters. The graphics layer comes first so the shadow, clip and highlights tilt with
    // the tile. The glow comes before clip so the shadow is not cut off. The highlights come after
    // clip so they stay inside the rounded shape.
    Box(
        modifier
            .graphicsLayer {
                // At full press the tile turns 9 degrees counter-clockwise and grows by 7%.
                rotationZ = tip * -9f
                val k = 1f + tip * .07f
                scaleX = k
                scaleY = k
            }
            .size(size)
            .glow(shape, hue.from, size * .17f, size * .07f, if (LocalDark.current) .5f else .32f)
            .clip(shape)
            .background(hue.brush)
            .drawBehind {
                // Soft highlights; the upper one sinks a little while pressed.
                drawCircle(Color.White.copy(.16f), this.size.width * .52f,
                    Offset(this.size.width * .92f, this.size.height * (tip * .1f + .02f)))
                // Both circles are centred near or past the edges, so the clip leaves only arcs of
                // them. The upper circle's centre moves from 2% to 12% of the height as tip goes
                // from 0 to 1.
                drawCircle(Color.White.copy(.07f), this.size.width * .4f,
                    Offset(this.size.width * .05f, this.size.height))
            },
        contentAlignment = Alignment.Center,
    ) {
        // The icon fills 54% of the tile: 23.76dp on the default 44dp tile.
        Icon(icon, null, Modifier.size(size * .54f), tint = Color.White)
    }
}

/** Large bobbing tile with two dots orbiting it. */
@Composable
fun FloatingTile(icon: ImageVector) {
    val run = rememberInfiniteTransition(label = "float")
    // t sweeps one full turn in radians every 7 seconds at constant speed, then restarts, which is
    // seamless because sin and cos repeat.
    val t by run.animateFloat(
        0f, 2f * PI.toFloat(), infiniteRepeatable(tween(7000, easing = LinearEasing)), label = "drift",
    )
    Box(
        Modifier
            .padding(bottom = 10.dp)
            .rise()
            .size(132.dp)
            .drawBehind {
                // Places a dot on an ellipse around the centre. Its horizontal radius is far times
                // the width, and its vertical radius is 82% of that. turn is the dot's starting
                // phase in radians.
                fun drop(turn: Float, far: Float, r: Dp, c: Color) = drawCircle(
                    c, r.toPx(),
                    Offset(
                        center.x + size.width * far * cos(t + turn),
                        center.y + size.width * far * .82f * sin(t + turn),
                    ),
                )
                // A faint radial halo, half the box width in radius, drawn behind the tile.
                drawCircle(Brush.radialGradient(listOf(Brand.azure.copy(.2f), Color.Transparent)),
                    size.width * .5f)
                // On the 132dp box this dot circles about 60.7dp out horizontally. The second dot
                // starts 3.1 radians later, roughly on the opposite side.
                drop(.6f, .46f, 6.dp, Brand.mint)
                drop(3.7f, .49f, 4.dp, Brand.azure)
            },
        contentAlignment = Alignment.Center,
    ) {
        IconTile(icon, 84.dp, modifier = Modifier.graphicsLayer {
            // sin(2t) bobs the tile up and down by 4dp twice per orbit of the dots.
            translationY = 4.dp.toPx() * sin(t * 2f)
        })
    }
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = MaterialTheme.shapes.medium,
    colors: ButtonColors? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // A single source is shared by press, the animated glow and the Material button, so all three
    // respond to the same press.
    val source = remember { MutableInteractionSource() }
    // Only the default, enabled button gets the gradient and glow. Passing colors, or disabling
    // it, falls back to a plain Material container.
    val hero = colors == null && enabled
    val pressed by source.collectIsPressedAsState()
    // Glow alpha eases from .3 to .5 while pressed.
    val light by animateFloatAsState(if (pressed) .5f else .3f, label = "glow")
    // The gradient is drawn as a modifier background, and the container is transparent so it shows
    // through. elevation = null removes Material's own shadow under the custom glow.
    Button(
        onClick,
        modifier
            .heightIn(min = 48.dp)
            .press(source)
            .then(if (hero) Modifier.glow(shape, Brand.blue, 16.dp, 7.dp, light)
                .background(actionBrush(), shape) else Modifier),
        enabled, shape,
        colors ?: ButtonDefaults.buttonColors(
            containerColor = if (hero) Color.Transparent else MaterialTheme.colorScheme.primary,
            contentColor = Color.White,
        ),
        elevation = null,
        contentPadding = contentPadding, interactionSource = source, content = content,
    )
}

@Composable
fun FilledTonalButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // The same shape is used for the gradient background and the button, so the fill matches the
    // button outline.
    val source = remember { MutableInteractionSource() }
    val c = MaterialTheme.colorScheme
    val shape = MaterialTheme.shapes.medium
    // While enabled, the container is transparent over the gradient. When disabled, the gradient
    // is skipped and Material's disabled colours apply.
    Button(
        onClick,
        modifier
            .heightIn(min = 48.dp)
            .press(source)
            .then(if (enabled) Modifier.background(
                Brush.linearGradient(listOf(c.primaryContainer, c.secondaryContainer)), shape,
            ) else Modifier),
        enabled, shape,
        ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = c.onPrimaryContainer,
        ),
        elevation = null,
        interactionSource = source, content = content,
    )
}

/** Gradient rim while enabled, plain outline colour when disabled. */
@Composable
fun OutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    val source = remember { MutableInteractionSource() }
    val c = MaterialTheme.colorScheme
    // The rim runs from primary to teal at partial alpha while enabled and becomes a solid
    // outline-variant stroke when disabled.
    OutlinedButton(
        onClick,
        modifier.heightIn(min = 48.dp).press(source),
        enabled,
        MaterialTheme.shapes.medium,
        ButtonDefaults.outlinedButtonColors(
            containerColor = c.surfaceContainerLow,
            contentColor = c.primary,
        ),
        border = BorderStroke(1.5.dp, if (enabled) Brush.linearGradient(
            listOf(c.primary.copy(.45f), Brand.teal.copy(.6f)),
        ) else SolidColor(c.outlineVariant)),
        interactionSource = source, content = content,
    )
}

/** Sliding white thumb over a track that fills with the brand gradient. */
@Composable
fun Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Damping .68 lets the thumb overshoot slightly before resting at 0 or 1.
    val at by animateFloatAsState(
        if (checked) 1f else 0f,
        spring(.68f, 420f),
        label = "switch",
    )
    val track = Color(if (LocalDark.current) 0xFF39456B else 0xFFB9C4DE)
    // toggleable is only added when a callback is given. Without one the switch only displays its
    // state and takes no clicks.
    Canvas(
        modifier
            .then(if (onCheckedChange != null) Modifier.toggleable(
                checked, enabled, Role.Switch, onValueChange = onCheckedChange,
            ) else Modifier)
            .size(width = 52.dp, height = 30.dp)
            .graphicsLayer { alpha = if (enabled) 1f else .45f },
    ) {
        // Half the height as corner radius gives fully round track ends.
        val r = CornerRadius(size.height / 2f)
        val pad = 4.dp.toPx()
        // On the 52x30dp canvas, pad is 4dp and the thumb is 22dp tall.
        val dot = size.height - pad * 2
        // The clamped value drives the fill alpha and the stretch, which must stay within 0..1.
        // The raw value still drives position, so the thumb can ride the overshoot.
        val on = at.coerceIn(0f, 1f)
        drawRoundRect(track, cornerRadius = r)
        // The brand fill fades in as the switch turns on.
        drawRoundRect(
            Brush.horizontalGradient(listOf(Brand.blue, Color(0xFF00A5B5))),
            cornerRadius = r, alpha = on,
        )
        // The thumb stretches mid-travel.
        val width = dot + 8.dp.toPx() * (1f - abs(on * 2f - 1f))
        // In right-to-left layouts the travel is mirrored, so "on" sits at the left.
        val go = if (layoutDirection == LayoutDirection.Rtl) 1f - at else at
        // Free travel is the track width minus padding and thumb width. At rest that is 52 - 8 -
        // 22 = 22dp. Mid-travel (on = .5) the thumb is 30dp wide, leaving 14dp, so its left edge
        // sits at 4 + 7 = 11dp.
        drawRoundRect(Color.White, Offset(pad + (size.width - pad * 2 - width) * go, pad), Size(width, dot),
            CornerRadius(dot / 2))
    }
}

/** Arc with a brand dot travelling its tip. */
@Composable
fun CircularProgressIndicator(modifier: Modifier = Modifier) {
    // The whole drawing rotates one full turn every 1100 ms at constant speed.
    val spin = rememberInfiniteTransition(label = "wait")
    val turn by spin.animateFloat(
        0f, 360f, infiniteRepeatable(tween(1100, easing = LinearEasing)), label = "turn",
    )
    // defaultMinSize gives a 44dp canvas when the caller sets no size.
    Canvas(modifier.defaultMinSize(44.dp, 44.dp)) {
        // Stroke is 12% of the smaller side: 5.28dp on a 44dp canvas.
        val stroke = size.minDimension * .12f
        // The arc's box is inset by 1.4 strokes (about 36.6dp on 44dp) and centred through tl, so
        // the stroke width fits inside the canvas.
        val box = size.minDimension - 1.4f * stroke
        val tl = Offset((size.width - box) / 2f, (size.height - box) / 2f)
        // Rotating the draw scope turns the gradient, arc and dot together.
        rotate(turn) {
            // The arc spans 20 to 340 degrees, leaving a 40-degree gap. The sweep gradient starts
            // transparent, so the arc fades in from its start at 20 degrees toward its end at 340.
            drawArc(
                Brush.sweepGradient(listOf(Color.Transparent, Brand.mint, Brand.azure, Brand.blue), center),
                20f, 320f, false, tl, Size(box, box), style = Stroke(stroke, cap = StrokeCap.Round),
            )
            // The dot is placed at 340 degrees, the arc's end, on the arc's centre line (radius
            // box / 2).
            val rad = Math.toRadians(340.0)
            drawCircle(Brand.blue, stroke * .82f,
                Offset(center.x + box / 2f * cos(rad).toFloat(), center.y + box / 2f * sin(rad).toFloat()))
        }
    }
}

/** The app's one snackbar, shown by each [Screen] and fed by [Actions.say]. */
val LocalSnackbar = staticCompositionLocalOf { SnackbarHostState() }

@Composable
fun SnackbarHost(state: SnackbarHostState) {
    // Each message is shown as a plain Material Snackbar with its default look.
    SnackbarHost(state) { data: SnackbarData ->
        Snackbar(data)
    }
}

@Composable
fun OutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    prefix: @Composable (() -> Unit)? = null,
    suffix: @Composable (() -> Unit)? = null,
    supportingText: @Composable (() -> Unit)? = null,
    mistake: String? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = false,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    shape: Shape = MaterialTheme.shapes.small,
) {
    // Any non-null mistake puts the field in error state, even an empty one. The text itself only
    // reaches the accessibility error description below.
    val broken = mistake != null
    val source = remember { MutableInteractionSource() }
    // Despite its name, press tracks focus, not touch.
    val press by source.collectIsFocusedAsState()
    val c = MaterialTheme.colorScheme
    // spark fades from 0 to 1 over 220 ms when the field gains focus and back when it loses it.
    val spark by animateFloatAsState(if (press) 1f else 0f, tween(220), label = "field")
    val edge = if (broken) c.error else c.outlineVariant
    val none = Color.Transparent
    val dim = c.onSurface.copy(alpha = .6f)
    // All Material containers and indicators are made transparent, because the container Box below
    // draws the fill and borders itself.
    val colors = TextFieldDefaults.colors(
        disabledTextColor = dim,
        focusedContainerColor = none,
        unfocusedContainerColor = none,
        disabledContainerColor = none,
        errorContainerColor = none,
        focusedIndicatorColor = none,
        unfocusedIndicatorColor = none,
        disabledIndicatorColor = none,
        errorIndicatorColor = none,
    )
    // The same source goes to the text field and the decoration box, so the label, the focus ring
    // and the spark animation all follow the same focus state.
    BasicTextField(
        value, onValueChange,
        modifier
            .then(if (mistake != null) Modifier.semantics { error(mistake) } else Modifier)
            .defaultMinSize(TextFieldDefaults.MinWidth, TextFieldDefaults.MinHeight),
        enabled,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = if (enabled) c.onSurface else dim,
        ),
        keyboardOptions = keyboardOptions, singleLine = singleLine,
        maxLines = maxLines, minLines = minLines,
        visualTransformation = visualTransformation, interactionSource = source,
        cursorBrush = SolidColor(if (broken) c.error else c.primary),
    ) { inner ->
        TextFieldDefaults.DecorationBox(
            value = value,
            innerTextField = inner,
            enabled = enabled, singleLine = singleLine,
            visualTransformation = visualTransformation, interactionSource = source,
            isError = broken,
            label = label, placeholder = placeholder, leadingIcon = leadingIcon,
            trailingIcon = trailingIcon, prefix = prefix, suffix = suffix,
            supportingText = supportingText, shape = shape,
            colors = colors,
            container = {
                // Focus ring fades in with focus; on error it turns into a red rim.
                Box(
                    Modifier
                        .glow(shape, Brand.azure, 14.dp, 3.dp, spark * .26f)
                        .background(c.surfaceContainerLow, shape)
                        .border(1.dp, edge, shape)
                        .border(2.dp, Brush.linearGradient(listOf(
                            Brand.blue.copy(spark), Brand.teal.copy(spark),
                        )).takeUnless { broken } ?: SolidColor(c.error.copy(spark)), shape),
                )
            },
        )
    }
}

/** Filter chip with a mint dot that grows in while selected. */
@Composable
fun Pill(on: Boolean, text: String, onClick: () -> Unit) {
    val source = remember { MutableInteractionSource() }
    val c = MaterialTheme.colorScheme
    // lit drives the dot's radius, growing from 0 to 3.5dp over 240 ms.
    val lit by animateFloatAsState(if (on) 1f else 0f, tween(240), label = "pill")
    // Label colour is animated here and passed as both the selected and unselected colour, so the
    // cross-fade comes from this animation rather than the chip's own switch.
    val ink by animateColorAsState(
        if (on) Color.White else c.onSurfaceVariant, tween(240), label = "pill text",
    )
    // The selected chip drops its border and uses a solid container. The unselected chip keeps a
    // 1dp outline-variant border.
    FilterChip(
        on, onClick,
        label = { Text(text) },
        modifier = Modifier.press(source).heightIn(min = 38.dp),
        leadingIcon = if (lit > .02f) {
            {
                // The slot is only supplied while lit is above .02. When deselected, the dot
                // shrinks for 240 ms before the leading slot is removed.
                Canvas(Modifier.size(7.dp)) {
                    drawCircle(Brand.mint, size.minDimension / 2 * lit)
                }
            }
        } else null,
        shape = CircleShape,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = c.surfaceContainerLow,
            labelColor = ink,
            selectedContainerColor = Color(0xFF0050D0),
            selectedLabelColor = ink,
        ),
        border = if (on) null else BorderStroke(1.dp, c.outlineVariant),
        interactionSource = source,
    )
}
