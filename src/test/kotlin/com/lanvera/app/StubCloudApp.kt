package com.lanvera.app

import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.lanvera.app.stubs.CloudStandIn
import com.lanvera.app.stubs.KeystoreStandIn
import com.lanvera.app.sync.SupabaseApi

/** The app as the cloud tests run it: the graph talks to the stub cloud on 127.0.0.1. */
class StubCloudApp : LanveraApp() {
    override fun createGraph() = Graph(this, api = SupabaseApi(cloud.url, cloud.key))

    /** A WorkManager of this app's own (the one an earlier test made still serves that test's app); the
     *  hourly work is scheduled only by the tests that run it, so no pass runs beside the others. */
    override fun startBackgroundWork() {
        WorkManagerImpl.setDelegate(WorkManagerImpl(this, Configuration.Builder().build()))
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
