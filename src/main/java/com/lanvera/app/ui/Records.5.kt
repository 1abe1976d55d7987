package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.Graph
import com.lanvera.app.data.Adjustment
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Period
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.PrintDoc
import java.time.LocalDate

// This file shows part 5 of 11 of one long file-level set of functions. This part holds the
// correction sheet content, the correction body and the period choice control. Used here,
// declared in other parts:
//   private fun setCorrectionSheet(sheetState: MutableState<String>, s: String)
@Composable
fun CorrectionBottomAction(a: Adjustment, sheetState: MutableState<String>) {
    // A voided correction is shared rather than sent, but both labels open the same "send" sheet.
    BottomAction(
        if (a.voided) {
            t("Share voided copy")
        } else {
            t("Send {0}", a.kind.label.lowercase())
        },
        onClick = remember(sheetState) { { setCorrectionSheet(sheetState, "send") } },
    )
}

@Composable
fun CorrectionContent(nav: Nav, a: Adjustment, print: PrintDoc, business: Business, pad: PaddingValues) {
    FormColumn(pad) {
        Panel(
            onClick = remember(nav, a) { { nav.document(a.documentId) } },
        ) {
            ValueRow(
                a.kind.label,
                Money.format(a.amount, a.currency),
                emphasise = true,
            )
            ValueRow(t("Invoice"), a.invoiceNumber)
            ValueRow(t("Client"), a.clientSnapshot.name)
            // A blank creator name leaves the row out rather than showing it empty.
            if (a.createdByName.isNotBlank()) ValueRow(t("Made by"), a.createdByName)
            ValueRow(t("Reason"), a.reason)
            if (a.voided) ValueRow(t("Voided"), a.voidReason)
        }
        PagePreview(print, business)
    }
}

private fun correctionWhy(actions: Actions, graph: Graph, id: String, why: String) {
    actions.run(correctionSubmit(graph, id, why))
}

@Composable
fun PeriodChoice(period: Period, own: Span, onPeriod: (Period) -> Unit, onOwn: (Span) -> Unit) {
    Chips(Period.entries, period, label = remember { { it.label } }, onSelect = onPeriod)
    if (period == Period.OWN) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both ends must be set whenever OWN is chosen, or these lines throw.
            val from = own.from!!
            val to = own.to!!
            DateField(
                t("From"),
                from,
                modifier = Modifier.weight(1f),
                onSet = remember(onOwn, to) { { v: LocalDate -> onOwn(Span(v, maxOf(v, to))) } },
            )
            DateField(
                t("To"),
                to,
                modifier = Modifier.weight(1f),
                onSet = remember(onOwn, from) { { v: LocalDate -> onOwn(Span(minOf(from, v), v)) } },
            )
        }
    }
}
