package com.lanvera.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Download
import androidx.compose.material.icons.twotone.Email
import androidx.compose.material.icons.twotone.Print
import androidx.compose.material.icons.twotone.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.share.Outgoing
import com.lanvera.app.share.Sharing
import com.lanvera.app.share.designOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.functions.Function2

/**
 * Sends [print] as a PDF in [business]'s design: through any app, by email to [email], to a
 * printer, or saved to a file. [shareText] is the message that goes with it and can be edited.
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
    // What is said once the sheet has gone: the screen's lifecycle outlives the sheet.
    val screen = rememberActions(LocalLifecycleOwner.current.lifecycleScope)
    val logo = printsLogo(business)
    val design = remember(business, logo) { designOf(business, logo) }
    val textState = rememberSaveable { mutableStateOf(shareText) }
    val subject = "${print.title} ${print.number}".trim()
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        if (uri != null) actions.run {
            saveAndDismiss(screen, onDismiss, subject, phone, email, context, print, design, textState, uri)
        }
    }
    // Opens the prepared PDF in the app [intent] picks, or says none can.
    fun send(intent: Function2<Uri, Outgoing, Intent>) = actions.run {
        val out = sendSheetPrepare(subject, phone, email, context, print, design, textState)
        if (Sharing.launch(context, intent.invoke(Sharing.uri(context, out.file), out))) onDismiss()
        else actions.say(t("No app on this phone can do that."))
    }
    Sheet(title, onDismiss) {
        Field(t("Message"), textState.value, minLines = 3) { textState.value = it }
        SheetRow(Icons.TwoTone.Share, t("Share"), t("WhatsApp, messages or any other app")) {
            send(ChooserIntentRef(Sharing))
        }
        if (email.isNotBlank()) SheetRow(Icons.TwoTone.Email, t("Email"), email) {
            send(EmailIntentRef(Sharing))
        }
        SheetRow(Icons.TwoTone.Print, t("Print")) {
            actions.run { printAndDismiss(context, onDismiss, subject, phone, email, print, design, textState) }
        }
        SheetRow(Icons.TwoTone.Download, t("Save as PDF")) { save.launch("$subject.pdf") }
    }
}

/** Writes the PDF and gathers what goes with it: the subject, the typed message, where it goes. */
suspend fun sendSheetPrepare(
    subject: String, phone: String, email: String, context: Context,
    print: PrintDoc, design: Design, textState: MutableState<String>,
): Outgoing = withContext(Dispatchers.IO) {
    Outgoing(Sharing.makePdf(context, print, design), subject, textState.value, phone, email)
}
