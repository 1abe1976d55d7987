/*
 * Turns the expense form's Compose state into a saved Expense and supplies the form column with
 * its delete and save actions. Each field lives in its own MutableState owned by the caller, and
 * the private read and write helpers here wrap its .value. expenseFormColumn hands these states to
 * expenseFormContent for editing. The save action checks amount and tax, builds the Expense with
 * expenseScreenNow, saves it through the repository and navigates back. The delete action only
 * raises the removing flag and leaves what follows to the code that reads it.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

private fun readLedger(ledger: State<Ledger>): Ledger {
    return ledger.value
}

private fun readProjects(projects: State<List<Project>>): List<Project> {
    return projects.value
}

private fun readProject(project: MutableState<String?>): String? {
    return project.value
}

private fun writeProject(project: MutableState<String?>, s: String?) {
    project.value = s
}

private fun writeAmount(amount: MutableState<Long?>, value: Long?) {
    amount.value = value
}

private fun readAmount(amount: MutableState<Long?>): Long? {
    return amount.value
}

private fun readTax(tax: MutableState<Long?>): Long? {
    return tax.value
}

private fun writeTax(tax: MutableState<Long?>, value: Long?) {
    tax.value = value
}

// Builds the expense from the current form values; a missing amount or tax counts as zero.
internal fun expenseScreenNow(
    start: Expense, amount: MutableState<Long?>,
    tax: MutableState<Long?>, currency: MutableState<String>,
    date: MutableState<String>, category: MutableState<String>,
    supplier: MutableState<String>, description: MutableState<String>,
    method: MutableState<Method>, reference: MutableState<String>,
    project: MutableState<String?>
): Expense = start.copy(
    spentOn = LocalDate.parse(readDate(date)),
    amount = readAmount(amount) ?: 0L,
    taxAmount = readTax(tax) ?: 0L, currency = readCurrency(currency),
    category = readCategory(category).trim(),
    supplier = readSupplier(supplier).trim(),
    description = readDescription(description).trim(),
    method = readMethod(method),
    reference = readReference(reference).trim(),
    projectId = readProject(project)
)

/**
 * The button appears only when an existing expense is being edited. A new expense (null) gets no
 * button, and a click does nothing but set removing to true.
 */
@Composable
fun RowScope.expenseDeleteAction(existing: Expense?, removing: MutableState<Boolean>) {
    if (existing != null) {
        TextButton(
            onClick = {
                writeRemoving(removing, true)
            }
        ) { Text(t("Delete")) }
    }
}

@Composable
fun expenseSaveAction(
    actions: Actions, repo: Repository, amount: MutableState<Long?>,
    tax: MutableState<Long?>, currency: MutableState<String>, date: MutableState<String>,
    category: MutableState<String>, supplier: MutableState<String>,
    description: MutableState<String>, method: MutableState<Method>,
    reference: MutableState<String>, project: MutableState<String?>,
    start: Expense, nav: Nav
) {
    val label = t("Save expense")
    // Saving needs a positive amount and a tax that does not exceed it.
    val enabled = !actions.busy && readAmount(amount)
        .let { a ->
            readTax(tax).let { b ->
                ((a ?: 0L) > 0L) && b != null && a != null && b <= a
            }
        }
    // Enabled example: an amount of 1000 with tax 200 enables the button. A tax of 1200, a null
    // tax, an amount of 0 or actions.busy being true keeps it disabled.
    BottomAction(
        text = label, enabled = enabled,
        onClick = {
            actions.run {
                // The Expense is built from the states' values at click time, because the lambda
                // holds the MutableState objects rather than copies. LocalDate.parse in
                // expenseScreenNow expects ISO yyyy-MM-dd text and throws DateTimeParseException
                // otherwise.
                repo.saveExpense(
                    expenseScreenNow(
                        start, amount, tax, currency, date, category,
                        supplier, description, method, reference, project
                    )
                )
                // Runs in the same actions.run block right after saveExpense returns, so the
                // screen is left only once the save call has finished.
                nav.back()
            }
        }
    )
}

private fun writeRemoving(removing: MutableState<Boolean>, value: Boolean) {
    removing.value = value
}

@Composable
fun expenseFormColumn(
    start: Expense, amount: MutableState<Long?>,
    currency: MutableState<String>, date: MutableState<String>, category: MutableState<String>,
    supplier: MutableState<String>, description: MutableState<String>,
    tax: MutableState<Long?>, business: Business, project: MutableState<String?>,
    method: MutableState<Method>, reference: MutableState<String>,
    ledger: State<Ledger>, projects: State<List<Project>>, pad: PaddingValues
) {
    // The states go to expenseFormContent in a different order from this function's parameters,
    // with ledger and business early and projects and project last. Match positions when changing
    // either signature.
    FormColumn(pad) {
        expenseFormContent(
            start, ledger, business, amount, currency, date, category, supplier,
            description, tax, method, reference, projects, project
        )
    }
}

private fun readRemoving(removing: MutableState<Boolean>): Boolean {
    return removing.value
}

private fun writeCurrency(currency: MutableState<String>, s: String) {
    currency.value = s
}

/**
 * Currency is passed to the Expense as entered, while category, supplier, description and
 * reference are trimmed by expenseScreenNow.
 */
private fun readCurrency(currency: MutableState<String>): String {
    return currency.value
}

private fun writeDate(date: MutableState<String>, s: String) {
    date.value = s
}

private fun readDate(date: MutableState<String>): String {
    return date.value
}

private fun writeCategory(category: MutableState<String>, s: String) {
    category.value = s
}

private fun readCategory(category: MutableState<String>): String {
    return category.value
}

private fun writeSupplier(supplier: MutableState<String>, s: String) {
    supplier.value = s
}

private fun readSupplier(supplier: MutableState<String>): String {
    return supplier.value
}

private fun writeDescription(description: MutableState<String>, s: String) {
    description.value = s
}

private fun readDescription(description: MutableState<String>): String {
    return description.value
}

private fun readMethod(method: MutableState<Method>): Method {
    return method.value
}

private fun writeMethod(method: MutableState<Method>, value: Method) {
    method.value = value
}

/**
 * The state keeps any surrounding spaces, but expenseScreenNow trims the reference before it
 * reaches the Expense.
 */
private fun readReference(reference: MutableState<String>): String {
    return reference.value
}

private fun writeReference(reference: MutableState<String>, s: String) {
    reference.value = s
}
