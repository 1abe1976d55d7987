package com.lanvera.app.domain

import com.lanvera.app.data.Client
import com.lanvera.app.data.DocRow
import com.lanvera.app.data.Ledger
import com.lanvera.app.data.Order
import com.lanvera.app.data.Payment
import com.lanvera.app.data.newId

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToLong

/** How many slots have begun: up to the last one not ahead of today, and at least one. */
fun List<Slot>.begun(): Int = (indexOfLast { !it.ahead } + 1).coerceAtLeast(1)

/** A period cut into the bars of the sales chart, in one currency. */
fun slots(ledger: Ledger, currency: String, span: Span, today: LocalDate): List<Slot> {
    val live = ledger.documents
        .filter {
            it.doc.type == DocType.INVOICE && it.doc.currency == currency &&
                it.doc.status == DocStatus.ISSUED
        }
        .map { it.doc }
    // Voided payments and adjustments are left out. Expenses are all counted, having no voided
    // flag here.
    val paid = ledger.payments.filter { !it.voided && it.currency == currency }
    val fixes = ledger.adjustments.filter { !it.voided && it.currency == currency }
    val spent = ledger.expenses.filter { it.currency == currency }
    // settled requires doneOn, so the doneOn!! below always has a value.
    val back = ledger.orders.filter { settled(it, currency) }
    // Every date there is data on, for a period that is open at either end.
    val known = live.map { it.issueDate } + paid.map { it.paidOn } +
        fixes.map { it.madeOn } + spent.map { it.spentOn } + back.map { it.doneOn!! }
    // With no end, the chart runs to today or to the latest entry, whichever is later.
    val to = span.to ?: maxOf(today, known.maxOrNull() ?: today)
    // With no start, from six months back or the earliest entry, whichever is earlier.
    val from = minOf(to, span.from ?: minOf(today.withDayOfMonth(1).minusMonths(5), known.minOrNull() ?: today))
    val days = ChronoUnit.DAYS.between(from, to) + 1
    // A bar per day, week, month or year, after how long the period is.
    val step: (LocalDate) -> LocalDate = when {
        days <= 10 -> { d -> d.plusDays(1) }
        // 20 * 3 + 2 is 62 days. Weeks count from the first day of the period, not from a weekday:
        // a 31-day period gives bars starting on days 1, 8, 15, 22 and 29, the last one three days
        // long.
        days <= 20 * 3 + 2 -> { d -> d.plusDays(7) }
        // 20 * 37 is 740 days, about two years; up to there a bar per month. The first bar starts
        // at from, so it can be part of a month; each later bar starts on the 1st.
        days <= 20 * 37 -> { d -> d.withDayOfMonth(1).plusMonths(1) }
        else -> { d -> d.withDayOfYear(1).plusYears(1) }
    }
    val cuts = generateSequence(from, step).takeWhile { it <= to }.toList()
    val where = Locale.getDefault()
    return cuts.mapIndexed { i, start ->
        val end = cuts.getOrNull(i + 1)?.minusDays(1) ?: to
        val s = Span(start, end)
        fun fix(k: AdjustKind): Long =
            fixes.filter { it.kind == k && s.contains(it.madeOn) }.sumOf { it.amount }
        // A week bar that caught one day reads as that day.
        val label = when {
            days <= 10 -> start.dayOfMonth.toString()
            days <= 20 * 3 + 2 && end == start -> start.dayOfMonth.toString()
            days <= 20 * 3 + 2 -> "${start.dayOfMonth}–${end.dayOfMonth}"
            days <= 20 * 37 -> start.month.getDisplayName(TextStyle.SHORT_STANDALONE, where)
            else -> start.year.toString()
        }
        // A bar after today with no sales is marked ahead. begun() counts the bars up to the last
        // one that is not ahead.
        Slot(
            s,
            label,
            // Sales, less credits and plus debits.
            live.filter { s.contains(it.issueDate) }.sumOf { it.total } -
                fix(AdjustKind.CREDIT) + fix(AdjustKind.DEBIT),
            paid.filter { s.contains(it.paidOn) }.sumOf { it.amount },
            // Money out: expenses and refunds, less the purchase returns completed in the bar.
            spent.filter { s.contains(it.spentOn) }.sumOf { it.amount } +
                fix(AdjustKind.REFUND) -
                back.filter { s.contains(it.doneOn!!) }.sumOf { it.total },
        )
            // A bar after today with no sales has not happened yet.
            .let { it.copy(ahead = start > today && it.sales == 0L) }
    }
}

/**
 * The period before [span], for comparing against it. null when the span is
 * open at either end. [today] caps a span that is still running.
 */
fun before(span: Span, today: LocalDate): Span? {
    val from = span.from ?: return null
    val end = span.to ?: return null
    // A running span is cut at today, but never to before from, so the day count is at least one.
    val to = minOf(end, maxOf(today, from))
    // Whole months: from is a 1st and the day after end is a 1st.
    return if (from.dayOfMonth == 1 && end.plusDays(1).dayOfMonth == 1) {
        // Whole months compare with the same number of whole months before them.
        val months = ChronoUnit.MONTHS.between(from, end.plusDays(1))
        val start = from.minusMonths(months)
        // A finished span compares with the whole span before it, ending the day before from. A
        // running one covers as many days from start as have passed, capped at the day before
        // from. For a month on its 10th day, that is the first ten days of the month before.
        Span(start, if (to == end) from.minusDays(1) else minOf(start.plusDays(ChronoUnit.DAYS.between(from, to)), from.minusDays(1)))
    } else {
        val days = ChronoUnit.DAYS.between(from, to) + 1
        // The same number of days, ending the day before from: a 7-day span compares with the 7
        // days before it.
        Span(from.minusDays(days), from.minusDays(1))
    }
}

/**
 * Now against then, as a percentage clamped to ±999. null when there is
 * nothing then to grow from.
 */
fun change(now: Long, then: Long): Int? = when {
    // From 100 to 150 is 50. From 100 to 5000 would be 4900 and is clamped to 999.
    then <= 0L -> null
    else -> ((now - then) * 100.0 / then).roundToLong().coerceIn(-999, 999).toInt()
}

/** Money received in each of the last six months, oldest first. */
fun lastSixMonths(payments: List<Payment>, currency: String, today: LocalDate): List<Pair<YearMonth, Long>> {
    // Oldest first: five months back down to the current month.
    val months = (5 downTo 0).map { YearMonth.from(today).minusMonths(it.toLong()) }
    return months.map { month -> month to received(payments, currency) { YearMonth.from(it) == month } }
}

/** What was billed in each of the last six months: issued invoices, by issue date. */
fun invoicedLastSixMonths(ledger: Ledger, currency: String, today: LocalDate): List<Pair<YearMonth, Long>> {
    val months = (5 downTo 0).map { YearMonth.from(today).minusMonths(it.toLong()) }
    return months.map { month ->
        month to ledger.documents
            .filter { it.doc.type == DocType.INVOICE && it.doc.status == DocStatus.ISSUED && it.doc.currency == currency && YearMonth.from(it.doc.issueDate) == month }
            .sumOf { it.doc.total }
    }
}

fun received(payments: List<Payment>, currency: String, on: (LocalDate) -> Boolean): Long =
    payments.filter { !it.voided && it.currency == currency && on(it.paidOn) }.sumOf { it.amount }

/** Paid, not yet due and overdue, over the issued invoices of one currency in [span]. */
fun standing(ledger: Ledger, currency: String, span: Span = Span()): Standing {
    val live = ledger.documents.filter {
        it.doc.type == DocType.INVOICE && it.doc.status == DocStatus.ISSUED &&
            it.doc.currency == currency && span.contains(it.doc.issueDate)
    }
    return Standing(
        live.sumOf { it.paid.coerceAtLeast(0L) },
        live.filter { it.display.isOwed() && it.display != Display.OVERDUE }.sumOf { it.balance },
        live.filter { it.display == Display.OVERDUE }.sumOf { it.balance },
    )
}

/** Owed documents due within the next seven days, soonest first. */
fun comingDue(ledger: Ledger, today: LocalDate): List<DocRow> =
    ledger.documents
        .filter { it.display.isOwed() && it.doc.dueDate >= today && it.doc.dueDate <= today.plusDays(7) }
        .sortedBy { it.doc.dueDate }

/** Every currency the ledger has money in, [base] first. */
fun currenciesIn(ledger: Ledger, base: String): List<String> =
    (
        listOf(base) +
            ledger.documents.filter { it.doc.status != DocStatus.DRAFT }.map { it.doc.currency } +
            ledger.payments.map { it.currency } +
            ledger.expenses.map { it.currency } +
            ledger.orders
                .filter { it.kind == OrderKind.PURCHASE_RETURN && it.status == OrderStatus.DONE }
                .map { it.currency }
        ).distinct()

/**
 * Ticks for a chart axis whose tallest bar is [most]: a round step in the
 * currency's whole units, from zero up to the first tick at or over the top.
 */
fun ticks(most: Long, currency: String): List<Long> {
    val ten = 10.0.pow(Money.decimals(currency))
    // Aims for about four steps up to the top. The floor of one whole unit before dividing gives
    // an empty chart a scale too.
    val magnitude = (most / ten).coerceAtLeast(1.0) / 4
    val place = 10.0.pow(floor(log10(magnitude)))
    val rung = listOf(1.0, 2.0, 5.0, 10.0)
        .map { it * place }
        .first { it >= magnitude * 0.9999 }
        .coerceAtLeast(1.0)
    // The small tolerance keeps rounding noise from adding a step.
    val steps = ceil(most / ten / rung - 1e-9).toInt().coerceAtLeast(1)
    // With two decimals and most = 123456: most / ten is 1234.56, magnitude 308.64, place 100,
    // rung 500, three steps, so ticks 0, 50000, 100000, 150000. With most = 0, steps is raised to
    // one, giving 0 and one whole unit.
    return (0..steps).map { (it * rung * ten).roundToLong() }
}

fun report(ledger: Ledger, currency: String, period: Period, today: LocalDate): Report =
    report(ledger, currency, period.span(today), today)

/**
 * The figures of the reports screen for one currency over [span]; what is
 * owed and how late is as of [today].
 */
fun report(ledger: Ledger, currency: String, span: Span, today: LocalDate): Report {
    val live = ledger.documents.filter {
        it.doc.type == DocType.INVOICE && it.doc.currency == currency &&
            it.doc.status == DocStatus.ISSUED
    }
    val sold = live.filter { span.contains(it.doc.issueDate) }
    // Not limited to the span: what is owed and overdue is as it stands, whatever the issue date.
    val unpaid = live.filter { it.display.isOwed() }
    val overdue = unpaid.filter { it.display == Display.OVERDUE }
    val fixes = ledger.adjustments.filter { !it.voided && it.currency == currency && span.contains(it.madeOn) }
    val spent = ledger.expenses.filter { it.currency == currency && span.contains(it.spentOn) }
    // Aging buckets by how many days past its due date an overdue invoice is.
    fun lateBalance(from: Long, to: Long): Long =
        overdue.filter { ChronoUnit.DAYS.between(it.doc.dueDate, today) in from..to }.sumOf { it.balance }
    fun fix(k: AdjustKind) = fixes.filter { it.kind == k }

    // One row per client id, under the name on that client's first invoice in the list.
    val clientTotals = sold.groupBy { it.doc.clientId }
        .map { them -> them.value.first().clientName to them.value.sumOf { it.doc.total } }
    // Items are grouped by name alone, so lines with the same name add up as one, whatever their
    // price.
    val itemTotals = sold.flatMap { it.doc.items }
        .groupBy { it.name }
        .map { them -> them.key to them.value.sumOf { it.net } }
    return Report(
        sold.sumOf { it.doc.total },
        received(ledger.payments, currency) { span.contains(it) },
        sold.sumOf { it.doc.taxTotal },
        unpaid.sumOf { it.balance },
        overdue.sumOf { it.balance },
        overdue.size,
        listOf(
            t("Not due yet") to unpaid.filter { it.display != Display.OVERDUE }.sumOf { it.balance },
            t("1–30 days late") to lateBalance(1, 30),
            t("31–60 days late") to lateBalance(31, 60),
            t("61–90 days late") to lateBalance(61, 90),
            t("Over 90 days late") to lateBalance(91, Long.MAX_VALUE),
        ),
        clientTotals.sortedByDescending { it.second }.take(5),
        itemTotals.sortedByDescending { it.second }.take(5),
        fix(AdjustKind.CREDIT).sumOf { it.amount },
        fix(AdjustKind.DEBIT).sumOf { it.amount },
        fix(AdjustKind.REFUND).sumOf { it.amount },
        fix(AdjustKind.WITHHELD).sumOf { it.amount },
        spent.sumOf { it.amount },
        spent.sumOf { it.taxAmount },
        // Tax on credits less tax on debits.
        fix(AdjustKind.CREDIT).sumOf { it.taxAmount } - fix(AdjustKind.DEBIT).sumOf { it.taxAmount },
        // Tax by name and rate.
        sold.flatMap { it.doc.totals().taxes }
            .groupBy { "${it.tax.name} ${Money.percent(it.tax.rateBp)}%" }
            .map { them -> them.key to them.value.sumOf { it.amount } }
            .filter { it.second != 0L }.sortedByDescending { it.second },
        // Money received by payment method.
        ledger.payments
            .filter { !it.voided && it.currency == currency && span.contains(it.paidOn) }
            .groupBy { it.method.label }
            .map { them -> them.key to them.value.sumOf { it.amount } }
            .filter { it.second != 0L }.sortedByDescending { it.second },
        // Expenses by category.
        spent
            .groupBy { it.category.ifBlank { t("Other") } }
            .map { them -> them.key to them.value.sumOf { it.amount } }
            .filter { it.second != 0L }.sortedByDescending { it.second },
        sold.size,
        // Purchase returns completed in the span.
        ledger.orders
            .filter { settled(it, currency) && span.contains(it.doneOn!!) }
            .sumOf { it.total },
    )
}

/** A completed, live purchase return in [currency]. */
private fun settled(o: Order, currency: String): Boolean =
    o.kind == OrderKind.PURCHASE_RETURN && o.status == OrderStatus.DONE &&
        o.currency == currency && o.doneOn != null && !o.deleted

/**
 * One client's account in one currency: the opening balance before [span],
 * its entries with a running balance, and the balance at the end.
 */
fun statement(ledger: Ledger, clientId: String, currency: String, span: Span): Statement {
    // A movement on the account before the running balance is known.
    class Move(
        val date: LocalDate,
        val at: Long,
        val what: String,
        val number: String,
        val charge: Long,
        val settled: Long,
    )
    val moves = ledger.documents
        .filter {
            it.doc.clientId == clientId && it.doc.type == DocType.INVOICE &&
                it.doc.status == DocStatus.ISSUED && it.doc.currency == currency
        }
        .map { Move(it.doc.issueDate, it.doc.createdAt, t("Invoice"), it.doc.number.orEmpty(), it.doc.total, 0L) } +
        ledger.payments
            .filter { it.clientId == clientId && !it.voided && it.documentId != null && it.currency == currency }
            .map { Move(it.paidOn, it.createdAt, t("Payment, {0}", it.method.label.lowercase()), it.number, 0L, it.amount) } +
        ledger.adjustments
            .filter { it.clientId == clientId && !it.voided && it.currency == currency }
            .map {
                // Debits and refunds add to what the client owes; the rest lowers it.
                val charge = it.kind == AdjustKind.DEBIT || it.kind == AdjustKind.REFUND
                Move(
                    it.madeOn, it.createdAt, it.kind.label, it.number,
                    if (charge) it.amount else 0L,
                    if (charge) 0L else it.amount,
                )
            }
    val (before, rest) = moves
        .filter { span.to == null || it.date <= span.to }
        .sortedWith(compareBy<Move>({ it.date }, { it.at }))
        .partition { span.from != null && it.date < span.from }
    // Charges less settlements. An invoice of 1000 and a payment of 400 before the start open the
    // statement at 600.
    val opening = before.sumOf { it.charge - it.settled }
    var balance = opening
    val entries = rest.map {
        balance += it.charge - it.settled
        Entry(it.date, it.what, it.number, it.charge, it.settled, balance)
    }
    return Statement(opening, entries, balance)
}

/**
 * One cell, safe for a spreadsheet: a cell starting with = + - @, a tab or a
 * carriage return would be read as a formula, so it gets a leading apostrophe;
 * a cell with a comma, quote or line break is quoted and its quotes doubled.
 */
private fun cell(v: String): String {
    // A tab or carriage return also gets the apostrophe; the quoting below then wraps a cell
    // holding a carriage return.
    val safe = if (v.firstOrNull()?.let { it in "=+-@\t\r" } == true) "'$v" else v
    return if (safe.any { it in ",\"\n\r" }) "\"${safe.replace("\"", "\"\"")}\"" else safe
}

private fun sheet(build: (add: (List<String>) -> Unit) -> Unit): String {
    val out = StringBuilder()
    // Each row ends with CRLF, as RFC 4180 has it.
    build { out.append(it.joinToString(",")).append("\r\n") }
    return out.toString()
}

private fun plainMoney(v: Long, currency: String) = Money.format(v, currency, false, NumberStyle.PLAIN)

fun csv(ledger: Ledger, period: Period, today: LocalDate, base: String = ""): String =
    csv(ledger, period.span(today), base)

/**
 * A spreadsheet of the invoices, receipts, adjustments, expenses and orders in
 * [span], with CRLF line endings. Draft invoices are left out. With a [base]
 * currency, invoices also carry their total converted at their own rate.
 */
fun csv(ledger: Ledger, span: Span, base: String = ""): String = sheet { add ->
    fun row(vararg c: String) = add(c.toList())
    row(
        t("Type"), t("Number"), t("Date"), t("Due"), t("Client"), t("Status"), t("Currency"),
        t("Subtotal"), t("Discount"), t("Tax"), t("Total"), t("Paid"), t("Balance"),
        t("Method"), t("Reference"), t("Delivery and fees"), cell(t("Value in {0}", base)), t("Notes"),
    )
    // Void invoices are listed too, their balance shown as zero.
    val invoices = ledger.documents.filter {
        it.doc.type == DocType.INVOICE && it.doc.status != DocStatus.DRAFT && span.contains(it.doc.issueDate)
    }
    for (invoice in invoices) {
        val doc = invoice.doc
        fun m(v: Long) = plainMoney(v, doc.currency)
        row(
            t("Invoice"),
            cell(doc.number.orEmpty()),
            doc.issueDate.toString(),
            doc.dueDate.toString(),
            cell(invoice.clientName),
            invoice.display.label,
            doc.currency,
            m(doc.subtotal),
            m(doc.discountTotal),
            m(doc.taxTotal),
            m(doc.total),
            m(invoice.paid),
            m(if (doc.status == DocStatus.VOID) 0L else invoice.balance),
            "",
            "",
            m(doc.shipping + doc.fee),
            if (doc.currency == base) {
                m(doc.total)
            } else {
                // Left empty when there is no base or the invoice carries no rate.
                doc.rateMicro
                    ?.takeIf { base.isNotEmpty() }
                    ?.let { plainMoney(Money.convert(doc.total, doc.currency, base, it), base) }
                    .orEmpty()
            },
            cell(doc.voidReason),
        )
    }
    // Every payment in the span, voided ones and every currency, with the status column telling
    // voided ones apart.
    for (payment in ledger.payments.filter { span.contains(it.paidOn) }) {
        val amount = plainMoney(payment.amount, payment.currency)
        row(
            t("Receipt"),
            cell(payment.number),
            payment.paidOn.toString(),
            "",
            cell(payment.clientSnapshot.name),
            if (payment.voided) t("Void") else t("Received"),
            payment.currency,
            "",
            "",
            "",
            amount,
            amount,
            "",
            payment.method.label,
            cell(payment.reference),
            "",
            "",
            cell(payment.voidReason),
        )
    }
    for (adjustment in ledger.adjustments.filter { span.contains(it.madeOn) }) {
        row(
            adjustment.kind.label,
            cell(adjustment.number),
            adjustment.madeOn.toString(),
            "",
            cell(adjustment.clientSnapshot.name),
            if (adjustment.voided) t("Void") else cell(adjustment.invoiceNumber),
            adjustment.currency,
            "",
            "",
            plainMoney(adjustment.taxAmount, adjustment.currency),
            plainMoney(adjustment.amount, adjustment.currency),
            "",
            "",
            adjustment.method?.label.orEmpty(),
            cell(adjustment.reference),
            "",
            "",
            cell(adjustment.reason),
        )
    }
    for (expense in ledger.expenses.filter { span.contains(it.spentOn) }) {
        row(
            t("Expense"),
            "",
            expense.spentOn.toString(),
            "",
            cell(expense.supplier),
            cell(expense.category),
            expense.currency,
            "",
            "",
            plainMoney(expense.taxAmount, expense.currency),
            plainMoney(expense.amount, expense.currency),
            "",
            "",
            expense.method.label,
            cell(expense.reference),
            "",
            "",
            cell(expense.description),
        )
    }
    for (order in ledger.orders.filter { it.live && span.contains(it.madeOn) }) {
        fun m(v: Long) = plainMoney(v, order.currency)
        row(
            order.kind.label,
            cell(order.number.orEmpty()),
            order.madeOn.toString(),
            order.dueOn?.toString().orEmpty(),
            cell(order.partySnapshot?.name.orEmpty()),
            if (order.status == OrderStatus.DONE) t("Completed") else t("Confirmed"),
            order.currency,
            m(order.subtotal),
            m(order.discountTotal),
            m(order.taxTotal),
            m(order.total),
            "",
            "",
            "",
            // Without a reference, the number of the order it came from.
            cell(order.reference.ifBlank { order.sourceNumber }),
            m(order.shipping),
            "",
            cell(order.reason),
        )
    }
}

/** The client list as a spreadsheet, in the columns [clientsFrom] reads back. */
fun clientsCsv(clients: List<Client>): String = sheet { add ->
    add(CLIENT_COLUMNS.map(::t))
    for (c in clients) add(
        listOf(
            c.name, c.contactPerson, c.email, c.phone,
            c.address, c.shippingAddress, c.taxId, c.currency, c.tags, c.notes,
        ).map(::cell),
    )
}

/** Client columns, in and out: one list, so the file the app writes is a file it reads. */
private val CLIENT_COLUMNS = listOf(
    "Name", "Contact person", "Email", "Phone", "Address",
    "Delivery address", "Tax ID", "Currency", "Tags", "Notes",
)

/**
 * Spreadsheet text as a grid of cells (RFC 4180, as [csv] writes it):
 * quoting, doubled quotes and line breaks inside a cell. The separator is
 * whichever of comma, semicolon or tab the first line has most of. A leading
 * byte-order mark is dropped, and rows with no text are skipped.
 */
fun readCsv(text: String): List<List<String>> {
    val s = text.removePrefix("\ufeff")
    val firstLine = s.lineSequence().firstOrNull().orEmpty()
    // On a tie, or on a first line with none of the three, comma wins as first in the list.
    val mark = listOf(',', ';', '\t').maxByOrNull { x -> firstLine.count { it == x } }!!
    val rows = mutableListOf<List<String>>()
    var row = mutableListOf<String>()
    val buf = StringBuilder()
    var quoted = false
    var i = 0
    fun endCell() {
        // Trimming also takes spaces off cells that were quoted.
        row.add(buf.toString().trim())
        buf.clear()
    }
    fun endRow() {
        endCell()
        // A row whose cells are all empty, such as a blank line, is not kept.
        if (row.any { it.isNotEmpty() }) rows += row
        row = mutableListOf()
    }
    while (i < s.length) {
        val x = s[i]
        when {
            // Inside quotes, two quotes make one literal quote, and i moves past the second.
            quoted && x == '"' && s.getOrNull(i + 1) == '"' -> {
                buf.append('"')
                i++
            }
            // A quote opens a quoted part only at the start of a cell, leading blanks allowed.
            // Anywhere else it is plain text.
            x == '"' && (quoted || buf.isBlank()) -> quoted = !quoted
            quoted -> buf.append(x)
            x == mark -> endCell()
            x == '\n' -> endRow()
            // A carriage return outside quotes is dropped, so CRLF and LF files read alike. Inside
            // quotes it is kept.
            x == '\r' -> {}
            else -> buf.append(x)
        }
        i++
    }
    // The last row need not end with a line break.
    endRow()
    return rows
}

/**
 * A client sheet into records, matching the header by the column names, in
 * English or translated, or by common other names. Only the name is needed;
 * rows without one are skipped. null when there is no header row or no name
 * column.
 */
fun clientsFrom(text: String): List<Client>? {
    val rows = readCsv(text)
    val head = rows.firstOrNull() ?: return null
    fun plainKey(s: String) = s.lowercase().filter { it.isLetterOrDigit() }
    // Other headings each column is known by, as plain keys.
    val also = mapOf(
        "Name" to listOf("client", "company", "customer", "clientname", "companyname", "customername", "fullname"),
        "Email" to listOf("emailaddress", "mail"),
        "Phone" to listOf("phonenumber", "mobile", "telephone", "whatsapp", "whatsappnumber"),
        "Contact person" to listOf("contact", "contactname"),
        "Tax ID" to listOf("tin", "vatnumber", "taxnumber"),
        "Delivery address" to listOf("shippingaddress"),
    )
    val at = CLIENT_COLUMNS.associateWithTo(linkedMapOf()) {
        val keys = listOf(plainKey(it), plainKey(t(it))) + also[it].orEmpty()
        // This is -1 when no heading matches, and getOrNull then gives that column an empty value.
        // When several headings match, the first one wins.
        head.indexOfFirst { name -> plainKey(name) in keys }
    }
    if (at.getValue("Name") < 0) return null
    fun cellValue(r: List<String>, column: String, max: Int = 500): String {
        var s = r.getOrNull(at.getValue(column)).orEmpty()
        // Undo the apostrophe [cell] puts before a leading formula character.
        if (s.startsWith("'") && s.getOrNull(1)?.let { it in "=+-@" } == true) s = s.drop(1)
        return s.take(max)
    }
    // The first row is the header.
    return rows.drop(1).mapNotNull { r ->
        if (cellValue(r, "Name").isBlank()) return@mapNotNull null
        Client(
            newId(),
            "",
            cellValue(r, "Name", 160),
            cellValue(r, "Contact person"),
            // An email without an @ is left out.
            cellValue(r, "Email").takeIf { '@' in it }.orEmpty(),
            cellValue(r, "Phone"),
            cellValue(r, "Address"),
            cellValue(r, "Tax ID"),
            // A currency that is not a three-letter code is left empty.
            cellValue(r, "Currency").uppercase().takeIf { v -> v.matches(Regex("[A-Z]{3}")) }.orEmpty(),
            cellValue(r, "Notes"),
            shippingAddress = cellValue(r, "Delivery address"),
            tags = cellValue(r, "Tags", 300),
        )
    }
}
