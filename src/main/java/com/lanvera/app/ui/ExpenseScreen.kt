/*
 * Shows a form for creating or editing one expense. It waits for the ledger to load, then takes
 * the stored expense matching id or builds a prefilled new one. Each field of that starting
 * expense is copied into saveable state, and those states are handed to the form column, the save
 * action and the delete action. Deleting goes through a confirmation dialog that the removing flag
 * opens and closes.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Expense
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.t

@Composable
fun ExpenseScreen(nav: Nav, business: Business, id: String, projectId: String = "", orderId: String = "") {
    val repo = LocalGraph.current.repo
    val ledgerState = repo.ledger.collectAsStateWithLifecycle()
    val ledger = ledgerState.value
    // All remember calls below run only once the ledger has loaded, so they capture loaded data
    // rather than an empty ledger.
    if (!ledger.loaded) {
        Loading()
        return
    }
    // With no keys, this lookup runs once, and later ledger updates do not change which expense is
    // being edited.
    val existing = remember { ledger.expenses.firstOrNull { it.id == id } }
    val projectsState = repo.work.projects.collectAsStateWithLifecycle(emptyList())
    // A new expense is prefilled from the linked order, less what is already recorded against it.
    val start = existing ?: remember {
        val order = ledger.orders.firstOrNull { it.id == orderId }
        // Only expenses on the same order and in the order's currency are summed, because amounts
        // in other currencies cannot be subtracted from the order total.
        val recorded = ledger.expenses
            .filter { it.orderId == orderId && it.currency == order?.currency }
            .sumOf { it.amount }
        Expense(
            id = id,
            orgId = business.id,
            spentOn = repo.today(),
            category = if (order != null) t("Stock") else "",
            supplier = order?.partySnapshot?.name.orEmpty(),
            description = order?.number?.let { t("Order {0}", it) }.orEmpty(),
            amount = (order?.total ?: 0).minus(recorded).coerceAtLeast(0),
            taxAmount = if (recorded == 0L) order?.taxTotal ?: 0 else 0,
            currency = order?.currency ?: business.currency,
            projectId = projectId.ifEmpty { null },
            orderId = orderId.ifEmpty { null },
        )
    }
    val projectIdState = rememberSaveable { mutableStateOf(start.projectId) }
    val actions = rememberActions()
    // Saveable state keeps user edits across recreation; start seeds it only on first composition.
    val amount = rememberSaveable { mutableStateOf<Long?>(start.amount) }
    val tax = rememberSaveable { mutableStateOf<Long?>(start.taxAmount) }
    val currency = rememberSaveable { mutableStateOf(start.currency) }
    val date = rememberSaveable { mutableStateOf(start.spentOn.toString()) }
    val category = rememberSaveable { mutableStateOf(start.category) }
    val supplier = rememberSaveable { mutableStateOf(start.supplier) }
    val description = rememberSaveable { mutableStateOf(start.description) }
    val method = rememberSaveable { mutableStateOf(start.method) }
    val reference = rememberSaveable { mutableStateOf(start.reference) }
    val removing = rememberSaveable { mutableStateOf(false) }
    val title = if (existing == null) t("New expense") else t("Edit expense")
    Screen(
        title, nav::back,
        actions = { expenseDeleteAction(existing, removing) },
        bottom = {
            expenseSaveAction(
                actions, repo, amount, tax, currency, date, category, supplier,
                description, method, reference, projectIdState, start, nav
            )
        }
    ) { padding ->
        expenseFormColumn(
            start, amount, currency, date, category, supplier, description, tax,
            business, projectIdState, method, reference, ledgerState, projectsState, padding
        )
    }
    if (removing.value) {
        Confirm(
            t("Delete this expense?"),
            t("It leaves your reports. This cannot be undone."),
            t("Delete"),
            dismiss = { removing.value = false }
        ) { expenseDelete(actions, repo, existing, nav) }
    }
}

/** Deletes the expense being edited, then goes back; a new one has nothing to delete. */
private fun expenseDelete(actions: Actions, repo: Repository, existing: Expense?, nav: Nav) {
    // A new expense has no stored record, so the call does nothing.
    val e = existing ?: return
    actions.run {
        // The record is saved again with the deleted flag set instead of being removed, and
        // navigation back follows in the same block.
        repo.saveExpense(e.copy(deleted = true))
        nav.back()
    }
}
