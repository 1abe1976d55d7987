package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Slot
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import java.time.temporal.ChronoField

/**
 * Money in and money out per slot as grouped bars: income in one series
 * color, expenses in another. Starts on the last slot that has any money.
 */
@Composable
private fun MoneyBars(slots: List<Slot>, currency: String) {
    // Start on the last slot with any income or expense; if every slot is zero, fall back to the
    // last slot.
    var at by rememberSaveable { mutableIntStateOf(slots.indices.lastOrNull {
            slots[it].income != 0L || slots[it].out != 0L } ?: slots.lastIndex) }
    // The saved index can outlive a change in the slot list, so it is clamped before reading.
    val current = slots[at.coerceIn(slots.indices)]
    val income = ChartColors.income
    val out = ChartColors.out
    val grid = MaterialTheme.colorScheme.outlineVariant
    val baseColor = MaterialTheme.colorScheme.surfaceContainerHighest.copy(alpha = 0.6f)
    val measurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.labelSmall.copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant)
    val reveal = remember { Animatable(0f) }
    // Keyed on Unit, the bars grow in once when the chart enters composition, not again when slots
    // change.
    LaunchedEffect(Unit) {
        reveal.animateTo(1f, tween(700, easing = FastOutSlowInEasing)) }

    Panel {
        ChartTitle(t("Money in and out"))
        Hint(pretty(current.span))
        Row(
            Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
        ) {
            Key(income, t("In"), current.income, currency, Modifier.weight(1f))
            Key(out, t("Out"), current.out, currency, Modifier.weight(1f))
        }
        val cd = pretty(current.span) + ". " +
            t("In") + " " + Money.format(current.income, currency) + ". " +
            t("Out") + " " + Money.format(current.out, currency)
        // Touch pitch used for picking a slot.
        val pitch = with(LocalDensity.current) { 34.dp.toPx() }
        val modifier = Modifier.fillMaxWidth().height(190.dp)
            .picks(slots.size, at, cd, pitch) { at = it }
        Canvas(modifier) {
            val w = size.width
            val h = size.height
            val pad = 6.dp.toPx()

            // Tint the selected slot.
            val pitch = w / slots.size
            drawRect(
                baseColor, topLeft = Offset(at * pitch, 0f), size = Size(pitch, h - pad))

            // The ceiling is at least 1, so an all-zero chart never divides by zero. With a
            // largest value of 500, a value of 250 fills half the plot height.
            val ceiling = slots.maxOf { maxOf(it.income, it.out, 1L) }.toFloat()
            fun tall(v: Long) = (h - pad) * (v / ceiling) * reveal.value
            // With few slots the bars are wide enough to stamp a number on.
            val stamp = slots.size <= 12
            slots.forEachIndexed { i, slot ->
                val cx = w * (i + 0.5f) / slots.size
                // Each bar takes 28% of its slot. A 100px slot gives two 28px bars with a 1dp gap
                // on each side of center.
                val bar = w / slots.size * 0.28f
                fun bar(color: Color, v: Long, dx: Float) {
                    // Zero or negative values draw neither a bar nor a number.
                    if (v <= 0) return
                    val t = tall(v)
                    drawRect(color, Offset(cx + dx - bar / 2, h - pad - t), Size(bar, t))
                    if (stamp) { val v = short(v)
                        val m = measurer.measure(v, labelStyle)
                        // A value that would overshoot the right edge is moved left.
                        val x = if (cx + dx + m.size.width / 2 > w)
                            cx + dx - m.size.width / 2 - bar / 2 - m.size.width
                        else cx + dx - m.size.width / 2
                        drawText(m, topLeft = Offset(x, h - pad - t - m.size.height - 2.dp.toPx()))
                    }
                }
                // Expenses sit left of the slot center and income sits right.
                bar(out, slot.out, -bar / 2 - 1.dp.toPx())
                bar(income, slot.income, bar / 2 + 1.dp.toPx())

                val s = slot.span.start
                // Single-day slots show the day, slots of up to two weeks show day/month, and
                // longer ones show the month.
                val label = when {
                    slot.span.days() <= 1 -> "${s.get(ChronoField.DAY_OF_MONTH)}"
                    slot.span.days() <= 14 -> "${s.get(ChronoField.DAY_OF_MONTH)}/${s.monthValue}"
                    else -> t(s.month.name.lowercase(), short = true)
                }
                val labelLayout = measurer.measure(label, labelStyle)
                drawText(labelLayout, topLeft = Offset(
                    cx - labelLayout.size.width / 2, h - labelLayout.size.height))

                // The outline is drawn after the bars so it stays on top.
                if (i == at)
                    drawRect(grid, Offset(i * pitch, 0f),
                        Size(pitch, h - pad), style = Stroke(1.5.dp.toPx()))
            }
        }
    }
}
