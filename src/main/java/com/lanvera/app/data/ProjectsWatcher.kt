/*
 * Streams Project lists from work.db.projects().watchAll(key), reading work.db anew whenever
 * collection starts.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class ProjectsWatcher(
  private val work: Work,
) {
  public operator fun invoke(key: String): Flow<List<Project>> = flow {
    emitAll(work.db.projects().watchAll(key))
  }
}
