package com.lanvera.app.domain

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The user's chosen number and date shapes, held in reactive state so that
 * changing a preference recomposes whatever reads it.
 */
object Formats {
    var number by mutableStateOf(NumberStyle.COMMA)
    var date by mutableStateOf(DateStyle.SHORT_MONTH)

    /** Update both at once, writing only the values that changed. */
    fun use(number: NumberStyle, date: DateStyle) {
        // Comparing first means an unchanged preference is never written back to its state.
        if (this.number != number) this.number = number
        if (this.date != date) this.date = date
    }
}
