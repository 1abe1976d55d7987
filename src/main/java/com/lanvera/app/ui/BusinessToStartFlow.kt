/*
 * Wraps a flow of businesses so each collected business reaches the collector as Start.Ready,
 * emitted in the same order.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Business
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun Flow<Business>.toStart(): Flow<Start> = object : Flow<Start> {
    override suspend fun collect(collector: FlowCollector<Start>) = this@toStart.collect(
        ReadyMapCollector<Business>(collector),
    )
}
