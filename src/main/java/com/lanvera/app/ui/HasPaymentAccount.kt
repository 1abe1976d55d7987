/*
 * Decides whether a business has a payment account: the query is skipped when nothing is owed, and
 * only a JsonObject reply counts.
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.put

internal suspend fun hasPaymentAccount(owed: Boolean, graph: Graph, business: Business): Boolean =
    if (!owed) false else graph.ask("payment_account") { put("p_org", business.id) } is JsonObject
