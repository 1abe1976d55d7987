package com.lanvera.app.data

/** A running stopwatch. */
data class Timer(val orgId: String, val projectId: String, val taskId: String?, val startedAt: Long)
