package com.lanvera.app.ui

import com.lanvera.app.data.Repository

// Voids a payment, recording the given reason.
suspend fun voidReceiptPayment(repo: Repository, id: String, why: String) {
    // The reason is passed through as given, even when empty.
    repo.voidPayment(id, why)
}
