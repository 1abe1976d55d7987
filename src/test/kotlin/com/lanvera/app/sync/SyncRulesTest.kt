/*
 * Robolectric tests of the rules sync keeps against the stub cloud. They cover pulling in pages
 * from a saved cursor, a refused upload that stays marked changed until it can go up, and a change
 * the cloud forbids, which is replaced by the cloud's row. Rows are written straight into the DAOs
 * with `dirty` set, bypassing the repository, so each test controls exactly what counts as
 * changed.
 */
package com.lanvera.app.sync

import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Project
import com.lanvera.app.data.Service
import com.lanvera.app.data.Task
import com.lanvera.app.data.Tax
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Role
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class SyncRulesTest {

    @Test
    fun pullsPageAfterPageFromTheCursor() = runBlocking {
        val (g, biz) = ownerWithBusiness()
        // Stores n changed taxes directly and syncs at once, so each call is one upload.
        suspend fun add(n: Int) {
            g.db.taxes().upsert(List(n) { Tax(id = newId(), orgId = biz.id, name = "Tax $it", rateBp = 100, dirty = true) })
            g.sync.sync()
        }
        // Uploads of 50, then 100 + 100 + 100: a page of 300 ends inside the last upload, whose
        // rows share one time, so the next page goes on by id.
        add(50)
        add(300)
        // Joining pulls every row, so all 350 must arrive across pages with none skipped at the
        // page boundary.
        val phone = invited(g, biz, Role.STAFF)
        assertEquals(350, phone.db.taxes().all(biz.id).size)

        add(1)
        // The phone pulls only from its saved cursor; the count rising by exactly one shows that
        // the new row came and no page was lost.
        phone.sync.sync()
        assertEquals(351, phone.db.taxes().all(biz.id).size)
    }

    @Test
    fun aRefusedRowIsTriedAloneAndKeptForLater() = runBlocking {
        val (g, biz) = ownerWithBusiness()
        fun project(dirty: Boolean) = Project(id = newId(), orgId = biz.id, name = "Fit-out", startOn = LocalDate.now(), currency = "USD", dirty = dirty)
        val sent = project(dirty = true)
        // Never marked changed, so it never goes up; a task in it is refused by the cloud.
        val kept = project(dirty = false)
        g.db.projects().upsert(listOf(sent, kept))
        val good = Task(id = newId(), orgId = biz.id, projectId = sent.id, title = "Paint", dirty = true)
        val held = Task(id = newId(), orgId = biz.id, projectId = kept.id, title = "Tile", dirty = true)
        // Both tasks are changed, but only `held` points at a project the cloud never received.
        g.db.tasks().upsert(listOf(good, held))
        g.sync.sync()

        // `good` reached the cloud even though `held` was refused in the same sync, and `held`
        // stays changed for a later try.
        assertTrue(cloud.rows("tasks").any { it.str("id") == good.id })
        assertTrue(g.db.tasks().byIds(listOf(held.id)).single().dirty)
        // The problem text opens with the count of refused rows, one here.
        assertTrue(g.prefs.cloud.value.problem.startsWith("1 change(s) could not be uploaded"))

        // Once its project is sent, the held task goes up too.
        g.db.projects().upsert(listOf(kept.copy(dirty = true)))
        // One sync is expected to send the project and then the held task; once nothing is refused
        // the problem text is emptied.
        g.sync.sync()
        assertTrue(cloud.rows("tasks").any { it.str("id") == held.id })
        assertEquals("", g.prefs.cloud.value.problem)
    }

    @Test
    fun aChangeTheCloudForbidsIsDiscarded() = runBlocking {
        val (g, biz) = ownerWithBusiness()
        val tea = Service(id = newId(), orgId = biz.id, name = "Tea")
        g.repo.saveService(tea)
        g.sync.sync()
        val viewer = invited(g, biz, Role.VIEWER)
        val theirs = viewer.db.services().byIds(listOf(tea.id)).single()
        // A later `updatedAt` and `dirty` make this a local change newer than the cloud's row.
        viewer.db.services().upsert(listOf(theirs.copy(name = "Coffee", updatedAt = theirs.updatedAt + 1, dirty = true)))

        // A viewer may not change services: unlike the held task above, the change is dropped and
        // the cloud's row is written back, no longer marked changed.
        viewer.sync.sync()
        val back = viewer.db.services().byIds(listOf(tea.id)).single()
        assertEquals("Tea", back.name)
        assertFalse(back.dirty)
        assertEquals("Tea", cloud.rows("services").single { it.str("id") == tea.id }.str("name"))
    }
}
