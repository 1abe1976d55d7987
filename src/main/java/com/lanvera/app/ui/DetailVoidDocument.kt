package com.lanvera.app.ui

import com.lanvera.app.data.Repository

/** Voids a document, giving the reason. */
private suspend fun voidDocument(repo: Repository, id: String, why: String) = repo.voidDocument(id, why)
