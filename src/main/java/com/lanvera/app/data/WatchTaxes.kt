package com.lanvera.app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Suspends until the taxes flow completes, re-emitting each rate list for businessId.
 */
private suspend fun FlowCollector<List<TaxRate>>.watchTaxes(
    repository: Repository,
    businessId: String,
) = emitAll(repository.db.taxes().watchAll(businessId))
