/*
 * Drives the document and payment screens of MainActivity under Robolectric and the stub cloud, in
 * two test classes that share this file's private helpers. Setup that is not under test goes
 * through the repository: client saves a client, and issued saves and issues a one-line document.
 * The tests then open a route with open and act through click, type and tap. Database and file
 * work run on other threads, so each step waits with until, which alternates settling and
 * sleeping. shown picks the first matching node actually on screen, so a screen that is still
 * leaving cannot take the tap. Results are checked on screen and in repo.ledger, read through row.
 */
package com.lanvera.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Service
import com.lanvera.app.data.newId
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Display
import com.lanvera.app.domain.Frequency
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t
import com.lanvera.app.sync.cloud
import com.lanvera.app.sync.signUp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Steps of these tests: records made through the repository where they are not the job under test.

private fun Phone.client(biz: Business, name: String = "Ama Mensah"): Client {
    // The client belongs to the given business, so each test's client is found in that business's
    // lists.
    val c = Client(id = newId(), orgId = biz.id, name = name)
    runBlocking { app.graph.repo.saveClient(c) }
    // Settling lets the screens that watch clients pick up the new one before the test taps it.
    settle()
    return c
}

/** An issued document of [type] for [client], 120.00 on one line, made through the repository. */
private fun Phone.issued(client: Client, type: DocType = DocType.INVOICE): String {
    val repo = app.graph.repo
    val id = runBlocking {
        // The document has one Repair line at 12_000 and no taxes. The payment, credit note and
        // statement tests count their balances down from this 12_000 total.
        val d = repo.newDocument(type, client).copy(items = listOf(LineItem(newId(), name = "Repair", unitPrice = 12_000)), taxes = emptyList())
        repo.saveDraft(d)
        // The draft is saved first, and then issue is called with its id.
        repo.issue(d.id)
        d.id
    }
    settle()
    return id
}

/**
 * This reads the ledger's current value without waiting, so callers poll it inside until. first
 * throws if the id is not in the ledger yet.
 */
private fun row(id: String) = app.graph.repo.ledger.value.documents.first { it.doc.id == id }

/** The first node showing [text] that is on screen, once there is one (a leaving screen may still hold another). */
private fun Phone.shown(text: String, whole: Boolean = true): SemanticsNodeInteraction {
    var found: SemanticsNodeInteraction? = null
    until {
        val all = onAllNodesWithText(text, substring = !whole)
        // Every matching node is tried in order. A failed scroll is ignored, since a node outside
        // any scrolling container cannot scroll, and a node counts only if it then passes
        // assertIsDisplayed.
        found = (0 until all.fetchSemanticsNodes().size).map { all[it] }.firstOrNull { n ->
            runCatching { n.performScrollTo() }
            runCatching { n.assertIsDisplayed() }.isSuccess
        }
        found != null
    }
    // When until gives up with nothing found, the error carries the printed tree, so the failure
    // shows what was on screen.
    return found ?: throw AssertionError("\"$text\" is not on screen:\n" + onAllNodes(isRoot()).onFirst().printToString())
}

private fun Phone.click(text: String) {
    shown(text).performClick()
    settle()
}

/** Lets the screen and the database's own threads run until [done], for at most twenty seconds. */
private fun Phone.until(done: () -> Boolean) {
    repeat(200) {
        // After 200 tries it returns quietly even if [done] never held, so the assertion that
        // follows is what reports the failure.
        if (done()) return
        settle(100)
        // Each try settles 100 ms of the Compose clock and then really sleeps 50 ms, so threads
        // that the clock does not drive get time to run.
        Thread.sleep(50)
    }
}

private fun Phone.type(label: String, text: String) {
    until { onAllNodes(hasText(label) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    // Several nodes may carry the label text, so the first editable one takes the text. The
    // following second of settling lets the screen react to the new value.
    onAllNodes(hasText(label) and hasSetTextAction()).onFirst().performTextReplacement(text)
    settle(1_000)
}

/** Taps the icon labelled [what]. */
private fun Phone.tap(what: String) {
    until { onAllNodesWithContentDescription(what).fetchSemanticsNodes().isNotEmpty() }
    // The first icon with that description is tapped, since a screen may show more than one.
    onAllNodesWithContentDescription(what).onFirst().performClick()
    settle()
}

/** The send sheet of an invoice issued for a new client, opened from the invoice's More menu. */
private fun Phone.sendSheet() {
    // Each call makes its own shop, client and invoice, so the test works on one fresh document.
    val id = issued(client(shop()))
    open("document/$id")
    tap("More")
    click("Send as PDF")
}

private fun Phone.sees(text: String) {
    shown(text, whole = false)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class DocumentsTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    @Test fun aNewInvoiceMadeInTheEditorIsSavedAndIssued() {
        val biz = phone.shop()
        phone.client(biz)
        runBlocking { app.graph.repo.saveService(Service(id = newId(), orgId = biz.id, name = "Design", price = 10_000, taxable = false)) }
        phone.open("documents")
        phone.click("New invoice")
        phone.click("Choose a client")
        phone.click("Ama Mensah")
        phone.click("Add an item")
        phone.click("Design")
        phone.click("Add a line")
        phone.type("Item name", "Delivery")
        phone.type("Quantity", "2")
        phone.type("Price", "15")
        phone.click("Save")
        // Autosaved: the draft is kept with both lines before anything is pressed.
        phone.until { runBlocking { app.graph.db.documents().watchAll(biz.id).first() }.singleOrNull()?.items?.size == 2 }
        val draft = runBlocking { app.graph.db.documents().watchAll(biz.id).first() }.single()
        assertEquals(listOf("Design", "Delivery"), draft.items.map { it.name })
        assertEquals(DocStatus.DRAFT, draft.status)

        phone.click("Preview")
        phone.click("Issue invoice")
        phone.until { row(draft.id).doc.number != null }
        val r = row(draft.id)
        // 13_000 is Design's 10_000 plus two Delivery units typed as 15, which are 1_500 each in
        // minor units. Design is untaxed, and the total is expected to carry no tax.
        assertEquals(13_000L, r.doc.total)
        assertEquals(Display.UNPAID, r.display)
        // Once the invoice is issued, the screen shows a send button named after the new number,
        // built with the same t template the app uses.
        phone.shown(t("Send {0}", r.doc.number!!))
        phone.sees(Money.format(13_000, "GHS"))
        phone.sees("Unpaid")
    }

    @Test fun theEditorRefusesAPreviewWithoutClientOrLines() {
        val biz = phone.shop()
        phone.client(biz)
        phone.open("documents")
        phone.click("New invoice")
        phone.click("Preview")
        phone.sees("Choose a client first.")
        phone.click("Choose a client")
        phone.click("Ama Mensah")
        phone.click("Preview")
        phone.sees("Add at least one item first.")
        // Neither refusal issued anything: every document in the ledger is still a draft.
        assertTrue(app.graph.repo.ledger.value.documents.all { it.doc.status == DocStatus.DRAFT })
    }

    @Test fun aQuoteIsAccepted() {
        val biz = phone.shop()
        val id = phone.issued(phone.client(biz), DocType.QUOTE)
        phone.open("document/$id")
        phone.click("Accepted")
        // The status change is saved off the main thread, so the test waits for it in the ledger
        // before asserting and checking the label.
        phone.until { row(id).doc.status == DocStatus.ACCEPTED }
        assertEquals(DocStatus.ACCEPTED, row(id).doc.status)
        phone.sees("Accepted")
    }

    @Test fun aDocumentSentAsPdfGoesToTheShareSheetAsAContentUri() {
        phone.sendSheet()
        phone.click("Share")
        phone.until { shadowOf(phone.activity).peekNextStartedActivity() != null }
        val started = shadowOf(phone.activity).nextStartedActivity
        // The share goes out as a chooser that wraps the real send intent. That intent carries the
        // PDF type and a content Uri in EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        val send = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // The Uri stands for the PDF written to the cache's documents folder.
        val pdf = java.io.File(app.cacheDir, "documents/" + uri.lastPathSegment)
        // A PDF file begins with the five bytes %PDF-, and that header is all the test checks of
        // the content.
        assertEquals("%PDF-", pdf.readBytes().decodeToString(endIndex = 5))
    }

    @Test fun aDocumentSavedAsPdfIsWrittenWhereChosenAndSaysSo() {
        phone.sendSheet()
        // On this small screen the row lies below the sheet's fold: the sheet scrolls to it.
        phone.click("Save as PDF")
        val chosen = Uri.parse("content://com.example.files/document.pdf")
        val written = ByteArrayOutputStream()
        // The stream is registered before the picker is answered, so the screen's write to the
        // chosen Uri lands in this buffer.
        shadowOf(app.contentResolver).registerOutputStream(chosen, written)
        phone.until { shadowOf(phone.activity).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(phone.activity).nextStartedActivityForResult
        // The screen asks the system to create a document, and the test answers it with the chosen
        // Uri as the picker would.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.intent.action)
        shadowOf(phone.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(chosen))
        // The message outlives the sheet, which closes once the file is written.
        phone.sees("PDF saved.")
        assertEquals("%PDF-", written.toByteArray().decodeToString(endIndex = 5))
    }

    @Test fun anOnlineBusinessSharesALinkThroughTheCloud() {
        val biz = phone.shop()
        runBlocking {
            // signUp and publish put an account and the business in the stub cloud before the
            // share is made.
            signUp(app.graph)
            app.graph.sync.publish(biz, "Ana")
        }
        val id = phone.issued(phone.client(biz))
        phone.open("document/$id")
        phone.tap("More")
        phone.click("Online link")
        phone.click("Share a link")
        // The stub cloud serves the whole run: this document's own share is waited for.
        fun mine() = cloud.rows("shares").filter { it["document_id"]?.toString()?.contains(id) == true }
        phone.until { mine().isNotEmpty() }
        val share = mine().single()
        // The share row's org_id and document_id are matched by their text containing the ids, not
        // by equality.
        assertTrue(share["org_id"].toString().contains(biz.id))
        phone.until { shadowOf(phone.activity).peekNextStartedActivity() != null }
        val started = shadowOf(phone.activity).nextStartedActivity
        val text = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must hold a link whose path contains /d/. If it does not, the assertion
        // message shows the text.
        assertTrue(text, text.contains("/d/"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class PaymentsTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    @Test fun aPaymentRecordedPaysTheInvoiceAndShowsItsReceipt() {
        val biz = phone.shop()
        val id = phone.issued(phone.client(biz))
        phone.open("document/$id")
        phone.click("Record a payment")
        // The payment form starts at what the invoice owes, so saving at once records the full
        // 12_000 and the invoice shows as paid.
        phone.click("Save payment")
        phone.until { app.graph.repo.ledger.value.payments.isNotEmpty() }
        val p = app.graph.repo.ledger.value.payments.single()
        assertEquals(12_000L, p.amount)
        assertEquals(Display.PAID, row(id).display)
        phone.sees(p.number)
        phone.sees("Amount received")
    }

    @Test fun aNewReceiptStartsAtWhatTheInvoiceOwesAndSavesWhatItShows() {
        val biz = phone.shop()
        val client = phone.client(biz)
        val doc = runBlocking { app.graph.repo.document(phone.issued(client))!! }
        phone.open("newreceipt?client=${client.id}")
        // This reads the text in the Amount received field from its semantics. It throws until the
        // field exists, which is why the wait below wraps it in runCatching.
        val amount = { phone.onNode(hasSetTextAction() and hasText("Amount received")).fetchSemanticsNode().config[SemanticsProperties.EditableText].text }
        // The form opened for this client fills the amount with the open invoice's 12_000, in the
        // input format of the document's currency.
        phone.until { runCatching { amount() }.getOrNull() == Money.toInput(12_000, doc.currency) }
        assertEquals(Money.toInput(12_000, doc.currency), amount())
        // Picking the same client again starts the amount over at what the invoice owes, ready to save.
        phone.click(client.name)
        // After the first tap the name shows more than once, in the field and in the list that
        // opened, and the last node is the list entry to pick.
        phone.until { phone.onAllNodesWithText(client.name).fetchSemanticsNodes().size > 1 }
        phone.onAllNodesWithText(client.name).onLast().performClick()
        phone.settle()
        phone.shown("Save payment").assertIsEnabled()
        // 5_000 is typed over the amount, so the save below must keep it.
        phone.type("Amount received", Money.toInput(5_000, doc.currency))
        // Tapping the invoice already chosen leaves the amount as typed.
        phone.click("${doc.number} · ${Money.format(12_000, doc.currency)}")
        phone.click("Save payment")
        phone.until { app.graph.repo.ledger.value.payments.isNotEmpty() }
        // The payment holds the typed 5_000, not the 12_000 owed.
        assertEquals(5_000L, app.graph.repo.ledger.value.payments.single().amount)
    }

    @Test fun aVoidedPaymentLeavesTheInvoiceOwed() {
        val biz = phone.shop()
        val id = phone.issued(phone.client(biz))
        // The full 12_000 is paid through the repository, so voiding that payment must bring the
        // invoice back to unpaid.
        val p = runBlocking { app.graph.repo.pay(id, 12_000, Method.CASH, app.graph.repo.today()) }
        phone.open("receipt/${p.id}")
        phone.click("Void")
        phone.type("Reason", "Cheque bounced")
        phone.click("Void it")
        phone.until { app.graph.repo.ledger.value.payments.single().voided }
        assertTrue(app.graph.repo.ledger.value.payments.single().voided)
        assertEquals(Display.UNPAID, row(id).display)
        phone.sees("Cheque bounced")
    }

    @Test fun aCreditNoteLowersTheBalance() {
        val biz = phone.shop()
        val id = phone.issued(phone.client(biz))
        phone.open("document/$id")
        phone.tap("More")
        phone.click("Credit note, debit note or refund")
        // The amount typed as 30 is 3_000 in minor units, and 12_000 less 3_000 leaves the 9_000
        // balance checked below.
        phone.type("Amount", "30")
        phone.type("Reason", "Late delivery")
        phone.click("Save credit note")
        phone.until { app.graph.repo.ledger.value.adjustments.isNotEmpty() }
        val a = app.graph.repo.ledger.value.adjustments.single()
        assertEquals(AdjustKind.CREDIT, a.kind)
        assertEquals(9_000L, row(id).balance)
        phone.sees(Money.format(9_000, "GHS"))
    }

    @Test fun aStatementShowsOpeningEntriesAndClosing() {
        val biz = phone.shop()
        val c = phone.client(biz)
        val id = phone.issued(c)
        // Paying 5_000 against 12_000 leaves the 7_000 that the statement must show as the balance
        // due.
        val p = runBlocking { app.graph.repo.pay(id, 5_000, Method.CASH, app.graph.repo.today()) }
        phone.open("statement/${c.id}")
        phone.sees("Opening balance")
        phone.sees(row(id).doc.number!!)
        phone.sees(p.number)
        phone.sees("Balance due")
        phone.sees(Money.format(7_000, "GHS"))
    }

    @Test fun aRecurringInvoiceRunNowMakesADraft() {
        val biz = phone.shop()
        val id = phone.issued(phone.client(biz))
        // The schedule's next date is a month from today, so Create now makes its draft ahead of
        // that date.
        runBlocking { app.graph.repo.repeatInvoice(id, Frequency.MONTHLY, app.graph.repo.today().plusMonths(1)) }
        phone.open("recurring")
        phone.tap("Create now")
        phone.until { app.graph.repo.ledger.value.documents.any { it.doc.status == DocStatus.DRAFT } }
        val drafts = app.graph.repo.ledger.value.documents.filter { it.doc.status == DocStatus.DRAFT }
        assertEquals(listOf("Repair"), drafts.single().doc.items.map { it.name })
        // The schedule moves on past the date it stood at.
        val next = runBlocking { app.graph.repo.recurring.first() }.single().nextDate
        // The new date must be strictly later than the month-ahead date it was set to.
        assertTrue(next > app.graph.repo.today().plusMonths(1))
    }
}
