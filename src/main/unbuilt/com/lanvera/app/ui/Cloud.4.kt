/*
 * Collects a business profile over a three-step sheet and saves it once, at the end. Every form
 * value lives in remembered Compose state owned by Setup, so values survive moving between steps.
 * Each child widget only shows a value and reports edits through a callback. On Finish the values
 * are merged into a copy of the given business and passed, with the person name, to graph.setup
 * inside actions.run.
 */
package com.lanvera.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t

@Composable
fun Setup(graph: Graph, business: Business, onClose: () -> Unit) {
    // Step runs from 1 to 3. Continue raises it and Back lowers it.
    var step by remember { mutableIntStateOf(1) }
    var name by remember { mutableStateOf("") }
    var person by remember { mutableStateOf("") }
    // Sells and template start at the first entry of their enums, so they always hold a value.
    var sells by remember { mutableStateOf(Sells.entries.first()) }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var currency by remember { mutableStateOf("EUR") }
    var template by remember { mutableStateOf(Template.entries.first()) }
    var main by remember { mutableStateOf("") }
    var accent by remember { mutableStateOf("") }
    var blend by remember { mutableStateOf(false) }
    var logo by remember { mutableStateOf("") }
    var pay by remember { mutableStateOf("") }
    val actions = remember { Actions() }
    // Back goes one step down, or closes the sheet on the first step
    Sheet("Set up your business", { if (step > 1) step-- else onClose() }, {
        // The last of the three steps saves the setup
        BottomAction(if (step == 3) t("Finish") else t("Continue"), name.isNotBlank() && !actions.busy) {
            // Before step 3 the button only advances. Because the save uses business.copy, fields
            // not set here keep their values from business.
            if (step < 3) step++ else actions.run {
                graph.setup(
                    business.copy(
                        name = name, sells = sells, phone = phone, email = email, address = address,
                        currency = currency, template = template, brandColor = main, accentColor = accent,
                        gradient = blend, logoData = logo, paymentDetails = pay,
                    ),
                    person,
                )
            }
        }
    }) {
        // Only one step widget shows at a time, chosen by step.
        if (step == 1) Setup1(name) { name = it } ; if (step == 2) Setup2(
            appState,
            person,
            { person = it },
            sells,
        ) { sells = it } ;
        if (step == 3) Setup3(phone,
            { phone = it },
            email,
            { email = it },
            address,
            { address = it })
        // The currency and appearance cards sit outside the step checks, so they show on every
        // step.
        Card("Currency") { Picker(currency, { currency = it }, listOf("EUR", "USD", "GBP", "HUF")) }
        Card("Invoice appearance") {
            // The picker options are the entry names, so valueOf always receives a name it knows.
            Picker(template.name, { template = Template.valueOf(it) }, Template.entries.map { it.name})
            ThemePicker(main,
                { main = it },
                accent,
                { accent = it },
                blend,
                { blend = it },
            ); InfoField("Logo URL", logo) { logo = it } ; InfoField("Payment details, Pay to", pay) { pay = it }; Text("Numbering: year, dash, and a counter from 0009, as in 2026-0009. Your two custom pages join invoices and quotes.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
