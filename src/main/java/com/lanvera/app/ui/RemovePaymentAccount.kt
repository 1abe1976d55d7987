/*
 * Asks the graph to remove a business's payment account, then bumps the Compose int state only
 * after the request returns.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableIntState
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import kotlinx.serialization.json.put

internal suspend fun removePaymentAccount(
    graph: Graph,
    business: Business,
    again: MutableIntState
) {
    graph.ask("remove_payment_account") { put("p_org", business.id) }
    again.intValue++
}
