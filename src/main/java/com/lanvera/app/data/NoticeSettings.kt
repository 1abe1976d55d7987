package com.lanvera.app.data

/** How the reminders themselves behave. */
data class NoticeSettings(
    val off: Set<NoticeGroup> = emptySet(),
    /** Days of advance notice before a due date. */
    val lead: Int = 3,
    /** The hour a reminder may first be sent. */
    val hour: Int = 8,
)
