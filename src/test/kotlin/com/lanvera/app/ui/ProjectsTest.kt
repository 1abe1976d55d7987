/*
 * Drives the projects pack through MainActivity under Robolectric, and checks the results against
 * the stored data. paidShop gives the shop a plan whose rules switch projects on and saves one
 * client. Project saves a project straight to the work store for the tests that start on a
 * project's own route. The helpers type, tap and fab each wait first, because lists and forms
 * arrive off the main thread. Each test then reads the stored result back with runBlocking and
 * first() on a store flow.
 */
package com.lanvera.app.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performTextReplacement
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Project
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.TaskStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Projects from MainActivity: projects and tasks, time by hand and by the clock, billing, expenses, the pack. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class ProjectsTest {
    // Actions resume on the main thread, as on a phone, so a screen may navigate after a write.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    /**
     * A getter, so each use reads the work store from the application's current graph.
     */
    private val work get() = app.graph.repo.work

    /**
     * Matches an editable node whose text contains the label, since a field's label counts as its
     * text.
     */
    private fun type(label: String, text: String) {
        // The screen with the field may still be on its way in.
        phone.waitUntil(20_000) { phone.waitForIdle(); phone.onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        // Replaces the whole content rather than adding to it, so typing twice into one field
        // keeps only the second text, and typing "" empties it.
        phone.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)
    }

    private fun tap(text: String) {
        // Clicks the first match, because the same text can show on more than one node; the settle
        // afterwards lets navigation and animations finish before the next step.
        shows(text)
        phone.onAllNodesWithText(text).onFirst().performClick()
        phone.settle(1_000)
    }

    /** The floating button, whose label sits under cleared semantics. */
    private fun fab(label: String) {
        // The merged tree has no text for this button, so the unmerged tree is searched for a
        // clickable node with the label below it; the short sleep gives background threads time
        // between polls.
        phone.waitUntil(20_000) { phone.waitForIdle(); Thread.sleep(10)
            phone.onAllNodes(hasClickAction() and hasAnyDescendant(hasText(label)), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        phone.onNode(hasClickAction() and hasAnyDescendant(hasText(label)), useUnmergedTree = true).performClick()
        phone.settle(1_000)
    }

    /** Waits for [text] to show: the lists load off the main thread. */
    private fun shows(text: String) = phone.waitUntil(20_000) {
        // Each poll first lets Compose go idle; after 20 seconds without a match, waitUntil fails
        // the test.
        phone.waitForIdle(); Thread.sleep(10)
        phone.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for a saved sheet to close: a tap that lands while it slides away is lost. */
    private fun sheetClosed() = until { phone.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }

    /** Waits for work the screen hands to another thread. */
    private fun until(check: () -> Boolean) = phone.waitUntil(20_000) { phone.waitForIdle(); Thread.sleep(10); check() }

    /** A business on a plan with the projects pack (set in test code only), and one client. */
    private fun paidShop(): Pair<Business, Client> {
        // Sets the plan for this business id only, with rules that have "projects" set to true.
        val b = phone.shop()
        val rules = JsonObject(mapOf("projects" to JsonPrimitive(true)))
        app.graph.prefs.setPlan(b.id, PlanInfo(plan = "GROWTH", rules = rules))
        val c = Client(newId(), b.id, "Ama Mensah")
        // The client is saved before any screen opens, so the client picker can list it.
        runBlocking { app.graph.repo.saveClient(c) }
        return b to c
    }

    /** A project for [c] at 100.00 an hour, saved through the work store. */
    private fun project(b: Business, c: Client): Project {
        // The rate is in minor units, so 10_000 is 100.00 an hour; the project starts today.
        val p = Project(newId(), b.id, "New kitchen", clientId = c.id, startOn = app.graph.repo.today(),
            currency = b.currency, rate = 10_000)
        runBlocking { work.saveProject(p) }
        return p
    }

    /**
     * A snapshot of the time entries: the first value the flow emits.
     */
    private fun times() = runBlocking { work.times.first() }

    @Test fun aProjectForAClientGetsTwoTasks() {
        paidShop()
        phone.open("projects")
        fab("New project")
        type("Project name", "New kitchen")
        // The client choice shows this text until a client is picked, and tapping it lists the
        // saved clients.
        tap("For the business itself")
        tap("Ama Mensah")
        type("Budget", "500")
        type("Price of one hour", "100")
        tap("Save project")
        // Saving is asynchronous, so the test waits for the store before it goes on.
        until { runBlocking { work.projects.first() }.isNotEmpty() }
        // The form goes back once the project is kept; opened before that, the list would be what it closes.
        until { phone.onAllNodesWithText("Save project").fetchSemanticsNodes().isEmpty() }
        phone.open("projects")
        tap("New kitchen")
        // Every task goes through the same button. The test waits until the task is stored and its
        // sheet has gone before the next tap, or that tap would be lost.
        for (title in listOf("Fit the cupboards", "Tile the wall")) {
            fab("Add task")
            type("What has to be done?", title)
            tap("Save")
            until { runBlocking { work.tasks.first() }.any { it.title == title } }
            sheetClosed()
        }
        tap("Tasks")
        shows("Fit the cupboards")
        shows("Tile the wall")
        val p = runBlocking { work.projects.first() }.single()
        val client = runBlocking { app.graph.repo.clients.first() }.single()
        // The typed price of 100 is stored as 10_000, in minor units.
        assertEquals(Triple("New kitchen", client.id, 10_000L), Triple(p.name, p.clientId, p.rate))
        assertEquals(setOf("Fit the cupboards", "Tile the wall"),
            runBlocking { work.tasks.first() }.filter { it.projectId == p.id }.map { it.title }.toSet())
    }

    @Test fun aProjectNeedsNeitherABudgetNorAnHourlyPrice() {
        paidShop()
        phone.open("projects")
        fab("New project")
        type("Project name", "Shop sign")
        // A budget typed and then cleared is left empty, as its hint allows.
        type("Budget", "500")
        // Replacing the text with "" leaves the field empty.
        type("Budget", "")
        tap("Save project")
        until { runBlocking { work.projects.first() }.isNotEmpty() }
        val p = runBlocking { work.projects.first() }.single()
        // Neither a budget nor a price was given, so both are stored as 0.
        assertEquals(Triple("Shop sign", 0L, 0L), Triple(p.name, p.budget, p.rate))
    }

    @Test fun timeIsLoggedByHandAndByTheClock() {
        val (b, c) = paidShop()
        val p = project(b, c)
        phone.open("project/${p.id}")
        tap("Time")
        fab("Add hours")
        type("Hours", "1")
        type("Minutes", "30")
        tap("Save")
        // 1 hour and 30 minutes is shown as "1 h 30 min" and stored as 90 minutes.
        shows("1 h 30 min")
        sheetClosed()
        tap("Start the clock")
        // The running clock lives in prefs as timer and names its project; starting it is written
        // off the main thread.
        until { app.graph.prefs.timer.value != null }
        assertEquals(p.id, app.graph.prefs.timer.value?.projectId)
        // Moves the Compose clock on by one second, which is far less than a minute.
        phone.mainClock.advanceTimeBy(1_000)
        tap("Stop")
        until { app.graph.prefs.timer.value == null }
        // The clock counts at least a minute.
        assertEquals(listOf(1, 90), times().map { it.minutes }.sorted())
    }

    @Test fun unbilledTimeBecomesADraftInvoice() {
        val (b, c) = paidShop()
        val p = project(b, c)
        // 90 minutes of time with no invoice yet, saved directly.
        runBlocking { work.saveTime(TimeEntry(newId(), b.id, p.id, minutes = 90, workedOn = app.graph.repo.today())) }
        phone.open("project/${p.id}")
        tap("Time")
        tap("Invoice")
        // first with a predicate suspends until the ledger emits a document for this project.
        val invoice = runBlocking { app.graph.repo.ledger.first { l -> l.documents.any { it.doc.projectId == p.id } } }
            .documents.single { it.doc.projectId == p.id }.doc
        // 1.5 hours at 100.00.
        assertEquals(Triple(DocType.INVOICE, DocStatus.DRAFT, 15_000L), Triple(invoice.type, invoice.status, invoice.total))
        assertEquals(c.id, invoice.clientId)
        // The time entry now points at the new invoice by its id.
        assertEquals(invoice.id, times().single().documentId)
        shows(Money.format(15_000, b.currency))
    }

    @Test fun aTaskIsMarkedDone() {
        val (b, c) = paidShop()
        val p = project(b, c)
        val task = Task(newId(), b.id, p.id, "Fit the cupboards")
        runBlocking { work.saveTask(task) }
        phone.open("project/${p.id}")
        tap("Tasks")
        // The task row is matched by its content description, not by its text.
        until { phone.onAllNodesWithContentDescription("Fit the cupboards").fetchSemanticsNodes().isNotEmpty() }
        phone.onNodeWithContentDescription("Fit the cupboards").performClick()
        until { runBlocking { work.tasks.first() }.single().status == TaskStatus.DONE }
        val kept = runBlocking { work.tasks.first() }.single()
        // Marking a task done also stamps today's date as doneOn.
        assertEquals(TaskStatus.DONE to app.graph.repo.today(), kept.status to kept.doneOn)
        shows("${TaskStatus.DONE.label} (1)")
    }

    @Test fun anExpenseOnAProjectShowsInTheListAndTheTotals() {
        val (b, c) = paidShop()
        val p = project(b, c)
        phone.open("project/${p.id}")
        tap("Money")
        fab("Add expense")
        type("Amount spent", "50")
        type("Paid to", "Hardware store")
        tap("Save expense")
        // Typing 50 stores 5_000. The list shows the amount as a negative sum, -5_000, while the
        // stored amount stays positive.
        shows(Money.format(-5_000, b.currency))
        // Scrolls the scrollable list until the supplier's row has been composed.
        phone.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Hardware store"))
        val e = runBlocking { app.graph.repo.ledger.first() }.expenses.single()
        assertEquals(Triple(p.id, 5_000L, "Hardware store"), Triple(e.projectId, e.amount, e.supplier))
        phone.open("expenses")
        shows("Hardware store")
        // On the expenses screen the expense shows with a "Project" text.
        phone.onNodeWithText("Project").assertExists()
    }

    /**
     * No plan is set here, so the projects rule is off.
     */
    @Test fun withoutThePackTheProjectsScreenShowsThePackNotice() {
        phone.shop()
        phone.open("projects")
        shows("Follow every job from start to finish")
        phone.onNodeWithText("See the packs").assertExists()
        // Searched in the unmerged tree, where the button's hidden label would still be found.
        phone.onNodeWithText("New project", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test fun aTimeEntryOverADayOrWithNoMinutesIsNotSaved() {
        val (b, c) = paidShop()
        val p = project(b, c)
        phone.open("project/${p.id}")
        tap("Time")
        fab("Add hours")
        // No minutes at all.
        phone.onAllNodesWithText("Save").onLast().assertIsNotEnabled()
        // More hours than a day has.
        type("Hours", "25")
        // Hours above 24 bring up the range hint.
        phone.onNodeWithText("0 to 24").assertExists()
        phone.onAllNodesWithText("Save").onLast().assertIsNotEnabled()
        // Each part in range, the whole over a day.
        type("Hours", "24")
        type("Minutes", "30")
        // 24 h 30 min comes to 1,470 minutes, which is more than the 1,440 in a day, so Save stays
        // off even though each part is in range.
        phone.onAllNodesWithText("Save").onLast().assertIsNotEnabled()
        // Minutes past the hour.
        type("Hours", "1")
        type("Minutes", "75")
        phone.onNodeWithText("0 to 59").assertExists()
        phone.onAllNodesWithText("Save").onLast().assertIsNotEnabled()
        // No case got through, so no time entry was stored.
        assertTrue(times().isEmpty())
    }
}
