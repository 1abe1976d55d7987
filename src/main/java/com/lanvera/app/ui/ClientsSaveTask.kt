/*
 * Writes the current clients to the chosen URI through ClientsCsvWriter on the IO dispatcher, then
 * passes a confirmation to source.say.
 */
package com.lanvera.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import com.lanvera.app.data.Client
import com.lanvera.app.domain.t
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Write the CSV away and tell the user. */
internal class ClientsSaveTask(
    private val source: Actions, private val context: Context, private val uri: Uri,
    private val clients: State<List<Client>?>,
) {
    suspend fun save() {
        withContext(Dispatchers.IO) { ClientsCsvWriter(context, uri, clients).write() }
        // Runs only after the write returns, so a thrown error skips the confirmation.
        source.say(t("Clients saved."))
    }
}
