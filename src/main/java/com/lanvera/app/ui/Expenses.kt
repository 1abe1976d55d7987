/*
 * Shows the expenses screen. It reads the ledger from the repository flow and the user's role from
 * the cloud preferences, and keeps the search text in local state. Once the ledger has loaded,
 * expenses are filtered by that text and grouped by calendar month. Each group gets a header row
 * with per-currency totals, followed by one row per expense. Tapping a row opens the route
 * "expense/<id>", and the add button opens the same route with a fresh id.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Expense
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import java.time.YearMonth

/** Expenses list, searchable and grouped by month with per-currency totals. */
@Composable
fun ExpensesScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    // Collected with the lifecycle, so the screen recomposes whenever the repository emits a new
    // ledger.
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    // Held with plain remember, so the query is kept across recompositions but not saved when the
    // screen is recreated.
    var search by remember { mutableStateOf("") }
    Screen(
        title = t("Expenses"),
        onBack = nav::back,
        fab = { if (role.canBank) Fab(t("Add expense"), Icons.TwoTone.Add) { nav.open("expense/${newId()}") } },
    ) { pad ->
        if (!ledger.loaded) {
            // Returning from the Screen content lambda stops everything below from composing until
            // the ledger reports it has loaded.
            Loading(pad)
            return@Screen
        }
        // Matches the trimmed query against category, supplier, description and reference.
        val items = ledger.expenses.filter {
            // A blank query trims to an empty string, and every field contains it, so all expenses
            // pass the filter.
            listOf(it.category, it.supplier, it.description, it.reference).any { f ->
                f.contains(search.trim(), ignoreCase = true)
            }
        }
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The field depends on the unfiltered list, so it stays visible when nothing matches
            // and the query can still be cleared.
            if (ledger.expenses.isNotEmpty()) {
                SearchField(search, t("Search expenses")) { search = it }
            }
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = 8.dp, bottom = 96.dp),
            ) {
                // The empty-ledger message takes precedence over the no-match hint, and in both
                // cases the grouping loop below emits no items.
                if (ledger.expenses.isEmpty()) item { Empty(t("No expenses yet. Tap + to add your first purchase.")) }
                else if (items.isEmpty()) item { Hint(t("Nothing matches your search.")) }
                // groupBy keeps months in the order they first appear in ledger.expenses and does
                // not sort them.
                val grouped = items.groupBy { YearMonth.from(it.spentOn) }
                grouped.forEach { (month, group) ->
                    item(key = month.toString()) {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Bottom,
                        ) {
                            // A month value of 3 is padded to "03" before the slash and the year.
                            Heading("${month.monthValue.toString().padStart(2, '0')}/${month.year}")
                            // Amounts are summed only within the same currency, so two currencies
                            // in one month produce two formatted totals, joined with ", ".
                            val totals = group.groupBy { it.currency }.map { (cur, es) ->
                                Money.format(es.sumOf { e -> e.amount }, cur)
                            }
                            Hint(totals.joinToString())
                        }
                    }
                    // LazyColumn needs unique keys, so expense ids must not repeat and must not
                    // equal a month header key.
                    items(group, key = { it.id }) { e ->
                        ExpenseRow(e, role) { nav.open("expense/${e.id}") }
                    }
                }
            }
        }
    }
}

/** One expense: who was paid, the day and category, the amount and its project or order link. */
@Composable
private fun ExpenseRow(e: Expense, role: Role, onClick: () -> Unit) = RecordRow(
    title = e.supplier.ifBlank { e.description.ifBlank { e.category.ifBlank { t("Expense") } } },
    subtitle = listOf(e.spentOn.pretty(), e.category).filter { it.isNotBlank() }.joinToString(" · "),
    trailing = Money.format(e.amount, e.currency),
    badge = {
        if (e.projectId != null) Slip(t("Project"), Tone.NEUTRAL)
        else if (e.orderId != null) Slip(t("Order"), Tone.NEUTRAL)
    },
    // Roles without canBank only look.
    onClick = if (role.canBank) onClick else null,
)
