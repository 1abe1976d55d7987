package com.lanvera.app.ui

import android.Manifest
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import com.lanvera.app.data.Repository

/** Issues the document, opens the send sheet and, on Android 13 and later, asks to post notifications. */
private suspend fun issue(
    repo: Repository,
    id: String,
    askNotify: ManagedActivityResultLauncher<String, Boolean>,
    sheet: MutableState<String?>,
) {
    repo.issue(id)
    sheet.value = "send"
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip asking.
    if (Build.VERSION.SDK_INT >= 33) {
        askNotify.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
