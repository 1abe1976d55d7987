/*
 * Opens settings screens from MainActivity and checks what they store. After each action the test
 * reads the business back through a getter that queries the repository every time, polling with
 * until because writes land in the background. issueInvoice saves a client and then saves a draft,
 * issues it and reloads it. That makes numbering, prefixes and the business snapshot come from
 * what was actually stored. Since the copy language is shared by the whole process, an @After step
 * puts it back to English.
 */
package com.lanvera.app.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.core.view.WindowCompat
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Client
import com.lanvera.app.data.Document
import com.lanvera.app.data.NoticeGroup
import com.lanvera.app.data.ThemeMode
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Contact
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Language
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.Words
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings, business, design and help screens as a phone opens them from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class SettingsTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    // The copy language is process-wide; the next activity sets it again from its own prefs.
    @After fun english() = Words.use(Language.ENGLISH)

    /**
     * Every access runs a fresh repository query, so until can poll it for a write that is still
     * on its way.
     */
    private val business get() = runBlocking { app.graph.repo.currentBusiness() }

    /** Waits for the repository's background writes to land. */
    private fun until(check: () -> Boolean) = phone.waitUntil(20_000) { phone.waitForIdle(); Thread.sleep(10); check() }

    /**
     * Matches an editable node whose text contains the label; onNode fails the test if there is no
     * match, or more than one.
     */
    private fun field(label: String) = phone.onNode(hasSetTextAction() and hasText(label))

    /** An invoice for a saved client, issued through the repository; [due] sets its due date. */
    private fun issueInvoice(due: LocalDate? = null): Document = runBlocking {
        val repo = app.graph.repo
        val client = Client(newId(), business.id, "Ama Stores")
        repo.saveClient(client)
        // The due date stays as newDocument set it unless due is given.
        val d = repo.newDocument(DocType.INVOICE, client).let {
            it.copy(items = listOf(LineItem(newId(), name = "Design", quantityMilli = 1000, unitPrice = 5000)), dueDate = due ?: it.dueDate)
        }
        repo.saveDraft(d)
        repo.issue(d.id)
        // Reloads the issued document, so the number and business snapshot that issuing added are
        // present; !! fails the test if the document is gone.
        repo.document(d.id)!!
    }

    @Test fun darkThemeAndAnotherLanguageShow() {
        phone.shop()
        phone.open("settings")
        // A lambda, so it reads the window of whatever activity is current at each call.
        val bars = { WindowCompat.getInsetsController(phone.activity.window, phone.activity.window.decorView) }
        assertTrue(bars().isAppearanceLightStatusBars)
        phone.onNodeWithText("Dark").performClick()
        phone.settle()
        assertEquals(ThemeMode.DARK, app.graph.prefs.theme.value)
        phone.onNodeWithText("Dark").assertIsSelected()
        // In dark mode the status bar no longer uses the light appearance.
        assertFalse(bars().isAppearanceLightStatusBars)

        val before = phone.activity
        field("Language").performClick()
        phone.onNodeWithText("Español").performClick()
        phone.settle()
        assertEquals(Language.SPANISH, app.graph.prefs.language.value)
        // The language change recreates the activity, so a new instance takes its place.
        assertNotSame(before, phone.activity)
        // After the restart, which may still be under way, the screen speaks Spanish, from the app's own word table.
        until { phone.onAllNodesWithText("Ajustes").fetchSemanticsNodes().isNotEmpty() }
        // The labels are now Spanish, so the field is found by its Spanish label.
        field("Idioma").assertTextContains("Español")
        field("Idioma").performClick()
        phone.onNodeWithText("English").performClick()
        phone.settle()
        until { phone.onAllNodesWithText("Settings").fetchSemanticsNodes().isNotEmpty() }
        field("Language").assertTextContains("English")
    }

    @Test fun businessNameAndPrefixesGoOnTheNextInvoice() {
        phone.shop("Corner Shop")
        phone.open("business")
        field("Business name").performTextReplacement("Acme Traders")
        field("Invoice").performScrollTo().performTextReplacement("ACME")
        field("Quote").performTextReplacement("OFR")
        phone.onNodeWithText("Save").performClick()
        until { business.name == "Acme Traders" }
        assertEquals("OFR", business.quotePrefix)
        val invoice = issueInvoice()
        // The first number uses the new prefix: the prefix, a hyphen and 0001.
        assertEquals("ACME-0001", invoice.number)
        // The invoice carries a copy of the business as it was when the invoice was issued.
        assertEquals("Acme Traders", invoice.businessSnapshot!!.name)
    }

    @Test fun aPrefixKeepsOnlyWhatNumberingAllows() {
        phone.shop()
        phone.open("business")
        field("Invoice").performScrollTo().performTextReplacement("in v-7/x")
        // The field upper-cases the text and drops spaces, the hyphen and the slash.
        field("Invoice").assertTextContains("INV7X")
        field("Receipt").performTextReplacement("receipts")
        // "receipts" is upper-cased and cut down to six characters.
        field("Receipt").assertTextContains("RECEIP")
        phone.onNodeWithText("Save").performClick()
        until { business.invoicePrefix == "INV7X" }
        assertEquals("RECEIP", business.receiptPrefix)
    }

    @Test fun anAddedTaxIsOfferedInTheEditor() {
        phone.shop()
        phone.open("taxes")
        phone.onNodeWithContentDescription("Add tax").performClick()
        phone.settle()
        field("Tax name").performTextInput("VAT")
        field("Rate").performTextInput("15")
        // A new tax is on for new invoices unless switched off.
        phone.onNodeWithText("Save").performScrollTo().performClick()
        // The tax list shows the rate and whether the tax is on by default.
        until { phone.onAllNodesWithText("15 · On by default").fetchSemanticsNodes().isNotEmpty() }
        // A fresh id with type INVOICE and an empty client opens the editor on a new invoice.
        phone.open("editor/${newId()}?type=INVOICE&client=")
        until { phone.onAllNodesWithText("VAT 15%").fetchSemanticsNodes().isNotEmpty() }
        // The new tax is offered as a switch and starts switched on.
        phone.onNode(hasText("VAT 15%") and isToggleable()).performScrollTo().assertIsOn()
    }

    @Test fun chosenTemplateAndColoursAreSaved() {
        phone.shop()
        phone.open("design")
        phone.onNodeWithText("Classic").performClick()
        phone.settle()
        phone.onNodeWithText("Frame").performClick()
        // The palettes scroll sideways inside the page: the page is scrolled to them first.
        phone.onNodeWithText("Main colour").performScrollTo()
        phone.onNodeWithText("Forest").performClick()
        phone.onNodeWithText("Save design").performClick()
        // Choosing Classic and then Frame gives the template CLASSIC_FRAME.
        until { business.template == Template.CLASSIC_FRAME }
        // The Forest palette sets both the brand colour and the accent colour.
        assertEquals("#0B6E4F" to "#F2B705", business.brandColor to business.accentColor)
    }

    @Test fun aPremiumDesignIsLockedWithoutAPack() {
        phone.shop()
        phone.open("design")
        phone.onNodeWithText("Premium").performClick()
        phone.settle()
        phone.onNodeWithText("Corner").performClick()
        // A premium design shows the packs notice in place of the save button.
        phone.onNodeWithText("See the packs").assertExists()
        phone.onNodeWithText("Save design").assertDoesNotExist()
    }

    @Test fun aDrawnSignatureIsStored() {
        phone.shop()
        phone.open("signature")
        // The pad lies between its heading and the pen chips.
        val below = phone.onNodeWithText("Thin").performScrollTo().fetchSemanticsNode().boundsInRoot
        val above = phone.onNodeWithText("Sign here").fetchSemanticsNode().boundsInRoot
        // For example, a heading ending at 300 and chips starting at 700 give a stroke at y = 500.
        val y = (above.bottom + below.top) / 2
        phone.onRoot().performTouchInput {
            // Draws one stroke in 300 ms, 160 px across from near the heading's left edge,
            // drifting 10 px down.
            swipe(Offset(above.left + 40f, y), Offset(above.left + 200f, y + 10f), 300)
        }
        phone.onNodeWithText("Use this signature").performScrollTo().performClick()
        phone.onNodeWithText("Save signature").performClick()
        // Only stored signature data shows that the stroke was kept.
        until { business.signatureData.isNotEmpty() }
    }

    @Test fun footerNoteAndSocialsAreSaved() {
        phone.shop()
        phone.open("footer")
        field("Your message").performTextInput("Open daily 8 to 6")
        field("WhatsApp").performScrollTo().performTextInput("+233 24 555 0101")
        phone.onNodeWithText("Save footer").performClick()
        until { business.footerNote == "Open daily 8 to 6" }
        // The social links are stored as one value; Contact.read turns it back into entries keyed
        // by kind.
        assertEquals("+233 24 555 0101", Contact.read(business.socials).toMap()[Contact.WHATSAPP])
    }

    @Test fun feedbackOpensMailAndFiveStarsOpenTheStore() {
        phone.shop()
        // Robolectric's application shadow records every activity the app starts, so the intents
        // can be checked.
        val started = shadowOf(app as Application)
        phone.open("feedback?stars=0")
        field("Your message").performTextInput("More designs please")
        phone.onNodeWithText("Write the email").performClick()
        val mail = started.nextStartedActivity
        // ACTION_SENDTO with a bare "mailto:" lets the user pick a mail app, and the message
        // starts the body text.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("More designs please"))

        // Three stars or fewer lead to feedback about a problem; four or more to the store.
        phone.open("rate")
        phone.onNodeWithContentDescription("2 stars").performClick()
        phone.onNodeWithText("Tell us what to fix").performClick()
        phone.settle()
        // Two stars open feedback with the Problem kind already chosen.
        phone.onNodeWithText("Problem").assertIsSelected()
        phone.open("rate")
        phone.onNodeWithContentDescription("5 stars").performClick()
        phone.onNodeWithText("Rate on the store").performClick()
        val market = started.nextStartedActivity
        // Five stars open this app's own store page, aimed at that store's package.
        assertEquals("market://details?id=${app.packageName}", market.dataString)
        assertEquals("com.android.vending", market.`package`)
    }

    @Test fun activityShowsALoggedChange() {
        phone.shop()
        val invoice = issueInvoice()
        phone.open("activity")
        // Matches part of the text, since the log line may say more than this.
        until { phone.onAllNodesWithText("Issued invoice ${invoice.number} for Ama Stores", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun aGroupSwitchedOffSendsNoReminders() {
        phone.shop()
        phone.open("noticesettings")
        phone.onNodeWithText("Invoices coming due").performClick()
        phone.settle()
        // Switching the group off puts DUE in the set of groups that are off.
        assertEquals(setOf(NoticeGroup.DUE), app.graph.prefs.notices.value.off)
        issueInvoice(due = app.graph.repo.today().plusDays(1))
        runBlocking { app.graph.repo.checkReminders() }
        // The invoice falls due tomorrow, but with its group off the reminder check adds no unread
        // notice.
        assertEquals(emptyList<Any>(), runBlocking { app.graph.db.notices().unread() })
    }
}
