/*
 * Joins the cloud by code inside steady(graph), sending the code as typed but the person's name
 * trimmed.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph

suspend fun cloudJoinPanelSync(
    graph: Graph,
    code: MutableState<String>,
    person: MutableState<String>,
) {
    steady(graph) {
        graph.sync.joinWithCode(code.value, person.value.trim())
    }
}
