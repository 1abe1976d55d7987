package com.lanvera.app.ui

import com.lanvera.app.data.Work

/** Stops the current timer, passing false as its first argument. */
class StopTimerAction(private val work: Work) {
    suspend operator fun invoke() {
        // Any value returned is discarded, so nothing is announced after stopping.
        work.stopTimer(false)
    }
}
