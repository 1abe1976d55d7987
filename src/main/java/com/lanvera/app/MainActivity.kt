package com.lanvera.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.lanvera.app.data.AppLocale
import com.lanvera.app.data.ThemeMode
import com.lanvera.app.domain.t
import com.lanvera.app.sync.SyncWorker
import com.lanvera.app.ui.AppRoot
import com.lanvera.app.ui.LanveraTheme
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * The app's only Activity. FragmentActivity so the biometric prompt has the
 * host it needs. Edge-to-edge: content draws behind the bars.
 *
 * With app lock on, the app locks again once it has been away for more than
 * a minute.
 */
class MainActivity : FragmentActivity() {

    private val graph get() = (application as LanveraApp).graph

    private var locked by mutableStateOf(false)

    /** True on a fresh start until [AppRoot] reports the opening finished. */
    internal var opening by mutableStateOf(false)
        private set

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before resources are created, so the chosen language applies to the first layout.
        applyOverrideConfiguration(AppLocale.layer(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLocale.apply(this)

        // Re-render when language changes: recreate. drop(1) skips the
        // initial value.
        lifecycleScope.launch {
            graph.prefs.language.drop(1).collect { recreate() }
        }

        // graph.unlocked lives in the application graph, so a recreate (language change) keeps an
        // earlier unlock and does not ask again.
        locked = graph.prefs.appLock.value && !graph.unlocked
        graph.unlocked = !locked
        opening = savedInstanceState == null

        // Only on a fresh start; a recreate keeps the same intent and would otherwise finish
        // sign-in or navigate a second time.
        if (savedInstanceState == null) follow(intent)

        setContent {
            val mode by graph.prefs.theme.collectAsStateWithLifecycle()
            val dark = when (mode) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }

            // Bar icons follow the theme; dark bars while opening.
            LaunchedEffect(dark, opening) {
                // Transparent bars in both modes; true makes the icons light.
                val style = SystemBarStyle.auto(0, 0) { dark || opening }
                enableEdgeToEdge(
                    statusBarStyle = style,
                    navigationBarStyle = style,
                )
            }

            LanveraTheme(dark) {
                AppRoot(
                    graph = graph,
                    locked = locked,
                    unlock = ::unlock,
                    canLock = ::canLock,
                    opening = opening,
                    onOpened = { opening = false },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        follow(intent)
    }

    private fun follow(intent: Intent) {
        // Google consent: the browser redirects to our custom scheme, and
        // the callback finishes here.
        intent.data?.takeIf { it.scheme == packageName && it.host == "auth" }?.let { u ->
            graph.google.finish(
                code = u.getQueryParameter("code"),
                error = u.getQueryParameter("error"),
            )
            // An auth callback carries no notice or open extras.
            return
        }
        intent.getStringExtra("notice")?.let { noticeId ->
            graph.scope.launch { graph.db.notices().read(noticeId) }
        }
        // A tap on one of our own notifications names where to go.
        intent.getStringExtra("open")?.let { open ->
            graph.go(intent.getStringExtra("business"), open)
        }
    }

    override fun onStart() {
        super.onStart()
        // leftAt of 0 means the app never left. elapsedRealtime keeps counting in deep sleep and
        // ignores clock changes; 60_000 ms is the one-minute grace.
        if (graph.leftAt > 0 &&
            SystemClock.elapsedRealtime() - graph.leftAt > 60_000L &&
            graph.prefs.appLock.value
        ) {
            locked = true
            graph.unlocked = false
        }
        // Cleared so a later onStart without an onStop in between cannot lock by an old timestamp.
        graph.leftAt = 0
        graph.visible = true
        // App-open reminder pass.
        graph.scope.launch { graph.repo.checkReminders() }
        // Online: changes made elsewhere arrive the moment the user looks,
        // not at the next daily tick.
        if (graph.prefs.cloud.value.online) SyncWorker.request(this)
    }

    override fun onStop() {
        super.onStop()
        graph.visible = false
        // Rotation and recreate also pass through onStop, so they start no away timer and cannot
        // trigger the lock.
        if (!isChangingConfigurations) graph.leftAt = SystemClock.elapsedRealtime()
    }

    internal fun canLock(): Boolean {
        // Keep these in step with setAllowedAuthenticators, so canLock is true only when the
        // prompt can run.
        val authenticators = BIOMETRIC_WEAK or DEVICE_CREDENTIAL
        return BiometricManager.from(this).canAuthenticate(authenticators) ==
            BiometricManager.BIOMETRIC_SUCCESS
    }

    private fun open() {
        locked = false
        graph.unlocked = true
    }

    internal fun unlock() {
        if (!canLock()) {
            // Never lock the user out of their own data.
            graph.prefs.setAppLock(false)
            open()
            return
        }
        BiometricPrompt(this, ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                // Only success opens; a cancel or error leaves the app locked until unlock is
                // called again.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = open()
            },
        ).authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle(t("Unlock Lanvera"))
                .setAllowedAuthenticators(BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
                .build()
        )
    }
}
