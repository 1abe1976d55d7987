/*
 * Shares a document or payment as a public link. It syncs first, makes a random key, renders the
 * PDF and base64-encodes it on the IO dispatcher, then registers the share with create_share.
 * Finally it opens a text share carrying a view link and, when allowed, a pay link. The againState
 * counter goes up after each registration, and onSent runs only when the share intent launches.
 */
package com.lanvera.app.ui

import android.content.Context
import android.util.Base64
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.pdf.Design
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.share.Messages
import com.lanvera.app.share.Sharing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.security.SecureRandom

internal suspend fun LinkSheetShare(
    graph: Graph,
    ctx: Context,
    title: String,
    client: ClientSnapshot,
    print: PrintDoc,
    payable: Load<Boolean>,
    onSent: () -> Unit,
    design: Design,
    business: Business,
    column: String, id: String,
    daysState: MutableIntState,
    againState: MutableIntState,
    withPayState: MutableState<Boolean>
) {
    graph.sync.sync()
    val key = secret()
    val pdf = withContext(Dispatchers.IO) { Sharing.makePdf(ctx, print, design) }
    val data = withContext(Dispatchers.IO) {
        Base64.encodeToString(pdf.readBytes(), Base64.NO_WRAP)
    }
    // the server gets only the key's hash; the key itself goes into the links
    graph.ask("create_share") {
        put("p_org", business.id)
        // The column picks which id is sent. With "payment_id", p_document is null and p_payment
        // is the id. Any other column leaves both null.
        put("p_document", if (column == "document_id") id else null)
        put("p_payment", if (column == "payment_id") id else null)
        put("p_hash", hashOf(key))
        put("p_name", pdf.name)
        put("p_days", daysState.intValue)
        put("p_pdf", data)
    }
    // This is reached only after create_share has been called.
    againState.intValue = againState.intValue + 1
    val base = graph.api.publicPage
    val go = Sharing.textIntent(
        title,
        Messages.link(
            title, client, print.business.name,
            "$base/d/$key",
            if (payable.value == true && withPayState.value) "$base/p/$key" else ""
        )
    )
    // onSent runs only when launch reports true.
    if (Sharing.launch(ctx, go)) onSent()
}

/** A new random key for a link, safe in a URL. */
private fun secret(): String {
    // 24 random bytes encode to exactly 32 URL-safe base64 characters with no padding.
    val bytes = ByteArray(24)
    SecureRandom().nextBytes(bytes)
    return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}

/** The key's SHA-256 in hex, which is all the server keeps. */
private fun hashOf(key: String): String =
    MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
