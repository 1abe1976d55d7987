package com.lanvera.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each emitted business to its id, or an empty string when there is none. */
class BusinessIdFlow(
  private val flow: Flow<Business?>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect starts a fresh collection of the upstream flow; nothing is cached or shared
        // between collectors.
        flow.collect(BusinessIdCollector<Business?>(collector))
    }
}
