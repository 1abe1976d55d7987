package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.domain.t

/** Sign in to the account, create one, confirm it, or reset a forgotten password. */
@Composable
fun SignIn() {
    val graph = LocalGraph.current
    val actions = rememberActions()
    var mode by rememberSaveable { mutableStateOf(Mode.IN) }
    // Pre-filled with the email of the stored session, if there is one.
    var email by rememberSaveable { mutableStateOf(graph.prefs.cloud.value.session?.email.orEmpty()) }
    // Unlike email and code, the password uses plain remember, so it is never written to saved
    // state and is cleared when the screen is recreated.
    var password by remember { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    val google by graph.google.state.collectAsStateWithLifecycle()
    val openPage = rememberPageOpener()
    val heading = when (mode) {
        Mode.IN -> t("Sign in")
        Mode.UP -> t("Create an account")
        Mode.CONFIRM -> t("Confirm your email")
        Mode.FORGOT -> t("Reset your password")
        Mode.RESET -> t("Choose a new password")
    }
    Text(heading, style = MaterialTheme.typography.headlineSmall)
    // "Continue with Google" is offered with both the sign-in and the create-an-account screen.
    if (mode == Mode.IN || mode == Mode.UP) {
        OutlinedButton(
            onClick = { actions.google(openPage, graph) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp),
            enabled = !actions.busy && !google.busy,
            shape = MaterialTheme.shapes.medium,
        ) { Text(t("Continue with Google")) }
        if (google.busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        if (google.problem.isNotBlank()) {
            Text(google.problem, color = MaterialTheme.colorScheme.error)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            HorizontalDivider(modifier = Modifier.weight(1f))
            Hint(t("or use your email"))
            HorizontalDivider(modifier = Modifier.weight(1f))
        }
    }
    when (mode) {
        Mode.CONFIRM -> Hint(t("Enter the code we sent to {0}.", email))
        Mode.FORGOT -> Hint(t("We will email you a code."))
        Mode.RESET -> Hint(t("If {0} has an account, a code is on its way.", email))
        else -> Unit
    }
    if (mode == Mode.IN || mode == Mode.UP || mode == Mode.FORGOT) {
        // Trimming on every change means spaces cannot be typed into the email at all.
        Field(t("Email"), email, onChange = { email = it.trim() }, keyboard = KeyboardType.Email)
    }
    // The email field is hidden here, so the code is sent along with the email already entered,
    // which the hints also show.
    if (mode == Mode.CONFIRM || mode == Mode.RESET) {
        Field(t("Code"), code, keyboard = KeyboardType.Number, onChange = { code = it.trim() })
    }
    // A password is asked for when signing in, creating an account and choosing a new one.
    if (mode != Mode.CONFIRM && mode != Mode.FORGOT) {
        PasswordField(
            label = if (mode == Mode.IN) t("Password") else t("New password"),
            value = password,
            supporting = if (mode == Mode.IN) null else t("At least 8 characters"),
            onChange = { password = it },
        )
    }
    // The button enables only when these checks pass and no request is running. Only creating an
    // account or resetting checks the 8-character minimum shown under the field; sign-in accepts
    // any non-empty password. For example, "a@b" with a 7-character password can sign in but
    // cannot create an account.
    val ready = !actions.busy && when (mode) {
        Mode.IN -> email.isNotBlank() && password.isNotEmpty()
        Mode.UP -> email.contains('@') && password.length >= 8
        // Six is a minimum, so a longer code also enables the button.
        Mode.CONFIRM -> code.length >= 6
        Mode.FORGOT -> email.contains('@')
        Mode.RESET -> code.length >= 6 && password.length >= 8
    }
    Button(
        onClick = { actions.authenticate(graph, mode, email, password, code) },
        modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
        enabled = ready,
        shape = MaterialTheme.shapes.medium,
    ) {
        when (mode) {
            Mode.IN -> Text(t("Sign in"))
            Mode.UP -> Text(t("Create account"))
            Mode.CONFIRM -> Text(t("Confirm"))
            Mode.FORGOT -> Text(t("Send reset code"))
            Mode.RESET -> Text(t("Reset password"))
        }
    }
    if (actions.busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    if (mode == Mode.IN) {
        TextButton(onClick = { mode = Mode.UP }) { Text(t("Create an account")) }
        TextButton(onClick = { mode = Mode.FORGOT }) { Text(t("Forgot your password?")) }
    } else {
        // Switching modes keeps email, code and password as they are.
        TextButton(onClick = { mode = Mode.IN }) { Text(t("Back to sign in")) }
    }
}
