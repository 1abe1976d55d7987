package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.ReportPaper
import com.lanvera.app.pdf.pretty

/**
 * Heading semantics let accessibility services jump between chart titles.
 */
@Composable private fun ChartTitle(text: String) = Text(text, Modifier.padding(bottom = 8.dp).semantics { heading() }, style = MaterialTheme.typography.titleMedium)

@Composable private fun Tiles(p: ReportPaper, currency: String) {
    val r = p.sums
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // tiles in each row take the same height: sales and received line up, paid out and the balance line up
        Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // When p.then is null, each tile below gets null as its earlier value.
            tile(currency, t("Net sales"), r.earned, p.then?.earned, Modifier.weight(1f).fillMaxHeight())
            tile(currency, t("Received"), r.received, p.then?.received, Modifier.weight(1f).fillMaxHeight())
        }
        Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            tile(currency, t("Paid out"), r.paidOut, p.then?.paidOut, Modifier.weight(1f).fillMaxHeight())
            // The balance tile always gets null as its earlier value, even when p.then is set.
            tile(currency, t("Money in less money out"), r.cash, null, Modifier.weight(1f).fillMaxHeight())
        }
        // The comparison hint depends only on thenSpan, not on p.then, so the two can disagree.
        p.thenSpan?.let { Hint(t("Compared with {0}", pretty(it))) }
    }
}
