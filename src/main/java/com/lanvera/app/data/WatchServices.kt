/*
 * Re-emits every list from the services table's watchAll flow for one business into this
 * collector, suspending until that flow completes.
 */
package com.lanvera.app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun FlowCollector<List<Service>>.watchServices(
    repository: Repository,
    businessId: String,
) = emitAll(repository.db.services().watchAll(businessId))
