package com.lanvera.app.ui

import com.lanvera.app.data.Order

/**
 * Flush comes first, so the order screen opens only after it returns.
 */
private suspend fun orderEditFlushAndOpen(model: OrderViewModel, nav: Nav, order: Order) {
    model.flush()
    nav.order(order.id, true)
}
