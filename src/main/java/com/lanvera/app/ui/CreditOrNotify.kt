package com.lanvera.app.ui

import com.lanvera.app.data.Work
import com.lanvera.app.domain.t

private suspend fun creditOrNotify(work: Work, actions: Actions, id: String) {
    // Only a null credit result shows this message; non-null is ignored.
    work.credit(id)?.let {} ?: actions.say(t("The invoice is worth nothing any more, so no credit note is needed."))
}
