package com.lanvera.app.domain

/// a project's lifecycle. open covers the states not yet finished or cancelled.
enum class ProjectStatus(val en: String, val tone: Tone) {
    PLANNED("Planned", Tone.NEUTRAL),
    ACTIVE("In progress", Tone.WAITING),
    PAUSED("Paused", Tone.NEUTRAL),
    DONE("Completed", Tone.GOOD),
    CANCELLED("Cancelled", Tone.BAD);

    val label: String get() = t(en)
    /**
     * Any status added later counts as not open unless listed here.
     */
    val open: Boolean get() = this == PLANNED || this == ACTIVE || this == PAUSED
}
