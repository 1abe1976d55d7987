package com.lanvera.app.ui

import android.content.Context
import android.net.Uri
import com.lanvera.app.data.Client
import com.lanvera.app.domain.clientsFrom

/** Read clients from a file, but never let a huge file take the app down. */
internal class ClientRowsReader(private val context: Context, private val uri: Uri) {
    /**
     * A null from the size-capped read makes this return null, not a list.
     */
    fun read(): List<Client>? = context.contentResolver.openInputStream(uri)!!.use { input ->
        val bytes = input.readNBytesSafe(2_000_000) ?: return null
        // Kotlin decodes these bytes as UTF-8.
        clientsFrom(String(bytes))
    }
}
