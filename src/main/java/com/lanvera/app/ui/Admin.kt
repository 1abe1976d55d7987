/*
 * Shows the admin console, which reads one overview from the cloud and lays it out as settings,
 * totals, prices, accounts and a log. `AdminScreen` first decides from the stored plans whether
 * this account is an admin. Only then does it fetch and decode the overview. Errors are kept as
 * text to show in place of the console. `instant` turns a cloud timestamp with an offset into
 * epoch milliseconds; `OffsetDateTime.parse` throws on text without an offset.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AdminPanelSettings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.AdminOverview
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t
import com.lanvera.app.sync.cloudJson
import java.time.OffsetDateTime

/** An ISO timestamp from the cloud as epoch milliseconds. */
fun instant(at: String): Long = OffsetDateTime.parse(at).toInstant().toEpochMilli()

/** The admin console: settings, totals, prices, accounts and the action log; for admins only. */
@Composable
fun AdminScreen(nav: Nav) {
    val graph = LocalGraph.current
    // The account-wide packs are read without a session; an org's plan, read with the account's
    // token, is where the cloud can tell this account is an admin.
    val plans by graph.prefs.plans.collectAsStateWithLifecycle()
    // The account counts as an admin if its own plan says so or if any org plan says so; with no
    // org plans, only `ownPlan()` decides.
    val admin = ownPlan().admin || plans.values.any { it.admin }
    // Null while loading; asked for only by an admin account.
    val overview by produceState<Load<AdminOverview?>?>(null, admin) {
        // `produceState` is keyed on `admin`, so the fetch restarts when `admin` changes. Any
        // exception in the ask or the decode becomes a `Load` with a null value and the explained
        // problem, which the third branch below shows.
        if (admin) value = try {
            Load(cloudJson.decodeFromJsonElement(AdminOverview.serializer(), graph.ask("admin_overview")), "")
        } catch (e: Exception) {
            Load(null, explain(e))
        }
    }
    Screen(t("Admin"), nav::back) { pad ->
        val o = overview
        // The `!admin` branch must come first, because a non-admin never fetches and the overview
        // stays null; without it, `Loading` would show forever.
        when {
            !admin -> EmptyState(Icons.TwoTone.AdminPanelSettings, t("For admins only"), t("This account cannot see the admin console."))
            o == null -> Loading(pad)
            o.value == null -> FormColumn(pad) { Hint(o.problem) }
            else -> {
                val log = AdminLogItem(o.value.log)
                LazyColumn(contentPadding = pad) {
                    item {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Panel {
                                Heading(t("Settings"), small = true)
                                ValueRow(t("Limits enforced"), if (o.value.settings.enforce) t("Yes") else t("No"))
                                ValueRow(t("Selling"), if (o.value.settings.selling) t("Yes") else t("No"))
                                ValueRow(t("Mail ready"), if (o.value.settings.mailReady) t("Yes") else t("No"))
                                ValueRow(t("Trial days"), o.value.settings.trialDays.toString())
                                ValueRow(t("Grace days"), o.value.settings.graceDays.toString())
                            }
                            Panel {
                                Heading(t("Totals"), small = true)
                                // Totals are listed in the map's own order, and their keys are
                                // shown raw, not passed through `t`.
                                for ((k, v) in o.value.totals) ValueRow(k, v.toString())
                            }
                            Panel {
                                Heading(t("Prices"), small = true)
                                for (p in o.value.prices) ValueRow("${p.planId} · ${periodLabel(p.period)}", Money.format(p.amount, p.currency))
                            }
                            Heading(t("Accounts"))
                        }
                    }
                    items(o.value.accounts.size) { i ->
                        val a = o.value.accounts[i]
                        RecordRow(
                            title = a.email.ifBlank { a.id },
                            subtitle = t("{0} businesses, {1} invoices, {2} receipts", a.businesses, a.invoices, a.receipts),
                            trailing = if (a.suspended) t("On hold") else a.plan,
                        )
                    }
                    item { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { Heading(t("Log")) } }
                    // Log rows are drawn by index through the `AdminLogItem` built above from the
                    // same list, so both read the same entries.
                    items(o.value.log.size) { i -> log.Content(this, i) }
                }
            }
        }
    }
}
