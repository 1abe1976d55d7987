/*
 * Wraps a Sharing receiver as a two-argument function, so code holding only a function type can
 * build the email Intent later from a Uri and an Outgoing.
 */
package com.lanvera.app.ui

import android.content.Intent
import android.net.Uri

import com.lanvera.app.share.Outgoing
import com.lanvera.app.share.Sharing

internal class EmailIntentRef(private val receiver: Sharing) : kotlin.jvm.functions.Function2<Uri, Outgoing, Intent> {
    /** Builds the email intent. */
    override fun invoke(uri: Uri, out: Outgoing): Intent = receiver.emailIntent(uri, out)
}
