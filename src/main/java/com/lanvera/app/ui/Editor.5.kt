package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Totals
import com.lanvera.app.domain.t

@Composable
private fun TotalsPanel(sum: Totals, currency: String, feeName: String) {
    Panel {
        ValueRow(t("Subtotal"), Money.format(sum.subtotal, currency))
        // Shown only when positive, with the minus sign added here, so a zero discount adds no
        // row.
        if (sum.discount > 0) ValueRow(t("Discount"), "-" + Money.format(sum.discount, currency))
        sum.taxes.forEach { tc ->
            val label = "${tc.tax.name} ${Money.percent(tc.tax.rateBp)}%"
            // When tax is already inside the prices, say so.
            val shown = if (sum.inclusive) t("Includes {0}", label) else label
            ValueRow(shown, Money.format(tc.amount, currency))
        }
        if (sum.shipping > 0) ValueRow(t("Delivery"), Money.format(sum.shipping, currency))
        // A blank or whitespace-only fee name falls back to the generic label.
        if (sum.fee > 0) ValueRow(feeName.ifBlank { t("Extra charge") }, Money.format(sum.fee, currency))
        // Always shown, even when zero, and emphasised.
        ValueRow(t("Total"), Money.format(sum.total, currency), strong = true)
    }
}

/* ------------- Line sheet ------------- */

@Composable
fun LineSheet(item: LineItem, currency: String, exists: Boolean, onDismiss: () -> Unit,
              onRemove: () -> Unit, onSave: (LineItem) -> Unit) {
    var name by rememberSaveable { mutableStateOf(item.name) }
    var description by rememberSaveable { mutableStateOf(item.description) }
    var unit by rememberSaveable { mutableStateOf(item.unit) }
    var qty by rememberSaveable { mutableStateOf(item.quantityMilli) }
    var price by rememberSaveable { mutableStateOf(item.unitPrice) }
    // Each field is seeded from item only on first composition; rememberSaveable then keeps the
    // edits across configuration changes, so a new item passed in later does not reset them.
    var discount by rememberSaveable { mutableStateOf(item.discountBp.toLong()) }
    var taxable by rememberSaveable { mutableStateOf(item.taxable) }

    Sheet(title = if (exists) t("Edit item") else t("Add a line"), onDismiss = onDismiss) {
        // The sheet's fields read and write the saved edit state.
        LineSheetForm(
            this,
            name, { name = it },
            description, { description = it },
            item, currency,
            price, { price = it },
            discount, { discount = it },
            taxable, { taxable = it },
            qty, { qty = it },
            unit, { unit = it },
            exists, onRemove, onSave
        )
    }
}
