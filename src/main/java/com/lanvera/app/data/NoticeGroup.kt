/*
 * Defines the reminder groups a manager can switch off, each with an English label and
 * description; label and about pass these through t each time they are read, so they follow the
 * current translation.
 */
package com.lanvera.app.data

import com.lanvera.app.domain.t

/** A group of reminders that a manager can switch off. */
enum class NoticeGroup(val en: String, val aboutEn: String) {
    DUE("Invoices coming due", "Before the due date and on the day"),
    LATE("Late invoices", "The day after, and again after a week"),
    WORK("Drafts and quotes", "Repeat invoices that are ready, and quotes about to expire"),
    TEAM("Team activity", "When someone else issues an invoice or records a payment"),
    STOCK("Stock running low", "When an item reaches the level you set"),
    PROJECTS("Project tasks", "On the day a task is due"),
    WEEK("Weekly summary", "On Mondays: what came in, and what is still owed");

    val about: String get() = t(aboutEn)
    val label: String get() = t(en)
}
