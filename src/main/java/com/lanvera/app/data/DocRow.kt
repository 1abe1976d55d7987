package com.lanvera.app.data

import com.lanvera.app.domain.Display

/**
 * A document as lists show it: the client's name, what was [paid] on it, the [balance] still owed
 * and the [display] status worked out from both.
 */
data class DocRow(
    val doc: Document,
    val clientName: String,
    val paid: Long,
    val balance: Long,
    val display: Display,
)
