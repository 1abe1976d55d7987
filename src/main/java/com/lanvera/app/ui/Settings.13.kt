package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.Tax
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

@Composable
fun TaxesScreen(nav: Nav, business: Business) {
    val repo = LocalGraph.current.repo
    // Null until the first emission arrives, so the list reads as empty and any tax counts as new
    // while loading.
    val taxes by repo.taxes.collectAsStateWithLifecycle(initialValue = null)
    val actions = rememberActions()
    var editingTax by remember { mutableStateOf<Tax?>(null) }
    Screen(t("Taxes"), onBack = nav::back, actions = {
        AddActionButton(t("Add tax")) {
            // A blank draft is not yet in the list, so the sheet opens as "Add tax" without
            // Delete. It is only stored on Save.
            editingTax = Tax(businessId = business.id, name = "", rateBp = 0)
        }
    }) { p ->
        val list = taxes.orEmpty()
        InfoNote(
            t("Taxes are worked out on an invoice's line totals before any discount"),
            Modifier.padding(p),
            icon = Icons.Filled.Receipt,
        )
        if (list.isEmpty()) {
            EmptyState(Icons.Filled.Receipt, t("No taxes yet"), null)
        } else {
            LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(p).fillMaxSize(),
            ) {
                // Keyed by id, so rows keep their state when the list reorders or changes.
                items(list, key = { it.id }) { tax ->
                    NavRow(
                        icon = Icons.Filled.Receipt,
                        headline = tax.name.ifBlank { t("Tax") },
                        supporting = Money.percent(tax.rateBp) +
                            (if (tax.enabledByDefault) " · ${t("On by default")}" else "") +
                            (if (tax.compound) " · ${t("Compound")}" else ""),
                    ) { editingTax = tax }
                }
            }
        }
    }

    // The sheet is open whenever a tax is being edited. Keying the drafts on the tax resets them
    // when another tax is opened, so no edits carry over.
    editingTax?.let { tax ->
        var name by remember(tax) { mutableStateOf(tax.name) }
        // Null means the rate text does not parse, and Save stays disabled while it is null. It
        // starts as the stored rate, so untouched it saves unchanged.
        var rateBp by remember(tax) { mutableStateOf<Long?>(tax.rateBp.toLong()) }
        var compound by remember(tax) { mutableStateOf(tax.compound) }
        var byDefault by remember(tax) { mutableStateOf(tax.enabledByDefault) }
        // A tax already in the list is edited; any other one is new.
        val isExisting = taxes.orEmpty().any { it.id == tax.id }
        Sheet(if (isExisting) t("Edit tax") else t("Add tax"), onDismiss = { editingTax = null }) {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Field(t("Tax name"), name, onValueChange = { name = it }, placeholder = t("For example VAT"))
                NumberField(
                    label = t("Rate"),
                    value = if (tax.rateBp > 0) Money.percent(tax.rateBp) else "",
                    units = { Money.parsePercent(it)?.toLong() },
                    onUnits = { rateBp = it },
                    suffix = "%",
                    hint = t("Enter a number from 0 to 100"),
                    currencyCode = tax.id,
                )
                SwitchRow(
                    title = t("Charge on top of other taxes"),
                    hint = t("For a tax worked out after levies are added"),
                    checked = compound,
                    onCheckedChange = { compound = it },
                )
                SwitchRow(
                    title = t("Turn on for new invoices"),
                    checked = byDefault,
                    onCheckedChange = { byDefault = it },
                )
                Row(
                    Modifier.padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (isExisting) OutlinedButton(
                        onClick = {
                            actions.haptic(Haptic.Tap); actions.confirm {
                                // Runs only after the user confirms. Closing the sheet afterwards
                                // stops it showing a deleted tax.
                                repo.deleteTax(tax)
                                editingTax = null
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp),
                    ) { Text(t("Delete")) }
                    // Name is trimmed before saving. Save needs a non-blank name and a parsed
                    // rate.
                    Button(
                        onClick = {
                            actions.haptic(Haptic.Tap)
                            repo.saveTax(
                                tax.copy(
                                    name = name.trim(),
                                    rateBp = (rateBp ?: 0L).toInt(),
                                    compound = compound,
                                    enabledByDefault = byDefault,
                                ),
                            )
                            editingTax = null
                        },
                        enabled = name.isNotBlank() && rateBp != null,
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp),
                    ) { Text(t("Save")) }
                }
            }
        }
    }
}
