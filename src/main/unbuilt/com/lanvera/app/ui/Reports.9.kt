package com.lanvera.app.ui

import android.content.Context
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.R
import com.lanvera.app.data.Business
import com.lanvera.app.data.Ledger
import com.lanvera.app.domain.Period
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.Pic
import com.lanvera.app.pdf.ReportPaper

private fun picOf(ctx: Context, id: Int): Pic? {
    // inSampleSize 2 decodes at half width and half height, a quarter of the pixels, so a 400×200
    // mark becomes 200×100. A failed decode gives null.
    val opts = BitmapFactory.Options().apply { inSampleSize = 2 }
    val bmp = BitmapFactory.decodeResource(ctx.resources, id, opts) ?: return null
    return Pic(bmp.width, bmp.height, bmp)
}

// Reports: a period picked from a menu, or a custom span. The span feeds the summary of its
// money, the prior-period report and the monthly slots for the chart. Figures never fold
// across currencies — one chip row picks whose set we're reading, shown only when the ledger
// holds more than one currency.
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun ReportsScreen(nav: Nav, business: Business) {
    val repo = LocalGraph.current.repo
    val ctx = LocalContext.current
    val actions = rememberActions()
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    var period by rememberSaveable { mutableStateOf(Period.THIS_MONTH) }
    val currencies = com.lanvera.app.domain.currenciesIn(ledger, business.currency)
    var chosen by rememberSaveable { mutableStateOf(business.currency) }
    // A chosen currency that no longer appears in the ledger falls back to the business currency,
    // but chosen itself is kept, so it returns if that currency reappears.
    val currency = if (chosen in currencies) chosen else business.currency
    val today = repo.today()
    var own by rememberOwnSpan(today)
    val span = period.span(today, own)   // one span feeds the figures, the prior period and the slots
    // Whether the send sheet for the report is shown.
    var sending by rememberSaveable { mutableStateOf(false) }
    // Full reports unless a known plan withholds "full_reports"; a paid plan adds the letterhead.
    val plan = planOf(business)
    // A business with no known plan is treated as licensed.
    val licensed = plan?.may("full_reports") ?: true
    // The paper is rebuilt only when one of these keys changes. The logo and wordmark are decoded
    // again on each rebuild.
    val paper = remember(ledger, currency, span, licensed, plan) {
        // When there is no prior span, the prior report is null and the Revenue and Expenses
        // labels drop "vs. prior period".
        val prior = com.lanvera.app.domain.before(span, today)
        val rep = com.lanvera.app.domain.report(ledger, currency, span, today)
        val monthly = com.lanvera.app.domain.slots(ledger, currency, span, today)
        val own = prior?.let { com.lanvera.app.domain.report(ledger, currency, it, today) }
        val owed = com.lanvera.app.domain.standing(ledger, currency, span)
        // Only a plan whose paid() is true gets the letterhead. A null plan gets none, even though
        // it counts as licensed.
        val letterhead = plan?.paid() == true
        ReportPaper(
            sums = rep, slots = monthly, own = own, priorSpan = prior,
            owed = owed, rich = licensed, letterhead = letterhead,
            logo = picOf(ctx, R.drawable.logo_mark),
            wordmark = picOf(ctx, R.drawable.logo_word)
        )
    }
    val sums = paper.sums

    // The uri is null when the save picker is cancelled, and then nothing is written.
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) actions.run { actions.saveReportTo(ctx, uri, span, business, ledger) }
    }
    // The CSV name takes the lowercased period name, so THIS_MONTH suggests
    // "lanvera-report-this_month.csv".
    Screen(
        title = t("Reports"),
        onBack = nav::back,
        headerActions = {
            IconBtn(Ph.FILE_CSV, "Save CSV", { save.launch("lanvera-report-${period.name.lowercase()}.csv") })
        },
        { ShieldHeaderButton { sending = true } }
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Currency chips only when the ledger holds more than one currency.
            if (currencies.size > 1) {
                // Each chip is labelled with a zero amount in its currency.
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    currencies.forEach { c ->
                        FilterChip(selected = c == currency, onClick = { chosen = c }, label = { MoneyText(0L, c) })
                    }
                }
            }
            // The period menu, plus a free span when custom.
            FilterPane(selected = period, onSelect = { picked ->
                if (picked == Period.CUSTOM && own == null) own = span
                period = picked
            })
            // The first switch to CUSTOM seeds own from the current span, so the free span starts
            // where the menu period was.
            if (period == Period.CUSTOM) FreeSpan(own ?: span) { own = it }

            Section(t("Total")) { MoneyText(sums.total, currency) }
            Section(t("Revenue"), sub = if (paper.priorSpan != null) t("vs. prior period") else null) {
                MoneyText(sums.revenue, currency)
            }
            Section(if (paper.priorSpan != null) t("Expenses · vs. prior period") else t("Expenses")) {
                MoneyText(sums.expenses, currency)
            }
            // A negative profit shows a minus sign before its absolute value, so −1250 renders as
            // "−" followed by the formatted 1250.
            Section(t("Profit")) { val p = sums.profit; Text((if (p >= 0) "+" else "−") + MoneyFormat.of(kotlin.math.abs(p), currency), fontSize = 32.sp, fontWeight = FontWeight.Medium, color = if (p >= 0) Positive else Negative) }
            // Cash received, one figure per currency; a dash when there is none.
            Section(t("Cash in")) {
                val cashIn = sums.cashIn
                // An empty map shows a dash rather than a zero amount.
                if (cashIn.isEmpty()) Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 22.sp, fontWeight = FontWeight.Medium)
                else Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    cashIn.forEach { (cur, amt) -> MoneyText(amt, cur) }
                }
            }
            // Outstanding is the amount still owed in this currency.
            Section(t("Outstanding")) { MoneyText(sums.outstanding, currency) }
            // The mini revenue chart — a row of bars over the monthly slots, hidden when there are none.
            if (paper.slots.isNotEmpty()) {
                HorizontalDivider(Modifier, DividerDefaults.Thickness, DividerDefaults.color)
                RevenueSeries(paper.slots, currency)
            }
            // Per-client P&L — full reports only.
            if (licensed) {
                // The tag breakdown appears only when drawer() gives a key with tag definitions.
                // Otherwise tagSum stays null and the breakdown is hidden.
                val tags = drawer()?.let { ledger.tagDefinitions[it] }.orEmpty()
                val tagSum = if (tags.isEmpty()) null else sumByTag(ledger, tags)

                val cs = clientSummary(ledger, currency)
                LockGate(allowed = paper.rich) {
                    // The divider is drawn only when a breakdown or client rows follow it.
                    if (cs.isNotEmpty() || tagSum != null) HorizontalDivider(Modifier, DividerDefaults.Thickness, DividerDefaults.color)
                    if (tagSum != null) DrawTagBreakdown(tagSum, currency, drawerField() ?: "")
                    if (cs.isNotEmpty()) Text(t("Clients — revenue / outstanding"), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    cs.forEach { cell ->
                        Column {
                            Row(verticalAlignment = Alignment.Bottom) { ClientChip(cell.client, currency); Spacer(Modifier.width(12.dp)); MoneyText(cell.revenue, currency) }
                            Text(stringResource(R.string.meta_rev_out, MoneyFormat.of(cell.revenue, currency), MoneyFormat.of(cell.outstanding, currency)), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                        }
                    }
                }
                // Spending by the drawer's tags.
                SpendByDrawerSection(ledger, currency)
            }
        }
    }
    // The send sheet carries the report as a PDF printed from the current paper and span.
    if (sending) {
        val currentPaper = paper
        // The PDF is printed once per paper and business while the sheet stays open. Closing and
        // reopening the sheet prints it again.
        val attach = remember(currentPaper, business) {
            com.lanvera.app.pdf.printReport(currentPaper, business, currency, span, today)
        }
        SendSheet(
            title = t("Business report"),
            attach = attach,
            business = business,
            "",
            "",
            "",
            onDone = { sending = false }
        )
    }
}

private data class ClientCell(val client: String, val revenue: Long, val outstanding: Long)

// Per-client P&L: group every document by trimmed, case-insensitive client name, first-seen
// display name, sorted by revenue descending.
private fun clientSummary(ledger: Ledger, currency: String): List<ClientCell> {
    val order = mutableListOf<String>()        // normalized key, in first-seen order
    val display = mutableMapOf<String, String>() // normalized key → display name
    val revenue = mutableMapOf<String, Long>()
    val outstanding = mutableMapOf<String, Long>()
    // Walk every issued document in the chosen currency only.
    for (cur in listOf(currency)) {
        // Drafts are skipped, as is any document for which doc gives null in this currency.
        for (d in ledger.filter { !it.draft && doc(it, cur) != null }) {
        val dated = doc(d, cur) ?: continue
        // Names differing only in case or surrounding spaces merge: " Acme " and "acme" share the
        // key "acme" and show as "Acme" if that came first.
        val key = dated.client.trim().lowercase()
        if (key !in display) {
            order.add(key)
            display[key] = dated.client.trim()
        }
        revenue[key] = (revenue[key] ?: 0L) + sum(d, cur)
        // A document counts toward outstanding with its whole total once any payment is EXPECTED,
        // so a 1000 total with one expected payment adds 1000.
        val out = dated.paid.any { p -> p.payment?.status == Status.EXPECTED }
        if (out) outstanding[key] = (outstanding[key] ?: 0L) + dated.total()
        }
    }
    /**
     * sortedByDescending is stable, so clients with equal revenue keep their first-seen order.
     */
    return order
        .map { k -> ClientCell(display[k]!!, revenue[k] ?: 0L, outstanding[k] ?: 0) }
        .sortedByDescending { it.revenue }
}
