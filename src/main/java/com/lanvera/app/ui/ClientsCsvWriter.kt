package com.lanvera.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.State
import com.lanvera.app.data.Client
import com.lanvera.app.domain.clientsCsv

/** Write the clients out as a CSV, with a byte order mark in front. */
internal class ClientsCsvWriter(private val context: Context, private val uri: Uri, private val clients: State<List<Client>?>) {
    fun write() {
        // A null list is written as an empty one. toByteArray encodes UTF-8, which the leading BOM
        // marks.
        context.contentResolver.openOutputStream(uri)!!.use { out ->
            out.write(("\uFEFF" + clientsCsv(clients.value ?: emptyList())).toByteArray())
        }
    }
}
