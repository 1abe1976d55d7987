package com.lanvera.app.pdf

import com.lanvera.app.domain.Report
import com.lanvera.app.domain.Slot
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.Standing

/**
 * Everything a report's pages are drawn from.
 */
class ReportPaper(
    val sums: Report,
    val slots: List<Slot>,
    /** The figures of an earlier span to compare against, if any. */
    own: Report?,
    priorSpan: Span?,
    owed: Standing,
    rich: Boolean,
    letterhead: Boolean,
    /** The business's mark and word images, or null when there are none. */
    logo: Pic?,
    wordmark: Pic?,
) {
    // The screen passes these under its own names; the pages and tiles read them under these.
    val then = own
    val thenSpan = priorSpan
    val standing = owed
    val full = rich
    val own = letterhead
    val mark = logo
    val word = wordmark
}
