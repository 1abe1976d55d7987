/*
 * Shows a form for recording a correction against one invoice, found by id in the repository's row
 * stream, and saves it through the supplied actions. The chosen kind, amount, reason, date, method
 * and reference live in remembered state, which each recomposition reads. Changing the kind resets
 * the amount to a suggested starting value. The bottom action passes every field to
 * correctScreenAction and is enabled only when the amount lies in 1..most, a reason is given and
 * no action is busy.
 */
package com.lanvera.app.ui

// [foreign] A second CorrectScreen(id, repo, nav, actions) on CorePage, LocalSettings, Dates, chain and
// Repository.rows (an API that exists nowhere); the route uses CorrectScreen(nav, id) in Records.kt,
// whose form is written from this one. Out of the build.

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t
import java.time.LocalDate

@Composable
fun CorrectScreen(id: String, repo: Repository, nav: Nav, actions: Actions) {
    // When no row matches the id, the composable shows an empty state and returns before any state
    // is remembered.
    val row = (repo.rows.collectAsState().value.firstOrNull { it.doc.id == id } ?: run { Empty(t("Not found")); return })
    val c = LocalSettings.current.currency

    val kinds = AdjustKind.entries
    var kind by remember { mutableStateOf(AdjustKind.CREDIT) }
    var amount by remember { mutableStateOf<Long?>(null) }
    // The date is kept as a LocalDate string, so DateField below must parse it back on every
    // recomposition.
    var why by remember { mutableStateOf("") }; var date by remember { mutableStateOf(Dates.today().toString()) }
    var method by remember { mutableStateOf(Method.TRANSFER) }; var reference by remember { mutableStateOf("") }

    val due = row.doc.totals.gross
    val paid = row.paid

    // Amount the field starts from for a kind of correction.
    fun start(due: Long, paid: Long, k: AdjustKind): Long =
        if (k == AdjustKind.REFUND) (paid - due).coerceAtLeast(0L) else (due - paid).coerceAtLeast(0L)

    val a = Money.of(amount)
    // A refund can't exceed what was paid; any other correction can't exceed the invoice.
    val most = if (kind == AdjustKind.REFUND) paid else due

    CorePage(
        title = t("Correct"),
        subtitle = row.doc.kind.label(),
        opened = chain("correct${row.doc.id}", nav.stack, last = nav.last),
        onBack = nav.onBack,
        onHome = nav.onHome,
        bottomBar = {
            val os = arrayOf<Any>(kind.label.lowercase())
            val s = t("Save {0}", *os)
            BottomAction(
                text = s,
                onClick = {
                    actions.run(correctScreenAction(repo, id, a, nav, kind, why, date, method, reference))
                },
                enabled = !actions.busy && a in 1..most && why.isNotBlank(),
            )
        },
    ) { pad ->
        FormColumn(pad) {
            Hint(t("An issued invoice never changes. A correction is a separate record that changes what is owed."))
            Panel {
                ValueRow(row.doc.number + " · " + row.clientName, "")
                ValueRow(t("Invoice after corrections"), Money.format(due, c))
                ValueRow(t("Paid"), Money.format(paid, c))
            }
            // Picking a kind replaces any typed amount with that kind's suggested start.
            Chips(kinds, kind, { it.label }, onChange = { newKind ->
                kind = newKind; amount = start(due, paid, newKind) })
            Hint(kind.about)
            AmountField(t("Amount"), kind = kind, amount = start(due, paid, kind), currency = c, onChange = { amount = it })
            // The over-limit error takes precedence over the overpayment hint. For a credit with
            // due 1000, paid 800 and amount 300, the new total is 700, so the hint reports 100
            // overpaid.
            when {
                a > most -> Text(
                    if (kind == AdjustKind.REFUND) t("That is more than the client has paid, {0}.", Money.format(most, c))
                    else t("That is more than the invoice is worth, {0}.", Money.format(most, c)),
                    color = MaterialTheme.colorScheme.error,
                )
                ((kind == AdjustKind.CREDIT || kind == AdjustKind.WITHHELD) && paid > due - a) ->
                    Hint(
                        t("The client will have paid {0} too much. Record a refund when you give it back.", Money.format(paid - (due - a), c)),
                    )
            }
            Field(
                t("Reason"), why, onChange = { why = it.take(300) },
                placeholder = t("Printed on the document"), minLines = 2,
            )
            DateField(t("Date"), LocalDate.parse(date), onChange = { date = it.toString() })
            // The payback method applies only to refunds. For other kinds, the method state keeps
            // its last value and is still passed to the save action.
            if (kind == AdjustKind.REFUND) {
                Heading(t("How you paid it back"))
                Chips(Method.entries, method, { it.label }, onChange = { method = it })
            }
            // The withheld tax reference is the number of the certificate, so it gets its own label.
            if (kind == AdjustKind.REFUND || kind == AdjustKind.WITHHELD) Field(
                t("Reference"), reference, onChange = { reference = it },
                placeholder = if (kind == AdjustKind.WITHHELD)
                    t("Number of the withholding certificate") else t("Transaction ID, cheque number or similar"),
            )
        }
    }
}
