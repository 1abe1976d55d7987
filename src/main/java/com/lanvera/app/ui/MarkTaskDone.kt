package com.lanvera.app.ui

import com.lanvera.app.data.Task
import com.lanvera.app.data.Work

/**
 * Saves the task with doneFlag set true; other fields come from task.
 */
private suspend fun markTaskDone(work: Work, task: Task) = work.saveTask(
    task.copy(
        doneFlag = true,
    ),
)
