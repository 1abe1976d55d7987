package com.lanvera.app.ui

import com.lanvera.app.Graph
import com.lanvera.app.data.PlanPrice
import com.lanvera.app.data.PlanRow

/**
 * The address for buying [price] of [row]. It asks the server
 * for the address rather than building one here.
 */
class BuyPlanUrl(
    private val graph: Graph,
    private val row: PlanRow,
    private val price: PlanPrice
) {
    /**
     * The token is passed through as is; row id, period and currency choose what is bought.
     */
    suspend operator fun invoke(token: String): String =
        graph.api.buyPlan(token, row.id, price.period, price.currency)
}
