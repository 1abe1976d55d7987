/*
 * Saves the business through steady(graph), first storing the trimmed person name as the cloud
 * display name when one is given.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph
import com.lanvera.app.data.Business

suspend fun cloudSetup(
    graph: Graph,
    person: MutableState<String>,
    business: Business,
) {
    // A blank name keeps the existing display name.
    if (person.value.isNotBlank()) {
        graph.prefs.updateCloud { it.copy(displayName = person.value.trim()) }
    }
    steady(graph) { graph.repo.saveBusiness(business) }
}
