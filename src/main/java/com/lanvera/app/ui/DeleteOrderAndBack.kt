package com.lanvera.app.ui

import com.lanvera.app.data.Work

/**
 * Navigates back only after deleteOrder returns without throwing.
 */
private suspend fun deleteOrderAndBack(work: Work, nav: Nav, id: String) {
    work.deleteOrder(id)
    nav.back()
}
