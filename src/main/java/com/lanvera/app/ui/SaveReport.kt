package com.lanvera.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import com.lanvera.app.data.Business
import com.lanvera.app.data.Ledger
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.csv
import com.lanvera.app.domain.t
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes a CSV report of the span to [uri] on the IO dispatcher, then confirms via [actions]. */
suspend fun saveReport(
    actions: Actions,
    context: Context,
    uri: Uri,
    span: Span,
    business: Business,
    ledger: State<Ledger>,
) {
    withContext(Dispatchers.IO) {
        // openOutputStream may return null; the !! then throws before anything is written.
        context.contentResolver.openOutputStream(uri)!!.use {
            // Byte-order mark marks the file as UTF-8.
            it.write(("\uFEFF" + csv(ledger.value, span, business.currency)).toByteArray())
        }
    }
    // Runs back on the caller's dispatcher, only after the stream is closed.
    actions.say(t("Report saved."))
}
