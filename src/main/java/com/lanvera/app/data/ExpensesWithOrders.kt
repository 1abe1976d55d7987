/*
 * Suspend function value that pairs its inputs unchanged, with expenses first and orders second.
 */
package com.lanvera.app.data

internal val ExpensesWithOrders: suspend (List<Expense>, List<Order>) -> Pair<List<Expense>, List<Order>> =
    { expenses, orders -> expenses to orders }
