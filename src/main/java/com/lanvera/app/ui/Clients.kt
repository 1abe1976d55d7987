/*
 * Lists, shows and edits clients, and moves them to and from CSV files. On the list, the menu
 * starts a file picker. A chosen file goes to `ClientsSaveTask` for export or `ClientsImportTask`
 * for import. The import task fills `incoming`, which opens a sheet where rows that `twins`
 * matches to kept clients are left out before saving. The detail screen sums what is owed from the
 * ledger, and the edit form rebuilds a `Client` from its fields on every recomposition.
 * `readNBytesSafe` reads a stream whole, up to a size cap.
 */
package com.lanvera.app.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.FileDownload
import androidx.compose.material.icons.twotone.FileUpload
import androidx.compose.material.icons.twotone.Groups
import androidx.compose.material.icons.twotone.MoreVert
import androidx.compose.material.icons.twotone.PersonAdd
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.twins
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t
import java.io.ByteArrayOutputStream
import java.io.InputStream

/** The client list with a search, and CSV export and import from the menu. */
@Composable
fun ClientsScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val repo = graph.repo
    // The initial null lets "still loading" be told apart from "no clients at all".
    val clients = repo.clients.collectAsStateWithLifecycle(null)
    // The role gates adding and importing; export in the menu is offered to every role.
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()
    val ctx = LocalContext.current
    var search by rememberSaveable { mutableStateOf("") }
    var menu by remember { mutableStateOf(false) }
    // Rows read from a file, waiting for the user to take them in.
    val incoming = remember { mutableStateOf<List<Client>?>(null) }
    // The launcher passes a null uri when the picker is cancelled, and then nothing runs.
    val saveTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        uri?.let { actions.run { ClientsSaveTask(actions, ctx, it, clients).save() } }
    }
    val readFrom = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { actions.run { ClientsImportTask(actions, ctx, it, incoming).import() } }
    }
    val all = clients.value
    // An empty search matches everything, since every string contains "". Archived clients never
    // show. For example, a search of " ANN " is trimmed and matches a client named "Joanna"
    // whatever the case.
    val shown = all.orEmpty().filter { c ->
        !c.archived && listOf(c.name, c.contactPerson, c.email, c.phone).any { it.contains(search.trim(), ignoreCase = true) }
    }
    Screen(
        t("Clients"), nav::back,
        actions = { IconButton({ menu = true }) { Icon(Icons.TwoTone.MoreVert, t("More")) } },
        fab = { if (role.canSell) Fab(t("New client"), Icons.TwoTone.PersonAdd) { nav.editClient() } },
    ) { pad ->
        if (all == null) { Loading(pad); return@Screen }
        LazyColumn(contentPadding = pad) {
            item { SearchField(search, t("Search clients")) { search = it } }
            // With clients on file but none shown, "Nothing found" appears, even with a blank
            // search when every client is archived.
            if (shown.isEmpty()) item {
                if (all.isEmpty()) EmptyState(Icons.TwoTone.Groups, t("No clients yet"),
                    t("Add the people and companies you work for, or bring them in from a spreadsheet."),
                    t("New client")) { nav.editClient() }
                else EmptyState(Icons.TwoTone.SearchOff, t("Nothing found"), t("Try another name."))
            }
            // Ids are the list keys, so they must be unique within the shown list.
            items(shown, key = { it.id }) { c ->
                RecordRow(c.name, c.contactPerson.ifBlank { c.email.ifBlank { c.phone } }, null,
                    avatar = { ClientFace(c.id, c.name) }, onClick = { nav.client(c.id) })
            }
        }
    }
    if (menu) Sheet(t("Clients"), { menu = false }) {
        SheetRow(Icons.TwoTone.FileDownload, t("Save as a spreadsheet"), t("A CSV file you can open in Excel or Sheets")) {
            menu = false; saveTo.launch("clients.csv")
        }
        // The MIME list at the launch widens the picker, since CSV files are often labelled as
        // plain text.
        if (role.canSell) SheetRow(Icons.TwoTone.FileUpload, t("Bring in from a spreadsheet"), t("A CSV file with a Name column")) {
            menu = false; readFrom.launch(arrayOf("text/csv", "text/comma-separated-values", "text/plain"))
        }
    }
    incoming.value?.let { rows ->
        // Rows that look like a client already kept are flagged and left out.
        val fresh = rows.filter { twins(it, all.orEmpty()).isEmpty() }
        // The counts come from the two lists. For example, 10 rows with 3 twins gives "Bring in 7
        // clients" and "3 of them…". The button is off when nothing is fresh or an action is
        // running.
        TypedSheet(
            t("Bring in {0} clients", fresh.size),
            t("{0} of them look like clients you already have, and are left out.", rows.size - fresh.size),
            t("Bring them in"), fresh.isNotEmpty() && !actions.busy, { incoming.value = null }, {
                actions.run {
                    // Each row is saved under this business, whatever org the file gave it. A
                    // throw stops the loop, leaving the earlier rows saved and the sheet open.
                    fresh.forEach { repo.saveClient(it.copy(orgId = business.id)) }
                    incoming.value = null
                    actions.say(t("{0} clients added.", fresh.size))
                }
            },
            scrolls = false,
        ) {
            // A long file scrolls, and the button stays in sight.
            Column(Modifier.weight(1f, false).verticalScroll(rememberScrollState())) {
                // Every row read is listed. `c in fresh` uses equality, so rows left out show the
                // question instead of their email or phone.
                rows.forEach { c ->
                    ValueRow(c.name, if (c in fresh) c.email.ifBlank { c.phone } else t("Already there?"))
                }
            }
        }
    }
}

/** One client: contacts, what they owe, their documents, and what to make for them next. */
@Composable
fun ClientScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val clients by graph.repo.clients.collectAsStateWithLifecycle(null)
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    // Until the client list arrives the screen shows loading; once it has arrived, a missing id
    // means the client was deleted.
    val c = clients?.firstOrNull { it.id == id } ?: return Screen("", nav::back) {
        if (clients != null) EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This client was deleted."))
        else Loading(it)
    }
    val docs = ledger.documents.filter { it.doc.clientId == id }
    // A blank client currency falls back to the business currency, matching the edit form's
    // display.
    val currency = c.currency.ifBlank { business.currency }
    // What is still owed, in the client's own currency.
    val owed = docs.filter { it.display.isOwed() && it.doc.currency == currency }.sumOf { it.balance }
    Screen(
        c.name, nav::back,
        actions = { if (role.canSell) IconButton({ nav.editClient(id) }) { Icon(Icons.TwoTone.Edit, t("Edit")) } },
        bottom = { if (role.canSell) BottomAction(t("New invoice")) { nav.newDocument(DocType.INVOICE, id) } },
    ) { pad ->
        FormColumn(pad) {
            Panel {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    ClientFace(c.id, c.name, 56.dp)
                    Text(c.contactPerson.ifBlank { c.name })
                }
                if (c.email.isNotBlank()) ValueRow(t("Email"), c.email)
                if (c.phone.isNotBlank()) ValueRow(t("Phone"), c.phone)
                if (c.address.isNotBlank()) ValueRow(t("Address"), c.address)
                if (c.taxId.isNotBlank()) ValueRow(t("Tax ID"), c.taxId)
                ValueRow(t("Owes you"), Money.format(owed, currency), strong = true)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton({ nav.open("statement/$id") }) { Text(t("Statement")) }
                // Receipts need banking rights, while invoices and quotes need selling rights.
                if (role.canBank) TextButton({ nav.newReceipt(id) }) { Text(t("New receipt")) }
                if (role.canSell) TextButton({ nav.newDocument(DocType.QUOTE, id) }) { Text(t("New quote")) }
            }
            Heading(t("Documents"))
            if (docs.isEmpty()) Hint(t("Nothing made for this client yet."))
            docs.forEach { DocumentRow(it, nav) }
            if (c.notes.isNotBlank()) {
                Heading(t("Notes"))
                Hint(c.notes)
            }
        }
    }
}

/** Add or change a client; a client that looks like one already kept is pointed out. */
@Composable
fun ClientEditScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val repo = graph.repo
    val clients by repo.clients.collectAsStateWithLifecycle(null)
    val actions = rememberActions()
    // The screen waits for the full list, so the fields below seed from loaded data and the twin
    // check sees every client.
    val all = clients ?: return Screen(t("Client"), nav::back) { Loading(it) }
    val existing = all.firstOrNull { it.id == id }
    // A new client takes the `id` passed in, so the caller chooses it ahead of time.
    val start = remember(existing) { existing ?: Client(id, business.id, "") }
    var name by rememberSaveable { mutableStateOf(start.name) }
    var person by rememberSaveable { mutableStateOf(start.person) }
    var contact by rememberSaveable { mutableStateOf(start.contactPerson) }
    var email by rememberSaveable { mutableStateOf(start.email) }
    var phone by rememberSaveable { mutableStateOf(start.phone) }
    var address by rememberSaveable { mutableStateOf(start.address) }
    var shipping by rememberSaveable { mutableStateOf(start.shippingAddress) }
    var taxId by rememberSaveable { mutableStateOf(start.taxId) }
    var currency by rememberSaveable { mutableStateOf(start.currency) }
    var dueDays by rememberSaveable { mutableStateOf(start.dueDays?.toString().orEmpty()) }
    // A zero discount shows as an empty field, so the "None" placeholder appears.
    var discount by rememberSaveable { mutableStateOf(if (start.discountBp > 0) Money.percent(start.discountBp) else "") }
    var tags by rememberSaveable { mutableStateOf(start.tags) }
    var notes by rememberSaveable { mutableStateOf(start.notes) }
    var logo by rememberSaveable { mutableStateOf(start.logoData) }
    // The client is rebuilt from the fields on every recomposition. Blank days to pay become null,
    // and a discount that does not parse becomes 0.
    val client = start.copy(
        name = name.trim(), person = person, contactPerson = contact.trim(), email = email.trim(),
        phone = phone.trim(), address = address.trim(), shippingAddress = shipping.trim(), taxId = taxId.trim(),
        currency = currency, dueDays = dueDays.toIntOrNull(), discountBp = Money.parsePercent(discount) ?: 0,
        tags = tags.trim(), notes = notes.trim(), logoData = logo,
    )
    val same = twins(client, all)
    Screen(
        if (existing == null) t("New client") else t("Edit client"), nav::back,
        bottom = {
            BottomAction(t("Save client"), !actions.busy) {
                actions.run {
                    // A new client's id is handed back under "client", the key `NewReceiptScreen`
                    // watches to select the client it just made.
                    repo.saveClient(client)
                    // A new client goes back to the screen that asked for one.
                    if (existing == null) nav.finishWith("client", id) else nav.back()
                }
            }
        },
    ) { pad ->
        FormColumn(pad) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Initials(name.ifBlank { "?" }, 56.dp, logo = logo)
                PictureButton(t("Choose a logo")) { logo = it }
                if (logo.isNotEmpty()) TextButton({ logo = "" }) { Text(t("Remove")) }
            }
            Field(t("Name"), name, capitalization = KeyboardCapitalization.Words) { name = it.take(160) }
            // Only the first look-alike is named, however many match.
            if (same.isNotEmpty()) Slip(t("Looks like {0}, already in your clients.", same.first().name), Tone.WAITING)
            SwitchRow(t("A person, not a company"), checked = person) { person = it }
            // Hiding the field for a person keeps its text, which is still saved as
            // `contactPerson`.
            if (!person) Field(t("Contact person"), contact, capitalization = KeyboardCapitalization.Words) { contact = it.take(120) }
            Field(t("Email"), email, keyboardType = KeyboardType.Email) { email = it.take(160) }
            Field(t("Phone"), phone, keyboardType = KeyboardType.Phone) { phone = it.take(40) }
            Field(t("Address"), address, minLines = 2) { address = it.take(300) }
            Field(t("Delivery address"), shipping, placeholder = t("Only if it is not the address above"), minLines = 2) { shipping = it.take(300) }
            Field(t("Tax ID"), taxId) { taxId = it.take(40) }
            // The business currency is only displayed. `currency` stays blank until a pick, so the
            // client keeps following the business currency.
            CurrencyField(t("Currency"), currency.ifBlank { business.currency }) { currency = it }
            Field(t("Days to pay"), dueDays, placeholder = t("{0}, as for everyone", business.dueDays),
                keyboardType = KeyboardType.Number) { dueDays = it.filter(Char::isDigit).take(3) }
            Field(t("Standing discount, %"), discount, placeholder = t("None"), keyboardType = KeyboardType.Decimal) { discount = it.take(6) }
            Field(t("Tags"), tags, placeholder = t("Optional")) { tags = it.take(120) }
            Field(t("Notes"), notes, placeholder = t("Only you see these"), minLines = 2) { notes = it.take(1000) }
        }
    }
}

/** The whole stream, or null when it holds more than [max] bytes. */
internal fun InputStream.readNBytesSafe(max: Int): ByteArray? {
    // The stream is read in 8 KiB chunks and is not closed here.
    val out = ByteArrayOutputStream()
    val buf = ByteArray(8192)
    while (true) {
        val n = read(buf)
        if (n < 0) return out.toByteArray()
        out.write(buf, 0, n)
        // The size is checked after each write, so up to about `max` plus one chunk is held before
        // null is returned. Exactly `max` bytes still returns the data; with `max` = 10, an
        // 11-byte stream gives null. An empty stream gives an empty array.
        if (out.size() > max) return null
    }
}
