package com.lanvera.app.ui

import com.lanvera.app.data.Work

/**
 * Differs from finishOrderSettled only by passing false.
 */
private suspend fun finishOrderUnsettled(work: Work, id: String) = work.finish(id, false)
