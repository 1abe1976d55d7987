package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Slot
import com.lanvera.app.domain.begun
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

/** Draws two bars per slot (income and outgoing) over the selected slot's highlight. */
private fun DrawScope.moneyBarsDraw(
    measurer: TextMeasurer,
    style: TextStyle,
    slots: List<Slot>,
    currency: String,
    line: Color,
    light: Color,
    atDelegate: MutableIntState,
    one: Color,
    two: Color,
    grow: Animatable<Float, AnimationVector1D>
) {
    // maxOf throws on an empty list, so slots must not be empty.
    val max = slots.maxOf { maxOf(it.income, it.out) }
    val labels = slots.map { it.label }
    frame(measurer, style, max, currency, labels, line) { a, p ->
        val wide = (a.right - a.left) / slots.size
        val gap = 1.dp.toPx()
        // Each bar gets half the slot width, less 6dp of margin and the gap, capped at 16dp and
        // never under 2px. For example, with wide = 40px at 1px per dp, (40 - 6) / 2 - 1 = 16.
        val thick = minOf(16.dp.toPx(), (wide - 6.dp.toPx()) / 2 - gap).coerceAtLeast(2f)
        // One bar from the baseline up to its height, grown by the animation and rounded at the top.
        fun column(x: Float, v: Long, c: Color) {
            val tall = (a.bottom - p(v)) * grow.value
            // Bars under half a pixel are skipped, such as zero amounts or the start of the
            // animation.
            if (tall > 0.5f) {
                // The radius is capped at half the width and at the height, so the corners never
                // exceed the bar.
                val r = minOf(4.dp.toPx(), minOf(thick / 2, tall))
                val q = CornerRadius(r)
                val bar = Path().apply {
                    addRoundRect(RoundRect(Rect(x, a.bottom - tall, x + thick, a.bottom), topLeft = q, topRight = q))
                }
                drawPath(bar, c)
            }
        }
        // Highlight the selected slot's column.
        val x0 = a.left + atDelegate.intValue * wide
        drawRoundRect(
            light, Offset(x0, a.top), Size(wide, a.bottom - a.top),
            CornerRadius(8.dp.toPx())
        )
        slots.forEachIndexed { i, s ->
            // The two bars straddle the slot's centre with a hairline gap.
            val cx = a.left + (i + .5f) * wide
            // This leaves two gaps, 2dp in total, between the pair.
            column(cx - gap - thick, s.income, one)
            column(cx + gap, s.out, two)
        }
    }
}

/** The sales line chart with the selected slot's amount above it. */
@Composable
private fun SalesLine(slots: List<Slot>, currency: String) {
    var at by rememberSaveable {
        // Open on the last slot that carried sales.
        mutableIntStateOf(slots.indices.lastOrNull { slots[it].sales != 0L } ?: slots.lastIndex)
    }
    // The saved index can outlive a shorter list, so it is clamped. An empty slots list makes
    // coerceIn throw.
    val s = slots[at.coerceIn(slots.indices)]
    Panel {
        ChartTitle(t("Sales"))
        Hint(s.span.pretty())
        RollingAmount(s.sales, currency, Modifier.padding(bottom = 10.dp), MaterialTheme.typography.titleLarge)
        LineChart(
            points = slots.map { it.label to it.sales },
            at = at, currency = currency,
            say = s.span.pretty() + ". " + Money.format(s.sales, currency),
            upTo = slots.begun(),
            onPick = { at = it }
        )
    }
}
