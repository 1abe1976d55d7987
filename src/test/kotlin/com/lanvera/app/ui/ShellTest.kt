/*
 * Drives MainActivity under Robolectric through its first-run and shell flows: the opening and
 * intro, the three-step business setup, adding and switching businesses from the menu, reaching
 * the sections from home, and the app lock with and without a biometric. Each test acts only
 * through the Compose rule's text and content-description lookups. It then checks the outcome in
 * app.graph's prefs and repository. Saves and database reads finish off the main thread, so the
 * helpers poll with waitUntil and settle between looks instead of asserting at once; an assertion
 * made before such a wait can still see the old screen.
 */
package com.lanvera.app.ui

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class ShellTest {
    /**
     * Robolectric builds a new application for each test and the rule launches MainActivity anew,
     * so each test runs against its own activity; every helper below goes through this one rule.
     */
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    /**
     * onNodeWithText demands exactly one matching node, so click fails when the text is missing or
     * shown twice; wait with shows or scrolledTo first when a screen may still be loading.
     */
    private fun click(text: String) = phone.onNodeWithText(text).performClick().also { phone.settle() }

    /**
     * Waits until [text] is on screen: saves and the first business read run off the main thread.
     * A business name also stands in the closed menu, off screen.
     */
    private fun shows(text: String) = phone.waitUntil("$text shows", 20_000) {
        // Each look settles first, so recomposition after a background save is seen before the
        // nodes are read.
        phone.settle(300)
        // Checking every match and passing when any one is displayed lets a name that also sits in
        // the closed menu count: with two Acme Traders nodes, one hidden and one in the header,
        // the check passes, where onNodeWithText would fail on two matches.
        phone.onAllNodesWithText(text).run { (0 until fetchSemanticsNodes().size).any { get(it).isDisplayed() } }
    }

    /** Waits until [text] is in the tree (a list reads the database first), then scrolls to it. */
    private fun scrolledTo(text: String) = phone.waitUntil("$text is there", 20_000) {
        // Only presence in the tree is required, not display, since the text may lie below the
        // visible part of a scrolling screen; performScrollTo then brings it into view and returns
        // the node for assertions.
        phone.settle(300)
        phone.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }.let { phone.onNodeWithText(text).performScrollTo() }

    /**
     * Blocks the test thread for the repository flow's first value, a snapshot of the stored
     * businesses at that moment.
     */
    private fun businesses() = runBlocking { app.graph.repo.businesses.first() }

    /** Opens the menu from home and the business sheet from its top row. */
    private fun businessSheet() {
        // The menu has to be open before Switch business can be reached, hence the settle between
        // the two clicks.
        phone.onNodeWithContentDescription("Menu").performClick()
        phone.settle()
        phone.onNodeWithContentDescription("Switch business").performClick()
        phone.settle()
    }

    /** Fills the setup's three steps: name (and currency when given), then Continue, Continue, Finish. */
    private fun setUp(name: String, currency: String? = null) {
        phone.onNodeWithText("Business name").performTextInput(name)
        // performTextReplacement swaps out whatever the field already holds, where
        // performTextInput would add to it; with a null currency the field keeps what the screen
        // filled in.
        currency?.let { phone.onNodeWithText("Currency").performTextReplacement(it) }
        // The name and currency belong to the first step; each click settles, so the next step's
        // button is on screen before it is pressed.
        click("Continue")
        click("Continue")
        click("Finish")
        phone.settle(5_000)
    }

    /** Leaves the app for two minutes and comes back: with app lock on, the lock shows again. */
    private fun awayAndBack() {
        val scenario = phone.activityRule.scenario
        // Dropping to CREATED stops the activity as leaving the app does; the clock moves only
        // while it is stopped, so on return the app sees two minutes passed since it was left.
        scenario.moveToState(Lifecycle.State.CREATED)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        scenario.moveToState(Lifecycle.State.RESUMED)
        phone.settle()
    }

    /**
     * Sets the answer ShadowBiometricManager gives when the app asks whether it can authenticate;
     * call it before awayAndBack so the app sees it when it returns.
     */
    private fun biometric(available: Boolean) =
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(available)

    @Test fun aFreshStartOpensThenWelcomesAndSetupLandsOnHome() {
        // The opening plays first.
        phone.mainClock.autoAdvance = false
        phone.onNodeWithContentDescription("Lanvera. Create. Send. Track.").assertExists()
        phone.onNodeWithText("Skip").assertDoesNotExist()
        phone.mainClock.autoAdvance = true
        // Then the intro, then welcome.
        shows("Bill for anything you sell")
        click("Next")
        click("Get started")
        // Pressing Get started is what records the intro as seen.
        assertTrue(app.graph.prefs.introSeen)
        click("Set up my business")
        // Currency is typed as kes and the check below finds KES stored, so setup upper-cases it.
        setUp("Acme Traders", "kes")

        shows("Acme Traders")
        phone.onNodeWithText("Clients owe you").assertIsDisplayed()
        val kept = businesses().single()
        assertEquals("Acme Traders" to "KES", kept.name to kept.currency)
        // The business just made becomes the active one in the cloud prefs.
        assertEquals(kept.id, app.graph.prefs.cloud.value.active)
    }

    @Test fun aBlankBusinessNameIsRefusedAndNothingIsSaved() {
        // Skip appears with the intro, so waiting for it also waits out the opening.
        shows("Skip")
        click("Skip")
        click("Set up my business")
        // Three spaces count as blank: Continue stays disabled, the click on it changes nothing,
        // the first step's heading is still shown and no business is saved.
        phone.onNodeWithText("Business name").performTextInput("   ")
        phone.onNodeWithText("Continue").assertIsNotEnabled().performClick()
        phone.settle()
        phone.onNodeWithText("Tell us about your business").assertIsDisplayed()
        assertTrue(businesses().isEmpty())
    }

    @Test fun aSecondBusinessIsAddedFromTheMenuAndSwitchedToAndBack() {
        // The business returned here is kept to compare its id with the active one after switching
        // back.
        val first = phone.shop("Acme Traders")
        businessSheet()
        click("Add a business")
        // Setup opened from the menu asks about this business rather than your business, which
        // tells it apart from first-run setup.
        phone.onNodeWithText("Tell us about this business").assertIsDisplayed()
        setUp("Blue Bakery")

        shows("Blue Bakery")
        val second = businesses().single { it.name == "Blue Bakery" }
        assertEquals(second.id, app.graph.prefs.cloud.value.active)

        businessSheet()
        click("Acme Traders")
        shows("Acme Traders")
        // After the switch Blue Bakery is absent from the whole tree, closed menu included, while
        // both businesses stay stored.
        phone.onNodeWithText("Blue Bakery").assertDoesNotExist()
        assertEquals(first.id, app.graph.prefs.cloud.value.active)
        assertEquals(2, businesses().size)
    }

    @Test fun homeAndTheMenuReachTheSections() {
        phone.shop("Acme Traders")
        scrolledTo("Nothing here yet").assertIsDisplayed()
        // Each pair is a menu entry and a text its section shows once loaded.
        for ((section, shows) in listOf(
            "Invoices and quotes" to "Search documents",
            "Clients" to "Search clients",
            "Settings" to "Lock the app",
        )) {
            phone.onNodeWithContentDescription("Menu").performClick()
            phone.settle()
            // The entry may lie below the menu's fold, so it is scrolled to before the click.
            phone.onNodeWithText(section).performScrollTo().performClick()
            phone.settle()
            scrolledTo(shows).assertIsDisplayed()
            // Back returns home, where Menu is found again for the next pair; without it the next
            // Menu lookup would run on the section screen.
            phone.onNodeWithContentDescription("Back").performClick()
            phone.settle()
        }
    }

    @Test fun withAppLockAndNoBiometricTheAppUnlocksItself() {
        // canAuthenticate reports no biometric, so the device cannot open the lock.
        biometric(false)
        phone.shop("Acme Traders")
        // The lock is turned on once shop has built the business and before the app is left, so it
        // applies on return.
        app.graph.prefs.setAppLock(true)
        awayAndBack()

        phone.onNodeWithText("Lanvera is locked").assertDoesNotExist()
        shows("Acme Traders")
        // Never locked out of one's own data: the lock is turned off.
        assertFalse(app.graph.prefs.appLock.value)
    }

    @Test fun withAppLockAndABiometricTheAppStaysLockedUntilSuccess() {
        biometric(true)
        phone.shop("Acme Traders")
        app.graph.prefs.setAppLock(true)
        awayAndBack()

        phone.onNodeWithText("Lanvera is locked").assertIsDisplayed()
        // Cancelling the prompt leaves the lock screen up.
        ShadowBiometricPrompt.cancelCurrentSession()
        phone.settle()
        phone.onNodeWithText("Lanvera is locked").assertIsDisplayed()

        // Unlock opens a new prompt session, which the shadow then completes successfully; only
        // then does the lock screen go, and the lock setting stays on.
        click("Unlock")
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        phone.settle()
        phone.onNodeWithText("Lanvera is locked").assertDoesNotExist()
        shows("Acme Traders")
        assertTrue(app.graph.prefs.appLock.value)
    }
}
