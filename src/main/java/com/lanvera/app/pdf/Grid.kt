package com.lanvera.app.pdf

/**
 * A column grid, fixed widths as shares of the table.
 */
class Grid(
    val title: String,
    val heads: List<String>,
    val shares: List<Float>,
    val right: Int,
    val rows: List<List<String>>,
)
