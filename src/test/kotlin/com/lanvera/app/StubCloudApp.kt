package com.lanvera.app

import androidx.work.Configuration
import androidx.work.WorkManager
import com.lanvera.app.stubs.CloudStandIn
import com.lanvera.app.stubs.KeystoreStandIn
import com.lanvera.app.sync.SupabaseApi

/** The app as the cloud tests run it: the graph talks to the stub cloud on 127.0.0.1. */
class StubCloudApp : LanveraApp() {
    override fun createGraph() = Graph(this, api = SupabaseApi(cloud.url, cloud.key))

    override fun startBackgroundWork() {
        // As the manifest's start-up entry sets WorkManager up on a phone.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
        super.startBackgroundWork()
    }

    override fun onCreate() {
        KeystoreStandIn.install()
        super.onCreate()
    }

    companion object {
        /** One stub cloud for the whole run; tests keep apart by their own accounts. */
        val cloud by lazy { CloudStandIn() }
    }
}
