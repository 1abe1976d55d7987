/*
 * Lists suppliers, shows one with its orders, and edits one. The list and the edit screen both
 * open routes of the form supplieredit/<id>, using a fresh id from newId() for a new supplier. The
 * edit screen treats any id it cannot find as a new supplier. It keeps each field in saveable
 * state, builds a trimmed copy on every recomposition, saves that copy through work.saveSupplier,
 * and then navigates away. The detail screen pairs this supplier's orders with ledger documents
 * and adjustments to work out each order's state.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material.icons.twotone.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Supplier
import com.lanvera.app.data.newId
import com.lanvera.app.data.stateOf
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.t

/** The suppliers you buy from, with a search. */
@Composable
fun SuppliersScreen(nav: Nav) {
    val graph = LocalGraph.current
    // Starts as null, so loading and an empty list can be told apart.
    val suppliers by graph.repo.work.suppliers.collectAsStateWithLifecycle(null)
    // canWrite controls the add, edit and new-order buttons on these screens.
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    var search by rememberSaveable { mutableStateOf("") }
    // Archived suppliers never show here. The trimmed search is matched against name, contact
    // person, email and phone, and an empty search matches all of them.
    val shown = suppliers.orEmpty().filter { s ->
        !s.archived && listOf(s.name, s.contactPerson, s.email, s.phone).any { it.contains(search.trim(), ignoreCase = true) }
    }
    Screen(
        t("Suppliers"), nav::back,
        fab = { if (role.canWrite) Fab(t("New supplier"), Icons.TwoTone.Add) { nav.open("supplieredit/${newId()}") } },
    ) { pad ->
        if (suppliers == null) { Loading(pad); return@Screen }
        LazyColumn(contentPadding = pad) {
            item { SearchField(search, t("Search suppliers")) { search = it } }
            if (shown.isEmpty()) item {
                // The earlier return covers null, so the non-null assertion holds; an empty list
                // invites adding one, while a search with no match only says nothing was found.
                if (suppliers!!.isEmpty()) EmptyState(Icons.TwoTone.Storefront, t("No suppliers yet"),
                    t("Keep the people you buy from here, and order from them in a tap."),
                    t("New supplier")) { nav.open("supplieredit/${newId()}") }
                else EmptyState(Icons.TwoTone.SearchOff, t("Nothing found"), t("Try another name."))
            }
            // The subtitle falls back from contact person to email to phone, and is empty when all
            // three are blank.
            items(shown, key = { it.id }) { s ->
                RecordRow(s.name, s.contactPerson.ifBlank { s.email.ifBlank { s.phone } }, null,
                    avatar = { Initials(s.name) }, onClick = { nav.open("supplier/${s.id}") })
            }
        }
    }
}

/** One supplier: contacts and the orders and returns made with them. */
@Composable
fun SupplierScreen(nav: Nav, id: String) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    val suppliers by work.suppliers.collectAsStateWithLifecycle(null)
    val orders by work.orders.collectAsStateWithLifecycle(emptyList())
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    // Three cases: still loading shows a spinner, loaded without this id shows that it was
    // deleted, and otherwise the supplier screen continues.
    val s = suppliers?.firstOrNull { it.id == id } ?: return Screen("", nav::back) {
        if (suppliers != null) EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This supplier was deleted."))
        else Loading(it)
    }
    // Orders default to an empty list, so the hint below can show before the orders have loaded.
    val mine = orders.filter { it.supplierId == id }
    Screen(
        s.name, nav::back,
        actions = { if (role.canWrite) IconButton({ nav.open("supplieredit/$id") }) { Icon(Icons.TwoTone.Edit, t("Edit")) } },
        bottom = { if (role.canWrite) BottomAction(t("New purchase order")) { nav.newOrder(OrderKind.PURCHASE_ORDER, id) } },
    ) { pad ->
        FormColumn(pad) {
            Panel {
                // Blank fields are skipped, so the panel can be empty.
                if (s.contactPerson.isNotBlank()) ValueRow(t("Contact person"), s.contactPerson)
                if (s.email.isNotBlank()) ValueRow(t("Email"), s.email)
                if (s.phone.isNotBlank()) ValueRow(t("Phone"), s.phone)
                if (s.address.isNotBlank()) ValueRow(t("Address"), s.address)
                if (s.taxId.isNotBlank()) ValueRow(t("Tax ID"), s.taxId)
            }
            Heading(t("Orders"))
            if (mine.isEmpty()) Hint(t("Nothing ordered from this supplier yet."))
            // Each order's state comes from stateOf, using every ledger document and adjustment.
            val docs = ledger.documents.map { it.doc }
            mine.forEach { OrderRow(it, stateOf(it, docs, ledger.adjustments), nav) }
            if (s.notes.isNotBlank()) {
                Heading(t("Notes"))
                Hint(s.notes)
            }
        }
    }
}

/** Add or change a supplier through [com.lanvera.app.data.Work.saveSupplier]. */
@Composable
fun SupplierEditScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val work = graph.repo.work
    val suppliers by work.suppliers.collectAsStateWithLifecycle(null)
    val actions = rememberActions()
    // Until the suppliers load, a loading screen is returned in place of the form.
    val all = suppliers ?: return Screen(t("Supplier"), nav::back) { Loading(it) }
    val existing = all.firstOrNull { it.id == id }
    // An unknown id gives a new supplier in this business with a blank name.
    val start = remember(existing) { existing ?: Supplier(id, business.id, "") }
    // These take their first value from start only once, so later changes to the stored supplier
    // do not overwrite what is being typed.
    var name by rememberSaveable { mutableStateOf(start.name) }
    var contact by rememberSaveable { mutableStateOf(start.contactPerson) }
    var email by rememberSaveable { mutableStateOf(start.email) }
    var phone by rememberSaveable { mutableStateOf(start.phone) }
    var address by rememberSaveable { mutableStateOf(start.address) }
    var taxId by rememberSaveable { mutableStateOf(start.taxId) }
    var notes by rememberSaveable { mutableStateOf(start.notes) }
    // Rebuilt on every recomposition; the name is kept as typed while the other fields are
    // trimmed.
    val supplier = start.copy(
        name = name, contactPerson = contact.trim(), email = email.trim(), phone = phone.trim(),
        address = address.trim(), taxId = taxId.trim(), notes = notes.trim(),
    )
    Screen(
        if (existing == null) t("New supplier") else t("Edit supplier"), nav::back,
        bottom = {
            BottomAction(t("Save supplier"), !actions.busy) {
                actions.run {
                    // The navigation below comes after this call in the same block, so it runs
                    // only once saveSupplier has returned.
                    work.saveSupplier(supplier)
                    // A new supplier goes back to the screen that asked for one.
                    if (existing == null) nav.finishWith("supplier", id) else nav.back()
                }
            }
        },
    ) { pad ->
        FormColumn(pad) {
            // Each field cuts its input at its own length limit, here 160 characters.
            Field(t("Name"), name, capitalization = KeyboardCapitalization.Words) { name = it.take(160) }
            Field(t("Contact person"), contact, capitalization = KeyboardCapitalization.Words) { contact = it.take(120) }
            Field(t("Email"), email, keyboardType = KeyboardType.Email) { email = it.take(160) }
            Field(t("Phone"), phone, keyboardType = KeyboardType.Phone) { phone = it.take(40) }
            Field(t("Address"), address, minLines = 2) { address = it.take(300) }
            Field(t("Tax ID"), taxId) { taxId = it.take(40) }
            // Notes are trimmed only when the supplier copy is built above, not while typing.
            Field(t("Notes"), notes, placeholder = t("Only you see these"), minLines = 2) { notes = it.take(1000) }
        }
    }
}
