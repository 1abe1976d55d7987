/*
 * Runs accountSignOut with the same everywhere flag inside steady(g).
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph

internal suspend fun accountSignOutSteady(
    g: Graph,
    everywhere: Boolean,
) {
    steady(g) { accountSignOut(g, everywhere) }
}
