/*
 * Application subclass that applies the locale override, calls Faces.load and schedules background
 * sync at startup, while building the shared Graph only on first use; subclasses can replace the
 * graph or the background work through the open hooks.
 */
package com.lanvera.app

import android.app.Application
import android.content.res.Configuration
import com.lanvera.app.data.AppLocale
import com.lanvera.app.pdf.Faces
import com.lanvera.app.sync.SyncWorker

open class LanveraApp : Application() {
    /**
     * Lazy, so the Graph with its database, prefs and sync engine is built on the first read of
     * graph, not during onCreate.
     */
    val graph by lazy { createGraph() }
    protected open fun createGraph() = Graph(this)

    protected open fun startBackgroundWork() {
        SyncWorker.schedule(this)
    }

    override fun onCreate() {
        super.onCreate()
        AppLocale.apply(this)
        Faces.load(this)
        startBackgroundWork()
    }

    // the locale override is applied again after a configuration change
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLocale.apply(this)
    }
}
