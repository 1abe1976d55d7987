/*
 * Declares the fixed brand palette and builds two gradient brushes from it once, when the object
 * is first used.
 */
package com.lanvera.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Brand colors and gradients. */
object Brand {
    val royal = Color(0xFF0027B0)
    val blue = Color(0xFF0059EC)
    val azure = Color(0xFF0293FF)
    val teal = Color(0xFF06C9C0)
    val mint = Color(0xFF05E6D6)
    val deepTeal = Color(0xFF0393B8)
    val sky = Color(0xFF99CFFD)

    /** Diagonal gradient from the top-left corner to the bottom-right. */
    val hero: Brush = Brush.linearGradient(
        listOf(
            royal, Color(0xFF0046D8), Color(0xFF0070CC), Color(0xFF00859E),
        ),
        start = Offset.Zero,
        end = Offset.Infinite,
    )
    /**
     * With no start or end given, Compose uses its defaults of Offset.Zero to Offset.Infinite,
     * which is the same diagonal as hero, and spaces the three colors evenly.
     */
    val fresh: Brush = Brush.linearGradient(
        listOf(
            mint, teal,
            deepTeal,
        ),
    )
}
