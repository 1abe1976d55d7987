package com.lanvera.app.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.newId
import kotlinx.coroutines.runBlocking

// Shared steps of the screen tests: MainActivity as a phone opens it (createAndroidComposeRule<MainActivity>()),
// under @Config(application = StubCloudApp::class), the graph pointed at the stub cloud.

internal typealias Phone = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

internal val app: StubCloudApp get() = ApplicationProvider.getApplicationContext()

/** Lets the opening play out and the screen settle. */
internal fun <A : ComponentActivity> AndroidComposeTestRule<ActivityScenarioRule<A>, A>.settle(ms: Long = 3_000) {
    mainClock.advanceTimeBy(ms)
    waitForIdle()
}

/** A business saved through the repository and made active, as setup leaves it: the phone shows home. */
internal fun Phone.shop(name: String = "Corner Shop", currency: String = "GHS"): Business {
    forgetFileRoots()
    val b = Business(id = newId(), name = name, currency = currency)
    runBlocking { app.graph.repo.saveBusiness(b) }
    app.graph.prefs.setActive(b.id)
    settle(10_000)
    return b
}

/** Opens [route] the way a notification tap does: taken once the business has loaded and its screens are up. */
internal fun Phone.open(route: String) {
    app.graph.go(null, route)
    waitUntil(20_000) { settle(100); app.graph.target.value == null }
    settle()
}

/**
 * FileProvider keeps each authority's folders in a static map, which outlives a test's app (and its
 * data folder) in Robolectric's shared class loader: forgotten, they are read again from this app.
 */
internal fun forgetFileRoots() {
    androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
}
