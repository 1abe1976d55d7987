package com.lanvera.app.ui

import com.lanvera.app.data.Repository

/** Files the document through the repository's work. */
private suspend fun fileDocument(repo: Repository, id: String, p: String) {
    // Filing is delegated to work; p is passed through unchecked here.
    repo.work.fileDocument(id, p)
}
