/*
 * Draws a row of colour dots for one colour setting, an optional last dot for a custom colour, and
 * a sheet where that colour is mixed or typed in. ColorPickerRow walks COLOR_OPTIONS and marks the
 * one matching current. Each tap goes through a Pro check: an allowed tap calls onToggle, and a
 * refused one sets local state that shows a hint. ChosenColorDot owns whether ColorSheet is open.
 * ColorSheet keeps three bands and a #RRGGBB code in step, and passes an uppercased code back
 * through the same onToggle callback.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Tint

/** The default colour: ink for the symbol. */
val NEUTRAL_DEFAULT = Tint.INK

/** The colour options, free first. */
val COLOR_OPTIONS: List<ColorOption> =
    PALETTE.map { ColorOption(it) } + PRO_COLORS.map { ColorOption(it, pro = true) }

/** A dot picker for a colour setting. */
@Composable
fun ColorPickerRow(pro: Pro, current: String, onToggle: (String) -> Unit) {
    // Holds the colour of the last tap that pro.keep refused; any non-null value shows the hint.
    // ChosenColorDot's refusal passes null, which sets it back to null.
    var reaching by remember { mutableStateOf<String?>(null) }

    Row(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        for (o in COLOR_OPTIONS) {
            // Case is ignored, so a stored "#1a7f5a" still marks the dot whose option is
            // "#1A7F5A".
            val picked = current.equals(o.color, ignoreCase = true)
            Box(
                Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(Color(Tint.parse(o.color)))
                    .then(if (picked) Modifier.border(2.5.dp, MaterialTheme.colorScheme.onSurface, CircleShape) else Modifier)
                    .clickable {
                        // If pro.keep is false, the setting is left unchanged and only the hint
                        // state is set.
                        if (pro.keep(o.pro)) onToggle(o.color) else reaching = o.color
                    },
                contentAlignment = Alignment.Center
            ) {
                // The star appears only on Pro options, and only when pro.isPro; Pro.isDark picks
                // white or black so the star contrasts with the dot.
                if (o.pro && pro.isPro) {
                    Icon(
                        Icons.Filled.Star,
                        null,
                        tint = if (Pro.isDark(o.color)) Color.White else Color.Black,
                        modifier = Modifier.size(15.dp)
                    )
                }
            }
        }
        // Sits inside the Row, so the custom dot comes after every preset dot.
        if (pro.has(Pro.ColorPicker)) ChosenColorDot(pro, current, onToggle) { reaching = it }
    }
    if (pro.has(Pro.ColorPicker)) {
        Text(t("Tap for more colours"), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 6.dp))
    }
    reaching?.let {
        Text(t("Some of these are Pro. Tap last or first for picker"), style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * The last dot of the row: it shows the picked colour, or a plain dot before one
 * is picked, and opens the colour sheet.
 */
@Composable
private fun ChosenColorDot(pro: Pro, current: String, onToggle: (String) -> Unit, onReach: (String?) -> Unit) {
    var open by remember { mutableStateOf(false) }
    // True when the current colour, uppercased, is not in preset, meaning a custom colour is in
    // use; the dot then shows that colour instead of an outlined blank.
    val pickedBefore = current.uppercase() !in preset

    Box(
        Modifier
            .size(34.dp)
            .clip(CircleShape)
            .then(
                if (pickedBefore) Modifier.background(Color(Tint.parse(current)))
                else Modifier.background(MaterialTheme.colorScheme.surface).border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
            )
            .clickable {
                // Opening needs pro.allow; otherwise onReach(null) runs and the sheet stays
                // closed.
                if (pro.allow(Pro.ColorPicker)) open = true else onReach(null)
            },
        contentAlignment = Alignment.Center
    ) { Icon(Icons.Filled.Add, t("Custom colour"), tint = MaterialTheme.colorScheme.onSurface, modifier = Modifier.size(14.dp)) }

    // ColorSheet's remembered state lives only while open is true, so closing it with onDismiss
    // and opening it again starts the bands afresh.
    if (open) ColorSheet(current, onToggle, { open = false }, pickedBefore)
}

/** A sheet to mix a colour from hue, strength and brightness bands, or to type its code. */
@Composable
private fun ColorSheet(current: String, onPick: (String) -> Unit, onDismiss: () -> Unit, pickedBefore: Boolean) {
    // The bands always start at hue 0, full strength and half brightness, even when a custom
    // colour exists; only typing a full code moves them.
    var hue by remember { mutableFloatStateOf(0f) }
    var strength by remember { mutableFloatStateOf(1f) }
    var light by remember { mutableFloatStateOf(0.5f) }
    // Starts from the current colour once one has been picked.
    var code by remember { mutableStateOf(if (pickedBefore) current else "") }
    // Needs the whole text to match, so "#1A7F5" or "1A7F5A" fail, and the preview falls back to
    // start.
    val valid = Regex("#[0-9A-Fa-f]{6}").matches(code)
    val start = current.takeIf { pickedBefore } ?: DEFAULT_TINT

    Sheet(onDismiss) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(Color(Tint.parse(if (valid) code else start)), MaterialTheme.shapes.medium)
            )
            // Stops at 0, 60 … 360 degrees, with 360 capped to 359, the band's maximum, so the
            // gradient runs red through magenta and back to nearly red.
            band(t("Colour"), hue, 359f, (0..6).map { Color.hsv((it * 60f).coerceAtMost(359f), 1f, 1f) }) {
                hue = it
                // hexOf masks off alpha and pads: hue 0, strength 1, light 1 gives 0xFFFF0000,
                // then 0xFF0000, then "#FF0000"; black gives 0, padded to "#000000".
                code = hexOf(hue, strength, light)
            }
            // Runs from grey (strength 0) to the full hue at the current brightness.
            band(t("Strength"), strength, 1f, listOf(Color.hsv(hue, 0f, light), Color.hsv(hue, 1f, light))) {
                strength = it
                code = hexOf(hue, strength, light)
            }
            band(t("Brightness"), light, 1f, listOf(Color.Black, Color.hsv(hue, strength, 1f))) {
                light = it
                code = hexOf(hue, strength, light)
            }
            // A complete code moves the bands to match it.
            Field(
                t("Colour code"), code,
                placeholder = t("If you know it, like #1A7F5A"),
                error = if (valid) null else t("Use # and six characters, like #1A7F5A"),
                caps = KeyboardCapitalization.Characters,
                onChange = {
                    code = it.trim()
                    if (code.matches(Regex("#[0-9A-Fa-f]{6}"))) {
                        // Only a complete code reaches here. The bands are set directly, not
                        // through their callbacks, so the typed text is not rewritten by hexOf.
                        val (h, s, l) = hsvOf(code)
                        hue = h; strength = s; light = l
                    }
                }
            )
            // Enabled only for a valid code; the code is uppercased before onPick, then the sheet
            // closes.
            MainButton(
                t("Use this colour"), Modifier.padding(vertical = 8.dp), enabled = valid,
                onClick = {
                    onPick(code.uppercase())
                    onDismiss()
                }
            )
        }
    }
}

/** The #RRGGBB code of a hue, strength and brightness. */
private fun hexOf(h: Float, s: Float, v: Float): String =
    "#" + (Color.hsv(h, s, v).toArgb() and 0xFFFFFF).toString(16).padStart(6, '0').uppercase()
