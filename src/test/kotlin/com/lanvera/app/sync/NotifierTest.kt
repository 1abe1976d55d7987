/*
 * Robolectric tests of how stored notices become system notifications. `Notifier.announce` is
 * called directly with a given hour, and the shadow NotificationManager records what it posts. The
 * notice the first test stores stays fresh until one is posted, so every call can still find it.
 * The second test takes the path the app itself starts: `SyncWorker.schedule` runs the reminder
 * pass, which should store a DUE_SOON notice for an issued invoice coming due.
 */
package com.lanvera.app.sync

import android.Manifest
import android.app.NotificationManager
import android.os.Looper
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Notice
import com.lanvera.app.data.NoticeKind
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class NotifierTest {

    @Test
    fun aFreshNoticeBecomesAPhoneNotificationThatOpensItsRoute() = runBlocking {
        val g = app.graph
        val biz = Business(id = newId(), name = "Corner Shop")
        g.repo.saveBusiness(biz)
        // Granted first so that posting is not refused on Android versions that require this
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The id joins the kind and the document id; a date of tomorrow is what the title below
        // reads as "due tomorrow".
        g.db.notices().add(listOf(Notice(
            id = "DUE_SOON|d1", orgId = biz.id, kind = NoticeKind.DUE_SOON, who = "Ama", number = "INV-0001",
            amount = 5000, currency = "USD", date = g.repo.today().plusDays(1), route = "document/d1", at = 1,
        )))
        val bar = shadowOf(app.getSystemService(NotificationManager::class.java))

        // None while the app is on screen, nor before the chosen hour or from 22:00.
        g.visible = true
        Notifier.announce(app, g, hour = 9)
        g.visible = false
        // Hour 7 is before the chosen hour and hour 22 is at the cut-off, so both calls post
        // nothing while the notice stays fresh.
        Notifier.announce(app, g, hour = 7)
        Notifier.announce(app, g, hour = 22)
        assertTrue(bar.allNotifications.isEmpty())

        Notifier.announce(app, g, hour = 9)
        val posted = bar.allNotifications.single()
        assertEquals("invoices", posted.channelId)
        assertEquals("INV-0001 is due tomorrow", shadowOf(posted).contentTitle)
        // The shadow returns the Intent the tap will fire; its extras name the business, the route
        // to open and the notice.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(biz.id, tap.getStringExtra("business"))
        assertEquals("document/d1", tap.getStringExtra("open"))
        assertEquals("DUE_SOON|d1", tap.getStringExtra("notice"))
        // Posted once: a later pass brings it up no more.
        assertTrue(g.db.notices().fresh().isEmpty())
    }

    @Test
    fun theScheduledReminderPassFindsAnInvoiceComingDue() = runBlocking {
        val g = app.graph
        val biz = Business(id = newId(), name = "Corner Shop")
        g.repo.saveBusiness(biz)
        g.prefs.setActive(biz.id)
        val kofi = Client(newId(), biz.id, "Kofi Mensah")
        g.repo.saveClient(kofi)
        // Due tomorrow, so the reminder pass counts it as coming due.
        val d = g.repo.newDocument(DocType.INVOICE, kofi).let {
            it.copy(items = listOf(LineItem(newId(), name = "Design", unitPrice = 5000)), dueDate = g.repo.today().plusDays(1))
        }
        g.repo.saveDraft(d)
        g.repo.issue(d.id)

        // The hourly work as the app starts it; the reminder pass needs no network.
        SyncWorker.schedule(app)
        var found = emptyList<Notice>()
        // Up to 100 rounds that idle the main looper and sleep 100 ms while the work runs on
        // worker threads.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            found = g.db.notices().unread()
            if (found.isNotEmpty()) break
            Thread.sleep(100)
        }
        // `single` also asserts that the pass stored no more than one unread notice.
        assertEquals(NoticeKind.DUE_SOON, found.single().kind)
        assertEquals("document/${d.id}", found.single().route)
    }
}
