/*
 * Passes through every Supplier list from work.db.suppliers().watchAll(key), called once per
 * collection, not at construction.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class SuppliersWatcher(
  private val work: Work,
) {
  public operator fun invoke(key: String): Flow<List<Supplier>> = flow {
    emitAll(work.db.suppliers().watchAll(key))
  }
}
