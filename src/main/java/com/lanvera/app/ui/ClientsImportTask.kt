/*
 * Reads clients off the main thread through ClientRowsReader, then publishes them to the incoming
 * state, or passes a message to source.say when nothing usable was read.
 */
package com.lanvera.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.lanvera.app.data.Client
import com.lanvera.app.domain.t
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Read clients from an imported CSV and hand them to the screen. */
internal class ClientsImportTask(
    private val source: Actions, private val context: Context, private val uri: Uri,
    private val incoming: MutableState<List<Client>?>,
) {
    suspend fun import() {
        val rows = withContext(Dispatchers.IO) { ClientRowsReader(context, uri).read() }
        // Null and empty results share one message, and incoming is left unchanged in both cases.
        if (rows == null || rows.isEmpty()) {
            source.say(t("No clients found. The file must be a CSV whose first row names the columns, with one called Name."))
        } else incoming.value = rows
    }
}
