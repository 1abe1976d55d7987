package com.lanvera.app.ui

import com.lanvera.app.data.Repository

/** Looks up the order for this document's return and opens it for editing. */
private suspend fun editOrder(nav: Nav, repo: Repository, id: String) {
    val refund = repo.work.returnOf(id)
    // Editing targets the return's id, not this document's id.
    nav.editOrder(refund.id)
}
