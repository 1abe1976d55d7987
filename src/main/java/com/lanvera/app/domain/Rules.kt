package com.lanvera.app.domain

import java.time.LocalDate

/// the status rule. a quote has its own arc from the stored status,
/// while an invoice is derived from paid vs total and due against today.
fun displayStatus(
    type: DocType,
    status: DocStatus,
    total: Long,
    paid: Long,
    due: LocalDate,
    today: LocalDate,
    credited: Boolean = false,
): Display = when {
    // Draft and void are checked first, so they win for quotes too.
    status == DocStatus.DRAFT -> Display.DRAFT
    status == DocStatus.VOID -> Display.VOID
    type == DocType.QUOTE -> when {
        status == DocStatus.ACCEPTED -> Display.ACCEPTED
        status == DocStatus.DECLINED -> Display.DECLINED
        today > due -> Display.EXPIRED
        else -> Display.SENT
    }
    paid > total -> Display.OVERPAID
    // Comes before PAID, since paid == total also holds at zero.
    total == 0L && credited -> Display.CREDITED
    paid == total -> Display.PAID
    // Part payment past due shows OVERDUE, not PART_PAID.
    today > due -> Display.OVERDUE
    paid > 0 -> Display.PART_PAID
    else -> Display.UNPAID
}

/// the next occurrence date for a recurring rule, strictly after `after`.
/// offsets from the start date (never chained) so monthly anchors hold at
/// month end.
fun nextOccurrence(start: LocalDate, frequency: Frequency, after: LocalDate): LocalDate {
    var k = 0L
    while (true) {
        val d = when (frequency) {
            Frequency.WEEKLY -> start.plusWeeks(k)
            // Jan 31 gives Feb 28 or 29, then Mar 31; chaining would stay on the 28th.
            Frequency.MONTHLY -> start.plusMonths(k)
            Frequency.QUARTERLY -> start.plusMonths(3L * k)
            Frequency.YEARLY -> start.plusYears(k)
        }
        // Returns start itself when after is earlier than start.
        if (d > after) return d
        k++
    }
}
