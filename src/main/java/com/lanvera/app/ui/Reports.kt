/*
 * Builds the Compose reports screen and its charts. ReportsScreen keeps the ledger, period, custom
 * span, chosen currency and send-sheet flag as state, and derives one span from them. It builds a
 * single remembered ReportPaper (current report, prior-period report, slots and standing) that
 * feeds three things: the tiles, charts and figure panels drawn by reportsContent and ReportsForm,
 * the PDF printed when the send sheet opens, and the CSV save launched from the top bar. Charts
 * draw on a Canvas: frame lays out tick lines and thinned labels, then gives the caller a plot
 * rectangle and a value-to-y function, and the picks modifiers turn taps, drags and accessibility
 * setProgress into a slot index.
 */
package com.lanvera.app.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.R
import com.lanvera.app.data.Business
import com.lanvera.app.data.Ledger
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Period
import com.lanvera.app.domain.Report
import com.lanvera.app.domain.Slot
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.begun
import com.lanvera.app.domain.change
import com.lanvera.app.domain.t
import com.lanvera.app.domain.ticks
import com.lanvera.app.pdf.Pic
import com.lanvera.app.pdf.ReportPaper
import com.lanvera.app.pdf.pretty
import java.time.temporal.ChronoField
import kotlin.math.roundToInt
import com.lanvera.app.domain.Standing
import java.time.temporal.ChronoUnit
import java.util.Locale

/**
 * Decodes a drawable into a Pic holding its width, height and bitmap, or returns null when
 * BitmapFactory cannot decode it.
 */
private fun picOf(ctx: Context, id: Int): Pic? {
    // A sample size of 2 halves each side, so a 400×200 resource decodes to 200×100 and Pic
    // records those reduced sizes.
    val opts = BitmapFactory.Options().apply { inSampleSize = 2 }
    val bmp = BitmapFactory.decodeResource(ctx.resources, id, opts) ?: return null
    return Pic(bmp.width, bmp.height, bmp)
}

// Reports: a period picked from the chips, or a span of your own. The span feeds the summary of
// its money, the prior-period report and the slots for the charts. Figures never fold across
// currencies — one chip row picks whose set we're reading, shown only when the ledger holds more
// than one currency.
@Composable
fun ReportsScreen(nav: Nav, business: Business) {
    val repo = LocalGraph.current.repo
    val ctx = LocalContext.current
    val actions = rememberActions()
    // The State object itself is kept so reportsContent and saveReport can read .value when they
    // run, rather than a value captured at this recomposition.
    val ledgerState = repo.ledger.collectAsStateWithLifecycle()
    val ledger by ledgerState
    // Saved across configuration changes and process restore; the screen opens on THIS_MONTH.
    val periodState = rememberSaveable { mutableStateOf(Period.THIS_MONTH) }
    val period by periodState
    val currencies = com.lanvera.app.domain.currenciesIn(ledger, business.currency)
    // Starts at the business currency and only changes through the currency chips in ReportsForm.
    val chosenState = rememberSaveable { mutableStateOf(business.currency) }
    val chosen by chosenState
    // When the saved choice no longer appears among the ledger's currencies, the business currency
    // is used without overwriting chosenState, so the saved choice applies again once the ledger
    // holds that currency.
    val currency = if (chosen in currencies) chosen else business.currency
    // Read on every recomposition, and used for the span, the prior span and the PDF.
    val today = repo.today()
    // Holds the custom span that PeriodChoice edits; period.span receives it together with today.
    val ownState = rememberOwnSpan(today)
    val own by ownState
    val span = period.span(today, own)   // one span feeds the figures, the prior period and the slots
    // Whether the send sheet for the report is shown.
    val sendingState = rememberSaveable { mutableStateOf(false) }
    var sending by sendingState
    // Full reports unless a known plan withholds "full_reports"; a paid plan adds the letterhead.
    val plan = planOf(business)
    val licensed = plan?.may("full_reports") ?: true
    // Rebuilt only when one of these keys changes; today is read inside but is not a key, so the
    // paper only moves to a new day once span changes with it.
    val paper = remember(ledger, currency, span, licensed, plan) {
        // When there is no prior span, the prior report is null and the tiles show no change.
        val prior = com.lanvera.app.domain.before(span, today)
        // The report for the chosen span; it becomes paper.sums, which ReportsForm reads as r.
        val rep = com.lanvera.app.domain.report(ledger, currency, span, today)
        // Per-slot totals for the span, drawn by MoneyBars and SalesLine.
        val monthly = com.lanvera.app.domain.slots(ledger, currency, span, today)
        // This local own is the prior-period Report and shadows the outer custom span; it stays
        // null whenever before returned no prior span.
        val own = prior?.let { com.lanvera.app.domain.report(ledger, currency, it, today) }
        // Standing of the span's invoices in this currency, passed to ReportPaper as owed.
        val owed = com.lanvera.app.domain.standing(ledger, currency, span)
        // The letterhead needs a plan whose paid() is true; with no plan it is false, even though
        // licensed is then true.
        val letterhead = plan?.paid() == true
        // Both logos are decoded again every time this block reruns.
        ReportPaper(
            sums = rep, slots = monthly, own = own, priorSpan = prior,
            owed = owed, rich = licensed, letterhead = letterhead,
            logo = picOf(ctx, R.drawable.logo_mark),
            wordmark = picOf(ctx, R.drawable.logo_word)
        )
    }
    // The current-span Report, passed down to the form as r.
    val sums = paper.sums

    // The launcher's input is the suggested file name; the result is null when no document was
    // created, and only a non-null uri starts saveReport with the current span and ledger state.
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) actions.run { saveReport(actions, ctx, uri, span, business, ledgerState) }
    }
    // The top bar carries the CSV save button and the bottom bar the PDF button, whose click sets
    // sendingState and opens the sheet below.
    Screen(
        title = t("Reports"),
        onBack = nav::back,
        actions = { saveButton(save, periodState) },
        bottom = { pdfButton(sendingState) },
    ) { padding ->
        reportsContent(padding, ledgerState, periodState, ownState, currencies, currency, chosenState, paper, span, paper.full, sums)
    }
    // The send sheet carries the report as a PDF printed from the current paper and span.
    if (sending) {
        // Captures the paper of this recomposition so the remember below is keyed on the exact
        // instance being printed.
        val currentPaper = paper
        // Printing happens once per paper and business while the sheet stays open, not on each
        // recomposition; a change of currency or span builds a new paper and so re-keys it.
        val attach = remember(currentPaper, business) {
            com.lanvera.app.pdf.printReport(currentPaper, business, currency, span, today)
        }
        // The trailing callback clears sending, which removes the sheet on the next recomposition.
        SendSheet(
            t("Business report"),
            attach,
            business,
            "",
            "",
            "",
        ) { sending = false }
    }
}

/** How far the invoices of the period have come: paid, waiting and overdue, each as a bar. */
@Composable
private fun StandingCard(standing: Standing, currency: String, title: String) {
    // Each bar is scaled against standing.total, so paid 300 of a total of 1000 fills 30% of its
    // track.
    Panel {
        ChartTitle(title)
        Bar(t("Paid"), standing.paid, standing.total, currency, ChartColors.income)
        Bar(t("Waiting"), standing.waiting, standing.total, currency, ChartColors.sales)
        Bar(t("Overdue"), standing.overdue, standing.total, currency, ChartColors.late)
    }
}

/**
 * These helpers read and write the hoisted state holders; each write recomposes ReportsScreen,
 * which reads the same states to derive span and currency.
 */
private fun periodOf(periodState: MutableState<Period>): Period = periodState.value

private fun setPeriod(periodState: MutableState<Period>, p: Period) {
    periodState.value = p
}

private fun ownOf(ownState: MutableState<Span>): Span = ownState.value

private fun setOwn(ownState: MutableState<Span>, s: Span) {
    ownState.value = s
}

private fun setChosen(chosenState: MutableState<String>, c: String) {
    chosenState.value = c
}

// Top bar action that saves the report for the selected period as CSV.
@Composable
private fun RowScope.saveButton(save: ManagedActivityResultLauncher<String, Uri?>, period: MutableState<Period>) {
    // The launch input is the suggested file name built from the period label; a label of "Q1"
    // gives "Lanvera Q1.csv".
    IconButton({ save.launch("Lanvera ${period.value.label}.csv") }) {
        Icon(Icons.Default.Save, null)
    }
}

/**
 * Opens the send sheet by setting the flag that ReportsScreen watches.
 */
@Composable
private fun pdfButton(sending: MutableState<Boolean>) {
    BottomAction(t("Get the PDF report")) {
        sending.value = true
    }
}

@Composable
private fun reportsContent(
    pad: PaddingValues, ledger: State<Ledger>, period: MutableState<Period>, own: MutableState<Span>, currencies: List<String>,
    currency: String, chosen: MutableState<String>, paper: ReportPaper, span: Span, full: Boolean, r: Report
) {
    // Until the ledger reports loaded, only the loading view shows, so no figures are drawn from
    // an empty ledger.
    if (!ledger.value.loaded) {
        Loading(pad)
    } else FormColumn(pad) {
        ReportsForm(period, own, currencies, currency, chosen, paper, span, full, r)
    }
}

@Composable
private fun ColumnScope.ReportsForm(
    periodState: MutableState<Period>,
    ownState: MutableState<Span>,
    currencies: List<String>,
    currency: String,
    chosenState: MutableState<String>,
    paper: ReportPaper,
    spanKey: Span,
    full: Boolean,
    r: Report,
) {
                    // The saved period and the custom span are read here, not the derived span, so
                    // PeriodChoice edits the values the span is computed from.
                    val period = periodOf(periodState)
                    val span = ownOf(ownState)
                    PeriodChoice(
                        period = period,
                        own = span,
                        onPeriod = { setPeriod(periodState, it) },
                        onOwn = { setOwn(ownState, it) })

                    // The chip row only appears with two or more currencies; a pick writes
                    // chosenState, which ReportsScreen turns into the active currency.
                    if (currencies.size > 1) {
                        Chips(options = currencies, selected = currency,
                            label = { it }, onSelect = { setChosen(chosenState, it) })
                    }

                    // ---- what the printed PDF will look like ----------------------
                    Tiles(paper, currency)
                    // The charts are rebuilt whenever the span or the currency changes.
                    key(spanKey, currency) {
                        // Because key discards the state inside it, a new span or currency resets
                        // each chart's saved selection and replays its grow animation.
                        MoneyBars(paper.slots, currency)
                        SalesLine(paper.slots, currency)
                    }
                    // The card is skipped when no invoices fall in the span, which also spares Bar
                    // from scaling against a zero total.
                    if (paper.standing.total > 0L) {
                        StandingCard(
                            standing = paper.standing, currency = currency,
                            title = t("Where these invoices stand"))
                    }
                    Panel {
                        ChartTitle(t("Owed to you today"))
                        // With nothing outstanding, a hint replaces the ageing bars.
                        if (r.outstanding == 0L) {
                            Hint(t("Nobody owes you money."))
                        } else {
                            // Ageing bars scale to the largest bucket: buckets of 200 and 50 fill
                            // 100% and 25%.
                            val top = r.ageing.maxOf { it.second }
                            // The first bucket uses the sales colour and every later bucket the
                            // late colour.
                            r.ageing.forEachIndexed { i, (name, v) ->
                                Bar(name, v, top, currency,
                                    if (i == 0) ChartColors.sales else ChartColors.late)
                            }
                            // The total row closes the ageing bars.
                            ValueRow(t("Total"), Money.format(r.outstanding, currency), strong = true)
                        }
                    }

                    // Without full reports, only a hint replaces the four rankings.
                    if (full) {
                        // Top clients and top items always show a panel, with a hint when empty;
                        // methods and expenses are skipped when empty.
                        Ranking(t("Top clients"), r.topClients, currency)
                        Ranking(t("Top items"), r.topItems, currency)
                        if (r.methods.isNotEmpty()) Ranking(t("Received by method"), r.methods, currency)
                        if (r.spending.isNotEmpty()) Ranking(t("Expenses by category"), r.spending, currency)
                    } else {
                        Hint(t("Your plan shows the main figures. Full reports also rank clients, items, methods and expenses."))
                    }

                    // ---- the same numbers as text -------------------------------
                    Heading(t("All figures"))
                    Panel {
                        ValueRow(t("Invoiced"), Money.format(r.invoiced, currency), strong = true)
                        // Credit notes show as a negative amount, and only when any exist.
                        if (r.credited > 0) ValueRow(t("Credit notes"), Money.format(-r.credited, currency))
                        if (r.debited > 0) ValueRow(t("Debit notes"), Money.format(r.debited, currency))
                        // Net sales appears only when credit or debit notes moved the earned
                        // figure away from the invoiced one.
                        if (r.earned != r.invoiced)
                            ValueRow(t("Net sales"), Money.format(r.earned, currency), strong = true)
                        ValueRow(t("Invoices issued"), r.invoices.toString())
                    }
                    Panel {
                        // Received comes first; refunds and expenses follow as negatives, and
                        // supplier returns as a positive.
                        ValueRow(t("Received"), Money.format(r.received, currency), strong = true)
                        if (r.refunded > 0)
                            ValueRow(t("Refunded"), Money.format(-r.refunded, currency))
                        ValueRow(t("Expenses"), Money.format(-r.spent, currency))
                        if (r.returned > 0) ValueRow(t("Settled by suppliers for returns"),
                            Money.format(r.returned, currency))
                        HorizontalDivider(
                            Modifier.padding(vertical = 6.dp))
                        // The cash figure closes the panel under a divider.
                        ValueRow(t("Money in less money out"), Money.format(r.cash, currency), strong = true)
                    }
                    Panel {
                        // One line per tax.
                        r.taxes.forEach { (name, v) ->
                            ValueRow(name, Money.format(v, currency))
                        }
                        // Per-tax lines come first, then the invoice tax total.
                        ValueRow(t("Tax charged on invoices"), Money.format(r.taxCharged, currency), strong = true)
                        // Note tax is shown negated and only when nonzero; expense tax and
                        // withheld tax show only when positive.
                        if (r.taxCredited != 0L)
                            ValueRow(t("Tax on credit and debit notes"), Money.format(-r.taxCredited, currency))
                        if (r.taxSpent > 0)
                            ValueRow(t("Tax paid on expenses"), Money.format(-r.taxSpent, currency))
                        if (r.withheld > 0)
                            ValueRow(t("Tax withheld by clients"), Money.format(r.withheld, currency))
                    }
                    // The closing hint sits under all the panels.
                    Hint(
                        t("These are your own records added up. Ask your accountant what to declare."))
}

/**
 * Marked as a semantic heading so screen readers can jump between chart titles.
 */
@Composable private fun ChartTitle(text: String) = Text(text, Modifier.padding(bottom = 8.dp).semantics { heading() }, style = MaterialTheme.typography.titleMedium)

/**
 * Tiles compare each current figure with the prior report's, when there is one.
 */
@Composable private fun Tiles(p: ReportPaper, currency: String) {
    val r = p.sums
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // tiles in each row take the same height: sales and received line up, paid out and the balance line up
        Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // With no prior report the old value is null and the tile shows no change line.
            tile(currency, t("Net sales"), r.earned, p.then?.earned, Modifier.weight(1f).fillMaxHeight())
            tile(currency, t("Received"), r.received, p.then?.received, Modifier.weight(1f).fillMaxHeight())
        }
        Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            tile(currency, t("Paid out"), r.paidOut, p.then?.paidOut, Modifier.weight(1f).fillMaxHeight())
            // The balance tile passes null, so it never shows a change line.
            tile(currency, t("Money in less money out"), r.cash, null, Modifier.weight(1f).fillMaxHeight())
        }
        // Names the prior span under the tiles only when one exists.
        p.thenSpan?.let { Hint(t("Compared with {0}", it.pretty())) }
    }
}

/**
 * A labelled progress picker: passed over with TalkBack as "<say>", a value of "i of count", and
 * a swipe up/down to change it (SemanticsActions.SetProgress).
 */
private fun Modifier.picks(
    say: String,
    at: Int,
    count: Int,
    onPick: (Int) -> Unit,
): Modifier = semantics {
    // Spoken as the element's label by accessibility services.
    contentDescription = say
    // Exposes the selection as a stepped range so TalkBack can read the position.
    progressBarRangeInfo = ProgressBarRangeInfo(
        current = at.toFloat(),
        range = 0f..maxOf(count - 1, 1).toFloat(),
        steps = maxOf(count - 2, 0),
    )
    // Moves the selection to the requested position, clamped to the valid range.
    setProgress { target ->
        onPick(target.toInt().coerceIn(0, count - 1))
        // Returning true reports the action as handled. A count of 5 gives range 0..4 with 3
        // steps; a count of 1 still gives range 0..1 with 0 steps; the target is truncated, not
        // rounded.
        true
    }
}

@Composable
private fun Key(
    color: Color,
    label: String,
    value: Long,
    currency: String,
    modifier: Modifier,
) {
    // One legend entry: a coloured dot beside its label and formatted amount.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 10dp dot in the series colour matches the bars it labels.
        Box(Modifier.size(10.dp).background(color, CircleShape))
        Column {
            Text(
                label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                Money.format(value, currency),
                style = MaterialTheme.typography.bodyMedium.merge(figures),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** A bounded whole number; a blank field is allowed. */
private fun sanitizeWhole(next: String): String {
    // Keeps digits only and drops leading zeros, so "0042a" gives "42" and "000" gives the blank
    // field.
    val digits = next.filter(Char::isDigit).trimStart('0')
    // At most 9 digits are kept, so the result never exceeds 999,999,999, which fits in an Int.
    return if (digits.length <= 9) digits else digits.take(9)
}

/** Draws two bars per slot (income and outgoing) over the selected slot's highlight. */
private fun DrawScope.moneyBarsDraw(
    measurer: TextMeasurer,
    style: TextStyle,
    slots: List<Slot>,
    currency: String,
    line: Color,
    light: Color,
    atDelegate: MutableIntState,
    one: Color,
    two: Color,
    grow: Animatable<Float, AnimationVector1D>
) {
    // The tallest income or outgoing value sets the axis peak handed to frame.
    val max = slots.maxOf { maxOf(it.income, it.out) }
    val labels = slots.map { it.label }
    frame(measurer, style, max, currency, labels, line) { a, p ->
        val wide = (a.right - a.left) / slots.size
        val gap = 1.dp.toPx()
        // Each bar is at most 16dp and at least 2px wide; a 40dp slot with a 1dp gap gives (40 −
        // 6) / 2 − 1 = 16dp per bar.
        val thick = minOf(16.dp.toPx(), (wide - 6.dp.toPx()) / 2 - gap).coerceAtLeast(2f)
        // One bar from the baseline up to its height, grown by the animation and rounded at the top.
        fun column(x: Float, v: Long, c: Color) {
            // The bar's full height above the baseline scales with grow, so at grow 0.5 it is half
            // as tall.
            val tall = (a.bottom - p(v)) * grow.value
            // Bars under half a pixel are skipped, so empty slots draw nothing.
            if (tall > 0.5f) {
                // The corner radius never exceeds 4dp, half the bar's width or the bar's height,
                // so short bars stay well formed.
                val r = minOf(4.dp.toPx(), minOf(thick / 2, tall))
                val q = CornerRadius(r)
                val bar = Path().apply {
                    addRoundRect(RoundRect(Rect(x, a.bottom - tall, x + thick, a.bottom), topLeft = q, topRight = q))
                }
                drawPath(bar, c)
            }
        }
        // Highlight the selected slot's column.
        val x0 = a.left + atDelegate.intValue * wide
        drawRoundRect(
            light, Offset(x0, a.top), Size(wide, a.bottom - a.top),
            CornerRadius(8.dp.toPx())
        )
        slots.forEachIndexed { i, s ->
            // The two bars straddle the slot's centre with a hairline gap.
            val cx = a.left + (i + .5f) * wide
            // Income sits left of the slot's centre and outgoing right of it, with a gap on each
            // side.
            column(cx - gap - thick, s.income, one)
            column(cx + gap, s.out, two)
        }
    }
}

/** The sales line chart with the selected slot's amount above it. */
@Composable
private fun SalesLine(slots: List<Slot>, currency: String) {
    // Saved across recreation; the initial choice is the last slot with nonzero sales, or the last
    // index when none has any.
    var at by rememberSaveable {
        // Open on the last slot that carried sales.
        mutableIntStateOf(slots.indices.lastOrNull { slots[it].sales != 0L } ?: slots.lastIndex)
    }
    // Clamps a saved index that may point past a shorter slot list.
    val s = slots[at.coerceIn(slots.indices)]
    Panel {
        ChartTitle(t("Sales"))
        Hint(s.span.pretty())
        RollingAmount(s.sales, currency, Modifier.padding(bottom = 10.dp), MaterialTheme.typography.titleLarge)
        // The label and amount spoken for the chart come from the selected slot; only the first
        // slots.begun() points are plotted.
        LineChart(
            points = slots.map { it.label to it.sales },
            at = at, currency = currency,
            say = s.span.pretty() + ". " + Money.format(s.sales, currency),
            upTo = slots.begun(),
            onPick = { at = it }
        )
    }
}

/**
 * A line/area chart of totals. Points grow in from the baseline; picking
 * a point selects it and marks it with a guide line and a dot.
 */
@Composable
fun LineChart(
    points: List<Pair<String, Long>>,
    at: Int,
    currency: String,
    say: String,
    color: Color = ChartColors.sales,
    upTo: Int = points.size,
    onPick: (Int) -> Unit,
) {
    // Grid and guide colour; paper is the ring drawn behind the selected dot.
    val line = MaterialTheme.colorScheme.outlineVariant
    val paper = MaterialTheme.colorScheme.surfaceContainerLow
    val measurer = rememberTextMeasurer()
    val style = MaterialTheme.typography.labelSmall.copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Points grow in from the baseline.
    val grow = remember { Animatable(0f) }
    LaunchedEffect(Unit) { grow.animateTo(1f, tween(800, easing = FastOutSlowInEasing)) }
    // The 34dp inset in pixels is where picks starts measuring the touch position.
    val pad = with(LocalDensity.current) { 34.dp.toPx() }
    Canvas(
        Modifier.fillMaxWidth().height(170.dp)
            .picks(points.size, at, say, pad, onPick),
    ) {
        // The highest value sets the peak that frame turns into ticks.
        val hi = points.maxOf { it.second }
        frame(measurer, style, hi, currency, points.map { it.first }, line) { r, y ->
            // Center each point in its slot; scale from the bottom by the
            // grow animation.
            val step = (r.right - r.left) / points.size
            // Only the first upTo points are turned into coordinates; the rest keep their slots
            // but draw nothing.
            val coords = points.take(upTo).mapIndexed { i, p ->
                val x = r.left + (i + 0.5f) * step
                // A point's height above the baseline scales with grow, so at 0.5 it sits halfway
                // to its final y.
                Offset(x, r.bottom - (r.bottom - y(p.second)) * grow.value)
            }
            // A curve needs at least two points; with one, only its marker can show.
            if (coords.size > 1) {
                val curve = Path().apply {
                    moveTo(coords[0].x, coords[0].y)
                    coords.drop(1).forEach { lineTo(it.x, it.y) }
                }
                // The area closes the curve down to the baseline, and the gradient fades from 28%
                // to 2% alpha top to bottom.
                val area = Path().apply {
                    addPath(curve)
                    lineTo(coords.last().x, r.bottom)
                    lineTo(coords[0].x, r.bottom)
                    close()
                }
                drawPath(
                    area,
                    Brush.verticalGradient(
                        listOf(color.copy(alpha = 0.28f), color.copy(alpha = 0.02f)),
                        startY = r.top, endY = r.bottom,
                    ),
                )
                drawPath(curve, color, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
            }
            // getOrNull draws no marker when at points past the plotted coordinates.
            coords.getOrNull(at)?.let { c ->
                drawLine(line, Offset(c.x, r.top),
                    Offset(c.x, r.bottom),
                    strokeWidth = 1.dp.toPx())
                // A 7dp circle in the surface colour under the 5dp dot rings it off from the line.
                drawCircle(paper, 7.dp.toPx(), c)
                drawCircle(color, 5.dp.toPx(), c)
            }
        }
    }
}

@Composable
fun Bar(name: String, v: Long, top: Long, currency: String, color: Color) {
    ValueRow(name, Money.format(v, currency))
    // Progress is this item's share of the top value; fills out over 700ms.
    val share = (v.toFloat() / top.coerceAtLeast(1)).coerceIn(0f, 1f)
    // The Animatable outlives changes of v and top, so a new share animates from the current fill,
    // not from zero.
    val progress = remember { Animatable(0f) }
    LaunchedEffect(v, top) {
        progress.animateTo(share, animationSpec = tween(700, easing = FastOutSlowInEasing))
    }
    // A flat track with an animated fill.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp)
            .height(8.dp)
            .background(MaterialTheme.colorScheme.surfaceContainerHighest, CircleShape)
    ) {
        // Nothing is drawn at zero, so no rounded stub of fill shows.
        if (progress.value > 0f) {
            Box(
                // The fill takes the animated fraction of the track's width.
                Modifier
                    .fillMaxWidth(progress.value)
                    .fillMaxHeight()
                    .background(color, CircleShape)
            )
        }
    }
}

// A ranking panel with a bar per entry scaled to the leader.
@Composable
private fun Ranking(title: String, rows: List<Pair<String, Long>>, currency: String) {
    Panel {
        ChartTitle(title)
        if (rows.isEmpty()) Hint(t("No issued invoices in this period."))
        // The leader's value sets the full-width bar; 1 is used when there are no rows.
        val top = rows.maxOfOrNull { it.second } ?: 1L
        rows.forEach { (name, v) ->
            Bar(name, v, top, currency, ChartColors.sales)
        }
    }
}

// One summary tile: its label, the rolling amount and the change against `old`.
@Composable
private fun tile(sym: String, label: String, v: Long, old: Long?, mod: Modifier) =
    Panel(mod, pad = 14.dp) {
        Text(label, style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
        RollingAmount(
            v, sym, Modifier.wrapContentHeight(unbounded = true),
            MaterialTheme.typography.titleMedium,
        )
        // No prior value means no change line; otherwise the sign of d chooses up, down or no
        // change, and a negative d is shown by its size.
        val d = old?.let { change(v, it) }
        if (d != null) {
            val say = when {
                d > 0 -> t("Up {0}%", d)
                d < 0 -> t("Down {0}%", -d)
                else  -> t("No change")
            }
            Text(say, style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

/** Axis labels first, then `plot` draws inside what's left. */
private fun DrawScope.frame(
    measurer: TextMeasurer, style: TextStyle, peak: Long, sym: String,
    labels: List<String>, grid: Color,
    plot: DrawScope.(Rect, (Long) -> Float) -> Unit,
) {
    // Tick values come from the peak, and each tick label is measured with the short money format.
    val ticks = ticks(peak, sym)
    val tops = ticks.map { measurer.measure(Money.short(it, sym), style) }
    // The bottom band is the height of one label line plus 8dp, reserved for the slot labels.
    val bottom = measurer.measure("0", style).size.height + 8.dp.toPx()
    // The left margin fits the widest tick label plus 8dp.
    val left = tops.maxOf { it.size.width } + 8.dp.toPx()
    // The plot starts half a tick-label height below the top, so the label at the top line is not
    // clipped.
    val area = Rect(left, tops[0].size.height / 2f,
        size.width, size.height - bottom)
    // The last tick sets the top of the scale.
    val scale = ticks.last().toFloat()
    // Negative values are drawn at the baseline; with a plot from 0 to 100px and a scale of 1000,
    // a value of 250 lands at y = 75.
    fun y(v: Long) = area.bottom - v.coerceAtLeast(0) / scale * (area.bottom - area.top)

    ticks.forEachIndexed { i, v ->
        val py = y(v)
        // The first tick line is full strength and the others are at 45%.
        drawLine(if (i == 0) grid else grid.copy(alpha = 0.45f),
            Offset(area.left, py), Offset(area.right, py), 1.dp.toPx())
        val lay = tops[i]
        // Tick labels end 8dp left of the plot and are centred on their line.
        drawText(lay, topLeft = Offset(area.left - 8.dp.toPx() - lay.size.width, py - lay.size.height / 2f))
    }
    // Thin the labels to fit: the smallest stride at which the widest label clears its neighbours.
    val slot = (area.right - area.left) / labels.size
    val layouts = labels.map { measurer.measure(it, style) }
    // Strides are tried from 1 upward; the search also stops at the label count, so it always
    // ends.
    val stride = generateSequence(1) { it + 1 }
        .first { n ->
            val widest = layouts.maxOf { it.size.width }
            // With 20px slots, a widest label of 50px and 6dp equal to 18px, 68 ≤ 20n first holds
            // at n = 4, so every fourth label is drawn.
            widest + 6.dp.toPx() <= slot * n || n >= labels.size
        }
    layouts.forEachIndexed { i, lay ->
        if (i % stride == 0) {
            val mid = area.left + slot * (i + 0.5f)
            drawText(lay, topLeft = Offset(
                (mid - lay.size.width / 2f).coerceIn(0f, (size.width - lay.size.width).coerceAtLeast(0f)),
                size.height - lay.size.height))
        }
    }
    // The caller plots last, so its marks cover the grid.
    plot(area, ::y)
}

/** Picks one of `rows` columns by the touch's x position across the width past `inset`. */
private fun Modifier.picks(
    rows: Int, picked: Int, say: String,
    inset: Float,
    onPick: (Int) -> Unit,
): Modifier = this
    // A tap picks the column under it.
    .pointerInput(rows) {
        // The tap's x past the inset is mapped to a column: width 300, no inset, 6 rows, a tap at
        // 130 gives 2.6, then 2; taps outside the range are clamped.
        detectTapGestures { at ->
            onPick((((at.x - inset) / (size.width - inset)) * rows).toInt().coerceIn(0, rows - 1))
        }
    }
    // So does a horizontal drag.
    .pointerInput(rows) {
        // Each drag event re-picks from the pointer's current x with the same mapping as a tap.
        detectHorizontalDragGestures { change, _ ->
            onPick((((change.position.x - inset) / (size.width - inset)) * rows).toInt().coerceIn(0, rows - 1))
        }
    }
    .semantics(mergeDescendants = false) {
        // Unlike the other picks, the accessibility target is rounded to the nearest column before
        // clamping.
        contentDescription = say
        progressBarRangeInfo = ProgressBarRangeInfo(
            picked.toFloat(), 0f..(rows - 1).toFloat(), steps = (rows - 2).coerceAtLeast(0))
        setProgress { target ->
            onPick(target.roundToInt().coerceIn(0, rows - 1))
            true
        }
    }

/**
 * Money in and money out per slot as grouped bars: income in one series
 * color, expenses in another. Starts on the last slot that has any money.
 */
@Composable
private fun MoneyBars(slots: List<Slot>, currency: String) {
    // Saved across recreation; the initial choice is the last slot with any money in or out, or
    // the last index.
    var at by rememberSaveable { mutableIntStateOf(slots.indices.lastOrNull {
            slots[it].income != 0L || slots[it].out != 0L } ?: slots.lastIndex) }
    // Clamps a saved index that may exceed a shorter slot list.
    val current = slots[at.coerceIn(slots.indices)]
    val income = ChartColors.income
    val out = ChartColors.out
    val grid = MaterialTheme.colorScheme.outlineVariant
    val baseColor = MaterialTheme.colorScheme.surfaceContainerHighest.copy(alpha = 0.6f)
    val measurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.labelSmall.copy(
        color = MaterialTheme.colorScheme.onSurfaceVariant)
    // Grows the bars from 0 to full height over 700ms once the chart enters composition.
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        reveal.animateTo(1f, tween(700, easing = FastOutSlowInEasing)) }

    Panel {
        ChartTitle(t("Money in and out"))
        Hint(current.span.pretty())
        Row(
            Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
        ) {
            Key(income, t("In"), current.income, currency, Modifier.weight(1f))
            Key(out, t("Out"), current.out, currency, Modifier.weight(1f))
        }
        // The spoken description names the selected span and its in and out amounts.
        val cd = current.span.pretty() + ". " +
            t("In") + " " + Money.format(current.income, currency) + ". " +
            t("Out") + " " + Money.format(current.out, currency)
        // Columns start at the left edge, so picking uses no inset.
        val inset = 0f
        // 190dp tall; picking maps across the full width and writes the saved index.
        val modifier = Modifier.fillMaxWidth().height(190.dp)
            .picks(slots.size, at, cd, inset) { at = it }
        Canvas(modifier) {
            val w = size.width
            val h = size.height
            val pad = 6.dp.toPx()

            // Tint the selected slot.
            val pitch = w / slots.size
            drawRect(
                baseColor, topLeft = Offset(at * pitch, 0f), size = Size(pitch, h - pad))

            // The ceiling is at least 1, so an all-zero chart does not divide by zero; with a max
            // of 500, a 250 bar reaches half of h − pad at full reveal.
            val ceiling = slots.maxOf { maxOf(it.income, it.out, 1L) }.toFloat()
            fun tall(v: Long) = (h - pad) * (v / ceiling) * reveal.value
            // With few slots the bars are wide enough to stamp a number on.
            val stamp = slots.size <= 12
            slots.forEachIndexed { i, slot ->
                val cx = w * (i + 0.5f) / slots.size
                // Each bar is 28% of the slot pitch.
                val bar = w / slots.size * 0.28f
                fun bar(color: Color, v: Long, dx: Float) {
                    // Zero and negative amounts draw neither a bar nor a label.
                    if (v <= 0) return
                    val t = tall(v)
                    drawRect(color, Offset(cx + dx - bar / 2, h - pad - t), Size(bar, t))
                    if (stamp) { val v = Money.short(v, currency)
                        val m = measurer.measure(v, labelStyle)
                        // A value that would overshoot the right edge is moved left.
                        val x = if (cx + dx + m.size.width / 2 > w)
                            cx + dx - m.size.width / 2 - bar / 2 - m.size.width
                        else cx + dx - m.size.width / 2
                        drawText(m, topLeft = Offset(x, h - pad - t - m.size.height - 2.dp.toPx()))
                    }
                }
                // Outgoing is centred half a bar plus 1dp left of centre and income the same
                // distance right, leaving a 2dp gap between them.
                bar(out, slot.out, -bar / 2 - 1.dp.toPx())
                bar(income, slot.income, bar / 2 + 1.dp.toPx())

                // The existing comment relies on every slot having both ends; the day count below
                // needs both.
                val s = slot.span.from!!
                // Days the slot covers, both ends counted; slots always have both ends.
                val days = ChronoUnit.DAYS.between(s, slot.span.to!!) + 1
                // A one-day slot shows the day of month, a slot up to 14 days shows day/month (a
                // week starting 3 March gives "3/3"), and longer slots show the short month name
                // in the default locale.
                val label = when {
                    days <= 1 -> "${s.get(ChronoField.DAY_OF_MONTH)}"
                    days <= 14 -> "${s.get(ChronoField.DAY_OF_MONTH)}/${s.monthValue}"
                    else -> s.month.getDisplayName(java.time.format.TextStyle.SHORT_STANDALONE, Locale.getDefault())
                }
                val labelLayout = measurer.measure(label, labelStyle)
                drawText(labelLayout, topLeft = Offset(
                    cx - labelLayout.size.width / 2, h - labelLayout.size.height))

                // The selected slot also gets a 1.5dp outline over its tint and bars.
                if (i == at)
                    drawRect(grid, Offset(i * pitch, 0f),
                        Size(pitch, h - pad), style = Stroke(1.5.dp.toPx()))
            }
        }
    }
}
