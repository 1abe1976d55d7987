package com.lanvera.app.ui

import com.lanvera.app.data.Work

/**
 * Identical to finishOrderSettled: finish with the flag set to true.
 */
private suspend fun finishOrderSettledFromSheet(work: Work, id: String) = work.finish(id, true)
