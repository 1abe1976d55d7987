/*
 * Relays work.db.moves().watchRecent(key) as a cold flow, so each collector triggers a fresh call.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class MoveRecentWatcher(
  private val work: Work,
) {
  public operator fun invoke(key: String): Flow<List<StockMove>> = flow {
    emitAll(work.db.moves().watchRecent(key))
  }
}
