package com.lanvera.app.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import com.lanvera.app.domain.t

// Copies the link to the clipboard and confirms it to the user.
internal class CopyLinkAction(
    private val clipboard: Clipboard,
    private val url: String,
    private val actions: Actions,
) {
suspend fun copy() {
    clipboard.setClipEntry(
        ClipEntry(ClipData.newPlainText("Lanvera", url)),
    )
    // Confirms only after setClipEntry returns; if it throws, no message is shown.
    actions.say(
        t("Link copied."),
    )
}
}
