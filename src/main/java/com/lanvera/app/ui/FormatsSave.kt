/*
 * When save runs, it reads the current format choices from the shared state holders, copies them
 * onto the current business and stores it, and only then navigates back.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lanvera.app.data.Business
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.DateStyle
import com.lanvera.app.domain.NumberStyle

// Saves the chosen number and date formats to the current business, then goes back.
internal class FormatsSave(
    private val repo: Repository,
    private val first: Int?,
    private val nav: Nav,
    private val number: MutableState<NumberStyle>,
    private val date: MutableState<DateStyle>,
    private val digits: MutableIntState,
) {
suspend fun save() {
    // first must be non-null; otherwise !! throws before anything is saved or any navigation
    // happens.
    val business: Business = repo.currentBusiness().copy(
        numberStyle = number.value,
        dateStyle = date.value,
        numberDigits = digits.intValue,
        numberStart = first!!,
    )
    repo.saveBusiness(business)
    nav.back()
}
}
