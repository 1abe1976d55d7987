/*
 * Returns the raw payment_account reply for a business, keyed by its id as p_org, without checking
 * its shape.
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.put

internal suspend fun paymentAccount(graph: Graph, business: Business): JsonElement =
    graph.ask("payment_account") { put("p_org", business.id) }
