package com.lanvera.app.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** An accent hue. */
enum class Hue(from: Long, to: Long) {
    /**
     * Colours are ARGB values with full alpha.
     */
    ROYAL(0xFF0027B0, 0xFF2F7BFF),
    AZURE(0xFF0062E8, 0xFF2FB4FF),
    TEAL(0xFF00799C, 0xFF12D3C8),
    MINT(0xFF009A94, 0xFF2BE9D6),
    INDIGO(0xFF2A2C9E, 0xFF6F8CFF),
    WAVE(0xFF0048D6, 0xFF0BC9CF),
    SKY(0xFF2678D8, 0xFF7CCBFF),
    DEEP(0xFF0A1C66, 0xFF0A7FC4),
    RED(0xFFA31739, 0xFFF2607F);

    val from = Color(from)
    val to = Color(to)

    /** A linear gradient from [from] to [to], using the default start and end. */
    val brush: Brush = Brush.linearGradient(listOf(this.from, this.to))
}
