package com.lanvera.app.ui

import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Tint
import com.lanvera.app.share.Ink
import java.io.ByteArrayOutputStream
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

/**
 * A white pad to sign on with a finger, in [hex] ink and a [Pen] width. Use hands [onDone] the
 * drawing, cropped by [Ink], as a base64 PNG.
 */
@Composable
fun SignaturePad(hex: String, onDone: (String) -> Unit) {
    val live = remember { mutableStateOf(emptyList<Float>()) }
    val strokes = remember { mutableStateOf(ArrayList<FloatArray>()) }
    var pen by rememberSaveable { mutableStateOf(Pen.MEDIUM) }
    val ink = Color(Tint.parse(hex))
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Canvas(
            Modifier.fillMaxWidth().aspectRatio(2.5f).clip(MaterialTheme.shapes.medium).background(Color.White)
                .pointerInput(Unit) { awaitEachGesture { collectStroke(live, strokes) } },
        ) {
            // Points are in parts of the width, so they are scaled back by it.
            val w = size.width
            for (s in strokes.value + live.value.toFloatArray()) {
                if (s.size < 2) continue
                val path = Path().apply {
                    moveTo(s[0] * w, s[1] * w)
                    // A single dot still has to show.
                    if (s.size == 2) lineTo(s[0] * w + 0.1f, s[1] * w)
                    for (i in 2 until s.size - 1 step 2) lineTo(s[i] * w, s[i + 1] * w)
                }
                drawPath(path, ink, style = Stroke(pen.width * w, cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
        }
        Chips(Pen.entries, pen, { t(it.en) }) { pen = it }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton({ strokes.value = ArrayList() }, enabled = strokes.value.isNotEmpty()) { Text(t("Clear")) }
            MainButton(t("Use this signature"), Modifier.weight(1f), enabled = strokes.value.isNotEmpty()) {
                val drawn = Ink.draw(strokes.value, pen.width, ink.toArgb()) ?: return@MainButton
                val out = ByteArrayOutputStream()
                drawn.compress(Bitmap.CompressFormat.PNG, 100, out)
                onDone(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
            }
        }
    }
}
