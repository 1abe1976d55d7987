/*
 * Runs as a WorkManager coroutine job, reaching the shared graph by casting the application
 * context to LanveraApp.
 */
package com.lanvera.app.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.lanvera.app.LanveraApp

/** Checks reminders, then announces any fresh notices. */
class ReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        (applicationContext as LanveraApp).graph.let { graph ->
            graph.repo.checkReminders()
            // Announce returns early while the app is visible, outside its hour window, or without
            // notification permission.
            Notifier.announce(applicationContext, graph)
        }
        return Result.success()
    }
}
