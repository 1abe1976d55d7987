/*
 * Exposes days as a function value that turns a day count into text.
 */
package com.lanvera.app.ui

internal object LinkSheetDaysRef : Function1<Int, String> {
    override fun invoke(n: Int): String {
        return days(n)
    }
}
