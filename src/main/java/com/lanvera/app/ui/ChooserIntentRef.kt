package com.lanvera.app.ui

import android.content.Intent
import android.net.Uri

import com.lanvera.app.share.Outgoing
import com.lanvera.app.share.Sharing

// Holds a Sharing call so the sheet can open the phone chooser later.
internal class ChooserIntentRef(private val receiver: Any) : kotlin.jvm.functions.Function2<Uri, Outgoing, Intent> {
    /**
     * The receiver is cast on each call; a non-Sharing receiver throws ClassCastException.
     */
    override fun invoke(p1: Uri, p2: Outgoing): Intent = (receiver as Sharing).chooserIntent(p1, p2)
}
