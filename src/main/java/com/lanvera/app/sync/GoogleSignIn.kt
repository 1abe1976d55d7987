package com.lanvera.app.sync

import com.lanvera.app.data.Prefs
import com.lanvera.app.data.RuleException
import com.lanvera.app.domain.t
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/// Signing in with a Google account through the browser: a PKCE
/// verifier is minted and kept on this device, its SHA-256 challenge
/// goes out with the page request, and the code that comes back is
/// exchanged against the verifier. The sync engine is then opened with
/// the resulting session.
class GoogleSignIn(
    private val scope: CoroutineScope,
    private val api: SupabaseApi,
    private val prefs: Prefs,
    private val sync: SyncEngine,
) {
    companion object {
        /// The link back into the app that the sign-in page returns to.
        const val BACK = "com.lanvera.app://auth"
    }

    /**
     * An empty problem means no error to show.
     */
    data class State(val busy: Boolean = false, val problem: String = "")

    private val now = MutableStateFlow(State())
    val state: StateFlow<State> = now

    /// Starts the flow: mints and stores the verifier and returns the
    /// sign-in page address the browser is opened with. Throws when
    /// Google sign-in is switched off.
    suspend fun begin(): String {
        now.value = State()
        if (!api.googleReady()) throw RuleException(t("Google sign-in is not switched on yet. Use your email and a password for now."))
        // 48 random bytes encode to 64 URL-safe characters without padding, inside the 43 to 128
        // that PKCE allows.
        val verifier = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(48).also { SecureRandom().nextBytes(it) })
        prefs.signInSecret = verifier
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray())
        val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
        return api.googlePage(BACK, challenge)
    }

    /// The result of the browser round trip: a code to exchange, or the error.
    fun finish(code: String?, error: String?) {
        // Returns silently when no verifier is stored, such as a repeated callback or one that
        // begin did not start. Clearing it next means each verifier is exchanged at most once.
        val v = prefs.signInSecret ?: return
        prefs.signInSecret = null
        if (code == null) {
            // "access_denied" is the OAuth error for a user who declined.
            now.value = State(problem = if (error == "access_denied") t("Google sign-in was cancelled.")
                else t("Google sign-in did not complete. Try again."))
            return
        }
        // Set before launching so the busy state shows at once.
        now.value = State(busy = true)
        scope.launch {
            now.value = try {
                sync.open(api.finishGoogle(code, v))
                State()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                State(problem = when (e) {
                    is RuleException, is ApiException -> e.message.orEmpty()
                    is IOException -> t("No internet connection. Check it and try again.")
                    else -> t("Google sign-in did not complete. Try again.")
                })
            }
        }
    }
}
