/*
 * Starts a timer in work for the project, passing only the task's id.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Project
import com.lanvera.app.data.Task
import com.lanvera.app.data.Work

suspend fun startTimerFor(work: Work, project: Project, task: Task) =
    work.startTimer(project, task.id)
