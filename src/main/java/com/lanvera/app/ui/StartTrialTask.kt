package com.lanvera.app.ui

import androidx.compose.runtime.MutableIntState

import com.lanvera.app.Graph

/** Start the trial, then bump the counter the plan screen watches. */
class StartTrialTask(
    private val graph: Graph,
    private val again: MutableIntState
) {
    /**
     * The counter moves only if the ask returns, so a failure leaves it unchanged.
     */
    suspend fun run() {
        graph.ask("start_trial")
        again.intValue++
    }
}
