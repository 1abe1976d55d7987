package com.lanvera.app.ui

import com.lanvera.app.data.Repository

/** Marks a document sent. */
private suspend fun markSent(repo: Repository, id: String) = repo.markSent(id)
