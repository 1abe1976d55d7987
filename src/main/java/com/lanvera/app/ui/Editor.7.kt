package com.lanvera.app.ui

import androidx.compose.foundation.layout.Alignment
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

/**
 * Bottom sheet listing non-archived clients, filtered by name or contact person, with a first row
 * that creates a new client instead.
 */
@Composable
internal fun ClientPicker(
    clients: List<Client>, onDismiss: () -> Unit, onNew: () -> Unit, onPick: (Client) -> Unit,
) {
    // Saved so the search text survives recreation of the sheet, such as on rotation. An empty
    // query matches every client because contains("") is true.
    var search by rememberSaveable { mutableStateOf("") }
    Sheet(t("Choose a client"), onDismiss, content = {
        SearchField(search, t("Search clients")) { search = it }
        LazyColumn(Modifier
            .weight(1f, false)
            .padding(vertical = 8.dp)) {
            item {
                SheetRow(
                    Icons.TwoTone.PersonAdd,
                    t("New client"),
                    onClick = onNew,
                )
            }
            // Matching ignores case. Archived clients are always hidden, even on an exact match.
            // Rows are keyed by id so list state follows the client when filtering reorders rows.
            items(clients.filter {
                !it.archived &&
                        (it.name.contains(search, true) || it.contactPerson.contains(
                            search,
                            true
                        ))
            }, key = { it.id }) { c ->
                SheetRow(
                    Icons.TwoTone.Badge,
                    c.name,
                    subtitle = c.contactPerson.ifBlank { c.email },
                    onClick = { onPick(c) },
                )
            }
        }
    })
}

/**
 * Same layout as ClientPicker but for catalogue services, matched on name or description. Each
 * price is shown through price, which defaults to the catalogue price.
 */
@Composable
internal fun ServicePicker(
    services: List<Service>, currency: String, onDismiss: () -> Unit, onNew: () -> Unit,
    price: (Service) -> Long = { it.price }, onPick: (Service) -> Unit,
) {
    var search by rememberSaveable { mutableStateOf("") }
    Sheet(t("Add an item"), onDismiss, content = {
        SearchField(search, t("Search items and catalogue")) { search = it }
        LazyColumn(Modifier
            .weight(1f)
            .padding(vertical = 8.dp)) {
            item {
                SheetRow(
                    Icons.TwoTone.AddBox,
                    t("New catalogue item"),
                    onClick = onNew,
                )
            }
            items(services.filter {
                !it.archived &&
                        (it.name.contains(search, true) || it.description.contains(
                            search,
                            true
                        ))
            }, key = { it.id }) { s ->
                SheetRow(
                    Icons.TwoTone.Inventory2,
                    s.name,
                    subtitle = formatMoney(price(s), currency),
                    onClick = { onPick(s) },
                )
            }
        }
    })
}

/** Editor for one line item. */
@Composable
internal fun LineSheet(
    item: LineItem, currency: String, discountOn: Boolean, taxesOn: Boolean,
    onSave: (LineItem) -> Unit, onDelete: (() -> Unit)?, onDismiss: () -> Unit,
) {
    // Plain remember without keys, so edits are lost if the sheet is recreated, and a changed item
    // passed in later does not reset these fields.
    var name by remember { mutableStateOf(item.name) }
    var description by remember { mutableStateOf(item.description) }
    var unit by remember { mutableStateOf(item.unit) }
    // Nullable because the numeric fields can be left empty while typing.
    var qty by remember { mutableStateOf<Long?>(item.quantity) }
    var price by remember { mutableStateOf<Long?>(item.unitPrice) }
    // Held as Long for DecimalField and turned back into Int on save.
    var discount by remember { mutableStateOf<Long?>(item.discountPercent.toLong()) }
    var taxable by remember { mutableStateOf(item.taxable) }
    // Text fields are trimmed only when saving, not while typing.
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
                Text(
                    item.totalMinor().formatMoney(currency = currency),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The checkbox appears only when taxes are on. When hidden, the item's existing
            // taxable flag is saved unchanged.
            if (taxesOn) Row(verticalAlignment = Alignment.CenterVertically) {
                Text(t("Taxable"), style = MaterialTheme.typography.bodyMedium)
                Checkbox(taxable, { taxable = it })
            }
        }
        if (discountOn) {
            // The discount field appears only when discounts are on. When hidden, the original
            // discount is saved unchanged.
            DecimalField(
                discount,
                { d: Long? -> discount = d },
                t("Discount %"), Modifier.fillMaxWidth().padding(top = 4.dp)
            )
        }
        Button(save, Modifier.fillMaxWidth().padding(top = 8.dp)) {
            Text(t("Save"))
        }
        if (onDelete != null) {
            TextButton(onDelete, Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text(t("Remove from invoice"), color = MaterialTheme.colorScheme.error)
            }
        }
        Spacer(Modifier.height(8.dp))
    })
}
