package com.lanvera.app.ui

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Client
import com.lanvera.app.data.NoticeKind
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import com.lanvera.app.sync.Notifier
import com.lanvera.app.sync.newEmail
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class RemindersTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    private val scenario get() = phone.activityRule.scenario

    /** An invoice to Kofi, issued, due tomorrow. */
    private fun dueTomorrow(): String = runBlocking {
        val g = app.graph
        val kofi = Client(newId(), g.prefs.cloud.value.active!!, "Kofi Mensah")
        g.repo.saveClient(kofi)
        val d = g.repo.newDocument(DocType.INVOICE, kofi).let {
            it.copy(items = listOf(LineItem(newId(), name = "Design", unitPrice = 5000)), dueDate = g.repo.today().plusDays(1))
        }
        g.repo.saveDraft(d)
        g.repo.issue(d.id)
        d.id
    }

    /** The user leaves the app and comes back to it: onStop, then onStart. */
    private fun comeBack() = waitingFor {
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
    }

    /** Does [step], then waits for the work it started on the graph's scope (onStart's pass, a tap's mark). */
    private fun waitingFor(step: () -> Unit) {
        val scope = app.graph.scope.coroutineContext[Job]!!
        val before = scope.children.toSet()
        step()
        runBlocking { withTimeout(20_000) { (scope.children.toSet() - before).toList().joinAll() } }
    }

    /** Lets the clock run in short steps until [text] shows (the banner shows for a few seconds only). */
    private fun seen(text: String) {
        repeat(60) {
            phone.mainClock.advanceTimeBy(100)
            if (phone.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return
        }
        phone.onAllNodesWithText(text).onFirst().assertIsDisplayed()
    }

    /** Hands [intent] to the running MainActivity, as Android does for a singleTop activity. */
    private fun deliver(intent: Intent) = scenario.onActivity {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, intent)
    }

    @Test fun aDueSoonNoticeShowsOnStartUnlessItsGroupIsOff() {
        phone.shop()
        dueTomorrow()
        phone.open("noticesettings")
        phone.onNodeWithText("Invoices coming due").performClick()
        comeBack()
        assertTrue(runBlocking { app.graph.db.notices().unread() }.isEmpty())

        phone.onNodeWithText("Invoices coming due").performClick()
        comeBack()
        assertEquals(NoticeKind.DUE_SOON, runBlocking { app.graph.db.notices().unread() }.single().kind)
        // The banner brings it up over the screen, and the bell lists it.
        seen("INV-0001 is due tomorrow")
        phone.open("home")
        phone.onNodeWithContentDescription("Notifications, 1 unread").performClick()
        phone.settle()
        phone.onAllNodesWithText("INV-0001 is due tomorrow").onFirst().assertIsDisplayed()
    }

    @Test fun aNotificationPostedWhileAwayOpensTheInvoiceAndMarksItRead() {
        phone.shop()
        dueTomorrow()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The app is away; the hourly pass finds the invoice and posts (at 9, after the chosen hour).
        scenario.moveToState(Lifecycle.State.CREATED)
        runBlocking {
            app.graph.repo.checkReminders()
            Notifier.announce(app, app.graph, hour = 9)
        }
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

        // The tap brings the app back with the notification's own intent.
        waitingFor {
            deliver(shadowOf(posted.contentIntent).savedIntent)
            scenario.moveToState(Lifecycle.State.RESUMED)
        }
        phone.settle()
        // The invoice comes from the database after its screen opens.
        phone.waitUntil(20_000) { phone.waitForIdle(); phone.onAllNodesWithText("Record a payment").fetchSemanticsNodes().isNotEmpty() }
        phone.onNodeWithText("Record a payment").assertIsDisplayed()
        assertTrue(runBlocking { app.graph.db.notices().unread() }.isEmpty())
    }

    @Test fun googleSignInFinishesThroughTheRedirectIntoTheApp() {
        phone.shop()
        StubCloudApp.cloud.googleEmail = newEmail("sam")
        phone.open("account")
        phone.onNodeWithText("Continue with Google").performClick()
        // The sign-in page opens in the browser (a Custom Tab) once the cloud has answered.
        var page: Uri? = null
        repeat(100) {
            if (page != null) return@repeat
            Thread.sleep(100)
            phone.settle(100)
            page = shadowOf(phone.activity).nextStartedActivity?.data ?: shadowOf(app).nextStartedActivity?.data
        }
        // The browser follows the consent page, which sends it back to the app.
        val back = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page!!.toString()).build()).execute().use { it.header("Location")!! }

        waitingFor { deliver(Intent(Intent.ACTION_VIEW, Uri.parse(back))) }
        phone.settle()
        assertEquals(StubCloudApp.cloud.googleEmail, app.graph.prefs.cloud.value.session?.email)
        phone.onNodeWithText("Sign out of this phone").performScrollTo().assertIsDisplayed()
    }
}
