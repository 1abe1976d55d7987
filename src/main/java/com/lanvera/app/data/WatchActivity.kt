/*
 * Re-emits every list from the activity table's watchRecent flow for one business into this
 * collector, suspending until that flow completes.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<List<Activity>>.watchActivity(
    repository: Repository,
    businessId: String,
) = emitAll(repository.db.activity().watchRecent(businessId))
