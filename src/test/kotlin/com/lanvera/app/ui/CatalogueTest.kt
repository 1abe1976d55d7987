package com.lanvera.app.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Service
import com.lanvera.app.data.newId
import com.lanvera.app.domain.ItemKind
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The catalogue (services and goods, stock counting) and suppliers, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class CatalogueTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    private fun type(label: String, text: String) {
        see(label)
        phone.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)
    }

    // The extended floating button hides its label from the merged tree, so texts are found unmerged.
    private fun tap(text: String) {
        see(text)
        val node = phone.onAllNodesWithText(text, useUnmergedTree = true).onFirst()
        // Rows low in a form scroll into sight first; buttons outside a scrolling part need not.
        runCatching { node.performScrollTo() }
        node.performClick()
        phone.settle(1_000)
    }

    /** Waits until [text] shows: saves run off the main thread. */
    private fun see(text: String) = phone.waitUntil(15_000) {
        phone.mainClock.advanceTimeBy(100)
        phone.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = phone.waitUntil(15_000) {
        phone.mainClock.advanceTimeBy(100)
        phone.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    private fun items(): List<Service> = runBlocking { app.graph.repo.services.first() }

    @Test fun aServiceAndAGoodCountingItsStockAreAdded() {
        val b = phone.shop()
        phone.open("services")
        // While the list loads only the floating button says "New item"; then the empty list's button, low on
        // the screen, comes first, and a tap between the two would land below the screen.
        see("Nothing in your catalogue yet")
        tap("New item")
        type("Name", "Logo design")
        type("Price", "150")
        tap("Save")
        gone("Save")
        tap("New item")
        tap("Product")
        // Counting stock needs the inventory pack: not offered on the free plan.
        gone("Count the stock")
        app.graph.prefs.setPlan(b.id, PlanInfo(plan = "GROWTH", rules = buildJsonObject { put("inventory", true) }))
        phone.settle(1_000)
        type("Name", "Paint tin")
        type("Price", "45")
        tap("Count the stock")
        type("Warn when down to", "2")
        type("How many you have now", "12")
        tap("Save")
        gone("Save")
        see("Logo design")
        see("Paint tin")
        see("12 left")
        val (service, good) = items().sortedBy { it.name }
        assertEquals(Triple("Logo design", ItemKind.SERVICE, 15000L), Triple(service.name, service.kind, service.price))
        assertEquals(Triple(ItemKind.GOOD, true, 2000L), Triple(good.kind, good.trackStock, good.lowMilli))
        val levels = runBlocking { app.graph.repo.work.levels.first() }
        assertEquals(12000L, levels.filter { it.itemId == good.id }.sumOf { it.quantityMilli })
    }

    @Test fun aServiceIsHiddenAndShownAmongTheHidden() {
        val b = phone.shop()
        runBlocking { app.graph.repo.saveService(Service(newId(), b.id, "Logo design", price = 15000)) }
        phone.open("services")
        tap("Logo design")
        tap("Hide")
        gone("Logo design")
        tap("Hidden")
        see("Logo design")
        assertTrue(items().single().archived)
    }

    @Test fun aSupplierIsAdded() {
        phone.shop()
        phone.open("suppliers")
        tap("New supplier")
        type("Name", "Accra Paints")
        type("Phone", "0302223344")
        tap("Save supplier")
        gone("Save supplier")
        see("Accra Paints")
        val s = runBlocking { app.graph.repo.work.suppliers.first() }.single()
        assertEquals("Accra Paints" to "0302223344", s.name to s.phone)
    }
}
