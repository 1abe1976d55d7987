package com.lanvera.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

/**
 * A line/area chart of totals. Points grow in from the baseline; picking
 * a point selects it and marks it with a guide line and a dot.
 */
@Composable
fun LineChart(
    points: List<Pair<String, Long>>,
    at: Int,
    currency: String,
    say: String,
    color: Color = ChartColors.sales,
    upTo: Int = points.size,
    onPick: (Int) -> Unit,
) {
    val line = MaterialTheme.colorScheme.outlineVariant
    val paper = MaterialTheme.colorScheme.surfaceContainerLow
    val measurer = rememberTextMeasurer()
    val style = MaterialTheme.typography.labelSmall.copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Points grow in from the baseline.
    val grow = remember { Animatable(0f) }
    // Keyed on Unit, the animation plays once and does not replay when points change.
    LaunchedEffect(Unit) { grow.animateTo(1f, tween(800, easing = FastOutSlowInEasing)) }
    val pad = with(LocalDensity.current) { 34.dp.toPx() }
    Canvas(
        Modifier.fillMaxWidth().height(170.dp)
            .picks(points.size, at, say, pad, onPick),
    ) {
        // maxOf throws on an empty list, so points must hold at least one entry.
        val hi = points.maxOf { it.second }
        frame(measurer, style, hi, currency, points.map { it.first }, line) { r, y ->
            // Center each point in its slot; scale from the bottom by the
            // grow animation.
            val step = (r.right - r.left) / points.size
            val coords = points.take(upTo).mapIndexed { i, p ->
                val x = r.left + (i + 0.5f) * step
                // At grow 0 every point sits on r.bottom. At 1 it reaches y(value).
                Offset(x, r.bottom - (r.bottom - y(p.second)) * grow.value)
            }
            // A path needs two points, so a single point shows only its marker.
            if (coords.size > 1) {
                val curve = Path().apply {
                    moveTo(coords[0].x, coords[0].y)
                    coords.drop(1).forEach { lineTo(it.x, it.y) }
                }
                val area = Path().apply {
                    addPath(curve)
                    lineTo(coords.last().x, r.bottom)
                    lineTo(coords[0].x, r.bottom)
                    close()
                }
                drawPath(
                    area,
                    Brush.verticalGradient(
                        listOf(color.copy(alpha = 0.28f), color.copy(alpha = 0.02f)),
                        startY = r.top, endY = r.bottom,
                    ),
                )
                drawPath(curve, color, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            // getOrNull draws no marker when at is negative or at least upTo.
            coords.getOrNull(at)?.let { c ->
                drawLine(line, Offset(c.x, r.top),
                    Offset(c.x, r.bottom),
                    strokeWidth = 1.dp.toPx())
                // The larger paper-colored circle leaves a 2dp ring around the dot.
                drawCircle(paper, 7.dp.toPx(), c)
                drawCircle(color, 5.dp.toPx(), c)
            }
        }
    }
}
