/*
 * Passes each received business's id to a string collector, or an empty string when there is none.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.FlowCollector

class BusinessIdCollector<T>(
  private val collector: FlowCollector<String>,
) : FlowCollector<Business?> {
    override suspend fun emit(value: Business?) {
        collector.emit(value?.id.orEmpty())
    }
}
