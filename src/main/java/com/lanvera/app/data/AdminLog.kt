package com.lanvera.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A single entry in the admin action log. */
@Serializable
data class AdminLog(
    val at: String,
    val action: String,
    val reason: String? = null,
    val email: String? = null,
    val detail: JsonObject = JsonObject(emptyMap())
)
