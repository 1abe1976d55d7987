package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.data.Work
import com.lanvera.app.domain.OrderKind

private suspend fun confirmOrder(work: Work, id: String, kind: OrderKind, sheet: MutableState<String>) {
    work.confirm(id)
    // The send sheet opens only for kinds whose back flag is false.
    if (!kind.back) sheet.value = "send"
}
