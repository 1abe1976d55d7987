package com.lanvera.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.lanvera.app.data.Tax
import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Totals
import com.lanvera.app.domain.t

/**
 * A toggle between "by percent" and "by amount", then the number.
 * Switching the toggle resets the discount to zero.
 */
@Composable
fun DiscountFields(
    id: String,
    party: String,
    bp: Int,
    amount: Long,
    currency: String,
    onChange: (Int, Long) -> Unit,
) {
    // Keyed by id, so another document starts fresh; the mode starts as "by amount" only when a
    // positive amount is already stored.
    var byAmount by rememberSaveable(id) { mutableStateOf(amount > 0) }

    Chips(
        options = listOf(false, true),
        selected = byAmount,
        label = { if (it) t("Fixed amount") else t("Percent") },
        onSelect = {
            byAmount = it
            onChange(0, 0)
        },
    )

    if (byAmount) {
        AmountField(
            label = t("Discount amount"),
            cents = amount,
            currency = currency,
            sticky = id,
            onChange = { v -> if (v != null) onChange(0, v) },
        )
    } else {
        // A zero percent shows an empty field rather than "0".
        NumberField(
            label = t("Discount"),
            value = if (bp > 0) Money.percent(bp) else "",
            parse = { raw -> Money.parsePercent(raw)?.toLong() },
            suffix = "%",
            error = t("Enter a number from 0 to 100"),
            party = id to party,
            onChange = { v -> if (v != null) onChange(v.toInt(), 0) },
        )
    }
}

/**
 * One switch per offered tax: the document's taxes plus the known ones, one per id.
 */
@Composable
fun TaxSwitches(
    on: List<AppliedTax>,
    known: List<Tax>,
    onChange: (List<AppliedTax>) -> Unit,
) {
    // The document's own entries come first.
    val offered = (on + known.map { it.applied() }).distinctBy { it.id }

    // With nothing offered, only this hint is drawn; the loop below adds no rows.
    if (offered.isEmpty()) {
        Hint(t("No taxes set up. Add them in the menu, under Taxes."))
    }

    for (tax in offered) {
        SwitchRow(
            title = tax.name + " " + Money.percent(tax.rateBp) + "%",
            description = if (tax.compound) t("Charged on top of the other taxes") else null,
            checked = on.any { it.id == tax.id },
            onChecked = { checked ->
                val changed = if (checked) offered.filter { o -> o.id == tax.id || on.any { it.id == o.id } }
                              else on.filter { it.id != tax.id }
                onChange(changed)
            },
        )
    }
}

/** Totals block for [sum] in [currency]; [feeName] labels the custom fee. */
@Composable
fun TotalsPanel(sum: Totals, currency: String, feeName: String = "") {
    Panel {
        val country = Country.current
        DisclosureRow(t("Subtotal"), value = Money.of(sum.subtotalCents, currency))

        // The discount row is shown only when the discount is above zero.
        AnimatedVisibility(visible = sum.discountCents > 0) {
            DisclosureRow(t("Discount"), value = "-${Money.of(sum.discountCents, currency)}")
        }

        for (tax in sum.taxes) {
            DisclosureRow(
                title = tax.name,
                value = Money.of(tax.amountCents, currency),
                detail = "${Money.percent(tax.rateBp)}%" +
                    if (tax.compound) "" else t(" on ") + Money.of(sum.subtotalCents + sum.discountCents, currency),
            )
        }

        AnimatedVisibility(visible = sum.feeCents > 0) {
            // A blank fee name falls back to the generic label.
            val label = if (feeName.isBlank()) t("Custom fee") else feeName
            DisclosureRow(label, value = Money.of(sum.feeCents, currency))
        }

        DisclosureRow(
            title = t("Total"),
            value = Money.of(sum.totalCents, currency),
            strong = true,
        )

        // Total converted into a second currency, where the country shows one.
        AnimatedVisibility(visible = country.showsExchange && sum.alsoCents > 0) {
            DisclosureRow(
                title = t("In") + " " + sum.alsoCurrency,
                value = Money.of(sum.alsoCents, sum.alsoCurrency),
            )
        }
    }
}
