package com.lanvera.app.ui

import com.lanvera.app.data.Repository
import com.lanvera.app.domain.Frequency
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

import java.time.LocalDate

/** Sets the invoice to repeat and tells when the first draft will be ready. */
private suspend fun repeatInvoice(
    repo: Repository,
    id: String,
    frequency: Frequency,
    date: LocalDate,
    actions: Actions,
) {
    repo.repeatInvoice(id, frequency, date)
    // Runs only after repeatInvoice returns; if it throws, no message is shown.
    actions.say(t("A draft will be ready on {0}.", date.pretty()))
}
