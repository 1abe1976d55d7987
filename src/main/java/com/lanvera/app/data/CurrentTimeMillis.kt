package com.lanvera.app.data

/**
 * Held as a function so each call reads the wall clock afresh, in epoch milliseconds.
 */
private val CurrentTimeMillis: () -> Long = { System.currentTimeMillis() }
