package com.lanvera.app.ui

import com.lanvera.app.data.Work
import com.lanvera.app.domain.hours
import com.lanvera.app.domain.t

/** Stops the current timer and announces the recorded hours. */
class SaveWorkAction(
    private val actions: Actions,
    private val work: Work,
) {
    suspend operator fun invoke() {
        // The announcement uses the minutes that stopping returns, so the timer must stop before
        // speaking.
        val minutes = work.stopTimer()
        actions.say(t("{0} saved.", hours(minutes)))
    }
}
