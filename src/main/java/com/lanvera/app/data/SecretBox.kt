package com.lanvera.app.data

/** Reversible encryption for secrets. */
interface SecretBox {
    fun seal(text: String?): String
    /**
     * Takes and may return null, whereas seal always returns a string.
     */
    fun open(sealed: String?): String?
}
