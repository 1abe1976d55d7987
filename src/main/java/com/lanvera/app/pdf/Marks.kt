package com.lanvera.app.pdf

/**
 * Whether this text contains characters from the Arabic block, whose letters
 * join and cannot take per-character spacing.
 */
val String.joined: Boolean get() = any { it.code in 0x0600..0x06FF }
