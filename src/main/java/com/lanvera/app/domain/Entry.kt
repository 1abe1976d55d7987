package com.lanvera.app.domain

import java.time.LocalDate

/** One row of a customer statement. */
data class Entry(
    val date: LocalDate,
    val what: String,
    val number: String,
    val charge: Long,
    val settled: Long,
    val balance: Long,      // what is still owed after this row
)
