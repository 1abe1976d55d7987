/*
 * Publishes b through g.sync with the person text trimmed, so " x " is sent as "x".
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph
import com.lanvera.app.data.Business

internal suspend fun joinPanelPublish(
    g: Graph,
    b: Business,
    person: MutableState<String>,
) {
    g.sync.publish(b, person.value.trim())
}
