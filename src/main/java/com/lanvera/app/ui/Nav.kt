package com.lanvera.app.ui

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.OrderKind

/** Typed jumps between the app's screens, all going through one NavController. */
class Nav(val controller: NavController) {

    /** Opens the document list with the given filter, on top of the start destination. */
    fun documents(filter: String) = controller.navigate("documents?filter=$filter") {
        // The start destination stays below the list. With launchSingleTop off, a list already on
        // top is replaced by a fresh entry carrying the new filter.
        popUpTo(controller.graph.findStartDestination().id)
        launchSingleTop = false
    }

    /** Opens the editor on a fresh id for a new document of the given type. */
    fun newDocument(type: DocType, clientId: String = "") {
        // Each call draws a new id, so two taps open two separate editors. An empty clientId
        // leaves the client argument blank.
        go("editor/${newId()}?type=${type.name}&client=$clientId")
    }
    /**
     * Type and client are fixed here; only the id picks what is edited.
     */
    fun edit(id: String) = go("editor/$id?type=INVOICE&client=")
    fun document(id: String, replaceEditor: Boolean = false) = controller.navigate("document/$id") {
        // Reuse the top entry only when it already shows this same id.
        launchSingleTop = onTop(id, replaceEditor)
        /** The editor is replaced by the document it saved, so Back skips it. */
        if (replaceEditor) popUpTo("editor/{id}?type={type}&client={client}") { inclusive = true }
    }
    fun pay(id: String) = go("pay/$id")
    fun receipt(id: String) = controller.navigate("receipt/$id") {
        /** Coming from a payment form, the receipt replaces that form on the back stack. */
        controller.currentDestination?.route?.let { from ->
            if (from == "pay/{id}" || from == "newreceipt?client={client}") popUpTo(from) { inclusive = true }
        }
    }
    fun newReceipt(clientId: String = "") = go("newreceipt?client=$clientId")
    fun client(id: String) = go("client/$id")
    /** The contact form; without an id it opens on a fresh one. */
    fun editClient(id: String = newId()) = go("clientedit/$id")

    /** The service form; without an id it opens on a fresh one. */
    fun editService(id: String = newId()) = go("serviceedit/$id")
    /** Opens the order editor on a fresh id for a new order of the given kind. */
    fun newOrder(kind: OrderKind, party: String = "") = go("orderedit/${newId()}?kind=${kind.name}&party=$party")
    fun editOrder(id: String) = go("orderedit/$id?kind=SALES_ORDER&party=")
    fun order(id: String, replaceEditor: Boolean = false) = controller.navigate("order/$id") {
        launchSingleTop = onTop(id, replaceEditor)
        /** The order editor is replaced by the order it saved, so Back skips it. */
        if (replaceEditor) popUpTo("orderedit/{id}?kind={kind}&party={party}") { inclusive = true }
    }
    fun newExpense(project: String = "", order: String = "") = go("expense/${newId()}?project=$project&order=$order")

    fun back() { controller.popBackStack() }

    fun open(route: String) = go(route)

    /** Switches top-level tabs, saving and restoring each tab's own back stack. */
    fun tab(route: String) = controller.navigate(route) {
        // Popping stops at the start destination, which is kept. saveState stores the popped tab's
        // stack so restoreState can bring it back.
        popUpTo(controller.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }

    /** Hands the chosen id back to the previous screen through its SavedStateHandle, then goes back. */
    fun finishWith(key: String, id: String) {
        // Without a previous entry, nothing is handed back, but back() still runs.
        controller.previousBackStackEntry?.savedStateHandle?.set(key, id)
        back()
    }

    /** Whether the entry this would land on already shows `id`; with belowEditor it is the entry
     *  under the current one, otherwise the current one. */
    private fun onTop(id: String, belowEditor: Boolean): Boolean {
        val below = when {
            // The editor is about to be popped, so the document lands on the entry beneath it.
            belowEditor -> controller.previousBackStackEntry
            else -> controller.currentBackStackEntry
        }
        // Missing arguments or a missing id never match, since id is non-null.
        return below?.arguments?.getString("id") == id
    }

    /**
     * Navigating to the route already on top does not stack a duplicate.
     */
    private fun go(route: String) = controller.navigate(route) { launchSingleTop = true }
}
