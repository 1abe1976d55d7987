package com.lanvera.app.ui

import com.lanvera.app.Graph

/**
 * Runs a sync.
 */
internal suspend fun accountSync(
    g: Graph,
) {
    // Suspends until the sync call returns; it adds no handling of its own.
    g.sync.sync()
}
