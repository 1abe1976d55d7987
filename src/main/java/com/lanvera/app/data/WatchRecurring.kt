/*
 * Re-emits every list from the recurring table's watchAll flow for one business into this
 * collector, suspending until that flow completes.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<List<Recurring>>.watchRecurring(
    repository: Repository,
    businessId: String,
) = emitAll(repository.db.recurring().watchAll(businessId))
