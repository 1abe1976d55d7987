package com.lanvera.app.ui

import com.lanvera.app.data.Task
import com.lanvera.app.data.Work
import com.lanvera.app.domain.TaskStatus

/**
 * Saves the task with status DONE; other fields come from task.
 */
private suspend fun markTaskDone(work: Work, task: Task) = work.saveTask(
    task.copy(
        status = TaskStatus.DONE,
    ),
)
