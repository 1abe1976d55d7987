/*
 * Shows the current business's taxes as a list, with a dialog to add, edit or delete one. The list
 * comes from the repository's taxes flow, which starts as null, so "still loading" is kept apart
 * from "no taxes". Tapping a row or the add action puts a Tax into the editing state, and a
 * non-null value opens the dialog. The dialog copies that tax's fields into local state and writes
 * them back through saveTax or deleteTax inside the actions runner. Every way out of the dialog
 * clears editing, and Delete and Save do so before starting their write.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Recurring
import com.lanvera.app.data.Tax
import com.lanvera.app.data.newId
import com.lanvera.app.domain.t

/** Tax setup. */
@Composable
fun TaxesScreen(nav: Nav) {
    val g = LocalGraph.current
    // The null initial value marks the list as not loaded yet, which the empty-state check below
    // relies on.
    val taxes by g.repo.taxes.collectAsStateWithLifecycle(null)
    val b = g.prefs.business.collectAsStateWithLifecycle().value
    // Holds the tax open in the dialog, and null keeps the dialog hidden.
    val editing = remember { mutableStateOf<Tax?>(null) }

    Screen(
        title = t("Taxes"),
        onBack = nav::back,
        bottom = {
            BottomAction(t("Add tax")) {
                // The draft gets a fresh id, the current business id, a blank name and a 0 rate,
                // and is only stored on Save. Its position is the loaded count, for example 3 when
                // three taxes exist, or 0 while the list is still null.
                editing.value = Tax(newId(), b.id, "", bps = 0, position = taxes?.size ?: 0)
            }
        },
    ) { pad ->
        LazyColumn(contentPadding = pad) {
            item {
                Text(
                    t("Taxes you collect are owed on every invoice that uses them. Attach one to a client to apply it to all of their invoices."),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                )
            }
            // Only a loaded, empty list shows the banner, so while taxes is null neither the
            // banner nor any rows appear.
            if (taxes != null && taxes!!.isEmpty()) {
                item {
                    InfoBanner(
                        t("No taxes yet. Add your VAT, GST or sales tax and it appears on every invoice."),
                        vertical = 24.dp,
                    )
                }
            }
            // Rows are keyed by tax id so each row keeps its identity when the flow emits a
            // reordered or changed list.
            items(taxes ?: emptyList(), key = { it.id }) { tax ->
                ValueRow(
                    title = tax.name.ifBlank { t("Unnamed") },
                    value = percent(tax.bps),
                    supporting = buildString {
                        // The supporting line joins the flags in a fixed order, so an inclusive
                        // compound tax that is off reads "Included in prices · Compound · Off".
                        append(if (tax.inclusive) t("Included in prices") else t("Added on top"))
                        if (tax.compound) append(" · ${t("Compound")}")
                        if (!tax.on) append(" · ${t("Off")}")
                    },
                ) { editing.value = tax }
            }
        }
    }

    val tax = editing.value
    if (tax != null) {
        val a = rememberActions()
        val repo = LocalGraph.current.repo
        // These remembered fields are seeded from the tax when the dialog enters composition.
        // Edits stay local until Save copies them back.
        val name = remember { mutableStateOf(tax.name) }
        val rate = remember { mutableStateOf<Long?>(tax.bps) }
        val compound = remember { mutableStateOf(tax.compound) }
        val on = remember { mutableStateOf(tax.on) }

        AlertDialog(
            onDismissRequest = { editing.value = null },
            title = { Text(t("Tax")) },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .imePadding()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    TextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text(t("Name")) }, placeholder = { Text("VAT") }, singleLine = true)
                    // A cleared rate is stored as 0 basis points rather than null, and negative
                    // rates are not offered.
                    RatePicker(
                        label = t("Rate (%)"),
                        bps = rate.value,
                        onBps = { rate.value = it ?: 0 },
                        onClear = { },
                        allowNegative = false,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    ToggleRow(
                        t("Compound"),
                        compound.value,
                        { compound.value = it },
                        support = t("Applied on top of other taxes."),
                    )
                    // This switch drives the tax's on flag, which the list shows as "Off" when it
                    // is false.
                    ToggleRow(t("Active"), on.value, { on.value = it })
                }
            },
            confirmButton = {
                Row {
                    // Closes the dialog first, then calls deleteTax for whichever tax was open,
                    // including a draft that was never saved.
                    TextButton(
                        onClick = {
                            editing.value = null
                            a.run { repo.deleteTax(tax) }
                        },
                    ) { Text(t("Delete")) }
                    // Save is enabled only for a name that is not blank, so the trimmed name
                    // written below always has at least one character.
                    TextButton(
                        onClick = {
                            editing.value = null
                            a.run {
                                // Writes a copy that keeps id, business id, position and the
                                // inclusive flag from the tax that was opened. Only name, rate,
                                // compound and on take the dialog's values.
                                repo.saveTax(
                                    tax.copy(
                                        name = name.value.trim(),
                                        bps = rate.value,
                                        compound = compound.value,
                                        on = on.value,
                                    ),
                                )
                            }
                        },
                        enabled = name.value.isNotBlank(),
                    ) { Text(t("Save")) }
                }
            },
            dismissButton = { TextButton(onClick = { editing.value = null }) { Text(t("Cancel")) } },
        )
    }
}
