package com.lanvera.app.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.ranges.coerceIn

/** Collects one pointer-down stroke: draws it live (as [live]), then appends the finished stroke
 *  to [strokes]. [live] is the transient picture while the finger is down. */
private suspend fun AwaitPointerEventScope.collectStroke(
    live: MutableState<List<Float>>,
    strokes: MutableState<ArrayList<FloatArray>>,
) {
    val first = awaitFirstDown()
    first.consume()
    live.value = pointsAt(first.position)
    var event = awaitPointerEvent()
    // Only the first pointer is tracked; the stroke ends when it leaves the event or lifts.
    while (event.changes.any { it.id == first.id }) {
        val change = event.changes.first { it.id == first.id }
        live.value = live.value + change.historical.flatMap { pointsAt(it.position) } +
            pointsAt(change.position)
        change.consume()
        // The lifting event's points are already appended before the loop stops.
        if (!change.pressed) break
        event = awaitPointerEvent()
    }
    // Pen up (or cancel): the live stroke becomes durable.
    strokes.value = ArrayList(strokes.value + live.value.toFloatArray())
    live.value = emptyList()
}

/** Logical points → the signature's coordinate space: 0..1 of width, clamped to the pad. */
private fun AwaitPointerEventScope.pointsAt(p: Offset): List<Float> {
    val w = size.width.toFloat()
    val h = size.height.toFloat()
    // Example: on a 400×200 pad, (200, 100) becomes (0.5, 0.25), and y stays within 0..0.5.
    return listOf(
        (p.x / w).coerceIn(0f, 1f),
        (p.y / w).coerceIn(0f, h / w), // heights are relative to width
    )
}
