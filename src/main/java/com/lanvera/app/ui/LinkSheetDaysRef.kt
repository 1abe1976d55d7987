package com.lanvera.app.ui

/**
 * Wraps days as a function object, for places that take an (Int) -> String.
 */
internal object LinkSheetDaysRef : Function1<Int, String> {
    override fun invoke(p1: Int): String {
        return days(p1)
    }
}
