/*
 * Shows a business's pack page: the plan in force, every plan on sale with a price per billing
 * period, and a trial offer. The plan comes from planOf, which prefers the business's own plan
 * over the account's and is read again whenever the stored plans change. Each offer's buy button
 * starts a checkout task. Starting a trial runs a task that is handed the counter keying the
 * refresh effect, so the plan is fetched again once that counter rises above zero.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t

/** A billing period in words; an unknown one counts as a month, as monthsOf does. */
fun periodLabel(p: String): String = when (p) {
    "QUARTER" -> t("Every 3 months")
    "HALF" -> t("Every 6 months")
    "YEAR" -> t("Every year")
    else -> t("Every month")
}

/** The plan in force, the plans on sale with their prices, and the trial. */
@Composable
fun PlanScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val context = LocalContext.current
    val actions = rememberActions()
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    // With no plan at all a default PlanInfo is used, so the rows below always have fields to
    // read.
    val plan = planOf(business) ?: PlanInfo()
    // Bumped when a trial starts, so the plan is fetched again.
    val again = remember { mutableIntStateOf(0) }
    LaunchedEffect(again.intValue) {
        // The effect also runs on first composition with the counter at 0, which this check skips,
        // so opening the page fetches nothing; a failed fetch is caught by runCatching rather than
        // thrown out of the effect.
        if (again.intValue > 0) runCatching {
            // A business synced to the cloud has its own plan refreshed; any other falls back to
            // refreshing the account's packs.
            if (business.id in cloud.orgs) graph.sync.refreshPlan(business.id) else graph.sync.refreshPacks(now = true)
        }
    }
    Screen(t("Packs"), nav::back) { pad ->
        FormColumn(pad) {
            Panel {
                ValueRow(t("Now"), plan.name, strong = true)
                // take(10) keeps the first ten characters of the stored value, so a longer
                // timestamp shows only its leading part.
                plan.paidUntil?.let { ValueRow(t("Paid until"), it.take(10)) }
                plan.trialUntil?.let { ValueRow(t("Trial until"), it.take(10)) }
                if (plan.suspended) Text(plan.suspendReason.ifBlank { t("This account is on hold.") }, color = MaterialTheme.colorScheme.error)
            }
            // Only an owner of a business online can buy for it.
            if (!plan.mine) Hint(t("Only the owner of {0} can change its pack.", business.name))
            for (row in plan.plans.filter { it.forSale }) {
                Panel {
                    Heading(row.name, small = true)
                    for (price in row.offers) {
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            Text(periodLabel(price.period), Modifier.weight(1f))
                            Text(Money.format(price.amount, price.currency))
                        }
                        // The plan already held lists its prices without buy buttons, and a viewer
                        // who does not own the business sees prices only.
                        if (plan.mine && row.id != plan.plan) {
                            // Disabled while the runner is busy, so a second checkout cannot start
                            // before the first finishes.
                            OutlinedButton({ actions.run { OpenPlanCheckout(graph, context, actions, row, price).run() } }, enabled = !actions.busy) {
                                Text(t("Buy {0}", periodLabel(price.period).lowercase()))
                            }
                        }
                    }
                }
            }
            // A trial is offered while nothing is paid; the cloud decides whether one is open.
            if (plan.mine && !plan.paid() && plan.trialUntil == null) {
                MainButton(t("Start a free trial"), enabled = !actions.busy) {
                    actions.run { StartTrialTask(graph, again).run() }
                }
            }
            Hint(t("Payment opens in your browser. The pack shows here once it is paid."))
        }
    }
}
