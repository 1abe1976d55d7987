package com.lanvera.app.share

import java.io.File

/**
 * A finished document, ready to go to the outside world: the file, the words
 * that accompany it, and where it is going.
 */
data class Outgoing(
    val file: File,
    val subject: String,
    val message: String,
    val phone: String,
    val email: String,
)
