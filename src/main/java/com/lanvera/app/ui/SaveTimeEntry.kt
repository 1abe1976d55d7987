/*
 * Passes the time entry unchanged to work.saveTime from a suspending helper.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.Work

private suspend fun saveTimeEntry(work: Work, entry: TimeEntry) = work.saveTime(entry)
