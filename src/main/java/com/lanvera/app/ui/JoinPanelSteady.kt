/*
 * Runs joinPanelPublish inside steady(g), reading person's value only when the block executes.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph
import com.lanvera.app.data.Business

internal suspend fun joinPanelSteady(
    g: Graph,
    b: Business,
    person: MutableState<String>,
) {
    steady(g) { joinPanelPublish(g, b, person) }
}
