/*
 * Saves a copy of the project with its status set to DONE through work.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Project
import com.lanvera.app.data.Work
import com.lanvera.app.domain.ProjectStatus

private suspend fun markProjectDone(work: Work, project: Project) =
    work.saveProject(project.copy(status = ProjectStatus.DONE))
