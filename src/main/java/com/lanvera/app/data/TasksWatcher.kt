/*
 * Forwards work.db.tasks().watchAll(key) lazily, so nothing touches work.db until the returned
 * flow is collected.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class TasksWatcher(
  private val work: Work,
) {
  public operator fun invoke(key: String): Flow<List<Task>> = flow {
    emitAll(work.db.tasks().watchAll(key))
  }
}
