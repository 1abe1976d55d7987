/*
 * Exposes the Level lists from work.db.moves().watchLevels for a key, looked up only when
 * collection starts.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class MoveLevelsWatcher(
  private val work: Work,
) {
  public operator fun invoke(key: String): Flow<List<Level>> = flow {
    emitAll(work.db.moves().watchLevels(key))
  }
}
