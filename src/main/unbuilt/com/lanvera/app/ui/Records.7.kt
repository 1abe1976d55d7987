/*
 * Compose screens for a client statement and an expenses list, plus a helper that starts a new
 * invoice from a business's defaults. The statement screen narrows the client's invoices to the
 * chosen period's span, gathers the currencies used in those invoices and expenses, builds a
 * statement for one currency, and prepares a print preview from it. PeriodChoice is the shared
 * control that sets that period, and a custom range for OWN. Derived values sit in remember blocks
 * keyed on their inputs, so each step recomputes only when something it reads changes.
 */
package com.lanvera.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Period
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.t
import kotlin.math.abs

@Composable
fun StatementScreen(
    username: String,
    nav: Nav,
    initialClient: String? = null,
    initialPeriod: String = "",
) {
    val repo = LocalGraph.current.repo
    val clientsState = repo.clients.collectAsStateWithLifecycle(emptyList())
    val clients = clientsState.value
    val client = clients.firstOrNull { it.id == initialClient }
    // The clients flow starts as an empty list, so at first nothing is drawn. The screen also
    // stays blank whenever no client matches initialClient, including when it is null.
    if (client == null) return

    val initPeriod = Period.entries.firstOrNull { it.name == initialPeriod } ?: Period.THIS_MONTH
    val business = repo.business.collectAsStateWithLifecycle(Repo.unset(username)).value
    val clientInvoices by repo.allInvoices(username, client.id).collectAsStateWithLifecycle(emptyList())
    val expenses by repo.allExpenses(username).collectAsStateWithLifecycle(emptyList())
    // Both branches yield initPeriod, so the screen opens on the period named by initialPeriod, or
    // on THIS_MONTH when no entry matches. rememberSaveable keeps the user's later choice across
    // recreation.
    var period by rememberSaveable { mutableStateOf(if (initPeriod == Period.THIS_MONTH) Period.THIS_MONTH else initPeriod) }
    var own by rememberSaveable { mutableStateOf(Span()) }
    // OWN uses the range picked in DateRange. Any other period computes its span itself.
    val span = if (period == Period.OWN) own else period.span()

    val invoices = remember(clientInvoices, client.id, span) { statements.invoicesIn(clientInvoices, client.id, span) }
    val currencies = remember(invoices, expenses) { statements.currenciesIn(invoices, expenses) }
    // The chosen currency chip wins while it is still among the statement's currencies
    var chosen by rememberSaveable { mutableStateOf("") }
    // A saved chip choice is kept only while it is still one of the statement's currencies.
    // Otherwise the first currency is used, so a period change that drops a currency switches to
    // the first remaining one.
    val currency = chosen.takeIf { it in currencies } ?: currencies.firstOrNull().orEmpty()
    val s = remember(invoices, expenses, client, currency, span) {
        statements.statement(invoices, expenses, client, span, com.lanvera.app.domain.Money.of(500, currency), currency)
    }
    val print = remember(s) { print.prepareStatement(s, listOf(LogoImage(business.id, business.logo.value)), business.signature) }

    // Plain remember, so this flag is not restored after recreation, unlike period and chosen.
    var sending by remember { mutableStateOf(false) }

    Screen(
        title = t("Statement"),
        onBack = nav::back,
        action = { BottomAction(t("Send statement")) { sending = true } },
    ) { pad ->
        FormColumn(pad) {
            PeriodChoice(period, own, onPeriod = { period = it }, onOwn = { own = it })
            if (currencies.size > 1) Chips(currencies, currency, { it }) { chosen = it }
            Panel {
                ValueRow(client.name, "")
                // A negative closing balance means the client is in credit, and the amount is
                // shown unsigned. For example, a closing balance of -120 displays "In credit" with
                // 120.
                ValueRow(if (s.closing < 0) t("In credit") else t("Balance due"), Money.format(abs(s.closing), currency), true)
            }
            PagePreview(print, business)
        }
    }
}

/**
 * Without a hint business, the tax rate and invoice prefix come from the Settings defaults.
 */
fun newInvoiceState(iso: String, hint: Business? = null) =
    invoices.empty(iso, hint?.taxRate ?: Settings.DEFAULT_TAX_RATE, hint?.invoicePrefix ?: Settings.DEFAULT_INVOICE_PREFIX)

// Picks the period at the top of a records screen, or a range of its own below
@Composable fun PeriodChoice(period: Period, own: Span, onPeriod: (Period) -> Unit, onOwn: (Span) -> Unit) {
    Chips(Period.entries, period, Period::label, null, onPeriod)
    // The custom range editor appears only while OWN is selected.
    if (period == Period.OWN) DateRange(own, onOwn)
}

@Composable fun ExpensesScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    // role.canBank gates both the add button and the fab flag passed to Records.
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    var search by rememberSaveable { mutableStateOf("") }
    Screen(
        title = t("Expenses"),
        onBack = nav::back,
        fab = { if (role.canBank) Fab(t("Add expense"), Icons.TwoTone.Add) { nav.open("expense/${newId()}") } },
    ) { pad ->
        val expenses = remember(ledger, search) {
            // The search is recomputed only when the ledger or the query changes. Client names
            // from the ledger are passed so the search can use them.
            expenses.search(ledger.expenses, ledger.clients, search)
        }
        Records(
            documents = expenses,
            row = { expense -> IconRow(
                icon = { Dot(expense.color) },
                headline = { Text(expense.name) },
                subhead = { Text(ledger.clientName(expense.client).orEmpty().ifEmpty { expense.taxName }) },
                trailing = { Text(Money.format(expense.amount, expense.currency), style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.End) },
                onClick = { nav.open("expense/${expense.id}") },
            ) },
            group = expenses::group,
            pad = pad,
            fab = role.canBank,
            search = search,
            onSearch = { search = it },
            empty = if (search.isBlank()) t("No expenses yet") else t("No matching expenses"),
        )
    }
}
