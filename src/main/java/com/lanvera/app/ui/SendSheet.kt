package com.lanvera.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlin.jvm.functions.Function2
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Email
import androidx.compose.material.icons.twotone.Print
import androidx.compose.material.icons.twotone.SaveAlt
import androidx.compose.material.icons.twotone.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.share.Outgoing
import com.lanvera.app.share.Sharing
import com.lanvera.app.share.designOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a page as a PDF: through the phone's share chooser, by email, to a printer, or saved
 * to a file. [shareText] starts the message, which can be edited first.
 */
@Composable
fun SendSheet(
    title: String,
    print: PrintDoc,
    business: Business,
    shareText: String,
    phone: String,
    email: String,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val actions = rememberActions()
    val textState = rememberSaveable { mutableStateOf(shareText) }
    val design = remember(business) { designOf(business, printsLogo(business)) }
    val subject = listOf(print.title, print.number).filter { it.isNotBlank() }.joinToString(" ")
    val saveTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        // No file chosen leaves the sheet open.
        if (uri != null) actions.run {
            saveAndDismiss(actions, onDismiss, subject, phone, email, context, print, design, textState, uri)
        }
    }
    Sheet(title, onDismiss) {
        Field(t("Message"), textState.value, minLines = 3, onChange = { textState.value = it })
        SheetRow(Icons.TwoTone.Share, t("Share"), t("WhatsApp, messages and other apps"), onClick = {
            actions.run { openAndDismiss(context, ChooserIntentRef(Sharing), onDismiss, subject, phone, email, print, design, textState) }
        })
        // Email is offered only with an address to send to.
        if (email.isNotBlank()) SheetRow(Icons.TwoTone.Email, t("Email"), email, onClick = {
            actions.run { openAndDismiss(context, EmailIntentRef(Sharing), onDismiss, subject, phone, email, print, design, textState) }
        })
        SheetRow(Icons.TwoTone.Print, t("Print"), onClick = {
            actions.run { printAndDismiss(context, onDismiss, subject, phone, email, print, design, textState) }
        })
        SheetRow(Icons.TwoTone.SaveAlt, t("Save as PDF"), onClick = { saveTo.launch("$subject.pdf") })
    }
}

/** Makes the PDF off the main thread and puts it together with the message and the addresses. */
suspend fun sendSheetPrepare(
    subject: String, phone: String, email: String, context: Context,
    print: PrintDoc, design: Design, textState: MutableState<String>,
): Outgoing {
    val file = withContext(Dispatchers.IO) { Sharing.makePdf(context, print, design) }
    return Outgoing(file, subject, textState.value, phone, email)
}

// The Share and Email buttons: prepares the document, hands its content Uri to the intent, then
// closes the sheet once another app has it.
private suspend fun openAndDismiss(
    context: Context, intent: Function2<Uri, Outgoing, Intent>, onDismiss: () -> Unit, subject: String,
    phone: String, email: String, print: PrintDoc, design: Design, textState: MutableState<String>,
) {
    val out = sendSheetPrepare(subject, phone, email, context, print, design, textState)
    if (Sharing.launch(context, intent.invoke(Sharing.uri(context, out.file), out))) onDismiss()
}
