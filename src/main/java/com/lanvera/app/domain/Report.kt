package com.lanvera.app.domain

// the analytics roll-up for a span.
data class Report(
    // sales — collections
    val invoiced: Long,
    val received: Long,
    val taxCharged: Long,
    val outstanding: Long,
    val overdue: Long,
    val overdueCount: Int,
    // sales breakdowns
    val ageing: List<Pair<String, Long>>,
    val topClients: List<Pair<String, Long>>,
    val topItems: List<Pair<String, Long>>,
    // sales — adjustments
    val credited: Long = 0,
    val debited: Long = 0,
    val refunded: Long = 0,
    val withheld: Long = 0,
    // purchases — out
    val spent: Long = 0,
    val taxSpent: Long = 0,
    val taxCredited: Long = 0,
    val taxes: List<Pair<String, Long>> = emptyList(),
    val methods: List<Pair<String, Long>> = emptyList(),
    val spending: List<Pair<String, Long>> = emptyList(),
    val invoices: Int = 0,
    // purchases — in
    val returned: Long = 0,
) {
    /** earned: invoiced less credits, plus debits. */
    val earned: Long get() = invoiced - credited + debited
    /** cash: taken in minus cash paid out. */
    val cash: Long get() = received - refunded - spent + returned
    /** paid out: spending plus refunds, less returns. */
    val paidOut: Long get() = spent + refunded - returned
}
