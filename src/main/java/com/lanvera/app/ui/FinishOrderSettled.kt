package com.lanvera.app.ui

import com.lanvera.app.data.Work

/**
 * Same call as finishOrderUnsettled except the flag is true.
 */
private suspend fun finishOrderSettled(work: Work, id: String) = work.finish(id, true)
