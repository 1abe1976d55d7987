package com.lanvera.app.ui

import com.lanvera.app.data.Task

/** Tasks sorted by completion date, newest first. */
private fun taskList(all: List<Task>): List<Task> =
    all.sortedByDescending { it.doneOn }
