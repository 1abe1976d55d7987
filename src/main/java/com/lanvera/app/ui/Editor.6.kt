package com.lanvera.app.ui

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

@Composable
private fun LineSheet(
    item: LineItem, currency: String, exists: Boolean,
    onSave: (LineItem) -> Unit, onRemove: () -> Unit, onClose: () -> Unit,
) {
    // These are seeded from item only on first composition, because remember has no key. A new
    // item passed to the same sheet keeps the old values.
    var name by remember { mutableStateOf(item.name) }
    var description by remember { mutableStateOf(item.description) }
    var qty by remember { mutableStateOf<Long?>(item.quantityMilli) }
    var price by remember { mutableStateOf(item.unitPrice) }
    // This is nullable so an unparseable discount disables Save instead of falling back to zero.
    var discount by remember { mutableStateOf<Long?>(item.discountBp.toLong()) }
    var taxable by remember { mutableStateOf(item.taxable) }
    var unit by remember { mutableStateOf(item.unit) }
    Sheet(onClose) {
        // The weight with fill = false lets the form shrink and scroll, so the button row below
        // keeps its full height even when the form is long.
        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Field(t("Item name"), name, onValueChange = { name = it })
            Field(t("Description"), description, onValueChange = { description = it },
                minLines = 2)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                NumberField(t("Quantity"), Money.quantity(item.quantityMilli), Money::quantityFromInput, Modifier.weight(1f),
                    placeholder = t("Enter a number"),
                    onValueChange = { qty = it })
                Field(t("Unit"), unit, Modifier.weight(1f), hint = t("hour, box, kg"), onValueChange = { unit = it })
            }
            AmountField(t("Price"), item.unitPrice, currency, onValueChange = { price = it })
            // A zero discount starts as an empty field rather than "0".
            NumberField(t("Discount on this line"), if (item.discountBp > 0) Money.percent(item.discountBp) else "",
                { Money.parsePercent(it)?.toLong() }, suffix = "%",
                placeholder = t("Enter a number from 0 to 100"),
                onValueChange = { discount = it })
            SwitchRow(t("Charge tax on this item"), checked = taxable, onCheckedChange = { taxable = it })
        }
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only an item that already exists can be removed.
            if (exists) OutlinedButton(onRemove, Modifier.weight(1f).heightIn(min = 48.dp)) {
                Text(t("Remove"), color = MaterialTheme.colorScheme.error,
                    maxLines = 1, modifier = Modifier.basicMarquee())
            }
            // Saving needs a name, a positive quantity, a price and a valid discount
            val canSave = name.isNotBlank() && (qty ?: 0L) > 0L && price != null && discount != null
            Button({
                // Unit is trimmed and then cut to 12 characters. canSave ensures qty is positive
                // and discount is non-null, so the ?: 0L fallbacks never apply.
                onSave(item.copy(name = name.trim(), description = description.trim(), unit = unit.trim().take(12),
                    quantityMilli = qty ?: 0L, unitPrice = price, discountBp = (discount ?: 0L).toInt(), taxable = taxable))
            },
                Modifier.weight(1f).heightIn(min = 48.dp),
                enabled = canSave) {
                Text(t("Save"), maxLines = 1, modifier = Modifier.basicMarquee())
            }
        }
    }
}
