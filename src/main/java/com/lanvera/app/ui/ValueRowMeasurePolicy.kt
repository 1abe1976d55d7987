package com.lanvera.app.ui

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

/** Caps each value at two-thirds of the row so it can never crowd the label. The row's
 *  height is the taller of the two so the value stays centred on a wrapping label. */
object ValueRowMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Expects exactly two children, label first and value second; fewer than two throws.
        val label = measurables[0]
        val value = measurables[1]
        val width = constraints.maxWidth
        // The value is measured first so the label only gets the width left over. For example, a
        // 300 px row lets the value take up to 200 px.
        val valuePlaceable = value.measure(constraints.copy(minWidth = 0, maxWidth = width * 2 / 3))
        val gap = 12.dp.roundToPx()
        val labelPlaceable =
            label.measure(constraints.copy(minWidth = 0, maxWidth = (width - valuePlaceable.width - gap).coerceAtLeast(0)))
        val height = maxOf(valuePlaceable.height, labelPlaceable.height)
        return layout(width, height) {
            labelPlaceable.placeRelative(0, (height - labelPlaceable.height) / 2)
            valuePlaceable.placeRelative(width - valuePlaceable.width, (height - valuePlaceable.height) / 2)
        }
    }
}
