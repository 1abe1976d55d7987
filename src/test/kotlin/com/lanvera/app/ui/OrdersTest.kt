/*
 * Checks that sales orders, purchase orders and sales returns made on MainActivity's screens move
 * stock and link to invoices, expenses and adjustments. stockedShop puts the business on the paid
 * plan with inventory on and counts two tracked goods at 10_000 each; level reads the stock back
 * from the moves table. The screens are driven through tap, newOrder, pickItem and press. press
 * repeats a tap up to four times until its expected effect holds, and seen is the polling loop all
 * of them share. On a timeout, waitFor and press print the visible texts and descriptions before
 * failing.
 */
package com.lanvera.app.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.espresso.Espresso
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Service
import com.lanvera.app.data.Supplier
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.ItemKind
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sales and purchase orders and returns, from MainActivity, moving the stock they carry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class OrdersTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters, so each use reads the graph of the app running the current test.
     */
    private val repo get() = app.graph.repo
    private val work get() = app.graph.repo.work

    /** A shop on the paid plan (set here, in test code) with two goods counted at ten each. */
    private fun stockedShop(): Pair<Business, List<Service>> {
        val b = phone.shop()
        // The plan is set on the business directly, and its rules JSON turns inventory on.
        app.graph.prefs.setPlan(b.id, PlanInfo(plan = "GROWTH", rules = buildJsonObject { put("inventory", true) }))
        val goods = listOf("Soap", "Rice").map {
            Service(newId(), b.id, it, price = 500, cost = 300, kind = ItemKind.GOOD, trackStock = true)
        }
        // Each good is counted at 10_000, the ten of the doc comment, which the later expected
        // levels of 9_000, 11_000 and 8_000 count from.
        runBlocking { goods.forEach { repo.saveService(it); work.count(it, null, 10_000) } }
        return b to goods
    }

    /**
     * This is the stock on hand for a good, read from the moves table for that good and its
     * business.
     */
    private fun level(s: Service): Long = runBlocking { app.graph.db.moves().level(s.id, s.orgId) }

    /**
     * Only the tree lines that carry text or a content description are printed, which keeps the
     * failure output short.
     */
    private fun dump() = println("DUMP " + phone.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(maxDepth = 100).lines().filter { "Text" in it || "Description" in it }.joinToString("\n"))

    /** Whether [what] comes true within [ms]: the clock and the main looper move on between looks, the
     *  database works on its own threads. */
    private fun seen(ms: Long = 15_000, what: () -> Boolean): Boolean {
        // With the default 15_000 ms the loop looks 125 times, each look followed by a 100 ms
        // settle and a 20 ms sleep. A hit gets another 300 ms settle so the screen catches up
        // before the caller acts.
        repeat((ms / 120).toInt()) { if (what()) { phone.settle(300); return true }; phone.settle(100); Thread.sleep(20) }
        return false
    }

    private fun waitFor(what: () -> Boolean) {
        if (!seen(what = what)) { dump(); throw AssertionError("Still waiting") }
    }

    private fun shows(text: String) = phone.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Presses [text] until [then] holds: a press that lands while a sheet is still closing is lost, and
     *  the user presses again. */
    private fun press(text: String, then: () -> Boolean) {
        repeat(4) {
            // Each press taps the first node with the text again and allows four seconds, so a
            // step is tried at most four times before the test fails.
            phone.onAllNodesWithText(text).onFirst().performClick()
            if (seen(4_000, then)) return
        }
        dump()
        throw AssertionError("Pressing $text did nothing")
    }

    private fun tap(text: String) {
        waitFor { phone.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        val node = phone.onAllNodesWithText(text).onFirst()
        // A node outside a scrolling list cannot scroll; that failure is ignored, and the click
        // follows either way.
        runCatching { node.performScrollTo() }
        node.performClick()
        phone.settle(1_000)
    }

    /** The list's floating button; its label is not in the semantics under Robolectric, so it is found as the one bare button. */
    private fun newOrder() {
        val fab = SemanticsMatcher("floating button") {
            // The matcher accepts a button with neither text nor a content description, which on
            // these list screens is the floating button.
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
                SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        waitFor { phone.onAllNodes(fab).fetchSemanticsNodes().isNotEmpty() }
        phone.onNode(fab).performClick()
        phone.settle(1_000)
    }

    /** Confirming opens the send sheet; the user puts it away with Back to go on. */
    private fun closeSendSheet() {
        val open = { phone.onAllNodesWithContentDescription("Close sheet").fetchSemanticsNodes().isNotEmpty() }
        waitFor(open)
        // Espresso's back press goes through the activity and dismisses the sheet. The test then
        // waits for the sheet's close icon to leave.
        Espresso.pressBack()
        waitFor { !open() }
    }

    private fun pickItem(name: String) {
        // Opens the item picker and chooses [name]. The expected stock levels assume that each
        // pick adds one unit.
        tap("Add an item")
        tap(name)
    }

    @Test fun aSalesOrderWithTwoLinesConfirmedAndDeliveredLowersStock() {
        val (b, goods) = stockedShop()
        runBlocking { repo.saveClient(Client(newId(), b.id, "Ama Owusu")) }
        phone.open("orders?kind=SALES_ORDER")
        newOrder()
        tap("Choose a client")
        tap("Ama Owusu")
        pickItem("Soap")
        pickItem("Rice")
        press("Preview") { shows("Confirm sales order") }
        // The step counts as done once the stored order has left DRAFT, so a press lost on a
        // closing sheet is retried.
        press("Confirm sales order") { runBlocking { work.orders.first().any { it.status != OrderStatus.DRAFT } } }
        closeSendSheet()

        // The invoice made from the confirmed order opens in the editor, and is then previewed and
        // issued.
        press("Invoice what goes out") { shows("Preview") }
        press("Preview") { shows("Issue invoice") }
        // Issuing the invoice, not confirming the order, takes the stock out: each good falls from
        // 10_000 to 9_000.
        press("Issue invoice") { level(goods[0]) == 9_000L }
        assertEquals(9_000L, level(goods[1]))
    }

    @Test fun aPurchaseOrderReceivedRaisesStock() {
        val (b, goods) = stockedShop()
        runBlocking { work.saveSupplier(Supplier(newId(), b.id, "Kumasi Wholesale")) }
        phone.open("orders?kind=PURCHASE_ORDER")
        newOrder()
        tap("Choose a supplier")
        tap("Kumasi Wholesale")
        pickItem("Soap")
        press("Preview") { shows("Confirm purchase order") }
        press("Confirm purchase order") { runBlocking { work.orders.first().any { it.status != OrderStatus.DRAFT } } }
        closeSendSheet()

        press("Receive goods") { shows("What arrived") }
        // Saving what arrived raises Soap from 10_000 to 11_000 and marks the order DONE, while
        // Rice stays at 10_000.
        press("Save") { level(goods[0]) == 11_000L }
        val order = runBlocking { work.orders.first().single() }
        assertEquals(OrderStatus.DONE, order.status)
        assertEquals(10_000L, level(goods[1]))

        // Its cost goes to the expenses, filled in from the order, and the list tags it.
        waitFor { phone.onAllNodesWithContentDescription("More").fetchSemanticsNodes().isNotEmpty() }
        phone.onAllNodesWithContentDescription("More").onFirst().performClick()
        tap("Add expense")
        // The expense form is filled from the order, so saving at once gives an expense with the
        // order's id, the supplier's name and the order's total.
        press("Save expense") { runBlocking { repo.ledger.first().expenses.isNotEmpty() } }
        val spent = runBlocking { repo.ledger.first() }.expenses.single()
        assertEquals(order.id, spent.orderId)
        assertEquals("Kumasi Wholesale", spent.supplier)
        assertEquals(order.total, spent.amount)
        phone.open("expenses")
        // The expenses list tags the linked expense with Order.
        waitFor { shows("Order") }
    }

    @Test fun goodsReturnedOnAnInvoiceComeBackIntoStockAndAreCredited() {
        val (b, goods) = stockedShop()
        val invoice = runBlocking {
            val c = Client(newId(), b.id, "Ama Owusu")
            repo.saveClient(c)
            // The line holds 2_000 in quantityMilli, two packs of Soap, so issuing takes the level
            // from 10_000 to 8_000.
            val d = repo.newDocument(DocType.INVOICE, c).copy(items = listOf(
                LineItem(newId(), goods[0].id, "Soap", quantityMilli = 2_000, unitPrice = 500)))
            repo.saveDraft(d)
            repo.issue(d.id)
            d.id
        }
        assertEquals(8_000L, level(goods[0]))
        phone.open("document/$invoice")
        // The document comes from the database after its screen opens.
        waitFor { phone.onAllNodesWithContentDescription("More").fetchSemanticsNodes().isNotEmpty() }
        phone.onNodeWithContentDescription("More").performClick()
        waitFor { shows("Goods returned") }
        // The return form opens from the invoice's More menu, and its reason field showing means
        // the form is up.
        press("Goods returned") { shows("Why they go back") }
        phone.onNodeWithText("Why they go back").performScrollTo().performTextInput("Torn packs")
        phone.settle(1_000)
        press("Preview") { shows("Confirm sales return") }
        // Confirming the return puts the two packs back, which brings Soap to 10_000.
        press("Confirm sales return") { level(goods[0]) == 10_000L }
        val back = runBlocking { work.orders.first().single { it.kind == OrderKind.SALES_RETURN } }
        assertEquals("Torn packs", back.reason)
        // The return also records an adjustment, and the order keeps that adjustment's id.
        assertNotNull(back.adjustmentId)
        // The return order made exactly one stock move, and that move is of kind RETURNED.
        assertEquals(MoveKind.RETURNED, runBlocking { app.graph.db.moves().of(back.id) }.single().kind)
    }
}

