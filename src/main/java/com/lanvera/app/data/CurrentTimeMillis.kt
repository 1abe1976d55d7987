/*
 * Wraps System.currentTimeMillis as a function value that returns epoch milliseconds on each call.
 */
package com.lanvera.app.data

internal val CurrentTimeMillis: () -> Long = { System.currentTimeMillis() }
