package com.lanvera.app.pdf

/** One line of the totals stack. */
data class TotalLine(val label: String, val value: String, val strong: Boolean = false)
