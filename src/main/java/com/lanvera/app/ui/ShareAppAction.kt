/*
 * Gets the file from Links.appFile, builds a share intent for its URI, and passes that intent to
 * the injected launch function.
 */
package com.lanvera.app.ui

import android.content.Context
import android.content.Intent
import com.lanvera.app.share.Links
import com.lanvera.app.share.Sharing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shares the app file, prepared off the main thread.
internal class ShareAppAction(
    private val context: Context,
    private val actions: Actions,
    private val launch: (Context, Actions, Intent) -> Unit,
) {
suspend fun share() {
    // The file lookup runs on the IO dispatcher, and withContext suspends until it returns, so
    // launch runs back on the caller's dispatcher.
    val file = withContext(Dispatchers.IO) { Links.appFile(context) }
    launch(
        context,
        actions,
        Links.shareApp(Sharing.uri(context, file)),
    )
}
}
