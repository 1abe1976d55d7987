package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.data.TimeEntry
import java.time.LocalDate

// Reads the time sheet's fields and saves them onto a copy of the edited time entry.
private fun saveTimeSheet(
    onSave: (TimeEntry) -> Unit,
    minutes: Int?,
    x: TimeEntry,
    dayState: MutableState<String>,
    taskState: MutableState<String>,
    noteState: MutableState<String>,
    billableState: MutableState<Boolean>,
) {
    // Null minutes throws here.
    val mins = minutes!!
    // Day must be ISO yyyy-MM-dd; otherwise parsing throws before onSave, so nothing is saved.
    val day = LocalDate.parse(dayState.value)
    onSave(x.copy(minutes = mins, date = day, taskId = taskState.value, note = noteState.value.trim(), billable = billableState.value))
}
