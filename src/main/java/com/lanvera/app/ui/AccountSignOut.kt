/*
 * Signs out through g.sync, passing the everywhere flag unchanged; exceptions reach the caller.
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph

internal suspend fun accountSignOut(
    g: Graph,
    everywhere: Boolean,
) {
    g.sync.signOut(everywhere)
}
