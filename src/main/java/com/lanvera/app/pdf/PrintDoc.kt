package com.lanvera.app.pdf

import com.lanvera.app.data.Adjustment
import com.lanvera.app.data.Business
import com.lanvera.app.data.BusinessSnapshot
import com.lanvera.app.data.Client
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.data.Document
import com.lanvera.app.data.Order
import com.lanvera.app.data.Payment
import com.lanvera.app.data.less
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Formats
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.Statement
import com.lanvera.app.domain.t
import java.time.LocalDate

/** The data the print generator needs. */
data class PrintDoc(
    val title: String,
    val number: String,
    val stamp: String,
    val stampBad: Boolean,
    val business: BusinessSnapshot,
    val clientHeading: String,
    val client: ClientSnapshot,
    val facts: List<Pair<String, String>>,
    val items: List<LineItem>,
    val currency: String,
    val totals: List<TotalLine>,
    val headline: Pair<String, String>,
    val blocks: List<Pair<String, String>>,
    val signLabel: String,
    val prices: Boolean = true,
    val sheets: List<Grid> = emptyList(),
    /** Text to verify the document by; empty until filled by [coded]. */
    val verify: String = "",
    val report: ReportPaper? = null,
) {
    /** A copy carrying the given verify text, or [details] when it is empty. */
    fun coded(page: String): PrintDoc =
        copy(verify = if (page.isEmpty()) details() else page)

    /**
     * The document's main facts as plain text, one per line, each line
     * cut to 90 characters. Items are added while the whole stays within
     * the byte limit; the rest are summed up as a count.
     */
    fun details(): String {
        val most = 420 // byte limit of the whole text, in UTF-8
        // Header, facts and totals are always kept, and only items are dropped. Without strong
        // totals, the headline stands in.
        val lines = (listOfNotNull(
            "$title $number",
            stamp.takeIf { it.isNotEmpty() },
            "${t("From")}: ${business.name}",
            client.name.takeIf { it.isNotBlank() }?.let { "$clientHeading: $it" },
        ) + facts.map { "${it.first}: ${it.second}" } +
            totals.filter { it.strong }.map { "${it.label}: ${it.value}" }
                .ifEmpty { listOf("${headline.first}: ${headline.second}") })
            .map { it.lines().joinToString(" ").take(90) }.toMutableList()
        // The contact is the phone, or the email when the phone is blank, and nothing when both
        // are blank.
        val tail = t(
            "Made with Lanvera. To confirm that it is genuine, ask the business.",
        ) + (listOf(business.phone, business.email).firstOrNull { it.isNotBlank() }
            ?.let { " $it" }.orEmpty())
        for ((index, item) in items.withIndex()) {
            val line = "${Money.quantity(item.quantityMilli)} × " +
                "${item.name.take(60)}: ${Money.format(item.net, currency)}"
            // The tail is counted in every check, so the items kept leave room for it.
            if ((lines + line + tail).joinToString("\n")
                    .toByteArray(Charsets.UTF_8).size > most) {
                // This counts the items not yet added: with 5 items of which 2 fit, it reads "And
                // 3 more".
                var left = items.size - index
                // Kept items are taken back until the count line fits as well.
                while (left < items.size && (lines + t("And {0} more", left) + tail)
                        .joinToString("\n").toByteArray(Charsets.UTF_8).size > most) {
                    lines.removeAt(lines.lastIndex)
                    left++
                }
                lines += t("And {0} more", left)
                break
            }
            lines += line
        }
        return (lines + tail).joinToString("\n")
    }
}

/** The date alone — reports take a span instead, whose two ends may each be absent. */
fun LocalDate.pretty(): String = Formats.date.write(this)

fun printDocument(
    d: Document,
    business: Business,
    client: Client?,
    paid: Long,
    fixes: List<Adjustment> = emptyList(),
): PrintDoc {
    val t = d.totals()
    val invoice = d.type == DocType.INVOICE

    // A snapshot stored on the document wins, and the live record is used only when none was
    // stored.
    val b = d.businessSnapshot ?: business.snapshot()
    val c = d.clientSnapshot ?: client?.snapshot() ?: ClientSnapshot(t("Client not chosen"))

    // `due` is the total after `fixes.less()`, and `outstanding` also takes off what was paid.
    // Either can go negative. With total 10000, less 2000 and paid 8000, outstanding is 0.
    val due = d.total - fixes.less()
    val outstanding = due - paid

    // The draft and void stamps are checked first, so they win over any money state; a draft is
    // never stamped PAID.
    val stamp = when {
        d.status == DocStatus.DRAFT -> t("DRAFT")
        d.status == DocStatus.VOID -> t("VOID")
        // Raised, owes nothing, and never a cent received — a document laid flat by credit
        // notes. "Paid" would be untrue.
        invoice && due == 0L && d.total > 0L && paid == 0L -> t("CREDITED")
        // This must stay after CREDITED: a credited invoice also has outstanding 0 and would
        // otherwise read PAID. An overpaid invoice (outstanding below 0) is stamped PAID too.
        invoice && outstanding <= 0L -> t("PAID")
        d.status == DocStatus.ACCEPTED -> t("ACCEPTED")
        else -> ""
    }

    fun money(v: Long) = Money.format(v, d.currency)

    // Entries that come out null are dropped, so no row prints with an empty value. The exchange
    // rate shows only when a rate is stored and the document's currency differs from the
    // business's.
    val meta = listOf(
        t("Issued") to d.issueDate.pretty(),
        (if (invoice) t("Due") else t("Valid until")) to d.dueDate.pretty(),
        // Withheld rather than left blank when a row was saved blank.
        d.poNumber.takeIf { it.isNotBlank() }?.let { t("PO number") to it },
        d.rateMicro
            ?.takeIf { d.currency != business.currency }
            ?.let { t("Exchange rate") to "1 ${d.currency} = ${Money.rate(it)} ${business.currency}" },
    ).filterNotNull()

    // The lines run subtotal, discount, added taxes, delivery, fee, included taxes, total,
    // adjustments, then paid and balance.
    val lines = buildList {
        add(TotalLine(t("Subtotal"), money(t.subtotal)))
        if (t.discount > 0L) add(TotalLine(
            if (d.discountBp > 0) t("Discount {0}%", Money.percent(d.discountBp)) else t("Discount"),
            "-${money(t.discount)}"))
        // Taxes added on top are listed before delivery and fees.
        if (!t.inclusive) t.taxes.forEach { line ->
            val name = "${line.tax.name} ${Money.percent(line.tax.rateBp)}%"
            add(TotalLine(if (t.inclusive) t("Includes {0}", name) else name, money(line.amount)))
        }
        if (t.shipping > 0L) add(TotalLine(t("Delivery"), money(t.shipping)))
        // A null or blank fee name falls back to the generic label.
        if (t.fee > 0L) add(TotalLine(d.feeName?.takeIf { it.isNotBlank() } ?: t("Extra charge"), money(t.fee)))

        // Taxes already inside the prices are shown just above the total.
        if (t.inclusive) t.taxes.forEach { line ->
            val name = "${line.tax.name} ${Money.percent(line.tax.rateBp)}%"
            add(TotalLine(t("Includes {0}", name), money(line.amount)))
        }
        add(TotalLine(t("Total"), money(t.total), strong = true))

        // Only the ones that change what is owed: a refund changes what was received, so it is
        // left out. A debit adds to what is owed and is written without the minus sign.
        AdjustKind.entries.filter { it != AdjustKind.REFUND }.forEach { kind ->
            val amount = fixes.filter { !it.voided && it.kind == kind }.sumOf { it.amount }
            // Each non-refund kind gets one summed line from its non-voided entries. A kind whose
            // sum is not above zero is left out.
            if (amount > 0L) add(TotalLine(kind.label,
                (if (kind == AdjustKind.DEBIT) "" else "-") + money(amount)))
        }
        // A balance line only when something was paid or adjusted; otherwise it would just
        // repeat the total.
        if (invoice && (paid > 0L || due != d.total)) {
            if (paid > 0L) add(TotalLine(t("Paid"), "-${money(paid)}"))
            // The label follows the sign and the amount is printed without it. Outstanding −500
            // prints as "Overpaid" with 500.
            add(TotalLine(
                if (outstanding < 0L) t("Overpaid") else t("Balance due"),
                money(kotlin.math.abs(outstanding)), strong = true))
        }
    }

    // The one number the paper exists to state.
    val headline = when {
        // This is clamped at zero, so an overpaid invoice shows 0 here while the balance line
        // reports the overpayment.
        invoice -> t("Amount due") to money((due - paid).coerceAtLeast(0L))
        d.proforma -> t("Total") to money(t.total)
        else -> t("Quote total") to money(t.total)
    }

    // A delivery address equal to the client's own is nothing the reader needs told.
    val c2 = d.clientSnapshot ?: client?.snapshot()
    // This uses `c2` rather than `c` so the "Client not chosen" placeholder can never produce a
    // delivery line.
    val delivery = c2?.shippingAddress
        ?.takeIf { it.isNotBlank() && it != c2.address }
        ?.let { t("Delivery address") to it }

    val notes = listOfNotNull(
        // Left off a void or settled invoice; kept on a draft and on one still owing.
        (t("How to pay") to b.paymentDetails)
            .takeIf { invoice && b.paymentDetails.isNotBlank()
                && d.status != DocStatus.VOID && (d.status == DocStatus.DRAFT || outstanding > 0L) },
        delivery,
        d.notes.takeIf { it.isNotBlank() }?.let { t("Notes") to it },
        d.terms.takeIf { it.isNotBlank() }?.let { t("Terms") to it },
    )

    return PrintDoc(
        title = d.title,
        number = d.number ?: t("Draft"),
        stamp = stamp,
        stampBad = d.status == DocStatus.VOID || d.status == DocStatus.DRAFT,
        business = b,
        clientHeading = when {
            // A proforma is addressed like an invoice, though only an invoice gets the payment
            // lines and the amount-due headline.
            invoice || d.proforma -> t("Bill to")
            else -> t("Prepared for")
        },
        client = c,
        facts = meta,
        items = d.items,
        currency = d.currency,
        totals = lines,
        headline = headline,
        blocks = notes,
        signLabel = t("Authorised signature"),
    )
}

/** A receipt for a payment, built from the snapshots stored on it. */
fun printReceipt(p: Payment): PrintDoc {
    fun money(v: Long) = Money.format(v, p.currency)

    // With no invoice behind it, the receipt states only the amount received.
    val lines = if (p.documentId == null) {
        listOf(TotalLine(t("Amount received"), money(p.amount), strong = true))
    } else {
        listOf(
            TotalLine(t("Invoice {0} total", p.invoiceNumber), money(p.invoiceTotal)),
            TotalLine(t("Paid before"), money(p.invoiceTotal - p.balanceAfter - p.amount)),
            TotalLine(t("Amount received"), money(p.amount), strong = true),
            TotalLine(t("Balance remaining"), money(p.balanceAfter)),
        )
    }

    return PrintDoc(
        title = t("Receipt"),
        number = p.number,
        stamp = when {
            p.voided -> t("VOID")
            // Void wins. Otherwise the stamp is PART PAID while anything remains after this
            // payment, and PAID once the balance is zero or below.
            p.balanceAfter > 0L -> t("PART PAID")
            else -> t("PAID")
        },
        stampBad = p.voided,
        business = p.businessSnapshot,
        clientHeading = t("Received from"),
        client = p.clientSnapshot,
        facts = listOfNotNull(
            t("Date") to p.paidOn.pretty(),
            t("Method") to p.method.label,
            p.reference.takeIf { it.isNotBlank() }?.let { t("Reference") to it },
            p.receivedBy.takeIf { it.isNotBlank() }?.let { t("Received by") to it },
        ),
        items = emptyList(),
        currency = p.currency,
        totals = lines,
        headline = t("Amount received") to money(p.amount),
        blocks = listOfNotNull(
            t("Received for") to p.description,
            p.notes.takeIf { it.isNotBlank() }?.let { t("Notes") to it },
        ),
        signLabel = t("Authorised signature"),
    )
}

/** A sales or purchase order, or a return, laid out for paper. */
fun printOrder(o: Order, business: Business, party: ClientSnapshot?): PrintDoc {
    val sum = o.totals()
    // The stored snapshot wins over the `party` passed in. With neither, the client falls back to
    // a placeholder worded by `kind.sales`.
    val who = o.partySnapshot ?: party

    fun money(v: Long) = Money.format(v, o.currency)

    val meta = listOfNotNull(
        t("Date") to o.madeOn.pretty(),
        o.dueOn?.let { t("Expected") to it.pretty() },
        o.reference.takeIf { it.isNotBlank() }?.let { t("Reference") to it },
        // The document the order was made from, named after its kind.
        o.sourceNumber.takeIf { it.isNotBlank() }?.let {
            // A sales order names its quote and a sales return its invoice. Both purchase kinds
            // name a purchase order.
            when (o.kind) {
                OrderKind.SALES_ORDER -> t("Quote")
                OrderKind.SALES_RETURN -> t("Invoice")
                else -> OrderKind.PURCHASE_ORDER.label
            } to it
        },
    )

    // The same order of lines as a document's totals, without the fee, adjustment or payment
    // lines.
    val lines = buildList {
        add(TotalLine(t("Subtotal"), money(sum.subtotal)))
        if (sum.discount > 0L) add(TotalLine(
            if (o.discountBp > 0) t("Discount {0}%", Money.percent(o.discountBp)) else t("Discount"),
            "-${money(sum.discount)}"))
        if (!sum.inclusive) sum.taxes.forEach { line ->
            val name = "${line.tax.name} ${Money.percent(line.tax.rateBp)}%"
            add(TotalLine(if (sum.inclusive) t("Includes {0}", name) else name, money(line.amount)))
        }
        if (sum.shipping > 0L) add(TotalLine(t("Delivery"), money(sum.shipping)))
        // Taxes inside the prices come after delivery, just above the total, as on a document.
        if (sum.inclusive) sum.taxes.forEach { line ->
            val name = "${line.tax.name} ${Money.percent(line.tax.rateBp)}%"
            add(TotalLine(t("Includes {0}", name), money(line.amount)))
        }
        add(TotalLine(t("Total"), money(sum.total), strong = true))
    }

    val notes = listOfNotNull(
        o.reason.takeIf { it.isNotBlank() }?.let { t("Reason") to it },
        // Only a sales order is delivered to the party, and only to an address of its own.
        (t("Delivery address") to (who?.shippingAddress ?: ""))
            .takeIf { o.kind == OrderKind.SALES_ORDER && !who?.shippingAddress.isNullOrBlank()
                && who?.shippingAddress != who?.address },
        o.notes.takeIf { it.isNotBlank() }?.let { t("Notes") to it },
        o.terms.takeIf { it.isNotBlank() }?.let { t("Terms") to it },
    )

    return PrintDoc(
        title = o.kind.label,
        number = o.number ?: t("Draft"),
        stamp = when (o.status) {
            OrderStatus.DRAFT -> t("DRAFT")
            OrderStatus.VOID -> t("VOID")
            else -> ""
        },
        stampBad = true,
        business = o.businessSnapshot ?: business.snapshot(),
        clientHeading = when (o.kind) {
            OrderKind.SALES_ORDER -> t("Ordered by")
            OrderKind.PURCHASE_ORDER -> t("Supplier")
            OrderKind.SALES_RETURN -> t("Returned by")
            OrderKind.PURCHASE_RETURN -> t("Returned to")
        },
        client = who ?: ClientSnapshot(
            if (o.kind.sales) t("Client not chosen") else t("Supplier not chosen")),
        facts = meta,
        items = o.items,
        currency = o.currency,
        totals = lines,
        headline = (if (o.kind.back) t("Value of the goods") else t("Order total")) to money(sum.total),
        blocks = notes,
        signLabel = t("Authorised signature"),
    )
}

/**
 * The delivery note for an invoice: the invoice's own page with the money taken off and a
 * line for the receiver to sign.
 *
 * Built from the invoice's own stored snapshots and lines, so what it prints is what was
 * ordered.
 */
fun printDelivery(d: Document, business: Business, client: Client?): PrintDoc {
    // The real document, taken apart rather than written again.
    val p = printDocument(d, business, client, paid = 0L)
    // Paid is passed as 0 because every money line is dropped here. `stampBad` is true only for
    // draft and void, so CREDITED, PAID and ACCEPTED never carry over. The document's own notes
    // are replaced, so its delivery-address and payment notes do not appear.
    return p.copy(
        title = t("Delivery note"),
        // Only a draft or void stamp is carried over.
        stamp = p.stamp.takeIf { p.stampBad } ?: "",
        clientHeading = t("Deliver to"),
        // The goods go to the delivery address when there is one.
        client = p.client.let {
            // A blank shipping address falls back to the client's address. The shipping field is
            // then cleared so the address is not printed twice.
            it.copy(address = it.shippingAddress.ifBlank { it.address }, shippingAddress = "")
        },
        facts = listOf(
            t("Date") to d.issueDate.pretty(),
            // Which invoice the goods belong to.
            t("Invoice") to p.number,
            d.poNumber.takeIf { it.isNotBlank() }?.let { t("PO number") to it },
        ).filterNotNull(),
        totals = emptyList(),
        headline = t("Items") to d.items.size.toString(),
        blocks = listOfNotNull(d.notes.takeIf { it.isNotBlank() }?.let { t("Notes") to it },
            // A line for the receiver to sign.
            t("Received in good condition") to
                "\n${listOf(t("Name"), t("Signature"), t("Date")).joinToString("   ") { "$it ${"_".repeat(14)}" }}"),
    )
}

/**
 * A credit note, a debit note or a refund, laid out for paper.
 *
 * Built from the snapshots stored on the entry, like the rest.
 */
fun printAdjustment(a: Adjustment): PrintDoc {
    fun money(v: Long) = Money.format(v, a.currency)
    val refund = a.kind == AdjustKind.REFUND
    val lines = buildList {
        // The tax inside the amount, shown only when there is some.
        if (a.taxAmount > 0L) add(TotalLine(t("Tax in this amount"), money(a.taxAmount)))
        // Any tax line always comes above the bold amount.
        add(TotalLine(t("Amount"), money(a.amount), strong = true))
    }
    return PrintDoc(
        title = a.kind.label,
        number = a.number,
        stamp = if (a.voided) t("VOID") else "",
        stampBad = a.voided,
        business = a.businessSnapshot,
        clientHeading = if (refund) t("Paid to") else t("Issued to"),
        client = a.clientSnapshot,
        facts = listOfNotNull(
            t("Date") to a.madeOn.pretty(),
            t("Invoice") to a.invoiceNumber,
            a.method?.let { t("Method") to it.label },
            a.reference.takeIf { it.isNotBlank() }?.let { t("Reference") to it },
        ),
        items = emptyList(),
        currency = a.currency,
        totals = lines,
        headline = a.kind.label to money(a.amount),
        blocks = listOf(t("Reason") to a.reason),
        signLabel = t("Authorised signature"),
    )
}

/** A span of dates in words; either end may be open. */
fun Span.pretty(): String = when {
    // Equal ends print as a single date rather than "X to X".
    from != null && to != null ->
        if (from == to) from.pretty() else t("{0} to {1}", from.pretty(), to.pretty())
    // With only one end set, the span reads as open on the other side. With neither set, it reads
    // "All time".
    from != null -> t("From {0}", from.pretty())
    to != null -> t("Up to {0}", to.pretty())
    else -> t("All time")
}

/**
 * The statement of account for a client over a span, laid out for paper.
 */
fun printStatement(
    s: Statement, business: Business, client: Client,
    currency: String, span: Span, today: LocalDate,
): PrintDoc {
    fun money(value: Long) = Money.format(value, currency)

    // Only a positive closing balance is owed.
    val owes = s.closing > 0L

    // A negative closing balance is printed without its sign under "In credit", so −2500 shows as
    // 2500 in credit. A zero balance reads "Balance due".
    val lines = listOf(
        TotalLine(t("Opening balance"), money(s.opening)),
        TotalLine(t("Charges"), money(s.charged)),
        // Shown as leaving, not as arriving: a payment subtracts.
        TotalLine(t("Payments and credits"), money(-s.settled)),
        TotalLine(
            if (s.closing < 0L) t("In credit") else t("Balance due"),
            money(kotlin.math.abs(s.closing)),
            strong = true,
        ),
    )

    // The opening balance, then one row per entry; zero charges and payments are left blank.
    val grid = Grid(
        title = "",
        heads = listOf(
            t("Date"), t("Details"), t("Number"), t("Charge"), t("Paid"), t("Balance")),
        shares = listOf(0.15f, 0.22f, 0.18f, 0.15f, 0.15f, 0.15f),
        right = 3,
        rows = listOf(
            listOf("", t("Opening balance"), "", "", "",
                Money.format(s.opening, currency, withCode = false)),
        ) + s.entries.map { e ->
            listOf(
                e.date.pretty(), e.what, e.number,
                if (e.charge == 0L) "" else Money.format(e.charge, currency, withCode = false),
                if (e.settled == 0L) "" else Money.format(e.settled, currency, withCode = false),
                Money.format(e.balance, currency, withCode = false),
            )
        },
    )

    // A statement has no number of its own, so the period text fills that slot. Payment details
    // are added only while the closing balance is above zero. The grid's column widths add up to
    // 1.0.
    return PrintDoc(
        title = t("Statement"),
        number = span.pretty(),
        stamp = "",
        stampBad = false,
        business = business.snapshot(),
        clientHeading = t("Account of"),
        client = client.snapshot(),
        facts = listOf(
            t("Date") to today.pretty(),
            t("Period") to span.pretty(),
            t("Currency") to currency,
        ),
        items = emptyList(),
        currency = currency,
        totals = lines,
        headline = (if (s.closing < 0L) t("In credit") else t("Balance due")) to money(kotlin.math.abs(s.closing)),
        blocks = listOfNotNull(
            // Payment details only while something is owed.
            (t("How to pay") to business.paymentDetails)
                .takeIf { business.paymentDetails.isNotBlank() && owes },
        ),
        signLabel = t("Authorised signature"),
        sheets = listOf(grid),
    )
}
