/*
 * Joins using the untrimmed code text and the display name from cloud preferences.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph

internal suspend fun joinAnotherJoin(
    g: Graph,
    code: MutableState<String>,
) {
    g.sync.joinWithCode(code.value, g.prefs.cloud.value.displayName)
}
