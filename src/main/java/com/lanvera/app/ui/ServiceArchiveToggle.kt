/*
 * Saves a copy of the service with its archived flag flipped, then navigates back.
 */
package com.lanvera.app.ui

import com.lanvera.app.data.Repository
import com.lanvera.app.data.Service

/** Hide an item, or bring it back. */
internal class ServiceArchiveToggle(private val repo: Repository, private val existing: Service, private val nav: Nav) {
    suspend fun toggle() {
        repo.saveService(existing.copy(archived = !existing.archived))
        // Runs once the save returns.
        nav.back()
    }
}
