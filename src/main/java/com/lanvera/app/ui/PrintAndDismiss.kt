package com.lanvera.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.share.Sharing

// The Print button: prepares the document, sends it to the printer, then closes the sheet.
suspend fun printAndDismiss(
    context: Context, onDismiss: () -> Unit, subject: String, phone: String,
    email: String, print: PrintDoc, design: Design, textState: MutableState<String>,
) {
    val out =
        sendSheetPrepare(subject, phone, email, context, print, design, textState)
    // Needs the prepared output, so preparation must finish first.
    Sharing.print(context, out)
    // Skipped if preparing or printing throws, leaving the sheet open.
    onDismiss()
}
