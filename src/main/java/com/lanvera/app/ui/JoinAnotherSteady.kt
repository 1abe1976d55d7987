/*
 * Wraps joinAnotherJoin in steady(g); the code's value is read only when that block runs.
 */
package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph

internal suspend fun joinAnotherSteady(
    g: Graph,
    code: MutableState<String>,
) {
    steady(g) { joinAnotherJoin(g, code) }
}
