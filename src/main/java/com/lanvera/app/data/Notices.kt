package com.lanvera.app.data

import com.lanvera.app.domain.Display
import com.lanvera.app.domain.DocType
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * The reminder a document calls for on [today], or null if none. [now] is stamped on the
 * reminder it makes.
 */
fun noticeFor(r: DocRow, today: LocalDate, lead: Int, now: Long): Notice? {
    val d = r.doc
    // Negative once the due date has passed. For example, due on the 5th and today the 8th gives
    // -3, which is OVERDUE.
    val left = ChronoUnit.DAYS.between(today, d.dueDate)
    val kind = when {
        // Quotes are checked before the owed test.
        d.type == DocType.QUOTE -> {
            if (r.display == Display.SENT && left in 0..1) NoticeKind.QUOTE_ENDING else null
        }
        !r.display.isOwed() -> null       // nothing owed, nothing to remind
        left == 0L -> NoticeKind.DUE_TODAY
        // A lead of 0 or less leaves this range empty, so only DUE_TODAY applies.
        left in 1..lead -> NoticeKind.DUE_SOON
        left in -6L..-1L -> NoticeKind.OVERDUE
        left in -30L..-7L -> NoticeKind.LATE
        else -> null
    }
    kind ?: return null
    // The id allows one reminder per kind per document, so a later day's run makes no duplicate.
    return Notice(
        id = "$kind|${d.id}",
        orgId = d.orgId, kind = kind, who = r.clientName, number = d.number.orEmpty(),
        amount = if (d.type == DocType.QUOTE) d.total else r.balance, currency = d.currency,
        date = d.dueDate, route = "document/${d.id}", at = now,
    )
}
