/*
 * Builds one small set of books through a Repository on an in-memory database and turns them into
 * print models with the pdf builders. Three kinds of result are checked: text read back with
 * PDFBox from a PDF that pagesOf lays out and writePdf writes, the Words marks of each template's
 * layout, and the content Uri and intents that Sharing makes for a saved file. books() runs before
 * any ledger read, since it waits until both the invoice and its payment have reached repo.ledger.
 */
package com.lanvera.app.pdf

import com.lanvera.app.ui.forgetFileRoots
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.room.Room
import com.lanvera.app.data.AppDatabase
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Prefs
import com.lanvera.app.data.Repository
import com.lanvera.app.data.SecretBox
import com.lanvera.app.data.Tax
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.before
import com.lanvera.app.domain.report
import com.lanvera.app.domain.slots
import com.lanvera.app.domain.standing
import com.lanvera.app.domain.statement
import com.lanvera.app.share.Outgoing
import com.lanvera.app.share.Sharing
import com.lanvera.app.share.designOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

/**
 * Document, statement and report PDFs of records kept through the real Repository, made by the
 * app's builders, written out and read back.
 */
// A plain Application: LanveraApp is not in the build yet.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentPdfTest {
    // Prefs seals the session with a SecretBox; no secret is used here.
    private object Plain : SecretBox {
        override fun seal(text: String?) = text.orEmpty()
        override fun open(sealed: String?) = sealed
    }

    private val ctx = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The clock is fixed through the today lambda.
     */
    private val day = LocalDate.of(2026, 3, 2)
    private val repo = Repository(db, Prefs(ctx, Plain), scope, today = { day })
    private val org = "b1"
    /**
     * The span runs from the first to the 31st of day's month. withDayOfMonth would throw for a
     * month that has no 31st.
     */
    private val span = Span(day.withDayOfMonth(1), day.withDayOfMonth(31))

    @After fun close() {
        scope.cancel()
        db.close()
    }

    /** The books: VAT 15%, an invoice of 2 × 300.00 and 400.00 (1,150.00 with tax), 500.00 paid on it. */
    private class Books(val business: Business, val client: Client, val print: PrintDoc)

    /**
     * The net is 2 × 30000 + 40000 = 100000, the unstated quantity of the second line counting as
     * one. The tax adds 15000 for 115000, and 50000 paid leaves 65000.
     */
    private fun books(): Books = runBlocking {
        withTimeout(20_000) {
            repo.saveBusiness(Business(org, "Adom Studio", phone = "+233 24 000 0000", paymentDetails = "MoMo 024 000 0000"))
            // 1500 is the rate written as VAT 15% on the page.
            repo.saveTax(Tax(newId(), org, "VAT", 1500))
            val client = Client(newId(), org, "Ama Mensah", email = "ama@example.com")
            repo.saveClient(client)
            val draft = repo.newDocument(DocType.INVOICE, client).copy(items = listOf(
                LineItem(newId(), name = "Logo design", quantityMilli = 2000, unitPrice = 30000),
                LineItem(newId(), name = "Business cards", unitPrice = 40000),
            ))
            repo.saveDraft(draft)
            repo.issue(draft.id)
            repo.pay(draft.id, 50000, Method.CASH, day)
            // The documents and the payments reach the ledger each on their own: both are waited for.
            val row = repo.ledger.first { l -> l.documents.any { it.doc.id == draft.id && it.doc.number != null && it.paid > 0L } }.documents.single()
            val business = repo.currentBusiness()
            // The print model takes the paid figure from the ledger row.
            Books(business, client, printDocument(row.doc, business, client, row.paid).coded(""))
        }
    }

    private fun money(v: Long) = Money.format(v, "GHS")

    /** The pages of [print] as writePdf writes them, read back. */
    private fun read(print: PrintDoc, design: Design): PDDocument {
        // Each call overwrites the same cache file and then loads it. The caller closes the
        // returned document.
        val file = File(ctx.cacheDir, "read.pdf")
        file.outputStream().use { pagesOf(print, design).writePdf(it) }
        return Loader.loadPDF(file)
    }

    private fun PDDocument.text() = PDFTextStripper().getText(this)

    @Test
    fun invoiceAndReceiptPdfsCarryClientLinesTaxPaymentAndBalance() {
        val b = books()
        read(b.print, designOf(b.business, logo = true)).use { pdf ->
            assertEquals(1, pdf.numberOfPages)
            val text = pdf.text()
            // The paid 500.00 appears with a minus sign, followed by the 650.00 balance.
            listOf("Ama Mensah", "INV-0001", "Logo design", "Business cards", "VAT 15%", money(115000), "-" + money(50000), money(65000))
                .forEach { assertTrue("$it in:\n$text", it in text) }
        }
        // The receipt says what the payment was for.
        read(printReceipt(repo.ledger.value.payments.single()), designOf(b.business, logo = true)).use { pdf ->
            val text = pdf.text()
            // The receipt is built from the ledger's only payment.
            listOf("Received for", "Payment for invoice INV-0001", money(50000)).forEach { assertTrue("$it in:\n$text", it in text) }
        }
    }

    @Test
    fun everyTemplateLaysOutTheInvoice() {
        val b = books()
        Template.entries.forEach { template ->
            val pages = pagesOf(b.print, designOf(b.business.copy(template = template), logo = true))
            // No file is written here. The laid-out pages are read as marks, and only the Words
            // marks from every page are kept.
            val words = (0 until pages.pageCount).flatMap { pages.marks(it) }.filterIsInstance<Mark.Words>().map { it.text }
            listOf("Ama Mensah", "Business cards", money(65000)).forEach { assertTrue("$it in $template", it in words) }
        }
    }

    @Test
    fun statementAndReportPdfs() {
        val b = books()
        val ledger = repo.ledger.value
        val design = designOf(b.business, logo = true)
        // The client's statement over span lists the invoice and its receipt, with the 1,150.00
        // total and the 650.00 still owed.
        read(printStatement(statement(ledger, b.client.id, "GHS", span), b.business, b.client, "GHS", span, day), design).use { pdf ->
            val text = pdf.text()
            listOf("Ama Mensah", "INV-0001", "RCT-0001", money(115000), money(65000)).forEach { assertTrue("$it in:\n$text", it in text) }
        }
        // As the reports screen builds its paper.
        val prior = before(span, day)
        val paper = ReportPaper(
            sums = report(ledger, "GHS", span, day), slots = slots(ledger, "GHS", span, day),
            own = prior?.let { report(ledger, "GHS", it, day) }, priorSpan = prior,
            owed = standing(ledger, "GHS", span), rich = true, letterhead = true, logo = null, wordmark = null,
        )
        read(printReport(paper, b.business, "GHS", span, day), design).use { pdf ->
            val text = pdf.text()
            // The report writes its figures without the currency code.
            listOf("Adom Studio", "Ama Mensah", "Logo design", "1,150.00", "500.00", "650.00").forEach { assertTrue("$it in:\n$text", it in text) }
        }
    }

    @Test
    fun sharedPdfGoesOutAsContentUriThatTheIntentCarries() {
        forgetFileRoots()
        val b = books()
        val file = Sharing.makePdf(ctx, b.print, designOf(b.business, logo = true))
        val uri = Sharing.uri(ctx, file)
        assertEquals("content", uri.scheme)
        assertEquals(Sharing.AUTHORITY, uri.authority)
        val out = Outgoing(file, "Invoice INV-0001", "Please find attached", "", "ama@example.com")
        // The chooser wraps the send intent in EXTRA_INTENT. That intent must carry the Uri as its
        // stream and grant read access so the receiving app can open it.
        val send = Sharing.chooserIntent(uri, out).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The address given to Outgoing becomes the only EXTRA_EMAIL entry.
        assertEquals("ama@example.com", Sharing.emailIntent(uri, out).getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The Uri names the file written, and the file is the invoice's PDF.
        assertEquals(file.name, uri.lastPathSegment)
        Loader.loadPDF(file).use { pdf -> assertTrue("Ama Mensah" in pdf.text()) }
    }
}
