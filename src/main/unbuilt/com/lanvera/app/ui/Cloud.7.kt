/*
 * A Compose form that takes an email account through sign-in, sign-up, confirmation and passphrase
 * reset, driven by a single saveable mode. Every button that contacts the sync engine goes through
 * actions.run, and the main button stays disabled while actions.busy is true. Each call that
 * yields a session passes it to the local open helper, which is also handed to the Google and
 * passkey flows. Those alternative routes appear only in IN mode.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lanvera.app.BuildConfig
import com.lanvera.app.data.Business
import com.lanvera.app.data.Session
import com.lanvera.app.domain.t
import com.lanvera.app.sync.GoogleSignIn

import kotlinx.coroutines.launch

/** Signs in, creates an account, confirms it or resets a passphrase, depending on the mode. */
@Composable
fun SignIn(openPage: (Any) -> Unit) {
  val graph = LocalGraph.current
  val scope = rememberCoroutineScope()
  val actions = rememberActions()
  // Mode starts at IN. rememberSaveable keeps the mode and all three fields across recreation, so
  // a half-finished confirmation survives rotation.
  var mode by rememberSaveable { mutableStateOf(Mode.IN) }
  var email by rememberSaveable { mutableStateOf("") }
  var password by rememberSaveable { mutableStateOf("") }
  var code by rememberSaveable { mutableStateOf("") }

  /** Opens the session through the sync engine. */
  suspend fun open(s: Session) {
    // Google, passkey and form sign-ins all reach the sync engine through this one path.
    graph.steady { graph.sync.open(s) }
  }

  // Failures land in actions.errorText, with a fixed sentence when the exception has no localized
  // message.
  val google by rememberGoogleSignIn(::open) {
    actions.errorText = it.localizedMessage ?: t("That did not work. Try again.")
  }
  val g = google
  // True while Fetching or Exchanging, which disables the Google button so a second launch cannot
  // start mid-flow.
  val inProgress = g is GoogleSignIn.State.Fetching || g is GoogleSignIn.State.Exchanging

  Section {
    Heading(t("Nothing leaves your device yet"))
    Text(
      t(
        "Make an account to keep a copy in the cloud, work from another phone and add staff. LanveRa " +
          "never needs this. Everything above works on your own."
      ),
      fontSize = 14.sp,
      color = Muted,
      lineHeight = 21.sp
    )
    Text(
      t("You own this key. So does anyone it is shared with. Your data can be read by them."),
      fontSize = 13.sp,
      color = Muted,
      fontWeight = FontWeight.Medium
    )
  }

  // Shown only when the build carries a non-empty Google client id and the form is in IN mode.
  if (BuildConfig.GoogleClientId.isNotEmpty() && mode == Mode.IN) {
    MainButton(
      t("Continue with Google"),
      "G",
      enabled = !inProgress,
      onClick = { scope.launch { google.launch() } }
    )
    if (g is GoogleSignIn.State.Failed) Hint(g.reason)
    Divider("G")
  }

  // Only in IN mode and when GoogleSignIn.available is true. Errors from passkeys.sign are written
  // to actions.errorText.
  if (mode == Mode.IN && GoogleSignIn.available) {
    OutlinedButton(
      modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
      onClick = { scope.launch { passkeys.sign(::open, scope) { actions.errorText = it } } }
    ) { Text(t("Sign in with a passkey")) }
  }

  Field(t("Email"), email, onChange = { email = it })
  // Hidden in FORGOT and CONFIRM. CONFIRM sends the passphrase kept from UP, unseen.
  if (mode != Mode.FORGOT && mode != Mode.CONFIRM) {
    // Since FORGOT and CONFIRM are excluded above, the else branch serves only UP.
    val hint =
      when (mode) {
        Mode.IN -> t("We can only read it. We cannot recover it for you.")
        Mode.RESET -> t("A new one, whether it replaces what you had or begins this.")
        else -> t("Use a long phrase you will remember. There is no way back in without it.")
      }
    Field(t("Passphrase"), password, hint = hint, isPassword = true, onChange = { password = it })
  }
  if (mode == Mode.CONFIRM || mode == Mode.RESET) {
    // Trimmed on every keystroke, so a pasted code with surrounding spaces is stored clean.
    Field(
      t("Confirmation code"),
      code,
      hint = t("From the email we sent you. Refreshing does not make it arrive faster."),
      onChange = { code = it.trim() }
    )
  }
  // Performs whichever action the current mode stands for.
  Button(
    onClick = {
      actions.run {
        when (mode) {
          Mode.IN -> open(graph.sync.signIn(email.trim(), password))
          Mode.UP -> {
            graph.sync.signUp(email.trim(), password)
            // The mode moves on only after signUp returns. If it throws, the rest of this branch
            // is skipped and the form stays in UP. The passphrase is kept for confirm.
            mode = Mode.CONFIRM
            return@run
          }
          Mode.CONFIRM -> {
            open(graph.sync.confirm(email.trim(), code, password))
            // Cleared only after confirm and open both return, so a rejected code stays editable.
            code = ""
          }
          Mode.FORGOT -> {
            graph.sync.forgot(email.trim())
            // Moving to RESET reveals both the code and passphrase fields at once.
            mode = Mode.RESET
          }
          Mode.RESET -> {
            open(graph.sync.reset(email.trim(), code, password))
            code = ""
          }
        }
        // Reached only when the branch above finished without throwing and was not sign-up, so a
        // failed attempt keeps the typed passphrase.
        password = ""
      }
    },
    enabled = !actions.busy
  ) {
    Text(
      when (mode) {
        Mode.IN -> t("Sign in")
        Mode.UP -> t("Create account")
        Mode.CONFIRM -> t("Confirm")
        Mode.FORGOT -> t("Send code")
        Mode.RESET -> t("Save and sign in")
      }
    )
  }

  // Read during composition, so the passkey offer follows Session.hasPassphrase only as often as
  // this form recomposes.
  val complete = Session.hasPassphrase
  if (mode == Mode.IN && complete) {
    TextButton(
      onClick = { actions.run { passkeys.make(graph) { actions.errorText = it } } }
    ) { Text(t("Save a passkey on this phone")) }
  }
  Spaced()

  Column(
    Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(4.dp),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    // From IN this goes to UP. From UP, CONFIRM, FORGOT or RESET it returns to IN. In both
    // directions it clears the error and notice, though the typed fields remain.
    TextButton(onClick = {
      mode = if (mode == Mode.IN) Mode.UP else Mode.IN
      actions.errorText = null
      actions.notice = null
    }) { Text(if (mode == Mode.IN) t("Make an account") else t("I already have one")) }
    // Opening the security page also goes through actions.run.
    TextButton(
      modifier = Modifier.testTag("security"),
      onClick = { actions.run { openPage(Screen.Security) } }
    ) { Text(t("Preferences and backups")) }
  }
}
