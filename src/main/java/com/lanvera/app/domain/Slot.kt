/*
 * Pairs a labelled span with its sales, income and out amounts.
 */
package com.lanvera.app.domain

data class Slot(
    val span: Span,
    val label: String,
    val sales: Long,
    val income: Long,
    val out: Long,
    /** Beyond today. */
    val ahead: Boolean = false,
)
