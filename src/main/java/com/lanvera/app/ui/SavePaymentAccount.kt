/*
 * Sends the chosen provider and both keys in one set_payment_account request, then blanks the two
 * key fields and calls onSaved.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState

import com.lanvera.app.Graph
import com.lanvera.app.data.Business

import kotlinx.serialization.json.put

/** Save the payment provider's keys, then clear the secret fields. */
class SavePaymentAccount(
    private val graph: Graph,
    private val business: Business,
    private val provider: MutableState<Provider>,
    private val key: MutableState<String>,
    private val sign: MutableState<String>,
    private val onSaved: () -> Unit
) {
    suspend fun run() {
        graph.ask("set_payment_account") {
            put("p_org", business.id)
            put("p_provider", provider.value.name)
            put("p_secret", key.value)
            put("p_hook_secret", sign.value)
        }
        // If ask throws, these lines are skipped and the typed keys stay in their fields.
        key.value = ""
        sign.value = ""
        onSaved()
    }
}
