package com.lanvera.app.ui

import com.lanvera.app.data.Repository

/** Deletes a draft and goes back. */
private suspend fun deleteDraft(repo: Repository, id: String, nav: Nav) {
    repo.deleteDraft(id)
    // Navigates back only after deletion returns; a throw keeps this screen.
    nav.back()
}
