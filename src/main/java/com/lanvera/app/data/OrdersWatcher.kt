/*
 * Forwards work.db.orders().watchAll(key), and the flow builder defers that call until each
 * collection begins.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class OrdersWatcher(
  private val work: Work,
) {
  public operator fun invoke(key: String): Flow<List<Order>> = flow {
    emitAll(work.db.orders().watchAll(key))
  }
}
