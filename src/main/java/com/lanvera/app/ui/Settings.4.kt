package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Tint
import kotlin.math.max

private fun runBusinessScreenAction(actions: Actions, graph: Graph, business: Business) {
    actions.run { BusinessScreenAction(graph, business) }
}

/** Confirmation that only goes ahead once DELETE has been typed. */
@Composable
fun TypedConfirm(title: String, text: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    var typed by remember { mutableStateOf("") }
    // The match is exact and case-sensitive, so "delete" keeps the button disabled.
    TypedSheet(
        title = title, text = text, confirmLabel = t("Delete for ever"),
        confirmEnabled = typed == "DELETE",
        onDismiss = onDismiss, onConfirm = onConfirm,
    ) {
        Field(t("Type DELETE to confirm"), typed, onChange = { typed = it }, capitalization = KeyboardCapitalization.Characters)
    }
}

@Composable
fun SellsChoice(sells: Sells, onSelect: (Sells) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(t("What do you sell?"), style = MaterialTheme.typography.titleSmall)
        Segments(
            options = listOf(Sells.SERVICES, Sells.GOODS, Sells.BOTH),
            selected = sells,
            label = { it.label },
            onSelect = onSelect,
        )
    }
}

val PAY_HINT: String
    get() = t("For example: MTN MoMo number and name, or bank, branch and account number")

// --- Accent palettes.

val PALETTES = listOf(
    Triple("Tumeric", "#E8A33D", "🌼"),
    Triple("Mango", "#F0622B", "🥭"),
    Triple("Hibiscus", "#E2526A", "🌺"),
    Triple("Baobab", "#7A9E7E", "🍃"),
    Triple("Mukwa", "#5B8A8A", "🌿"),
    Triple("Jacaranda", "#9A7BC7", "🪻"),
    Triple("Waterberry", "#C27297", "🫐"),
    Triple("Blue License Plate", "#4A6FA5", "🚐"),
    Triple("Graphite", "#746A5C", "⬛"),
)

/**
 * The mask drops alpha so the result is always six hex digits; opaque white 0xFFFFFFFF gives
 * "#FFFFFF".
 */
private fun hexOf(c: Color): String =
    "#%06X".format(c.toArgb() and 0xFFFFFF)

/** Hue 0-360, saturation 0-1, brightness 0-1. */
private fun hsvOf(hex: String): Triple<Float, Float, Float> {
    val c = Color(Tint.parse(hex))
    val mx = max(c.red, max(c.green, c.blue))
    val mn = minOf(c.red, c.green, c.blue)
    val d = mx - mn
    val h = when {
        // Greys have equal channels and d of 0, so hue is fixed at 0 to avoid dividing by zero.
        d == 0f -> 0f
        mx == c.red -> 60f * ((c.green - c.blue) / d)
        mx == c.green -> 60f * ((c.blue - c.red) / d + 2f)
        else -> 60f * ((c.red - c.green) / d + 4f)
    }
    // The red branch gives -60 to 60, so adding 360 before the remainder keeps hue in 0-360: -60
    // becomes 300. Black has mx 0, so saturation is set to 0 rather than divided by zero.
    return Triple((h + 360f) % 360f, if (mx == 0f) 0f else d / mx, mx)
}
