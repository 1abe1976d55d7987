package com.lanvera.app.data

/**
 * What a reminder is about. The group decides whether the manager has asked to hear about it at
 * all.
 */
enum class NoticeKind(val group: NoticeGroup?) {
    /**
     * Kinds that share a group are silenced together. Switching off LATE stops both OVERDUE and
     * LATE.
     */
    DUE_SOON(NoticeGroup.DUE),
    DUE_TODAY(NoticeGroup.DUE),
    OVERDUE(NoticeGroup.LATE),
    LATE(NoticeGroup.LATE),
    QUOTE_ENDING(NoticeGroup.WORK),
    DRAFT_READY(NoticeGroup.WORK),
    TEAM(NoticeGroup.TEAM),
    PAID(null),       // no group, so it cannot be switched off
    WEEK(NoticeGroup.WEEK),
    ACCOUNT(null),     // no group, so it cannot be switched off
    LOW_STOCK(NoticeGroup.STOCK),
    TASK_DUE(NoticeGroup.PROJECTS),
}
