package com.lanvera.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.t

private fun fullValue(full: State<Float>): Float = full.value

@Composable
private fun ColumnScope.setupStep(step: Int, adding: Boolean, name: MutableState<String>, askName: Boolean, person: MutableState<String>, sells: MutableState<Sells>, phone: MutableState<String>, email: MutableState<String>, address: MutableState<String>, currency: MutableState<String>, business: Business, plan: PlanInfo?, actions: Actions, template: MutableState<Template>, main: MutableState<String>, accent: MutableState<String>, blend: MutableState<Boolean>, pay: MutableState<String>, logo: MutableState<String>) {
    // Only steps 1 to 3 draw anything; any other step number shows an empty column.
    when (step) {

            // -------- step 1: business basics --------
            1 -> {
                Text(if (adding) t("Tell us about this business") else t("Tell us about your business"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("This goes at the top of your invoices. Only the name is needed now."))
                Field(t("Business name"), name.value, capitalization = KeyboardCapitalization.Words) { name.value = it }
                // The person's name is only asked for when askName is set; otherwise person keeps
                // whatever value it already holds.
                if (askName) {
                    Field(t("Your name"), person.value,
                        helper = t("So we know how to greet you. Also shown on receipts you record."),
                        capitalization = KeyboardCapitalization.Words) { person.value = it.take(80) }
                }
                val sellsV = sells.value
                SellsChoice(sellsV, { sells.value = it })
                Field(t("Phone"), phone.value, keyboardType = KeyboardType.Phone) { phone.value = it }
                Field(t("Email"), email.value, keyboardType = KeyboardType.Email) { email.value = it }
                Field(t("Address"), address.value, minLines = 2) { address.value = it }
                CurrencyField(t("Currency"), currency.value) { c -> currency.value = c }
            }

            // -------- step 2: make it yours --------
            2 -> {
                Text(t("Give it its own look"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("You can change this at any time."))
                TemplateChoice(business, plan) { picked ->
                    if (picked.extra > 0 && plan?.opens(picked) != true) {
                        actions.say(packHint(plan, picked))
                    } else {
                        template.value = picked
                    }
                }
                val mainV = main.value
                val accentV = accent.value
                val blendV = blend.value
                // All three colour settings are written together from one callback, so main,
                // accent and blend always change as a set.
                ColorChoices(mainV, accentV, blendV) { m, a, b -> main.value = m; accent.value = a; blend.value = b }
                PictureChoice(t("Logo"), logo.value, t("Optional. A square or wide picture works best.")) { logo.value = it }
                DesignPreview(business)
            }

            // -------- step 3: payment details --------
            3 -> {
                Text(t("How do clients pay you?"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("This is printed on every invoice so clients know where to send the money."))
                Field(t("Payment details"), pay.value, helper = PAY_HINT, minLines = 6) { pay.value = it }
            }
        }
}
