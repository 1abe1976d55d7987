package com.lanvera.app.ui

import android.content.Intent
import android.net.Uri

import com.lanvera.app.share.Outgoing
import com.lanvera.app.share.Sharing

internal class EmailIntentRef(private val receiver: Any) : kotlin.jvm.functions.Function2<Uri, Outgoing, Intent> {
    /**
     * Builds the email intent; a non-Sharing receiver throws ClassCastException here.
     */
    override fun invoke(p1: Uri, p2: Outgoing): Intent = (receiver as Sharing).emailIntent(p1, p2)
}
