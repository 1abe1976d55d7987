/*
 * Robolectric tests that run the app's sync against the stub cloud behind StubCloudApp, reading
 * the cloud's tables through `cloud.rows`. Each test starts from `ownerWithBusiness`, which signs
 * the app's own graph up and publishes a business. Some tests then build a second graph with
 * `invited`, which has its own prefs and in-memory database and joins by invite code. A change
 * reaches the other graph only when the changing side syncs first and the other side syncs after.
 */
package com.lanvera.app.sync

import com.lanvera.app.Graph
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Client
import com.lanvera.app.data.NoticeKind
import com.lanvera.app.data.Service
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Role
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.runBlocking
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN
import android.net.NetworkCapabilities.NET_CAPABILITY_TRUSTED
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.os.Looper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class CloudSyncTest {

    @Test
    fun aBusinessPutOnlineReachesAnInvitedMembersPhone() = runBlocking {
        val (g, biz) = ownerWithBusiness()
        val tea = Service(id = newId(), orgId = biz.id, name = "Tea", price = 250)
        g.repo.saveService(tea)
        // The sync pushes the saved service, so both the business and the service are then
        // expected as rows in the cloud's tables.
        g.sync.sync()
        assertEquals("Corner Shop", cloud.rows("organizations").single { it.str("id") == biz.id }.str("name"))
        assertEquals("Tea", cloud.rows("services").single { it.str("id") == tea.id }.str("name"))

        // The phone is never synced before these reads, so joining alone must bring down the role,
        // the business and its services.
        val phone = invited(g, biz, Role.STAFF)
        assertEquals(Role.STAFF, phone.prefs.cloud.value.role(biz.id))
        assertEquals("Corner Shop", phone.db.business().byIds(listOf(biz.id)).single().name)
        val theirs = phone.db.services().byIds(listOf(tea.id)).single()
        assertEquals("Tea", theirs.name)

        // A change on one side arrives on the other.
        phone.repo.saveService(theirs.copy(name = "Green tea"))
        // The order matters: the phone pushes first and the owner pulls after, or the owner would
        // still read the old name.
        phone.sync.sync()
        g.sync.sync()
        assertEquals("Green tea", g.db.services().byIds(listOf(tea.id)).single().name)
    }

    @Test
    fun anInvoiceAMemberIssuesComesToTheOwnerAsATeamNotice() = runBlocking {
        val (g, biz) = ownerWithBusiness()
        val client = Client(newId(), biz.id, "Ama Mensah")
        g.repo.saveClient(client)
        // Builds an invoice for the shared client with one line of 12_000, saves it as a draft and
        // then issues it by id, and returns the draft.
        suspend fun issue(on: Graph) = on.repo.newDocument(DocType.INVOICE, client)
            .copy(items = listOf(LineItem(newId(), name = "Repair", unitPrice = 12_000))).also { on.repo.saveDraft(it); on.repo.issue(it.id) }
        // The owner's own invoice starts the activity that later pulls tell about.
        issue(g)
        g.sync.sync()
        val phone = invited(g, biz, Role.STAFF)
        val d = issue(phone)
        phone.sync.sync()
        g.sync.sync()
        // `single` fails unless exactly one unread TEAM notice arrived with the owner's pull after
        // the member's upload; `who` is the display name the member gave when joining in
        // `invited`.
        val notice = g.db.notices().unread().single { it.kind == NoticeKind.TEAM }
        assertEquals("document/${d.id}", notice.route)
        assertEquals("Ben", notice.who)
    }

    @Test
    fun theBusinessPlanComesDownWithTheSync() = runBlocking {
        val (g, biz) = ownerWithBusiness()
        // The `!!` expects a plan to be stored already after publishing; the free plan lacks the
        // "projects" rule.
        assertFalse(g.prefs.planOf(biz.id)!!.has("projects"))
        // A trial is refused and the plan stays free.
        assertThrows(ApiException::class.java) { runBlocking { g.ask("start_trial") } }
        g.sync.sync()
        assertFalse(g.prefs.planOf(biz.id)!!.paid())

        // Paid (only test code can do that), the next sync brings it down.
        cloud.setPlanPaid(biz.id, "PLUS", OffsetDateTime.now().plusMonths(1))
        g.sync.sync()
        assertTrue(g.prefs.planOf(biz.id)!!.paid())
        assertTrue(g.prefs.planOf(biz.id)!!.has("projects"))
    }

    /**
     * The body is not one `runBlocking`, because the loop below must drive the main looper while
     * the worker runs on other threads.
     */
    @Test
    fun syncWorkerSendsChangesWhenSignedIn() {
        val (g, biz) = runBlocking { ownerWithBusiness() }
        val tea = Service(id = newId(), orgId = biz.id, name = "Tea")
        // A change while online asks for a sync in the background.
        runBlocking { g.repo.saveService(tea) }
        val work = WorkManager.getInstance(app)
        // The phone is online: its network is up and reaches the internet.
        val net = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also { caps ->
            listOf(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_RESTRICTED, NET_CAPABILITY_TRUSTED, NET_CAPABILITY_NOT_VPN)
                .forEach { shadowOf(caps).addCapability(it) }
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        // With callbacks enabled, `setNetworkCapabilities` is passed on to registered network
        // callbacks, which is how a network constraint can learn that the phone is online.
        shadowOf(net).setNetworkCallbacksEnabled(true)
        var state: WorkInfo.State? = null
        // At most 100 rounds, each advancing the main looper by one simulated second and sleeping
        // 100 ms, so the wait is bounded near ten real seconds.
        for (i in 0 until 100) {
            // Past the request's delay, and the network told to whoever listens by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shadowOf(net).setNetworkCapabilities(net.activeNetwork, online)
            // "sync" is the unique work name; `single` also asserts that exactly one such request
            // exists.
            state = work.getWorkInfosForUniqueWork("sync").get().single().state
            // A finished state includes FAILED and CANCELLED, so the loop ends early and the
            // assertion below tells them apart.
            if (state.isFinished) break
            Thread.sleep(100)
        }
        assertEquals(WorkInfo.State.SUCCEEDED, state)
        assertTrue(cloud.rows("services").any { it.str("id") == tea.id })
    }
}
