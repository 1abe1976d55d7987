/*
 * Builds the plain-text message bodies that go out with invoices, quotes, adjustments, orders,
 * delivery notes, statements, links, reminders and receipts. Each method reads the client and
 * business from snapshots stored on the record, using empty snapshots when none is stored. It
 * passes fixed templates with numbered {n} placeholders through t, and formats amounts with
 * Money.format and dates with pretty. A positive balance adds a due date or an amount line.
 */
package com.lanvera.app.share

import com.lanvera.app.data.Adjustment
import com.lanvera.app.data.Business
import com.lanvera.app.data.BusinessSnapshot
import com.lanvera.app.data.Client
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.data.Document
import com.lanvera.app.data.Order
import com.lanvera.app.data.Payment
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

/**
 * The words that accompany a document when it is sent.
 */
object Messages {

    /**
     * Greets the contact person, or the client name when the contact is null or blank.
     */
    private fun hello(c: ClientSnapshot) =
        t("Hello {0},", c.contactPerson.orEmpty().ifBlank { c.name })

    fun document(d: Document, balance: Long): String {
        val c = d.clientSnapshot ?: ClientSnapshot()
        val b = d.businessSnapshot ?: BusinessSnapshot()
        // Invoices get a due-date clause when the balance is positive, else ". It has been paid in
        // full." Any other type is worded as a quote, reading dueDate as the validity date.
        return if (d.type == DocType.INVOICE)
            t("{0}\n\nPlease find attached invoice {1} for {2}",
                hello(c), d.number, Money.format(d.total, d.currency)) +
                (if (balance > 0) t(", due on {0}.", d.dueDate.pretty())
                 else t(". It has been paid in full.")) +
                t("\n\nThank you,\n{0}", b.name)
        else
            t("{0}\n\nPlease find attached quote {1} for {2}, valid until {3}.\n\nThank you,\n{4}",
                hello(c), d.number, Money.format(d.total, d.currency), d.dueDate.pretty(), b.name)
    }

    fun adjustment(a: Adjustment): String =
        t("{0}\n\nPlease find attached {1} {2} for {3}, on invoice {4}.\n\nThank you,\n{5}",
            hello(a.clientSnapshot), a.kind.label.lowercase(), a.number,
            Money.format(a.amount, a.currency), a.invoiceNumber, a.businessSnapshot.name)

    fun order(o: Order): String =
        t("{0}\n\nPlease find attached {1} {2} for {3}.\n\nThank you,\n{4}",
            hello(o.partySnapshot ?: ClientSnapshot()), o.kind.label.lowercase(), o.number,
            Money.format(o.total, o.currency),
            o.businessSnapshot?.name ?: "")

    fun delivery(d: Document): String =
        t("{0}\n\nPlease find attached the delivery note for invoice {1}.\n\nThank you,\n{2}",
            hello(d.clientSnapshot ?: ClientSnapshot()), d.number,
            d.businessSnapshot?.name ?: "")

    fun statement(c: Client, b: Business, balance: Long, currency: String): String =
        t("{0}\n\nPlease find attached your statement of account.", hello(c.snapshot())) +
            (if (balance > 0) t(" The balance due is {0}.", Money.format(balance, currency)) else "") +
            t("\n\nThank you,\n{0}", b.name)

    fun link(subject: String, client: ClientSnapshot, business: String, open: String, pay: String): String =
        t("{0}\n\nYou can open {1} here:\n{2}", hello(client), subject, open) +
        (if (pay.isEmpty()) "" else t("\n\nTo pay online:\n{0}", pay)) +
        t("\n\nThank you,\n{0}", business)

    fun reminder(d: Document, balance: Long, overdue: Boolean): String {
        val c = d.clientSnapshot ?: ClientSnapshot()
        val b = d.businessSnapshot ?: BusinessSnapshot()
        // The reminder quotes the outstanding balance, not the document total; overdue switches
        // "is due" to "was due".
        return t("{0}\n\nThis is a friendly reminder that {1} on invoice {2} ",
                hello(c), Money.format(balance, d.currency), d.number) +
            (if (overdue) t("was due on {0}", d.dueDate.pretty()) else t("is due on {0}", d.dueDate.pretty())) +
            t(". A copy is attached.\n\nIf you have already paid, please ignore this message.\n\nThank you,\n{0}",
                b.name)
    }

    fun receipt(p: Payment): String =
        t("{0}\n\nThank you for your payment of {1}. Receipt {2} is attached.",
            hello(p.clientSnapshot), Money.format(p.amount, p.currency), p.number) +
        (if (p.documentId != null && p.balanceAfter > 0)
            t(" The balance on invoice {0} is {1}.", p.invoiceNumber,
                Money.format(p.balanceAfter, p.currency)) else "") +
        "\n\n" + p.businessSnapshot.name
}
