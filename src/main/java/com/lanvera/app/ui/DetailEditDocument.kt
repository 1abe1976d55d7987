package com.lanvera.app.ui

import com.lanvera.app.data.Repository

/** Copies the document into a new draft and opens it for editing. */
private suspend fun editDocument(nav: Nav, repo: Repository, id: String) {
    val draft = repo.copyToDraft(id)
    // Opens the copy's id, not the id passed in.
    nav.edit(draft.id)
}
