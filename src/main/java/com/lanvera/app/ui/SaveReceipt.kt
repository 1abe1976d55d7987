/*
 * Records an arrival through Work, then reports success to the user.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Work
import com.lanvera.app.domain.t
import java.time.LocalDate

private suspend fun saveReceipt(work: Work, actions: Actions, id: String, arrived: Map<String, Long>, place: String, day: LocalDate) {
    work.receive(id, arrived, place, day)
    // Reached only if receive returns normally; if it throws, no message is shown.
    actions.say(t("Saved."))
}
