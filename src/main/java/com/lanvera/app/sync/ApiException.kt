package com.lanvera.app.sync

/// A failed API call: its code, the message, and an optional id.
class ApiException(val code: Int, message: String, val id: String? = null) : Exception(message)
