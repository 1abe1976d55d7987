package com.lanvera.app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart

// Starts with an empty ledger so collectors get a value before the data loads.
internal suspend fun FlowCollector<Ledger>.watchLedger(
    repository: Repository,
    invoiceId: String,
) = emitAll(repository.ledgerOf(invoiceId).onStart { emit(Ledger()) })
