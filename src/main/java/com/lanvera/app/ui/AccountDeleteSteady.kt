/*
 * Runs accountDelete inside steady(g), so deletion goes through that shared wrapper.
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph

internal suspend fun accountDeleteSteady(
    g: Graph,
) {
    steady(g) { accountDelete(g) }
}
