package com.lanvera.app.pdf

import com.lanvera.app.data.Business
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.t
import java.time.LocalDate

/**
 * A business report laid out as a printable document: the business addressed to itself, the
 * span as its number and the net cash of the span as its total.
 */
fun printReport(
    paper: ReportPaper,
    business: Business,
    currency: String,
    span: Span,
    today: LocalDate,
): PrintDoc = PrintDoc(
    t("Business report"),
    pretty(span),
    "",
    false,
    business.snapshot(),
    t("Report for"),
    ClientSnapshot(business.name),
    listOf(
        t("Made on") to pretty(today),
        t("Currency") to currency,
    ),
    emptyList(),
    currency,
    emptyList(),
    t("Money in less money out") to Money.format(paper.sums.cash, currency),
    emptyList(),
    "",
    report = paper,
)

/**
 * The pages a print becomes: a report's own layout when the print carries one, the plain
 * renderer otherwise.
 */
fun pagesOf(
    print: PrintDoc,
    design: Design,
    measure: Measure = PaintMeasure(),
): Pages = print.report?.let { ReportPages(print, it, design, measure) }
    ?: PageRenderer(print, design, measure)
