/*
 * Saves a copy of the time entry with doneFlag set to true.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.Work

private suspend fun continueEntry(work: Work, entry: TimeEntry) = work.saveTime(
    entry.copy(
        doneFlag = true,
    ),
)
