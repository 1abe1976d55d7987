/*
 * Compose screens for the documents list, a single invoice or quote, recording a payment, and
 * viewing a receipt. Each screen collects the repository's ledger (and clients where needed)
 * through LocalGraph, finds its row by id, and renders from that row's document, paid, balance and
 * display values. Until the ledger reports loaded, a missing row shows Loading rather than a
 * not-found message. Buttons and sheet rows are gated by the cloud role and, for some, the
 * business plan. Writes go through the suspend helpers at the bottom, run inside actions.run, and
 * the open sheet is chosen by a saveable string that each dismiss or action resets.
 */
package com.lanvera.app.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Block
import androidx.compose.material.icons.twotone.ContentCopy
import androidx.compose.material.icons.twotone.Delete
import androidx.compose.material.icons.twotone.Description
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.Folder
import androidx.compose.material.icons.twotone.Link
import androidx.compose.material.icons.twotone.MoreVert
import androidx.compose.material.icons.twotone.Repeat
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.Send
import androidx.compose.material.icons.twotone.Share
import androidx.compose.material.icons.twotone.Undo
import androidx.compose.material.icons.twotone.KeyboardReturn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.DocRow
import com.lanvera.app.data.Payment
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Frequency
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import com.lanvera.app.pdf.printDocument
import com.lanvera.app.pdf.printReceipt
import com.lanvera.app.share.Messages
import java.time.LocalDate

/* ------------- Documents list ------------- */

/**
 * Invoices and quotes, newest first, narrowed by a status [filter] (a [Filter] name; anything
 * else shows all) and a search on client name and number.
 */
@Composable
fun DocumentsScreen(nav: Nav, filter: String) {
    // LocalGraph supplies both the repository, whose ledger drives the list, and the prefs, whose
    // role decides which create actions appear.
    val graph = LocalGraph.current
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    // Keyed on filter, so a new route argument resets the chip while rotation keeps a user's
    // choice; a filter such as "xyz" that names no entry, ignoring case, falls back to ALL.
    var chosen by rememberSaveable(filter) {
        mutableStateOf(Filter.entries.firstOrNull { it.name.equals(filter, ignoreCase = true) } ?: Filter.ALL)
    }
    var search by rememberSaveable { mutableStateOf("") }
    // Recomputed only when the ledger, chip or search text changes; the ledger's order is kept. A
    // null number counts as empty, so such a document matches a non-blank search only through its
    // client name, and both matches ignore case.
    val rows = remember(ledger, chosen, search) {
        ledger.documents.filter { r ->
            chosen.match(r.display) && (search.isBlank() ||
                r.clientName.contains(search, true) || r.doc.number.orEmpty().contains(search, true))
        }
    }
    // Both the New quote button and the New invoice fab are left out entirely unless role.canSell
    // is true.
    Screen(
        t("Documents"), nav::back,
        actions = { if (role.canSell) TextButton({ nav.newDocument(DocType.QUOTE) }) { Text(t("New quote")) } },
        fab = { if (role.canSell) Fab(t("New invoice"), Icons.TwoTone.Add) { nav.newDocument(DocType.INVOICE) } },
    ) { pad ->
        LazyColumn(contentPadding = pad) {
            item { SearchField(search, t("Search documents")) { search = it } }
            item { ScrollChips(Filter.entries, chosen, { it.label }) { chosen = it } }
            // Nothing is said until the ledger has loaded, so an empty list does not flash.
            if (ledger.loaded && rows.isEmpty()) item {
                // Tells an empty ledger, which offers to create an invoice, apart from a filter or
                // search that hid every row.
                if (ledger.documents.isEmpty()) EmptyState(Icons.TwoTone.Description, t("No invoices yet"),
                    t("Your invoices and quotes show here."), t("New invoice")) { nav.newDocument(DocType.INVOICE) }
                else EmptyState(Icons.TwoTone.SearchOff, t("Nothing found"), t("Try another name or filter."))
            }
            // Keying items by document id lets Compose keep each row's state when the filtered
            // list shifts; every item gets the same null content type.
            items(rows.size, DocumentsItemKey({ it.doc.id }, rows), DocumentsItemContentType(DocumentsItemDefaultKey, rows)) { i ->
                DocumentRow(rows[i], nav)
            }
        }
    }
}

/** One document in a list: client, number and date, total, and its status. */
@Composable
fun DocumentRow(r: DocRow, nav: Nav) = RecordRow(
    title = r.clientName.ifBlank { t("No client") },
    subtitle = "${r.doc.number ?: r.doc.title} · ${r.doc.issueDate.pretty()}",
    trailing = Money.format(r.doc.total, r.doc.currency),
    badge = { Slip(r.display.label, r.display.tone) },
    onClick = { nav.document(r.doc.id) },
)

/**
 * Turns the per-item key lambda into the per-index form items() takes, reading the list captured
 * at construction.
 */
private class DocumentsItemKey(
    private val key: (item: DocRow) -> Any,
    private val items: List<DocRow>,
) : (Int) -> Any {
    // An index outside the captured list throws, so the list passed in must be the one whose size
    // was given to items().
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * The content-type counterpart of DocumentsItemKey, built the same way over the same captured
 * list.
 */
private class DocumentsItemContentType(
    private val contentType: (item: DocRow) -> Any?,
    private val items: List<DocRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

// Default content type for the documents list: every item reports null.
private object DocumentsItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

/* ------------- One document ------------- */

/**
 * An invoice or quote: status, totals, payments and corrections, the page, and what can be
 * done with it next. Which sheet is open lives in `sheet` ("send", "more", "void", "delete",
 * "repeat", "link" or null).
 */
@Composable
fun DocumentScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val repo = graph.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val clients by repo.clients.collectAsStateWithLifecycle(emptyList())
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()
    // The plan may be null; the plan checks below use ?. with == true, so a null plan hides the
    // inventory and projects rows.
    val plan = planOf(business)
    // Null means no sheet; the values this screen handles are "send", "more", "void", "delete",
    // "repeat", "project" and "link", and any other string shows nothing.
    val sheet = rememberSaveable { mutableStateOf<String?>(null) }
    // The answer changes nothing here; reminders simply don't show without it.
    val askNotify = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    // Until the ledger has loaded a missing id only means the data isn't in yet.
    val row = ledger.documents.firstOrNull { it.doc.id == id } ?: return Screen("", nav::back) {
        // Once the ledger has loaded, a still-missing id means the document is gone, so the wait
        // turns into a not-found message.
        if (ledger.loaded) EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This document was deleted."))
        else Loading(it)
    }
    val d = row.doc
    // Null when the client was removed or never set; the send and link sheets then fall back to
    // the document's clientSnapshot.
    val client = clients.firstOrNull { it.id == d.clientId }
    val payments = ledger.payments.filter { it.documentId == id }
    val fixes = ledger.adjustments.filter { it.documentId == id }
    val code = verifyPage(business, id)
    // The page is rebuilt only when one of these keys changes; payments reach it only through
    // row.paid, so a new payment changes it via the paid total.
    val print = remember(d, client, row.paid, fixes, code) { printDocument(d, business, client, row.paid, fixes).coded(code) }
    // False means a quote, which swaps Due for Valid until and hides the Paid and Balance rows and
    // the payment actions.
    val invoice = d.type == DocType.INVOICE

    // A document with no number yet is titled by its type title instead.
    Screen(
        d.number ?: d.title, nav::back,
        actions = {
            if (d.status == DocStatus.DRAFT && role.canSell) IconButton({ nav.edit(id) }) { Icon(Icons.TwoTone.Edit, t("Edit")) }
            IconButton({ sheet.value = "more" }) { Icon(Icons.TwoTone.MoreVert, t("More")) }
        },
        bottom = {
            when {
                // The when stops at the first true branch, so a draft seen by a role without
                // canSell gets no bottom action at all, not the Send button of the last branch.
                d.status == DocStatus.DRAFT -> if (role.canSell)
                    // Disabled while actions.busy is true, so the same draft is not issued twice
                    // by quick taps.
                    BottomAction(t("Issue {0}", d.title.lowercase()), !actions.busy) { actions.run { issue(repo, id, askNotify, sheet) } }
                // Only an issued invoice whose display is owed gets the payment action; an
                // accepted quote or a fully paid invoice falls through to Send.
                invoice && d.status == DocStatus.ISSUED && row.display.isOwed() && role.canBank ->
                    BottomAction(t("Record a payment")) { nav.pay(id) }
                // Void documents end with no bottom action.
                d.status != DocStatus.VOID -> BottomAction(t("Send")) { sheet.value = "send" }
            }
        },
    ) { pad ->
        FormColumn(pad) {
            Panel {
                ValueRow(d.title, Money.format(d.total, d.currency), strong = true)
                ValueRow(t("Client"), row.clientName.ifBlank { t("No client") })
                ValueRow(t("Date"), d.issueDate.pretty())
                ValueRow(if (invoice) t("Due") else t("Valid until"), d.dueDate.pretty())
                // Paid and Balance mean nothing before an invoice is issued, so drafts skip them.
                if (invoice && d.status != DocStatus.DRAFT) {
                    ValueRow(t("Paid"), Money.format(row.paid, d.currency))
                    ValueRow(t("Balance"), Money.format(row.balance, d.currency), strong = true)
                }
                if (d.status == DocStatus.VOID) ValueRow(t("Voided"), d.voidReason)
            }
            Slip(row.display.label, row.display.tone)
            // Quotes are answered here once issued.
            if (!invoice && d.status == DocStatus.ISSUED && role.canSell) {
                // Accepting goes through the answerQuote helper, while Declined below calls the
                // repository directly with false; both end in repo.answerQuote.
                MainButton(t("Accepted")) { actions.run { answerQuote(repo, id) } }
                MainButton(t("Declined")) { actions.run { repo.answerQuote(id, false) } }
            }
            if (payments.isNotEmpty()) {
                Heading(t("Payments"))
                payments.forEach { PaymentRow(it, nav) }
            }
            if (fixes.isNotEmpty()) {
                Heading(t("Corrections"))
                fixes.forEach { AdjustmentRow(it, nav) }
            }
            PagePreview(print, business)
        }
    }

    when (sheet.value) {
        "send" -> SendSheet(
            t("Send {0}", d.number ?: d.title), print, business, Messages.document(d, row.balance),
            client?.phone?.ifBlank { null } ?: d.clientSnapshot?.phone.orEmpty(),
            client?.email?.ifBlank { null } ?: d.clientSnapshot?.email.orEmpty(),
            onDismiss = { sheet.value = null },
        )
        "more" -> Sheet(t("More"), { sheet.value = null }) {
            // Rows that only switch to another sheet set sheet.value themselves, so they don't
            // call close first.
            val close = { sheet.value = null }
            // Issued or accepted; corrections, repeating, returns, the link and voiding are
            // offered only in these states.
            val live = d.status == DocStatus.ISSUED || d.status == DocStatus.ACCEPTED
            if (d.status != DocStatus.DRAFT) SheetRow(Icons.TwoTone.Share, t("Send as PDF")) { sheet.value = "send" }
            // Shown only while sentAt is still null, so a document already marked sent doesn't
            // offer it again.
            if (live && d.sentAt == null && role.canSell) SheetRow(Icons.TwoTone.Send, t("Mark as sent")) {
                close(); actions.run { markSent(repo, id) }
            }
            if (live && graph.prefs.cloud.value.online) SheetRow(Icons.TwoTone.Link, t("Online link"), t("Share a page they can open and pay")) {
                sheet.value = "link"
            }
            if (role.canSell) SheetRow(Icons.TwoTone.ContentCopy, t("Copy into a new draft")) {
                close(); actions.run { editDocument(nav, repo, id) }
            }
            if (invoice && live && role.canCorrect) SheetRow(Icons.TwoTone.Undo, t("Credit note, debit note or refund")) {
                // Corrections open a separate route built from the document id.
                close(); nav.open("correct/$id")
            }
            if (invoice && live && role.canSell) SheetRow(Icons.TwoTone.Repeat, t("Repeat this invoice")) { sheet.value = "repeat" }
            // Goods returned needs the inventory feature on the plan as well as a live invoice and
            // the sell role.
            if (invoice && live && plan?.has("inventory") == true && role.canSell) SheetRow(Icons.TwoTone.KeyboardReturn, t("Goods returned")) {
                close(); actions.run { editOrder(nav, repo, id) }
            }
            if (plan?.has("projects") == true && role.canSell) SheetRow(Icons.TwoTone.Folder, t("Put in a project")) { sheet.value = "project" }
            if (live && role.canCorrect) SheetRow(Icons.TwoTone.Block, t("Void")) { sheet.value = "void" }
            if (d.status == DocStatus.DRAFT && role.canSell) SheetRow(Icons.TwoTone.Delete, t("Delete draft")) { sheet.value = "delete" }
        }
        "void" -> ReasonSheet(
            t("Void {0}?", d.number ?: d.title),
            t("It stays in your records marked Void. This cannot be undone."),
            t("Void it"), onDismiss = { sheet.value = null },
        ) { why ->
            sheet.value = null
            // The sheet closes before the void starts, so the reason sheet is gone while the write
            // runs.
            actions.run { voidDocument(repo, id, why) }
        }
        "delete" -> Confirm(
            t("Delete this draft?"), t("This cannot be undone."), t("Delete"),
            onDismiss = { sheet.value = null },
            onConfirm = { sheet.value = null; actions.run { deleteDraft(repo, id, nav) } },
        )
        "repeat" -> RepeatSheet(repo.today(), onDismiss = { sheet.value = null }) { every, first ->
            sheet.value = null
            // Actions is passed along so the helper can confirm the first draft date once the
            // repeat is saved.
            actions.run { repeatInvoice(repo, id, every, first, actions) }
        }
        "project" -> ProjectPicker(repo.work.projects.collectAsStateWithLifecycle(emptyList()).value, d.projectId,
            onDismiss = { sheet.value = null }) { p ->
            sheet.value = null
            // Filing takes a project; "No project" leaves the document as it is.
            if (p != null) actions.run { fileDocument(repo, id, p) }
        }
        "link" -> LinkSheet(
            d.number ?: d.title, print, business, d.clientSnapshot ?: client?.snapshot() ?: print.client,
            "document_id", id, owed = invoice && row.balance > 0, onDismiss = { sheet.value = null },
        )
    }
}

/** How often the invoice repeats and when the first copy is made. */
@Composable
private fun RepeatSheet(today: LocalDate, onDismiss: () -> Unit, onSave: (Frequency, LocalDate) -> Unit) {
    // Monthly is the preset; the first date is held as an ISO string, which rememberSaveable can
    // keep, and parsed back on each use.
    var every by rememberSaveable { mutableStateOf(Frequency.MONTHLY) }
    // One month after today; java.time clamps a day past the end of the next month to that month's
    // last day.
    var first by rememberSaveable { mutableStateOf(today.plusMonths(1).toString()) }
    Sheet(t("Repeat this invoice"), onDismiss) {
        Chips(Frequency.entries, every, { it.label }, onSelect = { every = it })
        DateField(t("First new draft on"), LocalDate.parse(first), onChange = { first = it.toString() })
        MainButton(t("Repeat")) { onSave(every, LocalDate.parse(first)) }
    }
}

/** A payment in a list: its number, date and method, and the amount. */
@Composable
fun PaymentRow(p: Payment, nav: Nav) = RecordRow(
    title = p.number,
    subtitle = "${p.paidOn.pretty()} · ${p.method.label}",
    trailing = Money.format(p.amount, p.currency),
    badge = { if (p.voided) Slip(t("Void"), Tone.BAD) },
    onClick = { nav.receipt(p.id) },
)

/** Issues the document, opens the send sheet and, on Android 13 and later, asks to post notifications. */
private suspend fun issue(
    repo: Repository,
    id: String,
    askNotify: ManagedActivityResultLauncher<String, Boolean>,
    sheet: MutableState<String?>,
) {
    // The send sheet opens only after issuing returns; if issue throws, neither the sheet nor the
    // permission request follows.
    repo.issue(id)
    sheet.value = "send"
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older phones are never
    // asked; on newer ones the request is launched after every issue.
    if (Build.VERSION.SDK_INT >= 33) {
        askNotify.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** Marks a document sent. */
private suspend fun markSent(repo: Repository, id: String) = repo.markSent(id)

/** Answers the quote with yes. */
private suspend fun answerQuote(repo: Repository, id: String) = repo.answerQuote(id, true)

/** Copies the document into a new draft and opens it for editing. */
private suspend fun editDocument(nav: Nav, repo: Repository, id: String) {
    // The editor opens the new copy returned here, never the original.
    val draft = repo.copyToDraft(id)
    nav.edit(draft.id)
}

/** Looks up the order for this document's return and opens it for editing. */
private suspend fun editOrder(nav: Nav, repo: Repository, id: String) {
    // The editor opens the order returned for this document, not the invoice itself.
    val refund = repo.work.returnOf(id)
    nav.editOrder(refund.id)
}

/** Files the document through the repository's work. */
private suspend fun fileDocument(repo: Repository, id: String, p: String) {
    repo.work.fileDocument(id, p)
}

/** Voids a document, giving the reason. */
private suspend fun voidDocument(repo: Repository, id: String, why: String) = repo.voidDocument(id, why)

/** Deletes a draft and goes back. */
private suspend fun deleteDraft(repo: Repository, id: String, nav: Nav) {
    repo.deleteDraft(id)
    // Navigation waits for the delete to finish, so the screen isn't left showing a document being
    // removed.
    nav.back()
}

/** Sets the invoice to repeat and tells when the first draft will be ready. */
private suspend fun repeatInvoice(
    repo: Repository,
    id: String,
    frequency: Frequency,
    date: LocalDate,
    actions: Actions,
) {
    repo.repeatInvoice(id, frequency, date)
    // The confirmation is shown only after the repeat is saved, with the first date as the user
    // picked it.
    actions.say(t("A draft will be ready on {0}.", date.pretty()))
}

/* ------------- Payments and receipts ------------- */

/** Records a payment against invoice [id]; it starts at what is still owed. */
@Composable
fun PayScreen(nav: Nav, id: String) {
    val repo = LocalGraph.current.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val actions = rememberActions()
    // Unlike the document screen, a missing row always shows Loading here, even after the ledger
    // has loaded.
    val row = ledger.documents.firstOrNull { it.doc.id == id } ?: return Screen(t("Record a payment"), nav::back) { Loading(it) }
    val d = row.doc
    // Starts at the balance, clamped at zero: an invoice overpaid by 500 has balance -500, giving
    // 0, and Save stays disabled until an amount is typed. The start value is taken once, so later
    // balance changes don't overwrite it.
    val amount = rememberSaveable { mutableStateOf<Long?>(row.balance.coerceAtLeast(0L)) }
    val method = rememberSaveable { mutableStateOf(Method.CASH) }
    val date = rememberSaveable { mutableStateOf(repo.today().toString()) }
    val ref = rememberSaveable { mutableStateOf("") }
    val note = rememberSaveable { mutableStateOf("") }
    val a = amount.value ?: 0L
    Screen(
        t("Record a payment"), nav::back,
        bottom = {
            BottomAction(t("Save payment"), !actions.busy && a > 0) {
                actions.run {
                    // The receipt screen opens with the id of the payment just returned.
                    val p = repo.pay(id, a, method.value, LocalDate.parse(date.value), ref.value, note.value)
                    nav.receipt(p.id)
                }
            }
        },
    ) { pad ->
        FormColumn(pad) {
            Panel {
                ValueRow((d.number ?: d.title) + " · " + row.clientName, "")
                ValueRow(t("Total"), Money.format(d.total, d.currency))
                ValueRow(t("Still owed"), Money.format(row.balance, d.currency), strong = true)
            }
            PaymentFields(amount, d.currency, method, date, ref, note)
            // More than is owed is allowed; the invoice then shows as overpaid.
            if (a > row.balance && row.balance >= 0) Hint(t("That is {0} more than is owed.", Money.format(a - row.balance, d.currency)))
        }
    }
}

/**
 * A payment from a client, picked here or passed in as [client], on one of their open invoices;
 * it starts at what that invoice still owes.
 */
@Composable
fun NewReceiptScreen(nav: Nav, business: Business, client: String, results: SavedStateHandle) {
    val repo = LocalGraph.current.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val clients by repo.clients.collectAsStateWithLifecycle(emptyList())
    val actions = rememberActions()
    // The passed client only seeds the choice; after that, the picker and the client form decide
    // it.
    var clientId by rememberSaveable { mutableStateOf(client) }
    // Empty means none picked, in which case the first open invoice is used.
    var invoiceId by rememberSaveable { mutableStateOf("") }
    var picking by rememberSaveable { mutableStateOf(false) }
    val amount = rememberSaveable { mutableStateOf<Long?>(null) }
    val method = rememberSaveable { mutableStateOf(Method.CASH) }
    val date = rememberSaveable { mutableStateOf(repo.today().toString()) }
    val ref = rememberSaveable { mutableStateOf("") }
    val note = rememberSaveable { mutableStateOf("") }
    // A client made on the client form comes back through this SavedStateHandle.
    val made by results.getStateFlow("client", "").collectAsStateWithLifecycle()
    // The returned id becomes the chosen client and the key is cleared, so the same result isn't
    // applied again; the cleared value re-runs the effect but does nothing since it is blank.
    LaunchedEffect(made) { if (made.isNotBlank()) { clientId = made; results["client"] = "" } }
    val c = clients.firstOrNull { it.id == clientId }
    // Open here means this client's invoices whose display still counts as owed.
    val open = ledger.documents.filter { it.doc.clientId == clientId && it.doc.type == DocType.INVOICE && it.display.isOwed() }
    // A picked invoice that leaves the open list, for example once paid in full, is replaced by
    // the first remaining one.
    val row = open.firstOrNull { it.doc.id == invoiceId } ?: open.firstOrNull()
    // The amount starts at what the chosen invoice still owes, and again when another is chosen.
    var amountFor by rememberSaveable { mutableStateOf("") }
    // amountFor records which invoice the amount was filled from, so the balance is copied once
    // per invoice: with 300 owed on A the amount becomes 300, a typed 200 survives recomposition,
    // and picking B resets it to B's balance.
    if (row != null && row.doc.id != amountFor) { amountFor = row.doc.id; amount.value = row.balance }
    val a = amount.value ?: 0L
    Screen(
        t("New receipt"), nav::back,
        bottom = {
            BottomAction(t("Save payment"), !actions.busy && a > 0 && row != null) {
                actions.run {
                    val p = repo.pay(row!!.doc.id, a, method.value, LocalDate.parse(date.value), ref.value, note.value)
                    nav.receipt(p.id)
                }
            }
        },
    ) { pad ->
        FormColumn(pad) {
            // Tapping the client panel opens the picker at the bottom of this screen.
            Panel(onClick = { picking = true }) {
                ValueRow(t("Client"), c?.name ?: t("Choose a client"), strong = c != null)
            }
            // A chosen client with nothing owed gets this hint and no payment fields.
            if (c != null && open.isEmpty()) Hint(t("{0} owes nothing on any invoice.", c.name))
            if (open.isNotEmpty()) {
                Heading(t("For invoice"))
                Chips(open, row, { "${it.doc.number} · ${Money.format(it.balance, it.doc.currency)}" },
                    onSelect = { invoiceId = it.doc.id })
            }
            // The invoice id goes in as sticky, so each invoice change passes AmountField a new
            // value there.
            if (row != null) PaymentFields(amount, row.doc.currency, method, date, ref, note, sticky = row.doc.id)
        }
    }
    if (picking) ClientPicker(
        clients,
        onDismiss = { picking = false },
        onNew = { picking = false; nav.editClient() },
        onPick = { picking = false; clientId = it.id; invoiceId = ""; amount.value = null; amountFor = "" },
    )
}

/** Amount, method, date, reference and a note: what every payment asks for. */
@Composable
private fun PaymentFields(
    amount: MutableState<Long?>,
    currency: String,
    method: MutableState<Method>,
    date: MutableState<String>,
    ref: MutableState<String>,
    note: MutableState<String>,
    sticky: Any? = null,
) {
    // A null amount shows as zero.
    AmountField(t("Amount received"), amount.value ?: 0L, currency, sticky = sticky, onChange = { amount.value = it })
    Heading(t("How they paid"))
    Chips(Method.entries, method.value, { it.label }, onSelect = { method.value = it })
    DateField(t("Date"), LocalDate.parse(date.value), onChange = { date.value = it.toString() })
    Field(t("Reference"), ref.value, placeholder = t("Transaction ID, cheque number or similar"), onChange = { ref.value = it })
    // Notes are cut to 300 characters as they are typed.
    Field(t("Note"), note.value, minLines = 2, onChange = { note.value = it.take(300) })
}

/** A receipt: the payment, its page, sending it, an online link, and voiding it. */
@Composable
fun ReceiptScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val repo = graph.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val clients by repo.clients.collectAsStateWithLifecycle(emptyList())
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()
    // Which sheet is open: "", "send", "link" or "void"
    var sheet by rememberSaveable { mutableStateOf("") }
    // The same loaded check as the document screen tells a deleted receipt from data not yet
    // arrived.
    val p = ledger.payments.find { it.id == id } ?: return Screen("", nav::back) {
        if (ledger.loaded) EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This receipt was deleted."))
        else Loading(it)
    }
    val code = verifyPage(business, id)
    // The page is rebuilt only when the payment or the verification code changes.
    val print = remember(p, code) { printReceipt(p).coded(code) }
    val client = clients.find { it.id == p.clientId }
    Screen(
        p.number, nav::back,
        actions = {
            if (!p.voided && graph.prefs.cloud.value.online) IconButton({ sheet = "link" }) { Icon(Icons.TwoTone.Link, t("Online link")) }
            if (!p.voided && role.canBank) TextButton({ sheet = "void" }) { Text(t("Void")) }
        },
        bottom = { BottomAction(if (p.voided) t("Share voided copy") else t("Send receipt")) { sheet = "send" } },
    ) { pad ->
        FormColumn(pad) {
            // The panel links to its invoice only when the payment has a documentId; otherwise
            // onClick is null.
            Panel(onClick = p.documentId?.let { doc -> { nav.document(doc) } }) {
                ValueRow(t("Amount received"), Money.format(p.amount, p.currency), strong = true)
                ValueRow(t("Client"), p.clientSnapshot.name)
                if (p.invoiceNumber.isNotBlank()) ValueRow(t("Invoice"), p.invoiceNumber)
                ValueRow(t("Date"), p.paidOn.pretty())
                ValueRow(t("Method"), p.method.label)
                if (p.reference.isNotBlank()) ValueRow(t("Reference"), p.reference)
                if (p.voided) ValueRow(t("Voided"), p.voidReason)
            }
            if (p.voided) Slip(t("Void"), Tone.BAD)
            PagePreview(print, business)
        }
    }
    when (sheet) {
        "send" -> SendSheet(
            t("Send {0}", p.number), print, business, Messages.receipt(p),
            client?.phone?.ifBlank { null } ?: p.clientSnapshot.phone,
            client?.email?.ifBlank { null } ?: p.clientSnapshot.email,
            onDismiss = { sheet = "" },
        )
        "link" -> LinkSheet(p.number, print, business, p.clientSnapshot, "payment_id", id, owed = false, onDismiss = { sheet = "" })
        "void" -> ReasonSheet(
            t("Void {0}?", p.number),
            t("It stays in your records marked Void, and the invoice is owed again. This cannot be undone."),
            t("Void it"), onDismiss = { sheet = "" },
        ) { why ->
            sheet = ""
            // The sheet is cleared before the void runs, as on the document screen.
            actions.run { voidReceiptPayment(repo, id, why) }
        }
    }
}
