package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.WorkspacePremium
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.domain.t

/** The plan in force for [b]: its own, else the account's; follows changes. */
@Composable
fun planOf(b: Business): PlanInfo? {
    val prefs = LocalGraph.current.prefs
    // Read as state so a plan arriving from the cloud recomposes the caller.
    val plans by prefs.plans.collectAsStateWithLifecycle()
    val packs by prefs.packs.collectAsStateWithLifecycle()
    return plans[b.id] ?: packs
}

@Composable
@JvmName("planOfReceiver")
fun Business.planOf(): PlanInfo? = planOf(this)

/** The account's own plan, for a business not made yet; FREE when there is none. */
@Composable
fun ownPlan(): PlanInfo {
    val packs by LocalGraph.current.prefs.packs.collectAsStateWithLifecycle()
    return packs ?: PlanInfo()
}

/** Whether [b]'s plan prints its logo on documents; without a plan it does. */
@Composable
fun printsLogo(b: Business): Boolean = planOf(b)?.may("branding") != false

/** Where a pack is needed and not held: what it brings, and the way to the plan page. */
@Composable
fun PackNeeded(nav: Nav, icon: ImageVector, title: String, text: String) {
    Panel(Modifier.padding(16.dp).rise(), spacing = 12.dp) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            IconTile(icon)
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
        MainButton(t("See the packs")) { nav.open("plan") }
    }
}

/** Over records made under a pack that has ended: they stay, readable; the plan page brings it back. */
@Composable
fun PackEnded(nav: Nav) {
    Panel(onClick = { nav.open("plan") }) {
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
            IconTile(Icons.TwoTone.WorkspacePremium, 40.dp)
            Column(Modifier.weight(1f)) {
                Text(t("Your pack has ended"), style = MaterialTheme.typography.titleMedium)
                Hint(t("What you made is kept and can be read. Renew to change it again."))
            }
        }
    }
}
