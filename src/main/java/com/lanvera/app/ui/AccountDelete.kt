/*
 * Deletes the account through g.sync; any exception reaches the caller unhandled.
 */
package com.lanvera.app.ui

import com.lanvera.app.Graph

internal suspend fun accountDelete(
    g: Graph,
) {
    g.sync.deleteAccount()
}
