/*
 * Passes the task unchanged to work.saveTask from a suspending helper.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Task
import com.lanvera.app.data.Work

private suspend fun saveTask(work: Work, task: Task) = work.saveTask(task)
