/*
 * Compose screens for correcting issued invoices, viewing or voiding one correction, and building
 * a client statement. CorrectScreen takes the invoice's due and paid amounts from the ledger and
 * keeps the form state in saveable holders. Its body slot edits that state, and its bottom slot
 * checks it and then calls repo.adjust. CorrectionScreen shows one stored adjustment and uses a
 * single saveable string to choose between the send and void sheets; voiding goes through
 * ReasonSheet and then the repository. StatementScreen derives a span from the chosen period and a
 * currency from the ledger, computes the statement and its print document, and reuses both on
 * screen and when sending.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AccountBalance
import androidx.compose.material.icons.twotone.AddCircleOutline
import androidx.compose.material.icons.twotone.RemoveCircleOutline
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.Undo
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.Graph
import com.lanvera.app.data.Adjustment
import com.lanvera.app.data.Business
import com.lanvera.app.data.DocRow
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.Display
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Period
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.statement
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.pdf.printAdjustment
import com.lanvera.app.pdf.printStatement
import com.lanvera.app.pdf.pretty
import com.lanvera.app.share.Messages
import java.time.LocalDate
import kotlin.math.abs

/**
 * Sheet that asks for a reason before confirming an action; the action stays disabled
 * until a non-blank reason is typed. The reason is capped at 300 characters.
 */
@Composable
fun ReasonSheet(title: String, text: String, action: String,
    onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Saveable, so a half-typed reason survives rotation and process recreation.
    var why by rememberSaveable { mutableStateOf("") }
    // The enabled flag is recomputed on every recomposition, and confirming passes the reason as
    // it stands at that moment.
    TypedSheet(title, text, action, why.isNotBlank(), onDismiss, { onConfirm(why) }) {
        // take(300) silently truncates a longer paste instead of rejecting it.
        Field(t("Reason"), why, caption = t("Kept in your records"), lines = 2, onChange = { why = it.take(300) })
    }
}

/** Icon shown for each adjustment kind. */
private fun iconOf(k: AdjustKind): ImageVector = when (k) {
    // The when covers all four enum entries with no else, so a new AdjustKind will not compile
    // until it gets an icon here.
    AdjustKind.CREDIT -> Icons.TwoTone.RemoveCircleOutline
    AdjustKind.DEBIT -> Icons.TwoTone.AddCircleOutline
    AdjustKind.REFUND -> Icons.TwoTone.Undo
    AdjustKind.WITHHELD -> Icons.TwoTone.AccountBalance
}

/**
 * One list row per adjustment: voided ones carry a VOID slip, and a tap opens the "correction/"
 * route with the adjustment's id.
 */
@Composable
fun AdjustmentRow(a: Adjustment, nav: Nav) = RecordRow(
    title = a.kind.label,
    subtitle = "${a.number} · ${a.madeOn.pretty()}",
    trailing = Money.format(a.amount, a.currency),
    badge = { if (a.voided) Slip(Display.VOID) },
    avatar = { IconTile(iconOf(a.kind)) },
    onClick = { nav.open("correction/${a.id}") },
)

// Screen for correcting one invoice: it reads the document's due and paid amounts, keeps the
// entered state, and passes it to the screen's slots.
@Composable
fun CorrectScreen(nav: Nav, id: String) {
    val repo = LocalGraph.current.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val actions = rememberActions()
    // When the invoice id is not among the ledger's documents, an empty screen with the same title
    // is shown and the function returns before any form state is created.
    val row = ledger.documents.firstOrNull { it.doc.id == id } ?: return Screen(t("Correct this invoice"), onBack = nav::back) {}
    val hint = t("Correct this invoice")

    val c = row.doc.currency
    // Total after earlier corrections, e.g. balance 300 + paid 700 = due 1000. With no keys it is
    // captured once, so ledger updates while the screen is open do not move the figures.
    val due = rememberSaveable { row.balance + row.paid }
    val paid = rememberSaveable { row.paid }

    // DEBIT is always offered, REFUND only once something is paid, and CREDIT/WITHHELD only while
    // due > 0, all in enum order; e.g. due 0 and paid 0 leave only DEBIT.
    val kinds = AdjustKind.entries.filter { k -> if (k == AdjustKind.REFUND) paid > 0 else (k == AdjustKind.DEBIT || due > 0) }

    // An overpaid invoice opens on REFUND. Otherwise the first allowed kind is used, and that list
    // is never empty because DEBIT is always in it.
    val kind = rememberSaveable { mutableStateOf(if (paid > due) AdjustKind.REFUND else kinds.first()) }
    val amount = rememberSaveable { mutableStateOf<Long?>(startAmount(due, paid, kind.value)) }
    // Kept as an ISO string so it can be saved; the body and the action parse it back with
    // LocalDate.parse.
    val date = rememberSaveable { mutableStateOf(repo.today().toString()) }
    val why = rememberSaveable { mutableStateOf("") }
    // Defaults to cash but is sent only for refunds.
    val method = rememberSaveable { mutableStateOf(Method.CASH) }
    val ref = rememberSaveable { mutableStateOf("") }

    // Upper limit for the amount: a refund cannot exceed what was paid, and a credit or withheld
    // amount cannot exceed the invoice. DEBIT gets a very large ceiling that stays inside Long
    // range.
    val most = when (kind.value) {
        AdjustKind.REFUND -> paid
        AdjustKind.DEBIT -> 1_000_000_000_000_000L
        else -> due
    }
    // An emptied field (null) counts as 0, which fails the 1..most check and keeps Save disabled.
    val a = amount.value ?: 0L
    val hm = hint

    // State goes to the slots as MutableState holders, so edits in the body write straight into
    // the values the bottom action reads.
    return Screen(hm, onBack = nav::back, body = {
        correctScreenBodySlot(
            kinds,
            kind,
            amount,
            due,
            paid,
            c,
            a,
            most,
            why,
            date,
            method,
            ref,
            row,
            it,
        )
    }, bottom = { correctScreenActionsSlot(actions, a, most, repo, id, kind, why, date, method, ref, nav) })
}

/**
 * Default amount per kind. Debit starts at 0. Credit and withheld start at the unpaid part,
 * clamped at 0. Refund starts at the overpayment if there is one, otherwise at all that was paid;
 * e.g. due 1000 and paid 400 give credit 600 and refund 400, while paid 1200 gives refund 200.
 */
private fun startAmount(due: Long, paid: Long, k: AdjustKind): Long = when (k) {
    AdjustKind.DEBIT -> 0L
    AdjustKind.CREDIT, AdjustKind.WITHHELD -> (due - paid).coerceAtLeast(0)
    AdjustKind.REFUND -> if (paid > due) paid - due else paid
}

// The correction form: what the invoice stands at, the kind, the amount and its limits, the
// reason, the date and, for refunds and withheld tax, how and with what reference.
@Composable
private fun correctScreenBodySlot(
    kinds: List<AdjustKind>,
    kind: MutableState<AdjustKind>,
    amount: MutableState<Long?>,
    due: Long,
    paid: Long,
    c: String,
    a: Long,
    most: Long,
    why: MutableState<String>,
    date: MutableState<String>,
    method: MutableState<Method>,
    ref: MutableState<String>,
    row: DocRow,
    pad: PaddingValues,
) = FormColumn(pad) {
    Hint(t("An issued invoice never changes. A correction is a separate record that changes what is owed."))
    Panel {
        // A missing invoice number shows as empty text, and the value column is left blank.
        ValueRow(row.doc.number.orEmpty() + " · " + row.clientName, "")
        ValueRow(t("Invoice after corrections"), Money.format(due, c))
        ValueRow(t("Paid"), Money.format(paid, c))
    }
    // Switching kind resets the amount to that kind's start value.
    Chips(kinds, kind.value, { it.label }, onSelect = { k -> kind.value = k; amount.value = startAmount(due, paid, k) })
    Hint(kind.value.about)
    AmountField(t("Amount"), amount.value ?: 0L, c, sticky = kind.value, onChange = { amount.value = it })
    // Only one message shows at a time: the over-limit error takes precedence over the overpayment
    // hint.
    when {
        a > most -> Text(
            if (kind.value == AdjustKind.REFUND) t("That is more than the client has paid, {0}.", Money.format(most, c))
            else t("That is more than the invoice is worth, {0}.", Money.format(most, c)),
            color = MaterialTheme.colorScheme.error,
        )
        ((kind.value == AdjustKind.CREDIT || kind.value == AdjustKind.WITHHELD) && paid > due - a) ->
            Hint(t("The client will have paid {0} too much. Record a refund when you give it back.", Money.format(paid - (due - a), c)))
    }
    // Same 300-character cap as ReasonSheet; Save also needs this to be non-blank.
    Field(t("Reason"), why.value, placeholder = t("Printed on the document"), minLines = 2, onChange = { why.value = it.take(300) })
    DateField(t("Date"), LocalDate.parse(date.value), onChange = { date.value = it.toString() })
    // Method chips appear only for refunds, which matches correctScreenAction sending null
    // otherwise.
    if (kind.value == AdjustKind.REFUND) {
        Heading(t("How you paid it back"))
        Chips(Method.entries, method.value, { it.label }, onSelect = { method.value = it })
    }
    // Both refunds and withheld tax take a reference; only the placeholder differs between them.
    if (kind.value == AdjustKind.REFUND || kind.value == AdjustKind.WITHHELD) Field(
        t("Reference"), ref.value,
        placeholder = if (kind.value == AdjustKind.WITHHELD)
            t("Number of the withholding certificate") else t("Transaction ID, cheque number or similar"),
        onChange = { ref.value = it },
    )
}

@Composable
private fun correctScreenActionsSlot(
    actions: Actions, a: Long, most: Long, repo: Repository, id: String, kind: MutableState<AdjustKind>,
    why: MutableState<String>, date: MutableState<String>, method: MutableState<Method>, ref: MutableState<String>, nav: Nav,
) = BottomAction(t("Save {0}", kind.value.label.lowercase()), enabled = !actions.busy && a in 1..most && why.value.isNotBlank()) {
    // The state values are read when the button is clicked, not when the lambda was composed.
    actions.run { correctScreenAction(repo, id, a, nav, kind.value, why.value, date.value, method.value, ref.value) }
}

/** Records the correction against the invoice and goes back to it. */
private suspend fun correctScreenAction(
    repo: Repository, id: String, a: Long, nav: Nav, kind: AdjustKind,
    why: String, date: String, method: Method, reference: String,
) {
    // The method is only chosen for refunds.
    repo.adjust(id, kind, a, note = why, date = LocalDate.parse(date),
        method = if (kind == AdjustKind.REFUND) method else null, reference = reference.trim())
    // Reached only after adjust returns; if it throws, the screen stays open.
    nav.back()
}

@Composable
fun CorrectionScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val clients by graph.repo.clients.collectAsStateWithLifecycle(emptyList())
    // The role decides whether the Void action appears.
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()
    // Which bottom sheet is open: "", "send" or "void"
    val sheetState = rememberSaveable { mutableStateOf("") }
    // Both the delegate and the raw holder are kept, because the bottom action needs the holder so
    // it can set the sheet itself.
    var sheet by sheetState

    // Before the ledger loads this shows a spinner; once it has loaded, a missing id means the
    // adjustment is gone.
    val a = ledger.adjustments.find { it.id == id } ?: return Screen("", nav::back) {
        if (ledger.loaded) EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This document was deleted."))
        else Loading(it)
    }
    val code = verifyPage(business, id)
    // The print document is rebuilt only when the adjustment or its code changes.
    val print = remember(a, code) { printAdjustment(a).coded(code) }

    Screen(
        a.number, nav::back,
        actions = {
            if (!a.voided && role.canManage)
                TextButton({ sheet = "void" }) { Text(t("Void"), color = MaterialTheme.colorScheme.error) }
        },
        bottom = { CorrectionBottomAction(a, sheetState) }
    ) { CorrectionContent(nav, a, print, business, it) }

    // Contact details come from the live client record when it exists and is non-blank, and fall
    // back to the snapshot stored on the adjustment.
    val link = clients.find { c -> c.id == a.clientId }
    when (sheet) {
        "send" -> SendSheet(
            t("Send {0}", a.number), print, business, Messages.adjustment(a),
            link?.phone?.ifBlank { null } ?: a.clientSnapshot.phone,
            link?.email?.ifBlank { null } ?: a.clientSnapshot.email,
            onDismiss = { sheet = "" }
        )
        "void" -> ReasonSheet(
            t("Void {0}?", a.number),
            t("It stays in your records marked Void, and the invoice goes back to what it was before. This cannot be undone."),
            t("Void it"), onDismiss = { sheet = "" }
        ) { why ->
            sheet = ""
            correctionWhy(actions, graph, id, why)
        }
        else -> Unit
    }
}

@Composable
fun CorrectionBottomAction(a: Adjustment, sheetState: MutableState<String>) {
    // A voided adjustment can still be sent; only the label changes.
    BottomAction(
        if (a.voided) {
            t("Share voided copy")
        } else {
            t("Send {0}", a.kind.label.lowercase())
        },
        onClick = remember(sheetState) { { setCorrectionSheet(sheetState, "send") } },
    )
}

@Composable
fun CorrectionContent(nav: Nav, a: Adjustment, print: PrintDoc, business: Business, pad: PaddingValues) {
    FormColumn(pad) {
        Panel(
            onClick = remember(nav, a) { { nav.document(a.documentId) } },
        ) {
            ValueRow(
                a.kind.label,
                Money.format(a.amount, a.currency),
                strong = true,
            )
            ValueRow(t("Invoice"), a.invoiceNumber)
            ValueRow(t("Client"), a.clientSnapshot.name)
            if (a.createdByName.isNotBlank()) ValueRow(t("Made by"), a.createdByName)
            ValueRow(t("Reason"), a.reason)
            // The void reason is shown only once the adjustment is voided.
            if (a.voided) ValueRow(t("Voided"), a.voidReason)
        }
        PagePreview(print, business)
    }
}

private fun setCorrectionSheet(sheetState: MutableState<String>, s: String) { sheetState.value = s }

/** Voids the correction, keeping the reason. */
private fun correctionSubmit(graph: Graph, id: String, why: String): suspend () -> Unit = { graph.repo.voidAdjustment(id, why) }

private fun correctionWhy(actions: Actions, graph: Graph, id: String, why: String) {
    // The void runs through the same actions runner that the save on CorrectScreen uses.
    actions.run(correctionSubmit(graph, id, why))
}

@Composable
fun PeriodChoice(period: Period, own: Span, onPeriod: (Period) -> Unit, onOwn: (Span) -> Unit) {
    // Label lambda remembered once, since it depends on nothing.
    Chips(Period.entries, period, label = remember { { it.label } }, onSelect = onPeriod)
    if (period == Period.OWN) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Throws if the span passed in has an open end; rememberOwnSpan always sets both.
            val from = own.from!!
            val to = own.to!!
            DateField(
                t("From"),
                from,
                modifier = Modifier.weight(1f),
                onSet = remember(onOwn, to) { { v: LocalDate -> onOwn(Span(v, maxOf(v, to))) } },
            )
            DateField(
                t("To"),
                to,
                modifier = Modifier.weight(1f),
                onSet = remember(onOwn, from) { { v: LocalDate -> onOwn(Span(minOf(from, v), v)) } },
            )
        }
    }
}

@Composable
fun rememberOwnSpan(today: LocalDate): MutableState<Span> {
    // Both dates are saved as ISO strings and parsed back on restore.
    val saver = listSaver<Span, String>(
        save = { listOf(it.from.toString(), it.to.toString()) },
        restore = { Span(LocalDate.parse(it[0]), LocalDate.parse(it[1])) },
    )
    return rememberSaveable(stateSaver = saver) {
        // Defaults to the current month so far, e.g. on the 17th it runs from the 1st to the 17th.
        mutableStateOf(Span(today.withDayOfMonth(1), today))
    }
}

@Composable
fun StatementScreen(nav: Nav, business: Business, clientId: String) {
    val repo = LocalGraph.current.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val client = repo.clients.collectAsStateWithLifecycle(emptyList()).value
        .firstOrNull { it.id == clientId }
    // Shown until both the client and the ledger are available; the return comes before any
    // saveable state below.
    if (client == null || !ledger.loaded) {
        Screen(t("Statement"), nav::back) { p ->
            FormColumn(p) { Hint(t("Nothing to show here.")) }
        }
        return
    }

    val today = repo.today()
    var period by rememberSaveable { mutableStateOf(Period.ALL) }
    var own by rememberOwnSpan(today)

    val currency = client.currency
    // Only issued documents count towards the statement and its currency list.
    val issued = ledger.documents.filter { it.doc.clientId == clientId && it.doc.status == DocStatus.ISSUED }
    // The client's currency (or the business default if blank) comes first, then the issued
    // documents' currencies, deduplicated; e.g. "", EUR default, docs USD and EUR give [EUR, USD].
    val currencies = (listOf(currency.ifBlank { business.currency }) + issued.map { it.doc.currency }).distinct()
    var chosenCurrency by rememberSaveable { mutableStateOf(currencies.first()) }
    // A saved choice that is no longer listed falls back to the first currency without overwriting
    // the saved value.
    val active = if (chosenCurrency in currencies) chosenCurrency else currencies.first()
    var sending by rememberSaveable { mutableStateOf(false) }

    val span = period.span(today = today, own = own)
    // The statement is recomputed only when the ledger, currency or span changes.
    val stmt = remember(ledger, active, span) { statement(ledger, clientId, active, span) }
    val print = remember(stmt, client, business, span) {
        printStatement(stmt, business, client, active, span, today)
    }

    Screen(
        title = t("Statement"),
        onBack = nav::back,
        bottom = { BottomAction(t("Send statement")) { sending = true } },
    ) { p ->
        FormColumn(p) {
            PeriodChoice(period, own, onPeriod = { period = it }, onOwn = { own = it })
            // The currency chips appear only when there is a real choice.
            if (currencies.size > 1) Chips(currencies, active, { it }, onSelect = { chosenCurrency = it })
            Panel {
                ValueRow(client.name, span.pretty())
                ValueRow(t("Opening balance"), Money.format(stmt.opening, active))
                ValueRow(t("Charges"), Money.format(stmt.charged, active))
                ValueRow(t("Payments and credits"), Money.format(stmt.settled, active))
                // A negative closing balance reads as credit and shows its absolute value.
                ValueRow(if (stmt.closing < 0) t("In credit") else t("Balance due"), Money.format(abs(stmt.closing), active), strong = true)
            }
            // The empty text depends on whether the whole history or a narrower period is shown.
            if (stmt.entries.isEmpty()) Hint(if (period == Period.ALL) t("Nothing billed yet.") else t("No activity in this period."))
            else Panel {
                stmt.entries.forEach { e ->
                    ValueRow("${e.date.pretty()} · ${e.what} ${e.number}",
                        if (e.charge != 0L) Money.format(e.charge, active) else "-" + Money.format(e.settled, active))
                }
            }
            PagePreview(print, business)
        }
    }

    // The sheet shares the same print document and closing balance that are shown on screen.
    if (sending) {
        SendSheet(
            title = t("Send statement"),
            print = print,
            business = business,
            shareText = Messages.statement(client, business, stmt.closing, active),
            phone = client.phone,
            email = client.email,
            onDismiss = { sending = false },
        )
    }
}
