package com.lanvera.app.data

/**
 * Everything money-related of the current business, for lists and reports. [loaded] stays false
 * until the first read from the database has arrived.
 */
data class Ledger(
    val documents: List<DocRow> = emptyList(),
    val payments: List<Payment> = emptyList(),
    val adjustments: List<Adjustment> = emptyList(),
    val expenses: List<Expense> = emptyList(),
    val orders: List<Order> = emptyList(),
    val loaded: Boolean = false,
)
