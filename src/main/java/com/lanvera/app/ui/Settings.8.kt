package com.lanvera.app.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Tint

/**
 * The colour choice as a row of preset palettes. Picking a palette sets both
 * colours at once; the main and second colours can then be changed one at a
 * time in the colour sheet.
 */
@Composable
fun ColorChoices(main: String, accent: String, blend: Boolean, onChange: (String, String, Boolean) -> Unit) {
    // Saved across recreation, so an open colour sheet reopens for the same colour. The sheet is
    // shown only while this is above 0.
    val picking = rememberSaveable { mutableIntStateOf(0) } // 0 none, 1 main, 2 second

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PALETTES.forEach { (name, a, b) ->
                val selected = a.equals(main, true) && b.equals(accent, true)
                val swatch by animateDpAsState(if (selected) 48.dp else 40.dp, label = "swatch")
                // Choosing a palette replaces both colours but keeps the current blend setting.
                Column(
                    modifier = Modifier
                        .clip(MaterialTheme.shapes.small)
                        .selectable(selected, role = Role.RadioButton) { onChange(a, b, blend) }
                        .width(64.dp)
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The fixed 52dp box holds room for the largest swatch, so the row does not
                    // shift while a swatch grows from 40dp to 48dp.
                    Box(modifier = Modifier.size(52.dp), contentAlignment = Alignment.Center) {
                        Canvas(
                            modifier = Modifier.size(swatch),
                            onDraw = {
                                // Blended: one gradient circle. Otherwise two half circles,
                                // main colour then second colour.
                                val primary = Color(Tint.parse(a))
                                val second = Color(Tint.parse(b))
                                if (blend) {
                                    drawCircle(Brush.linearGradient(listOf(primary, second)))
                                } else {
                                    // Compose measures angles clockwise from three o'clock, so
                                    // 135° to 315° fills the upper-left half with the main colour
                                    // and -45° to 135° fills the lower-right half, splitting the
                                    // swatch along a diagonal.
                                    drawArc(primary, startAngle = 135f, sweepAngle = 180f, useCenter = true)
                                    drawArc(second, startAngle = -45f, sweepAngle = 180f, useCenter = true)
                                }
                            },
                        )
                        if (selected) Icon(Icons.TwoTone.Check, null, tint = Color.White)
                    }
                    Text(name, style = MaterialTheme.typography.labelSmall, fontWeight = if (selected) FontWeight.Bold else null)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            ColorWell(picking, this, t("Main colour"), main, 1)
            ColorWell(picking, this, t("Second colour"), accent, 2)
        }
        // Toggling blend keeps both colours as they are.
        SwitchRow(t("Blend the two colours"), t("Uses a gradient where the design has large areas of colour"), blend) { onChange(main, accent, it) }
    }
    if (picking.intValue > 0) {
        // Which colour is edited is read from picking on each use, so the title, the start value
        // and the result always refer to the same colour.
        ColorSheet(
            if (picking.intValue == 1) t("Main colour") else t("Second colour"),
            if (picking.intValue == 1) main else accent,
            { picking.intValue = 0 },
            { h ->
                if (picking.intValue == 1) onChange(h, accent, blend) else onChange(main, h, blend)
                // Reset after reporting the choice, which closes the sheet, just as dismissing
                // does.
                picking.intValue = 0
            },
        )
    }
}
