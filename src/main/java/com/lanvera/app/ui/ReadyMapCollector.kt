/*
 * Forwards each emitted value downstream as Start.Ready after casting it to Business; any other
 * type throws ClassCastException.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Business
import kotlinx.coroutines.flow.FlowCollector

class ReadyMapCollector<T>(private val collector: FlowCollector<Start>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(
            Start.Ready(value as Business),
        )
    }
}
