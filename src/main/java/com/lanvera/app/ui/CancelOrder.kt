package com.lanvera.app.ui

import com.lanvera.app.data.Work

/**
 * The note is passed as given; empty notes are not filtered here.
 */
private suspend fun cancelOrder(work: Work, id: String, note: String) = work.cancel(id, note)
