/*
 * Drives the stock screens of MainActivity under Robolectric and checks their effect on the stock
 * moves kept in the database. Most tests start from stockedShop, which gives a business the
 * inventory rule and ten soap in its main store. They then open a screen by route, fill it in with
 * taps and typing, wait on the database through waitFor and read levels from the moves DAO.
 * Quantities in data are thousandths of a unit: 10_000 is the ten the screens show, and 4_000 the
 * four typed into a transfer. The last test leaves the plan unset to check the pack notice and the
 * refusal of writes.
 */
package com.lanvera.app.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Place
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.RuleException
import com.lanvera.app.data.Service
import com.lanvera.app.data.newId
import com.lanvera.app.domain.ItemKind
import com.lanvera.app.domain.MoveKind
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Stock levels, counts, transfers and history from MainActivity, and the inventory pack gate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class StockTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the repository from the app's current graph.
     */
    private val work get() = app.graph.repo.work

    /** A shop on the paid plan (set here, in test code) with soap counted at ten in its main store. */
    private fun stockedShop(): Pair<Business, Service> {
        val b = phone.shop()
        // The plan's rules carry inventory set to true; without it, as the last test shows, stock
        // writes throw RuleException.
        app.graph.prefs.setPlan(b.id, PlanInfo(plan = "GROWTH", rules = buildJsonObject { put("inventory", true) }))
        val soap = Service(newId(), b.id, "Soap", price = 500, cost = 300, kind = ItemKind.GOOD, trackStock = true)
        // Saving comes before counting so the count has a stored item; a null place puts the count
        // where level looks by default, as the 6_000 left after moving four in the transfer test
        // shows.
        runBlocking { app.graph.repo.saveService(soap); work.count(soap, null, 10_000) }
        return b to soap
    }

    /**
     * The default place is the business id, which is where the main store's level is read in these
     * tests.
     */
    private fun level(s: Service, place: String = s.orgId): Long = runBlocking { app.graph.db.moves().level(s.id, place) }

    /**
     * Prints only the lines naming Text or Description from the whole semantics tree, so a failed
     * wait shows what the screen held.
     */
    private fun dump() = println("DUMP " + phone.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(maxDepth = 100).lines().filter { "Text" in it || "Description" in it }.joinToString("\n"))

    private fun waitFor(what: () -> Boolean) {
        // The clock and the main looper move on between looks; the database works on its own threads.
        repeat(150) { if (what()) return phone.settle(300); phone.settle(100); Thread.sleep(20) }
        dump()
        throw AssertionError("Still waiting")
    }

    private fun tap(text: String) {
        waitFor { phone.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        // The first of several matching nodes is taken, so text repeated on screen does not fail
        // the lookup.
        val node = phone.onAllNodesWithText(text).onFirst()
        // A node outside any scrolling container makes performScrollTo throw; runCatching lets the
        // click go ahead anyway.
        runCatching { node.performScrollTo() }
        node.performClick()
        phone.settle(1_000)
    }

    /** Picks [place] in the place field labelled [label]. */
    private fun choose(label: String, place: String) {
        tap(label)
        // The last node with the place's name is clicked, as the name can appear more than once
        // while the list is open.
        phone.onAllNodesWithText(place).onLast().performClick()
        phone.settle(1_000)
    }

    /**
     * The first value of the item's moves; aCountSetsTheLevel reads the newest move at index 0.
     */
    private fun moves(s: Service) = runBlocking { app.graph.db.moves().watchItem(s.id).first() }

    /** The transfer screen filled in and pressed: soap from the main store to a second shop, [quantity] of it. */
    private fun transfer(quantity: String): Pair<Service, Place> {
        val (b, soap) = stockedShop()
        val osu = Place(newId(), b.id, "Osu shop")
        // The second place is saved before the screen opens, so it can be picked under To.
        runBlocking { work.savePlace(osu) }
        phone.open("transfer")
        choose("From", "Main store")
        choose("To", "Osu shop")
        tap("Add another item")
        phone.onNodeWithText("Soap").performClick()
        phone.settle(1_000)
        phone.onNodeWithText("Soap").performTextInput(quantity)
        // Move is pressed without settling; callers wait for the outcome with waitFor.
        phone.onNodeWithText("Move").performClick()
        return soap to osu
    }

    @Test fun aTransferBetweenTwoPlacesMovesTheLevel() {
        // Four typed becomes 4_000 at Osu, and the main store keeps 10_000 − 4_000 = 6_000.
        val (soap, osu) = transfer("4")
        waitFor { level(soap, osu.id) == 4_000L }
        assertEquals(6_000L, level(soap))
    }

    @Test fun aTransferOfMoreThanIsOnHandIsRefused() {
        // Twelve is more than the ten on hand, so the screen explains, Osu stays at zero and no
        // TRANSFER move is written.
        val (soap, osu) = transfer("12")
        waitFor { phone.onAllNodesWithText("There are only 10 of Soap there.").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0L, level(soap, osu.id))
        assertTrue(moves(soap).none { it.kind == MoveKind.TRANSFER })
    }

    @Test fun aCountSetsTheLevel() {
        val (_, soap) = stockedShop()
        phone.open("stock/${soap.id}")
        tap("Count")
        // Counting 7 where 10 are held shows a difference of −3, written with the Unicode minus
        // sign; saving stores a COUNT move of −3_000 that brings the level to 7_000.
        phone.onNodeWithText("What you counted").performTextInput("7")
        phone.settle(1_000)
        phone.onNodeWithText("Difference: \u22123").assertExists()
        tap("Save")
        waitFor { level(soap) == 7_000L }
        val last = moves(soap).first()
        assertEquals(MoveKind.COUNT to -3_000L, last.kind to last.quantityMilli)
    }

    @Test fun theItemHistoryListsTheMoves() {
        val (_, soap) = stockedShop()
        // A LOST move of −2_000 made before the screen opens gives the history two rows: the
        // opening count of +10 and the loss of −2.
        runBlocking { work.move(soap, soap.orgId, MoveKind.LOST, -2_000, "Dropped a box") }
        phone.open("stock/${soap.id}")
        // The moves come from the database after the screen opens.
        waitFor { phone.onAllNodesWithText("History").fetchSemanticsNodes().isNotEmpty() &&
            phone.onAllNodesWithText("Nothing has changed yet", substring = true).fetchSemanticsNodes().isEmpty() }
        val list = phone.onNode(hasScrollToNodeAction())
        // performScrollToNode finds a row in the scrolling list even before it is composed,
        // matching both its label and its signed amount.
        list.performScrollToNode(hasText("Opening stock") and hasText("+10", substring = true))
        list.performScrollToNode(hasText("Damaged or lost") and hasText("\u22122", substring = true))
        phone.open("stockhistory")
        // This list loads from the database after the screen opens, too.
        waitFor { phone.onAllNodesWithText("Soap").fetchSemanticsNodes().isNotEmpty() }
        // Two Soap nodes, matching the two moves seeded for it.
        assertEquals(2, phone.onAllNodesWithText("Soap").fetchSemanticsNodes().size)
    }

    @Test fun withoutThePackTheStockScreenShowsThePackNoticeAndWritesAreRefused() {
        // No plan is set here, so the shop lacks the inventory rule; the item does not track stock
        // either.
        val b = phone.shop()
        val soap = Service(newId(), b.id, "Soap", kind = ItemKind.GOOD)
        runBlocking { app.graph.repo.saveService(soap) }
        phone.open("stock")
        // The items come from the database after the screen opens.
        waitFor { phone.onAllNodesWithText("Know what you have").fetchSemanticsNodes().isNotEmpty() }
        phone.onNodeWithText("See the packs").assertExists()
        // The write is refused in the data layer too, not only on screen, with the pack message,
        // and the level stays at zero.
        val refused = assertThrows(RuleException::class.java) { runBlocking { work.count(soap, null, 5_000) } }
        assertEquals("Stock comes with the Growth and Scale packs.", refused.message)
        assertEquals(0L, level(soap))
    }
}
