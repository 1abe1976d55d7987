package com.lanvera.app.ui

import androidx.compose.runtime.MutableState
import com.lanvera.app.Graph
import com.lanvera.app.data.Session
import com.lanvera.app.sync.ApiException

suspend fun cloudSignInFlow(
    graph: Graph,
    mode: MutableState<Mode>,
    email: MutableState<String>,
    password: MutableState<String>,
    code: MutableState<String>,
) {
    when (mode.value) {
        Mode.IN  -> try { signInOpen(graph, graph.api.signIn(email.value, password.value)) }
                    catch (e: ApiException) {
                        // An unconfirmed email moves to CONFIRM, yet the error is still rethrown
                        // to the caller.
                        if (e.id == "email_not_confirmed")
                            mode.value = Mode.CONFIRM
                        throw e
                    }
        Mode.UP  -> {
            val session = graph.api.signUp(email.value, password.value)
            // No session from sign-up means confirmation is needed, so the code step follows.
            if (session != null) signInOpen(graph, session)
            else mode.value = Mode.CONFIRM
        }
        Mode.CONFIRM ->
                    signInOpen(graph, graph.api.verifyCode(email.value, code.value, "signup"))
        Mode.FORGOT -> {
            graph.api.sendRecovery(email.value)
            // Cleared so the reset step starts empty instead of reusing earlier input.
            code.value = ""
            password.value = ""
            mode.value = Mode.RESET
        }
        // The recovery code yields a session; the new password is set on
        // it and the user comes out signed in.
        Mode.RESET -> {
            val recovered = graph.api.verifyCode(email.value, code.value, "recovery")
            graph.api.setPassword(recovered.accessToken, password.value)
            signInOpen(graph, recovered)
        }
    }
}

/** Opens the cloud on the new session, in the graph's scope so leaving the screen can't cut it off. */
suspend fun signInOpen(graph: Graph, s: Session) = steady(graph) { graph.sync.open(s) }

/** The email step of sign-in, sign-up, confirm, forgot or reset, by [mode], as an action. */
fun Actions.authenticate(
    graph: Graph,
    mode: MutableState<Mode>,
    email: MutableState<String>,
    password: MutableState<String>,
    code: MutableState<String>,
) = run { cloudSignInFlow(graph, mode, email, password, code) }
