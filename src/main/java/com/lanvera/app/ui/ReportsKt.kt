package com.lanvera.app.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.change
import com.lanvera.app.domain.t
import com.lanvera.app.domain.ticks
import kotlin.math.roundToInt

// One summary tile: its label, the rolling amount and the change against `old`.
@Composable
private fun tile(sym: String, label: String, v: Long, old: Long?, mod: Modifier) =
    Panel(mod, pad = 14.dp) {
        Text(label, style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
        RollingAmount(
            v, sym, Modifier.wrapContentHeight(unbounded = true),
            MaterialTheme.typography.titleMedium,
        )
        val d = old?.let { change(v, it) }
        if (d != null) {
            val say = when {
                d > 0 -> t("Up {0}%", d)
                // Negated so the text gives the size of the drop.
                d < 0 -> t("Down {0}%", -d)
                else  -> t("No change")
            }
            Text(say, style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

/** Axis labels first, then `plot` draws inside what's left. */
private fun DrawScope.frame(
    measurer: TextMeasurer, style: TextStyle, peak: Long, sym: String,
    labels: List<String>, grid: Color,
    plot: DrawScope.(Rect, (Long) -> Float) -> Unit,
) {
    val ticks = ticks(peak, sym)
    val tops = ticks.map { measurer.measure(Money.short(it, sym), style) }
    val bottom = measurer.measure("0", style).size.height + 8.dp.toPx()
    // Leaves room for the widest tick label plus its 8dp gap.
    val left = tops.maxOf { it.size.width } + 8.dp.toPx()
    // Half a label's height above the plot keeps a label centred on the top gridline on the
    // canvas.
    val area = Rect(left, tops[0].size.height / 2f,
        size.width, size.height - bottom)
    val scale = ticks.last().toFloat()
    // The last tick maps to area.top and negatives sit on the baseline; with bottom 200, top 0 and
    // scale 1000, a value of 250 lands at 150.
    fun y(v: Long) = area.bottom - v.coerceAtLeast(0) / scale * (area.bottom - area.top)

    ticks.forEachIndexed { i, v ->
        val py = y(v)
        drawLine(if (i == 0) grid else grid.copy(alpha = 0.45f),
            Offset(area.left, py), Offset(area.right, py), 1.dp.toPx())
        val lay = tops[i]
        drawText(lay, topLeft = Offset(area.left - 8.dp.toPx() - lay.size.width, py - lay.size.height / 2f))
    }
    // Thin the labels to fit: the smallest stride at which the widest label clears its neighbours.
    val slot = (area.right - area.left) / labels.size
    val layouts = labels.map { measurer.measure(it, style) }
    val stride = generateSequence(1) { it + 1 }
        .first { n ->
            val widest = layouts.maxOf { it.size.width }
            // With a 30px slot and a 70px widest label, n = 3 is the first to fit (90 ≥ 76). n ≥
            // labels.size ends the search when no stride fits.
            widest + 6.dp.toPx() <= slot * n || n >= labels.size
        }
    layouts.forEachIndexed { i, lay ->
        if (i % stride == 0) {
            val mid = area.left + slot * (i + 0.5f)
            drawText(lay, topLeft = Offset(
                (mid - lay.size.width / 2f).coerceIn(0f, (size.width - lay.size.width).coerceAtLeast(0f)),
                size.height - lay.size.height))
        }
    }
    plot(area, ::y)
}

/** Picks one of `rows` columns by the touch's x position across the width past `inset`. */
private fun Modifier.picks(
    rows: Int, picked: Int, say: String,
    inset: Float,
    onPick: (Int) -> Unit,
): Modifier = this
    // A tap picks the column under it.
    .pointerInput(rows) {
        detectTapGestures { at ->
            onPick((((at.x - inset) / (size.width - inset)) * rows).toInt().coerceIn(0, rows - 1))
        }
    }
    // So does a horizontal drag.
    .pointerInput(rows) {
        detectHorizontalDragGestures { change, _ ->
            onPick((((change.position.x - inset) / (size.width - inset)) * rows).toInt().coerceIn(0, rows - 1))
        }
    }
    .semantics(mergeDescendants = false) {
        contentDescription = say
        progressBarRangeInfo = ProgressBarRangeInfo(
            picked.toFloat(), 0f..(rows - 1).toFloat(), steps = (rows - 2).coerceAtLeast(0))
        setProgress { target ->
            onPick(target.roundToInt().coerceIn(0, rows - 1))
            true
        }
    }
