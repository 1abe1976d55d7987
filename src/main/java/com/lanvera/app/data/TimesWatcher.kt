/*
 * Relays TimeEntry lists from work.db.times().watchAll(key), calling it afresh for each collector
 * of the flow.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class TimesWatcher(
  private val work: Work,
) {
  public operator fun invoke(key: String): Flow<List<TimeEntry>> = flow {
    emitAll(work.db.times().watchAll(key))
  }
}
