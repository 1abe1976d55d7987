/*
 * Turns period codes into months, reads integer rule limits, and finds other live clients that
 * likely match a given client.
 */
package com.lanvera.app.data

import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Any unrecognised code falls back to 1 month; "YEAR" gives 12.
 */
fun monthsOf(period: String) = when (period) { "QUARTER" -> 3; "HALF" -> 6; "YEAR" -> 12; else -> 1 }
/**
 * A missing or non-integer entry counts as 0.
 */
fun JsonObject.most(metric: String) = this[metric]?.jsonPrimitive?.intOrNull ?: 0
/** Andrakort: samma e-post, samma sista 9 siffror i telefonnumret eller samma namn (versaler ignoreras). */
fun twins(c: Client, among: List<Client>): List<Client> {
    return among.filter {
        // Skipping c's own id stops a client matching itself.
        it.id != c.id && !it.deleted && (
            (c.email.isNotBlank() && it.email.equals(c.email.trim(), ignoreCase = true)) ||
            (digits(c.phone).length >= 9 && digits(it.phone).takeLast(9) == digits(c.phone).takeLast(9)) ||
            (c.name.isNotBlank() && it.name.trim().equals(c.name.trim(), ignoreCase = true)))
    }
}
private fun digits(s: String) = s.filter { it.isDigit() }
