package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.data.PlanInfo

/** The app's graph, provided once by [AppRoot] for every screen below it. */
val LocalGraph = staticCompositionLocalOf<Graph> { error("No Graph: provide LocalGraph at the root") }

/** The same as [LocalGraph], under the name some screens use. */
@get:JvmName("getLocalGraphLower")
val localGraph get() = LocalGraph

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
