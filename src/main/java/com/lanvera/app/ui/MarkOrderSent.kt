package com.lanvera.app.ui

import com.lanvera.app.data.Work

/**
 * Returns whatever markSent returns, passed to the caller unchanged.
 */
private suspend fun markOrderSent(work: Work, id: String) = work.markSent(id)
