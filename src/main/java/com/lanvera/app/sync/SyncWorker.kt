package com.lanvera.app.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lanvera.app.Graph
import com.lanvera.app.LanveraApp
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Background sync (pack refresh, then sync) and the reminder pass, scheduled through WorkManager.
 * Retries with exponential backoff on transient failures; a 401 makes it announce through [Notifier].
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Requires the application object to be LanveraApp, or the cast throws.
     */
    private val graph: Graph
        get() = (applicationContext as LanveraApp).graph

    /**
     * Generic failures retry while runAttemptCount is 0 through 7, and the ninth consecutive
     * failure gives up. A 401 also ends as failure, since it falls in 400..499.
     */
    override suspend fun doWork(): Result = try {
        runCatching { graph.sync.refreshPacks() }                  // a failed refresh must not block the sync
        graph.sync.sync()
        Notifier.announce(applicationContext, graph)
        Result.success()
    } catch (e: CancellationException) {
        // Rethrown so that stopping the worker is not turned into a retry or failure by the
        // catch-all below.
        throw e
    } catch (e: ApiException) {
        if (e.code == 401) Notifier.announce(applicationContext, graph)
        // Client errors other than 429 won't fix themselves on retry.
        if (e.code in 400..499 && e.code != 429) Result.failure() else Result.retry()
    } catch (e: Exception) {
        // Other failure: retry with backoff, but give up eventually.
        if (runAttemptCount < 8) Result.retry() else Result.failure()
    }

    companion object {
        private val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        /** Runs once; reschedules itself only on transient failure (see [doWork]). */
        fun request(context: Context): Operation = WorkManager.getInstance(context).enqueueUniqueWork(
            "sync",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(online)
                .setInitialDelay(2, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build(),
        )

        /** Hourly background sync + reminders. */
        fun schedule(context: Context): Operation {
            val wm = WorkManager.getInstance(context)
            // KEEP leaves an already enqueued job and its timing untouched, so calling schedule
            // again does not restart the hourly period.
            wm.enqueueUniquePeriodicWork(
                "sync-hourly",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<SyncWorker>(1, TimeUnit.HOURS).setConstraints(online).build(),
            )
            wm.cancelUniqueWork("daily")
            // Reminders carry no network constraint and run offline. Only this enqueue's Operation
            // is returned to the caller.
            return wm.enqueueUniquePeriodicWork(
                "reminders",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<ReminderWorker>(1, TimeUnit.HOURS).build(),
            )
        }
    }
}
