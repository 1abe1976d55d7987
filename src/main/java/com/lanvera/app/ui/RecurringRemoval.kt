package com.lanvera.app.ui

import com.lanvera.app.data.Recurring
import com.lanvera.app.data.Repository

// Stops the recurring schedule and marks it as deleted.
internal suspend fun saveRemovedRecurring(repo: Repository, recurring: Recurring) {
    // Both flags change in one save, not two separate writes.
    repo.saveRecurring(recurring.copy(active = false, deleted = true))
}
