/*
 * Draws a custom snackbar as a dark, rounded, glowing row that holds a gradient accent bar and the
 * message text. One remembered Animatable drives the pop-in: a spring takes it from 0 to 1, and
 * both the whole row's scale and the bar's vertical scale read it inside graphicsLayer.
 */
package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

val snackbarBody: @Composable (SnackbarData) -> Unit = { data ->
    val shape = RoundedCornerShape(20.dp)
    val grow = remember { Animatable(0f) }
    LaunchedEffect(data) {
        // A damping ratio below 1 lets the value overshoot 1 before it settles, so the row briefly
        // grows past full size.
        grow.animateTo(1f, spring(dampingRatio = 0.6f, stiffness = 300f))
    }
    Row(
        Modifier
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .graphicsLayer {
                // This maps progress to a scale from 0.9 to 1.0: at 0 it gives 0.9, at 0.5 it
                // gives 0.95, and an overshoot to 1.05 gives 1.005.
                val s = 0.9f + 0.1f * grow.value
                scaleX = s; scaleY = s
            }
            .fillMaxWidth()
            .glow(shape, Brand.royal, 20.dp, 8.dp, 0.35f)
            .background(Color(0xFF0D1A45), shape)
            .heightIn(min = 54.dp)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The row's IntrinsicSize.Min height lets fillMaxHeight stretch this bar to match the
        // text. The 22dp minimum keeps it visible for a short single line.
        Box(
            Modifier
                .width(4.dp)
                .fillMaxHeight()
                .heightIn(min = 22.dp)
                .graphicsLayer { scaleY = grow.value } // accent bar grows in with the snackbar
                .background(
                    Brush.verticalGradient(listOf(Brand.mint, Brand.azure)),
                    CircleShape,
                ),
        )
        // Weight 1 gives the text all the width left after the 4dp bar and the 12dp gap, so long
        // messages wrap inside the row.
        Text(
            data.visuals.message,
            Modifier.weight(1f),
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
