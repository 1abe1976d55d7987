package com.lanvera.app.ui

import com.lanvera.app.data.Repository

/** Answers the quote with yes. */
private suspend fun answerQuote(repo: Repository, id: String) = repo.answerQuote(id, true)
