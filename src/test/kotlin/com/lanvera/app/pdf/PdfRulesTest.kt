/*
 * Checks the rules the PDF pages rest on, with no database and no Android runtime. A Document is
 * built in memory, totalled with withTotals and passed through printDocument, and the test then
 * reads its details text and its stamp. wrap and Tint are called directly.
 */
package com.lanvera.app.pdf

import com.lanvera.app.data.Adjustment
import com.lanvera.app.data.Business
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.data.Document
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

/** The rules the pages rest on: wrapping, the verify text's budget, the stamp, colours. */
class PdfRulesTest {
    private val day = LocalDate.of(2026, 3, 2)
    private val business = Business("b1", "Adom Studio", phone = "+233 24 000 0000")

    /**
     * Every line has the same long name at a unit price of 10000, so lines sets both the count and
     * the total.
     */
    private fun invoice(status: DocStatus = DocStatus.ISSUED, type: DocType = DocType.INVOICE, lines: Int = 1) = Document(
        "d1", "b1", type, status, "INV-0001",
        items = List(lines) { LineItem("l$it", name = "Line number $it with a long description of the work", unitPrice = 10000) },
        currency = "GHS", issueDate = day, dueDate = day,
    ).withTotals()

    /**
     * "ab cd" is five units wide, so it breaks at the space. The blank line stays as an empty
     * string. "abcdefgh" has no space, so it is cut into 3, 3 and 2.
     */
    @Test
    fun wrapBreaksAtSpacesSplitsLongWordsAndKeepsBlankLines() {
        // One unit per character, three to a line.
        assertEquals(listOf("ab", "cd", "", "abc", "def", "gh"), PageRenderer.wrap("ab cd\n\nabcdefgh", 3f) { it.length.toFloat() })
    }

    @Test
    fun detailsKeepWithinTheBudgetAndCountWhatIsLeftOut() {
        // Two lines fit whole, so there is no count line.
        val short = printDocument(invoice(lines = 2), business, null, 0L).details()
        assertTrue("Line number 1" in short && "more" !in short)
        val long = printDocument(invoice(lines = 40), business, null, 0L).details()
        // The budget is 420 bytes of UTF-8, not 420 characters; the × in each kept line takes more
        // than one byte.
        assertTrue(long.toByteArray().size <= 420)
        val kept = long.lines().count { it.startsWith("1 × Line number") }
        assertTrue(kept in 1..39)
        // Whatever number of lines fit, the count line names exactly the rest, and the text ends
        // with the business phone.
        assertTrue("And ${40 - kept} more" in long)
        assertTrue(long.endsWith("ask the business. +233 24 000 0000"))
        // However little room the last item that fits leaves, the count line stays within the budget too.
        for (size in 1..60) {
            // Names from 1 to 60 characters long shift where the cut falls.
            val d = invoice(lines = 20).let { d -> d.copy(items = d.items.map { it.copy(name = "x".repeat(size)) }) }
            assertTrue(printDocument(d, business, null, 0L).details().toByteArray().size <= 420)
        }
    }

    @Test
    fun stampOrder() {
        // Every call attaches a credit adjustment of the given amount, which is 0 by default.
        fun stamp(d: Document, paid: Long, credit: Long = 0L) = printDocument(
            d, business, null, paid,
            listOf(Adjustment("a1", "b1", AdjustKind.CREDIT, "CRN-1", "d1", "c1", ClientSnapshot(), business.snapshot(), "INV-0001", credit, currency = "GHS", madeOn = day, reason = "")),
        ).stamp
        val total = invoice().total
        // A draft or void stamp wins over any money state; credited before paid; paid before accepted.
        assertEquals("DRAFT", stamp(invoice(DocStatus.DRAFT), total))
        assertEquals("VOID", stamp(invoice(DocStatus.VOID), total))
        assertEquals("CREDITED", stamp(invoice(), 0L, credit = total))
        assertEquals("PAID", stamp(invoice(), total))
        assertEquals("PAID", stamp(invoice(), total + 1))
        assertEquals("", stamp(invoice(), total - 1))
        assertEquals("ACCEPTED", stamp(invoice(DocStatus.ACCEPTED, DocType.QUOTE), 0L))
    }

    @Test
    fun tint() {
        // Half black and half white gives mid grey.
        assertEquals(0xFF808080.toInt(), Tint.mix(0xFF000000.toInt(), Tint.WHITE, 0.5f))
        // A string that cannot be read gives a fixed colour instead of throwing.
        assertEquals(0xFF0027B0.toInt(), Tint.parse("not a colour"))
        // textOn picks white for the dark fill and INK for the light one.
        assertEquals(Tint.WHITE, Tint.textOn(Tint.parse("#0027B0")))
        assertEquals(Tint.INK, Tint.textOn(Tint.parse("#F2B705")))
        // Text on its backing reads at 4.5:1 at least, however light the fill.
        listOf("#F2B705", "#06C9C0", "#FFFFFF").map(Tint::parse).forEach {
            // Each fill, pure white included, goes through backing before white text is measured
            // against it.
            assertTrue(Tint.contrast(Tint.backing(it, Tint.WHITE), Tint.WHITE) >= 4.5)
        }
    }
}
