package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

@Composable
fun Bar(name: String, v: Long, top: Long, currency: String, color: Color) {
    ValueRow(name, Money.format(v, currency))
    // Progress is this item's share of the top value; fills out over 700ms.
    val share = (v.toFloat() / top.coerceAtLeast(1)).coerceIn(0f, 1f)
    val progress = remember { Animatable(0f) }
    // Keyed on both values, so a changed amount or leader restarts the animation from the fill's
    // current fraction, not from zero.
    LaunchedEffect(v, top) {
        progress.animateTo(share, animationSpec = tween(700, easing = FastOutSlowInEasing))
    }
    // A flat track with an animated fill.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .height(8.dp)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest, CircleShape)
    ) {
        // The fill is skipped until it starts growing, and stays hidden for a zero or negative
        // value because its share is clamped to 0.
        if (progress.value > 0f) {
            Box(
                // The fill takes the animated fraction of the track's width.
                Modifier
                    .fillMaxWidth(progress.value)
                    .fillMaxHeight()
                    .background(color, CircleShape)
            )
        }
    }
}

// A ranking panel with a bar per entry scaled to the leader.
@Composable
private fun Ranking(title: String, rows: List<Pair<String, Long>>, currency: String) {
    Panel {
        ChartTitle(title)
        if (rows.isEmpty()) Hint(t("No issued invoices in this period."))
        // Bars scale to the largest value: with 500 and 250, they fill 1.0 and 0.5 of the track.
        val top = rows.maxOfOrNull { it.second } ?: 1L
        rows.forEach { (name, v) ->
            Bar(name, v, top, currency, ChartColors.sales)
        }
    }
}
