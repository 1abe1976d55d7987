/*
 * Seeds the books with two issued invoices, a payment and an expense, all dated today, and opens
 * the reports screen. It then checks four things there. The tiles' sums change with the chosen
 * period. The CSV export writes rows into a stream registered for a content URI, and the test
 * plays the part of the system file picker. The PDF report is written to the cache folder when
 * shared. A chosen period whose end falls before its start is handled.
 */
package com.lanvera.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Expense
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Formats
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Money
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Reports from MainActivity over two issued invoices, a payment and an expense made today. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class ReportsTest {
    // Actions resume on the main thread, as on a phone, so a screen may move on after a write.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    /**
     * A getter, so it always reads the current graph's repository.
     */
    private val repo get() = app.graph.repo

    /** Waits for [text] to show: the ledger loads off the main thread. */
    private fun shows(text: String) = phone.waitUntil(5_000) {
        phone.waitForIdle(); Thread.sleep(10)
        phone.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) {
        shows(text)
        phone.onAllNodesWithText(text).onFirst().performClick()
        phone.settle(1_000)
    }

    private fun until(check: () -> Boolean) = phone.waitUntil(20_000) { phone.waitForIdle(); Thread.sleep(10); check() }

    /**
     * Counts the nodes at this moment, without waiting.
     */
    private fun count(text: String) = phone.onAllNodesWithText(text).fetchSemanticsNodes().size

    /** Invoices of 100.00 and 250.00, 80.00 received on the first, 30.00 spent: all today. */
    private fun books(): Business {
        val b = phone.shop()
        runBlocking {
            val c = Client(newId(), b.id, "Ama Mensah")
            repo.saveClient(c)
            // Each price becomes one invoice with a single line: the draft is saved with its
            // items, then issued by id, so ids keeps both ids in the order of the prices.
            val ids = listOf(10_000L, 25_000L).map { price ->
                val d = repo.newDocument(DocType.INVOICE, c)
                repo.saveDraft(d.copy(items = listOf(LineItem(newId(), name = "Work", unitPrice = price))))
                repo.issue(d.id)
                d.id
            }
            // 80.00 in cash is received on the 100.00 invoice, which leaves that invoice partly
            // paid.
            repo.pay(ids[0], 8_000, Method.CASH, repo.today())
            repo.saveExpense(Expense(id = newId(), orgId = b.id, spentOn = repo.today(), amount = 3_000,
                currency = b.currency, category = "Rent"))
        }
        phone.open("reports")
        return b
    }

    /**
     * Formats as GHS, so the texts match only if the report shows its sums in that currency.
     */
    private fun money(v: Long) = Money.format(v, "GHS")

    @Test fun theTilesShowTheSumsAndFollowThePeriod() {
        books()
        // Net sales are 10_000 + 25_000 = 35_000, that is 350.00.
        shows(money(35_000))
        // Net sales, received, paid out and what is left.
        for (v in listOf(35_000L, 8_000L, 3_000L, 5_000L)) assertTrue(money(v), count(money(v)) > 0)
        tap("Last month")
        // Everything is dated today, so last month has no sales and no receipts.
        until { count(money(35_000)) == 0 }
        assertEquals(0, count(money(8_000)))
        tap("This year")
        shows(money(35_000))
    }

    @Test fun theCsvExportWritesTheRows() {
        books()
        shows(money(35_000))
        val out = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/report.csv")
        // Robolectric's content resolver hands out this stream for the URI, so whatever the app
        // writes there can be read back from out.
        shadowOf(app.contentResolver).registerOutputStream(uri, out)
        // The save button of the top bar carries only its icon.
        val unlabelled = SemanticsMatcher("an icon button") {
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
                it.config.getOrNull(SemanticsProperties.ContentDescription) == null &&
                it.config.getOrNull(SemanticsProperties.Text) == null
        }
        phone.onNode(unlabelled and hasClickAction()).performClick()
        phone.settle(1_000)
        val shadow = shadowOf(phone.activity)
        // The app asks for a file to create through an activity that returns a result. The test
        // answers with RESULT_OK and the registered URI.
        val asked = shadow.nextStartedActivityForResult
        assertEquals("text/csv", asked.intent.type)
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        until { out.size() > 0 }
        phone.settle(1_000)
        // The file may start with a byte order mark, so that is taken off before the lines are
        // split.
        val lines = out.toString(Charsets.UTF_8).removePrefix("\uFEFF").lines().filter { it.isNotBlank() }
        assertTrue(lines[0].startsWith("Type,Number,Date"))
        // One row for each invoice, and one Receipt row, which is the single payment.
        assertEquals(2, lines.count { it.startsWith("Invoice,") })
        assertEquals(1, lines.count { it.startsWith("Receipt,") })
        assertTrue(lines.any { "Rent" in it && "30.00" in it })
        shows("Report saved.")
    }

    @Test fun thePdfReportIsMade() {
        books()
        shows(money(35_000))
        tap("Get the PDF report")
        tap("Share")
        val dir = File(app.cacheDir, "documents")
        until { dir.listFiles().orEmpty().any { it.name.startsWith("Business report") && it.length() > 0 } }
        // Exactly one report file must be present, or single fails.
        val pdf = dir.listFiles()!!.single { it.name.startsWith("Business report") }
        // The first bytes of a PDF file are "%PDF".
        assertTrue(pdf.readBytes().decodeToString(0, 5).startsWith("%PDF"))
    }

    // The calendar needs a phone's width: the default screen is narrower than the dialog.
    @Config(qualifiers = "w411dp-h891dp")
    @Test fun anOwnPeriodEndingBeforeItStartsEndsAtItsStart() {
        books()
        shows(money(35_000))
        tap("Choose dates")
        val today = repo.today()
        // The month's full English name, to match the calendar cells, whose text reads "Month day,
        // year".
        val month = today.month.getDisplayName(TextStyle.FULL, Locale.US)
        // Each pick opens the dialog from its field, clicks the first cell for that day, and
        // confirms with OK.
        fun pick(field: String, day: Int) {
            tap(field)
            val cell = hasText("$month $day, ${today.year}", substring = true) and hasClickAction()
            shows("OK")
            phone.onAllNodes(cell).onFirst().performClick()
            phone.settle(1_000)
            tap("OK")
        }
        // The end set to a day before today, then the start set past it: the end follows the start.
        val end = if (today.dayOfMonth > 2) 1 else 27
        pick("To", end)
        pick("From", end + 1)
        // The expected text, written in the app's own date format.
        val start = Formats.date.write(today.withDayOfMonth(end + 1))
        // Reads the text of every editable node; the test expects exactly two, From and To.
        fun ends() = phone.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
            .map { it.config.getOrNull(SemanticsProperties.EditableText)?.text }
        // Both fields show the start date, so the end moved up to the start.
        until { ends() == listOf(start, start) }
        // Nothing was made on that day.
        until { count(money(35_000)) == 0 }
    }
}
