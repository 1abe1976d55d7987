/*
 * Wraps work.db.places().watchAll(key) in a cold flow, obtaining a new source flow per collector.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

public class PlacesWatcher(private val work: Work) {
  operator fun invoke(key: String): Flow<List<Place>> = flow {
    emitAll(work.db.places().watchAll(key))
  }
}
