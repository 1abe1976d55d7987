package com.lanvera.app.ui

import android.content.Intent
import android.net.Uri

import com.lanvera.app.share.Outgoing
import com.lanvera.app.share.Sharing

private class ChooserIntentRefAlt(private val receiver: Any) : kotlin.jvm.functions.Function2<Uri, Outgoing, Intent> {
    /**
     * The cast runs per call, so a wrong receiver fails only then.
     */
    override fun invoke(p1: Uri, p2: Outgoing): Intent = (receiver as Sharing).chooserIntent(p1, p2)
}
