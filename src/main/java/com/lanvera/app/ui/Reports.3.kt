package com.lanvera.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Period
import com.lanvera.app.domain.Report
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.ReportPaper

/**
 * Draws the report for one currency: the period picker, a preview of the printed PDF, then the
 * same figures as plain rows.
 */
@Composable
private fun ColumnScope.ReportsForm(
    periodState: MutableState<Period>,
    ownState: MutableState<Span>,
    currencies: List<String>,
    currency: String,
    chosenState: MutableState<String>,
    paper: ReportPaper,
    spanKey: Span,
    full: Boolean,
    r: Report,
) {
                    val period = periodOf(periodState)
                    val span = ownOf(ownState)
                    PeriodChoice(
                        current = period,
                        custom = span,
                        onPeriod = { setPeriod(periodState, it) },
                        onCustom = { setOwn(ownState, it) })

                    // The currency picker appears only when there is more than one currency to
                    // choose from.
                    if (currencies.size > 1) {
                        Chips(options = currencies, selected = currency,
                            label = { it }, onSelect = { setChosen(chosenState, it) })
                    }

                    // ---- what the printed PDF will look like ----------------------
                    Tiles(paper, currency)
                    // The charts are rebuilt whenever the span or the currency changes.
                    key(spanKey, currency) {
                        MoneyBars(paper.slots, currency)
                        SalesLine(paper.slots, currency)
                    }
                    // The standing card is skipped when there are no invoices to split.
                    if (paper.standing.total > 0L) {
                        StandingCard(
                            standing = paper.standing, currency = currency,
                            title = t("Where these invoices stand"))
                    }
                    Panel {
                        ChartTitle(t("Owed to you today"))
                        if (r.outstanding == 0L) {
                            Hint(t("Nobody owes you money."))
                        } else {
                            // Bars are scaled against the largest ageing bucket. maxOf needs at
                            // least one entry, so this branch expects ageing to be non-empty
                            // whenever something is outstanding.
                            val top = r.ageing.maxOf { it.second }
                            // The first bucket gets the sales colour and every later bucket gets
                            // the late colour.
                            r.ageing.forEachIndexed { i, (name, v) ->
                                Bar(name, v, top, currency,
                                    if (i == 0) ChartColors.sales else ChartColors.late)
                            }
                            ValueRow(t("Total"), Money.format(r.outstanding, currency), strong = true)
                        }
                    }

                    // Clients and items are always ranked on the full plan. Methods and expenses
                    // appear only when they have entries.
                    if (full) {
                        Ranking(t("Top clients"), r.topClients, currency)
                        Ranking(t("Top items"), r.topItems, currency)
                        if (r.methods.isNotEmpty()) Ranking(t("Received by method"), r.methods, currency)
                        if (r.spending.isNotEmpty()) Ranking(t("Expenses by category"), r.spending, currency)
                    } else {
                        Hint(t("Your plan shows the main figures. Full reports also rank clients, items, methods and expenses."))
                    }

                    // ---- the same numbers as text -------------------------------
                    Heading(t("All figures"))
                    Panel {
                        ValueRow(t("Invoiced"), Money.format(r.invoiced, currency), strong = true)
                        // Credit notes are shown negated so they read as a deduction. Debit notes
                        // stay positive.
                        if (r.credited > 0) ValueRow(t("Credit notes"), Money.format(-r.credited, currency))
                        if (r.debited > 0) ValueRow(t("Debit notes"), Money.format(r.debited, currency))
                        // The net line appears only when credit or debit notes changed the
                        // invoiced total.
                        if (r.earned != r.invoiced)
                            ValueRow(t("Net sales"), Money.format(r.earned, currency), strong = true)
                        ValueRow(t("Invoices issued"), r.invoices.toString())
                    }
                    Panel {
                        ValueRow(t("Received"), Money.format(r.received, currency), strong = true)
                        if (r.refunded > 0)
                            ValueRow(t("Refunded"), Money.format(-r.refunded, currency))
                        // Expenses are always listed, even at zero, and shown negated as money
                        // going out.
                        ValueRow(t("Expenses"), Money.format(-r.spent, currency))
                        if (r.returned > 0) ValueRow(t("Settled by suppliers for returns"),
                            Money.format(r.returned, currency))
                        HorizontalDivider(
                            Modifier.padding(vertical = 6.dp))
                        ValueRow(t("Money in less money out"), Money.format(r.cash, currency), strong = true)
                    }
                    Panel {
                        // One line per tax.
                        r.taxes.forEach { (name, v) ->
                            ValueRow(name, Money.format(v, currency))
                        }
                        ValueRow(t("Tax charged on invoices"), Money.format(r.taxCharged, currency), strong = true)
                        // The tax on notes can have either sign, so any non-zero value is shown,
                        // negated.
                        if (r.taxCredited != 0L)
                            ValueRow(t("Tax on credit and debit notes"), Money.format(-r.taxCredited, currency))
                        if (r.taxSpent > 0)
                            ValueRow(t("Tax paid on expenses"), Money.format(-r.taxSpent, currency))
                        if (r.withheld > 0)
                            ValueRow(t("Tax withheld by clients"), Money.format(r.withheld, currency))
                    }
                    Hint(
                        t("These are your own records added up. Ask your accountant what to declare."))
}
