package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.lanvera.app.data.Service
import com.lanvera.app.data.Work
import com.lanvera.app.data.transfer
import com.lanvera.app.domain.t

/** Posts the transfer's chosen lines at their entered quantities, then returns and announces the save. */
internal suspend fun saveTransfer(
    work: Work, chosen: List<Service>, nav: Nav, actions: Actions,
    fromVal: MutableState<String>, toVal: MutableState<String>,
    qty: SnapshotStateMap<String, Long>, noteVal: MutableState<String>
) {
    work.transfer(
        fromVal.value,
        toVal.value,
        chosen.associateWith { svc -> qty[svc.id]!! },
        noteVal.value
    )
    // Runs only after transfer returns; if it throws, the screen stays and nothing is announced.
    nav.back()
    actions.say(t("Saved."))
}
