/*
 * A bottom-sheet form edits a copy of one LineItem in local Compose state, shows a running total
 * and hands the result back through onSave, onDelete and onDismiss, so the caller owns the actual
 * list change. Two private helpers change the editor draft through EditorViewModel.update instead.
 * One copies a chosen client's contact, tax and currency details into the draft. The other appends
 * a service as a new item.
 */
package com.lanvera.app.ui

// [foreign] A third LineSheet and Editor.kt's first choose/addService (quantity, discountPercent,
// DecimalField, CURRENCIES, ItemInput, place(): an API that exists nowhere); the editor uses
// LineSheet, chooseClient and addService in Editor.kt. Out of the build.

import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AddBox
import androidx.compose.material.icons.twotone.Badge
import androidx.compose.material.icons.twotone.Inventory2
import androidx.compose.material.icons.twotone.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Client
import com.lanvera.app.data.Service
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.t
import java.util.Locale


/** Editor for one line item. */
@Composable
internal fun LineSheet(
    item: LineItem, currency: String, discountOn: Boolean, taxesOn: Boolean,
    onSave: (LineItem) -> Unit, onDelete: (() -> Unit)?, onDismiss: () -> Unit,
) {
    // Each field is seeded from item only on first composition, because remember has no key; a
    // different item passed to the same sheet keeps the earlier values.
    var name by remember { mutableStateOf(item.name) }
    var description by remember { mutableStateOf(item.description) }
    var unit by remember { mutableStateOf(item.unit) }
    // Quantity, price and discount are nullable so their fields can be cleared; null means nothing
    // valid has been entered.
    var qty by remember { mutableStateOf<Long?>(item.quantity) }
    var price by remember { mutableStateOf<Long?>(item.unitPrice) }
    var discount by remember { mutableStateOf<Long?>(item.discountPercent.toLong()) }
    var taxable by remember { mutableStateOf(item.taxable) }
    // The save lambda trims the text fields and uses !! on qty, price and discount. That relies on
    // the Save button being enabled only when all three are non-null.
    Sheet(t("Line item"), onDismiss, content = {
        val save = { onSave(
            item.copy(
                name = name.trim(),
                description = description.trim(),
                unit = unit.trim(),
                quantity = qty!!,
                unitPrice = price!!,
                discountPercent = discount!!.toInt(),
                taxable = taxable,
            ),
        ) }
        OutlinedTextField(
            name, { name = it },
            label = { Text(t("Name")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        )
        OutlinedTextField(
            description, { description = it },
            label = { Text(t("Description")) },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement
            .spacedBy(8.dp)) {
            DecimalField(
                qty,
                { q: Long? -> qty = q },
                t("Quantity"),
                Modifier.weight(1f)
            )
            OutlinedTextField(
                unit, { unit = it },
                label = { Text(t("Unit")) },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
        }
        CurrencyField(
            amount = price,
            onAmountChange = { price = it },
            currency = currency,
            label = t("Unit price"),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )
        Row(
            Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement
                .SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(t("Total"), style = MaterialTheme.typography.bodyMedium)
                // The preview runs totalMinor on a throwaway copy and treats empty fields as zero,
                // so clearing quantity shows a total computed with quantity 0 rather than failing.
                // A missing discount counts as 0 percent.
                Text(
                    item.copy(quantity = qty ?: 0L, unitPrice = price ?: 0L, discountPercent = discount?.toInt() ?: 0, taxable = taxable).totalMinor().formatMoney(currency = currency),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Without taxesOn the checkbox is hidden, but taxable keeps the item's value and is
            // still written on save.
            if (taxesOn) Row(verticalAlignment = Alignment.CenterVertically) {
                Text(t("Taxable"), style = MaterialTheme.typography.bodyMedium)
                Checkbox(taxable, { taxable = it })
            }
        }
        if (discountOn) {
            // When discountOn is false this field is hidden, and discount stays at the item's
            // stored percent. Because that value starts non-null, it never blocks Save.
            DecimalField(
                discount,
                { d: Long? -> discount = d },
                t("Discount %"), Modifier.fillMaxWidth().padding(top = 4.dp)
            )
        }
        Button(save, Modifier.fillMaxWidth().padding(top = 8.dp), enabled = qty != null && price != null && discount != null) {
            Text(t("Save"))
        }
        if (onDelete != null) {
            // Remove appears only when the caller passes onDelete, and the sheet calls it without
            // calling onDismiss itself.
            TextButton(onDelete, Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text(t("Remove from invoice"), color = MaterialTheme.colorScheme.error)
            }
        }
        Spacer(Modifier.height(8.dp))
    })
}

/**
 * Overwrites the draft's client fields in one update, so fields from a previously chosen client do
 * not survive.
 */
private fun choose(vm: EditorViewModel, business: Business, c: Client) {
    vm.update {
        // A nullable place makes the later `== true` checks false, and a currency code with no
        // match yields no symbol.
        val p = place(business, c.placeId); val curr = CURRENCIES.find { it.code == c.currency }?.symbol ?: ""
        val def = if (p?.shareTaxId == true && !c.taxId.isNullOrBlank()) it.taxDigits else null
        // The series is kept only when the place shares certificates and the client has a
        // non-empty certificate list or a non-blank certificate. A blank series becomes "A". In
        // every other case the value is null, which clears any earlier value.
        val serte = if (p?.shareCert == true && (!c.certificates.isNullOrEmpty() || !c.certificate.isNullOrBlank())) it.series.ifBlank { "A" } else null
        it.copy(clientName = c.displayName, clientEmail = c.email, clientSubId = c.subId, clientTaxId = c.taxId, clientCertSerie = serte, clientPlaceId = c.placeId, clientCardBin = c.cardBin, clientCurrency = c.currency, currencySymbol = curr, taxDigits = def ?: it.taxDigits,
            clientPhone = c.phone, clientPostalCode = c.postalCode, clientStreet = c.street, clientLocality = c.locality, clientRegion = c.region, clientCountry = c.country)
    }
}

/**
 * Each call appends a new item even if the same service is already present, with quantity 1.0. The
 * tax rate is formatted with Locale.ROOT, so 7.5 always becomes "7.50" with a dot whatever the
 * device locale. The billing mode stores the enum constant's name.
 */
private fun addService(vm: EditorViewModel, s: Service) =
    vm.update { d -> d.copy(items = d.items + ItemInput(s.name, 1.0, s.unitPrice, "%.2f".format(Locale.ROOT, s.taxRate), s.discount, s.note, billingMode = s.kind.name)) }
