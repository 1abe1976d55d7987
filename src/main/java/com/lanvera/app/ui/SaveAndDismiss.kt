package com.lanvera.app.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.PrintDoc

import java.io.FileInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The Save button: prepares the document, copies its file to the chosen location,
// then reports success and closes the sheet.
suspend fun saveAndDismiss(
    actions: Actions, onDismiss: () -> Unit, subject: String, phone: String,
    email: String, context: Context, print: PrintDoc, design: Design,
    textState: MutableState<String>, uri: Uri,
) {
    val out =
        sendSheetPrepare(subject, phone, email, context, print, design, textState)
    // Copying blocks, so it runs on the IO dispatcher, not the caller's.
    withContext(Dispatchers.IO) {
        // A null stream throws here, so no success message or dismissal follows.
        context.contentResolver.openOutputStream(uri)!!.use { o ->
            FileInputStream(out.file).use { it.copyTo(o) }
        }
    }
    // Reached only after the copy has completed.
    actions.say(t("PDF saved."))
    onDismiss()
}
