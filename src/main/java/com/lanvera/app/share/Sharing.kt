package com.lanvera.app.share

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import androidx.core.content.FileProvider
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.pdf.pagesOf
import com.lanvera.app.pdf.writePdf
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Hands documents to other apps: PDFs in the cache's `documents/` folder, shared through the
 * manifest's FileProvider, and the intents that carry them.
 */
object Sharing {

    /** The FileProvider's authority, as the manifest declares it. */
    const val AUTHORITY = "com.lanvera.app.files"

    /**
     * Starts [intent]; outside an activity it runs as a new task.
     *
     * @return false when no app can take it.
     */
    fun launch(context: Context, intent: Intent): Boolean = try {
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

    /** Lays out [print] in [design] and writes it as a PDF named after its title and number. */
    fun makePdf(context: Context, print: PrintDoc, design: Design): File {
        val dir = File(context.cacheDir, "documents").apply { mkdirs() }
        // Characters that a file name can't hold, such as the slash of a date, become dashes.
        val name = "${print.title} ${print.number}".trim().replace(Regex("[\\\\/:*?\"<>|\\n]"), "-")
        val file = File(dir, "$name.pdf")
        FileOutputStream(file).use { pagesOf(print, design).writePdf(it) }
        return file
    }

    /** A content Uri for a file in the cache's `documents/` folder, readable by the app it is sent to. */
    fun uri(context: Context, file: File): Uri = FileProvider.getUriForFile(context, AUTHORITY, file)

    /** The share sheet for plain text. */
    fun textIntent(subject: String, text: String): Intent =
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text),
            t("Share"),
        )

    /** The share sheet for the PDF at [uri], with its words. */
    fun chooserIntent(uri: Uri, out: Outgoing): Intent =
        Intent.createChooser(pdf(Intent(Intent.ACTION_SEND), uri, out), t("Share"))

    /** The PDF at [uri] by email to the client, offered to mail apps only. */
    fun emailIntent(uri: Uri, out: Outgoing): Intent =
        pdf(Intent(Intent.ACTION_SEND), uri, out)
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(out.email))
            // The selector limits the choice to apps that handle mailto:.
            .apply { selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")) }

    private fun pdf(intent: Intent, uri: Uri, out: Outgoing): Intent =
        intent.setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, out.subject)
            .putExtra(Intent.EXTRA_TEXT, out.message)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // ClipData carries the read grant to the receiver.
            .also { it.clipData = ClipData.newRawUri("", uri) }

    /** Sends the PDF of [out] to the system print service. */
    fun print(context: Context, out: Outgoing) {
        val manager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        manager.print(out.subject, object : PrintDocumentAdapter() {
            override fun onLayout(
                old: PrintAttributes?, new: PrintAttributes?, cancel: CancellationSignal?,
                callback: LayoutResultCallback, extras: Bundle?,
            ) {
                if (cancel?.isCanceled == true) return callback.onLayoutCancelled()
                callback.onLayoutFinished(
                    PrintDocumentInfo.Builder(out.file.name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(),
                    old != new,
                )
            }

            override fun onWrite(
                pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
                cancel: CancellationSignal?, callback: WriteResultCallback,
            ) {
                // The whole file is written; the print service picks the pages.
                try {
                    FileInputStream(out.file).use { input ->
                        FileOutputStream(destination.fileDescriptor).use { input.copyTo(it) }
                    }
                } catch (e: IOException) {
                    return callback.onWriteFailed(e.message)
                }
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        }, null)
    }
}
