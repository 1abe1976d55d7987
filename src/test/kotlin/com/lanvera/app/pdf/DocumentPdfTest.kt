package com.lanvera.app.pdf

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.DocRow
import com.lanvera.app.data.Document
import com.lanvera.app.data.Ledger
import com.lanvera.app.data.Payment
import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.Display
import com.lanvera.app.domain.DocStatus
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
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

/** Document, statement and report PDFs made by the app's builders, written out and read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentPdfTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val day = LocalDate.of(2026, 3, 2)
    private val business = Business("b1", "Adom Studio", phone = "+233 24 000 0000", paymentDetails = "MoMo 024 000 0000")
    private val client = Client("c1", "b1", "Ama Mensah", email = "ama@example.com")
    private val design = designOf(business, logo = true)

    // Two lines (2 × 300.00 and 400.00) with VAT 15%: 1,150.00, of which 500.00 is paid.
    private val invoice = Document(
        "d1", "b1", DocType.INVOICE, DocStatus.ISSUED, "INV-0001", "c1",
        items = listOf(
            LineItem("l1", name = "Logo design", quantityMilli = 2000, unitPrice = 30000),
            LineItem("l2", name = "Business cards", unitPrice = 40000),
        ),
        taxes = listOf(AppliedTax("t1", "VAT", 1500)),
        currency = "GHS", issueDate = day, dueDate = day.plusDays(14),
    ).withTotals()
    private val payment = Payment(
        "p1", "b1", "RCT-0001", "d1", "c1", client.snapshot(), business.snapshot(),
        amount = 50000, currency = "GHS", method = Method.CASH, paidOn = day,
    )
    private val ledger = Ledger(
        documents = listOf(DocRow(invoice, client.name, payment.amount, invoice.total - payment.amount, Display.PART_PAID)),
        payments = listOf(payment),
        loaded = true,
    )
    private val span = Span(day.withDayOfMonth(1), day.withDayOfMonth(31))

    private fun money(v: Long) = Money.format(v, "GHS")

    /** The print as the pages write it, read back. */
    private fun read(print: PrintDoc): PDDocument {
        val file = File(ctx.cacheDir, "read.pdf")
        file.outputStream().use { pagesOf(print, design).writePdf(it) }
        return Loader.loadPDF(file)
    }

    private fun PDDocument.text() = PDFTextStripper().getText(this)

    @Test
    fun invoicePdfCarriesClientLinesTaxPaymentAndBalance() {
        read(printDocument(invoice, business, client, paid = payment.amount).coded("")).use { pdf ->
            assertEquals(1, pdf.numberOfPages)
            val text = pdf.text()
            listOf("Ama Mensah", "INV-0001", "Logo design", "Business cards", "VAT 15%", money(115000), "-" + money(50000), money(65000))
                .forEach { assertTrue("$it in:\n$text", it in text) }
        }
    }

    @Test
    fun everyTemplateLaysOutTheInvoice() {
        val print = printDocument(invoice, business, client, paid = payment.amount).coded("")
        Template.entries.forEach { template ->
            val pages = pagesOf(print, design.copy(template = template))
            val words = (0 until pages.pageCount).flatMap { pages.marks(it) }.filterIsInstance<Mark.Words>().map { it.text }
            listOf("Ama Mensah", "Business cards", money(65000)).forEach { assertTrue("$it in $template", it in words) }
        }
    }

    @Test
    fun statementAndReportPdfs() {
        val s = statement(ledger, "c1", "GHS", span)
        read(printStatement(s, business, client, "GHS", span, day)).use { pdf ->
            val text = pdf.text()
            listOf("Ama Mensah", "INV-0001", "RCT-0001", money(115000), money(65000)).forEach { assertTrue("$it in:\n$text", it in text) }
        }
        val prior = before(span, day)
        val paper = ReportPaper(
            sums = report(ledger, "GHS", span, day), slots = slots(ledger, "GHS", span, day),
            own = prior?.let { report(ledger, "GHS", it, day) }, priorSpan = prior,
            owed = standing(ledger, "GHS", span), rich = true, letterhead = true, logo = null, wordmark = null,
        )
        read(printReport(paper, business, "GHS", span, day)).use { pdf ->
            assertTrue(pdf.numberOfPages >= 1)
            val text = pdf.text()
            // The report writes its figures without the currency code.
            listOf("Adom Studio", "Ama Mensah", "Logo design", "1,150.00", "500.00", "650.00").forEach { assertTrue("$it in:\n$text", it in text) }
        }
    }

    @Test
    fun sharedPdfGoesOutAsContentUriThatTheIntentCarries() {
        val file = Sharing.makePdf(ctx, printDocument(invoice, business, client, paid = 0L), design)
        val uri = Sharing.uri(ctx, file)
        assertEquals("content", uri.scheme)
        assertEquals(Sharing.AUTHORITY, uri.authority)
        val out = Outgoing(file, "Invoice INV-0001", "Please find attached", "", "ama@example.com")
        val send = Sharing.chooserIntent(uri, out).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("ama@example.com", Sharing.emailIntent(uri, out).getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The Uri names the file written, and the file is the invoice's PDF.
        assertEquals(file.name, uri.lastPathSegment)
        Loader.loadPDF(file).use { pdf -> assertTrue("Ama Mensah" in pdf.text()) }
    }
}
