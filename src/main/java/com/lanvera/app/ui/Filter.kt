/*
 * Pairs each status filter with a predicate over Display and an English label that t translates on
 * every read; some filters match more than one display state.
 */
package com.lanvera.app.ui

import com.lanvera.app.domain.Display
import com.lanvera.app.domain.t

/** Status filters. Labels are keys for [t]. */
enum class Filter(val en: String, val match: (Display) -> Boolean) {
    ALL("All", { true }),
    DRAFT("Draft", { it == Display.DRAFT }),
    UNPAID("Unpaid", { it.isOwed() }),
    OVERDUE("Overdue", { it == Display.OVERDUE }),
    PAID("Paid", { it == Display.PAID || it == Display.OVERPAID }),
    /**
     * Expired documents still count as sent.
     */
    SENT("Sent", { it == Display.SENT || it == Display.EXPIRED }),
    ACCEPTED("Accepted", { it == Display.ACCEPTED }),
    DECLINED("Declined", { it == Display.DECLINED });
    val label get() = t(en)
}
