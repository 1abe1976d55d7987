package com.lanvera.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One user account as the admin console sees it. [overrides] is the raw JSON object.
 */
@Serializable
data class AdminAccount(
    val id: String,
    val email: String = "",
    val joined: String,
    val plan: String,
    val paidUntil: String? = null,// null if none
    val overrides: JsonObject = JsonObject(emptyMap()),
    val suspended: Boolean = false,
    val suspendReason: String = "",
    val businesses: Int = 0,
    val invoices: Int = 0,
    val receipts: Int = 0,
)
