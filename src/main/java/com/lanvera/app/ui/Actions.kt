package com.lanvera.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.lanvera.app.data.RuleException
import com.lanvera.app.domain.t
import com.lanvera.app.sync.ApiException
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Launches async work, shows snackbars, and tracks a shared busy flag so that
// only one action runs at a time.
class Actions(private val scope: CoroutineScope, private val snackbar: SnackbarHostState) {
    /**
     * Read by the UI; only run() changes it, so outside code cannot clear it while an action is
     * still running.
     */
    var busy by mutableStateOf(false)
        private set

    fun say(message: String) {
        // Replace any snackbar already on screen instead of queueing behind it.
        scope.launch {
            snackbar.currentSnackbarData?.dismiss()
            snackbar.showSnackbar(message)
        }
    }

    fun run(block: suspend () -> Unit) {
        if (busy) return // an action is already running — ignore further input
        // Set before launching so a second tap arriving before the coroutine starts is still
        // rejected.
        busy = true
        // On the main thread throughout: after a database write the block goes on to navigate and
        // to change what shows.
        scope.launch(Dispatchers.Main.immediate) {
            try {
                block()
            } catch (e: CancellationException) {
                // Rethrow so cancelling the scope ends the action quietly instead of showing it as
                // an error.
                throw e
            } catch (e: Exception) {
                // say() launches separately, so the snackbar never holds the busy flag.
                say(explain(e))
            } finally {
                // Always cleared, even after failure or cancellation, otherwise every later run()
                // would be ignored.
                busy = false
            }
        }
    }

}

/** The screen's [Actions], on its own coroutine scope (or on [scope], one that outlives it) and the app's snackbar. */
@Composable
fun rememberActions(scope: CoroutineScope = rememberCoroutineScope()): Actions {
    val snackbar = LocalSnackbar.current
    return remember(scope, snackbar) { Actions(scope, snackbar) }
}

/** What went wrong, in words for the user: rule and cloud errors carry their own text. */
fun explain(e: Exception): String = when (e) {
    is RuleException, is ApiException -> e.message
    is IOException -> t("No connection. Check the internet and try again.")
    else -> null
} ?: t("That did not work. Try again.")

@JvmName("explainReceiver")
fun Exception.explain(): String = explain(this)

