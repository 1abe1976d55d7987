package com.lanvera.app.ui

import com.lanvera.app.data.Project

/** Opens the project's detail screen. */
fun openProject(nav: Nav, project: Project) = nav.open("project/${project.id}")
