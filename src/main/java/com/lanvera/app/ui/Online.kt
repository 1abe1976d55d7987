/*
 * Connects a payment provider account to the business and shows or removes the one already
 * connected. The account is loaded by produceState, keyed on a counter. Saving or removing bumps
 * the counter, and that restarts the load. The provider choice is saveable, but the two secrets
 * live only in plain remembered state and are trimmed as they are typed. A role that cannot manage
 * still sees the account, but gets no form, no Save and no Remove.
 */
package com.lanvera.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The payment provider account that lets clients pay online from a share link. */
@Composable
fun OnlineScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val actions = rememberActions()
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    // Bumped after a save or a removal, so the account is asked for again.
    val again = remember { mutableIntStateOf(0) }
    // Null while loading; an object in the reply means an account is set up.
    val account by produceState<Load<JsonElement?>?>(null, again.intValue) {
        value = try { Load(paymentAccount(graph, business), "") } catch (e: Exception) { Load(null, explain(e)) }
    }
    val provider = rememberSaveable { mutableStateOf(Provider.PAYSTACK) }
    // The secrets are never put in saved state.
    val key = remember { mutableStateOf("") }
    val sign = remember { mutableStateOf("") }
    // This looks up the role for this business's id, not a general role. It gates Save, Remove and
    // the setup form.
    val canManage = cloud.role(business.id).canManage
    Screen(t("Online payments"), nav::back, bottom = {
        if (canManage) BottomAction(t("Save"), key.value.isNotBlank() && sign.value.isNotBlank() && !actions.busy) {
            // After a successful save, bumping the counter reloads the account and a message
            // confirms it.
            actions.run { SavePaymentAccount(graph, business, provider, key, sign) { again.intValue++; actions.say(t("Saved")) }.run() }
        }
    }) { pad ->
        FormColumn(pad) {
            Hint(t("With an account of your payment provider, share links of {0} get a Pay button, and payments show on the invoice.", business.name))
            val a = account
            // The checks run in order: null means loading, then a problem, then an object reply.
            // Any other reply, such as JSON null, means no account.
            when {
                a == null -> Loading()
                a.problem.isNotBlank() -> Hint(a.problem)
                a.value is JsonObject -> Panel {
                    // A missing or non-primitive provider field gives null here.
                    val name = ((a.value as JsonObject)["provider"] as? JsonPrimitive)?.content
                    // This shows the matching enum's label, else the raw name, else an empty
                    // string.
                    ValueRow(t("Provider"), Provider.entries.firstOrNull { it.name == name }?.label ?: name.orEmpty())
                    if (canManage) TextButton({ actions.run { removePaymentAccount(graph, business, again) } }, enabled = !actions.busy) {
                        Text(t("Remove"))
                    }
                }
                else -> Hint(t("No payment account yet."))
            }
            if (canManage) {
                Heading(t("Set up an account"))
                Chips(Provider.entries, provider.value, { it.label }) { provider.value = it }
                // isPassword masks what is typed. keyLike is only the chosen provider's
                // placeholder.
                Field(t("Secret key"), key.value, placeholder = provider.value.keyLike, isPassword = true) { key.value = it.trim() }
                Field(t("Webhook secret"), sign.value, isPassword = true) { sign.value = it.trim() }
            } else {
                Hint(t("Only the owner or an admin can change it."))
            }
        }
    }
}
