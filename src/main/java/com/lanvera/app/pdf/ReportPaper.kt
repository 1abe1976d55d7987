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
    val then: Report?,
    val thenSpan: Span?,
    val standing: Standing,
    val full: Boolean,
    val own: Boolean,
    /** The business's mark and word images, or null when there are none. */
    val mark: Pic?,
    val word: Pic?,
)
