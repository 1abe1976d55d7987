package com.lanvera.app.ui

// [foreign] A second TotalsPanel (subtotalCents, Country, DisclosureRow, Money.of: an API that exists
// nowhere); the editor uses the one in Editor.kt. Out of the build.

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
                    if (tax.compound) "" else t(" on ") + Money.of(sum.subtotalCents - sum.discountCents, currency),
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
