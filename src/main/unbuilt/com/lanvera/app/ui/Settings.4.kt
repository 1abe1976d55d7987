package com.lanvera.app.ui

import com.lanvera.app.domain.t

// A second copy of the payment hint and the palettes; the ones in Cloud.kt and Settings.kt are used.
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
