package com.lanvera.app.ui

import com.lanvera.app.data.Work

/**
 * Opens the editor on the id sendBack returns, not the input id.
 */
private suspend fun sendBackAndEdit(nav: Nav, work: Work, id: String) = nav.editOrder(work.sendBack(id).id)
