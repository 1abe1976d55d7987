package com.lanvera.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lanvera.app.R

// A colour picker: preview and editable code, then hue / saturation / lightness bands. Each band's
// track shows the spread of colours for that band (hue: the rainbow; saturation: the current hue
// from grey to vibrant; lightness: the current hue from black to full brightness), so your colour
// stays in view while you choose. Changing a band updates the code.
@Composable private fun ColorSheet(title: String, start: String, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    // rememberSaveable reads start only once, so later changes to start do not reset the bands.
    var hue by rememberSaveable { mutableFloatStateOf(hsvOf(start).first) }
    var strength by rememberSaveable { mutableFloatStateOf(hsvOf(start).second) }
    var light by rememberSaveable { mutableFloatStateOf(hsvOf(start).third) }
    var code by rememberSaveable { mutableStateOf(start.uppercase()) }
    // The whole text must match, so "#ABC", an eight-digit code or a missing '#' count as invalid.
    val valid = Regex("#[0-9A-Fa-f]{6}").matches(code)
    // max is the slider's upper bound: 360 for hue, 1 for saturation and lightness, the ranges
    // Color.hsv accepts.
    @Composable fun band(label: String, value: Float, max: Float, colors: List<Color>, set: (Float) -> Unit) {
        Column {
            Text(label, style = MaterialTheme.typography.labelLarge)
            Box(contentAlignment = Alignment.Center) {
                // The coloured track shows the actual spread of values for this band...
                Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp).height(14.dp)
                    .background(Brush.horizontalGradient(colors), CircleShape))
                // ...with a Slider on top whose tracks are transparent, so only its thumb shows.
                Slider(value, { set(it); code = hexOf(Color.hsv(hue, strength, light)) }, modifier = Modifier.semantics {
                    // The slider has no visible label of its own, so the band name is given to
                    // screen readers here.
                    contentDescription = label
                },
                    valueRange = 0f..max,
                    colors = SliderDefaults.colors(thumbColor = MaterialTheme.colorScheme.onSurface,
                        activeTrackColor = Color.Transparent, inactiveTrackColor = Color.Transparent))
            }
        }
    }
    Sheet(title, onDismiss) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(Modifier.weight(0.3f).height(44.dp).background(MaterialTheme.colorScheme.catBg(start),
                RoundedCornerShape(10.dp)))
            OutlinedTextField(code, { code = it.uppercase() }, isError = !valid, singleLine = true,
                label = @Composable { Text(stringResource(R.string.settings_theme_custom_hex)) }, modifier = Modifier.weight(0.7f))
        }
        // Seven stops, 60 degrees apart from 0 to 360, and both ends are red, so the rainbow track
        // closes on itself.
        band(stringResource(R.string.settings_accent_custom_hue), hue, 360f,
            listOf(Color.hsv(0f, strength, light), Color.hsv(60f, strength, light), Color.hsv(120f, strength, light), Color.hsv(180f, strength, light),
                Color.hsv(240f, strength, light), Color.hsv(300f, strength, light), Color.hsv(360f, strength, light))) { hue = it }
        band(stringResource(R.string.settings_accent_custom_saturation), strength, 1f,
            listOf(Color.hsv(hue, 0f, light), Color.hsv(hue, 1f, light))) { strength = it }
        band(stringResource(R.string.settings_accent_custom_lightness), light, 1f,
            listOf(Color.hsv(hue, strength, 0f), Color.hsv(hue, strength, 1f))) { light = it }
        FilledTonalButton(
            { onPick(if (valid) code.uppercase() else hexOf(Color.hsv(hue, strength, light))) },
            Modifier.fillMaxWidth()) { Text(stringResource(R.string.settings_accent_custom_use)) }
        Spacer(Modifier.height(40.dp))
    }
}
