/*
 * Builds the expense entry form inside a Compose column, where each field shows and updates a
 * state holder owned by the caller. The amount and tax fields start from the values already stored
 * on the starting expense, not from the state holders they write to. saveExpense stores an expense
 * and then navigates back, both inside f.run.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lanvera.app.data.Business
import com.lanvera.app.data.Expense
import com.lanvera.app.data.Ledger
import com.lanvera.app.data.Project
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.t
import java.time.LocalDate


// ───────────── Expense form ─────────────

@Composable
fun ColumnScope.expenseFormContent(
start: Expense,
ledger: State<Ledger>,
business: Business,
amount: MutableState<Long?>, currency: MutableState<String>, dateText: MutableState<String>,
category: MutableState<String>, supplier: MutableState<String>,
description: MutableState<String>, tax: MutableState<Long?>,
method: MutableState<Method>, reference: MutableState<String>,
projects: State<List<Project>>, project: MutableState<String?>,
) {
AmountField(
label = t("Amount spent"),
minorUnits = start.amount,
currency = currency.value,
onValue = { amount.value = it },
)
CurrencyField(label = t("Currency"), value = currency.value, onValue = { currency.value = it })
// LocalDate.parse needs an ISO yyyy-MM-dd string and throws on anything else; writing back with
// toString keeps the text in that same format.
DateField(
label = t("Date"),
value = LocalDate.parse(dateText.value),
onValue = { dateText.value = it.toString() },
)
Field(
label = t("Category"),
value = category.value,
onValue = { category.value = it },
)
val usual = listOf(
t("Stock"), t("Rent"), t("Transport"),
t("Salaries"), t("Utilities"), t("Marketing"),
)
val recentCategories = ledger.value.expenses.map { it.category }.filter { it.isNotBlank() }
// Categories already used in the ledger come before the usual ones, and distinct keeps the first
// copy of each; with 8 distinct recent categories, only the first 2 usual ones fit under the cap
// of 10.
val suggestions = (recentCategories + usual).distinct().take(10)
Chips(
options = suggestions,
selected = category.value,
label = { it },
// Picking the selected category again clears it.
onPick = { category.value = if (category.value == it) "" else it },
)
Field(
label = t("Paid to"),
value = supplier.value,
onValue = { supplier.value = it },
)
Field(
label = t("What it was for"),
value = description.value,
onValue = { description.value = it },
lines = 2,
)
AmountField(
label = t("Tax in this amount"),
minorUnits = start.taxAmount,
currency = currency.value,
onValue = { tax.value = it },
nudge = t("If you can claim it back. Otherwise leave it empty."),
)

// A project that is already set keeps the picker visible even when the plan lacks projects or no
// plan is found.
if (projects.value.isNotEmpty() &&
    (business.planOf()?.has("projects") == true || project.value != null)) {
ProjectField(project.value, projects.value) { project.value = it }
}

Heading(t("How it was paid"))
Chips(
options = Method.entries,
selected = method.value,
label = { m -> m.label },
onPick = { method.value = it },
)
Field(
label = t("Reference"),
value = reference.value,
onValue = { reference.value = it },
nudge = t("Transaction ID, cheque number or similar"),
)
}

private fun saveExpense(f: Actions, repo: Repository, e: Expense, go: Nav) {
f.run {
repo.saveExpense(e)
// Navigation happens only after saveExpense returns, so an exception while saving leaves the form
// open.
go.back()
}
}
