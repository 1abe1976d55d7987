/*
 * Runs account flows end to end through the app graph under StubCloudApp. The flows are password
 * sign-up, sign-out and sign-in, recovery by a mailed code, Google sign-in through a consent
 * redirect, and the loss of sign-in once the session is ended from another device. Each test takes
 * fresh addresses from newEmail and reads stub state, such as mailed codes, the Google identity
 * and the token life, through cloud.
 */
package com.lanvera.app.sync

import android.net.Uri
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.KeystoreBox
import com.lanvera.app.data.Prefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class CloudAccountTest {

    @Test
    fun signUpConfirmSignOutSignInAndRecover() = runBlocking {
        val g = app.graph
        val mail = newEmail("ana")
        signUp(g, mail, "first-pass")
        assertEquals(mail, g.prefs.cloud.value.session?.email)

        g.sync.signOut()
        assertNull(g.prefs.cloud.value.session)
        g.sync.open(g.api.signIn(mail, "first-pass"))
        assertNotNull(g.prefs.cloud.value.session)
        // Still signed in after a restart: the session is read back through the keystore's box.
        assertEquals(g.prefs.cloud.value.session, Prefs(app, KeystoreBox()).cloud.value.session)

        // A forgotten password: the mailed recovery code signs in and a new password is set.
        g.sync.signOut()
        g.api.sendRecovery(mail)
        // Verifying the mailed code for recovery gives a session whose access token can set the
        // new password.
        val recovered = g.api.verifyCode(mail, cloud.code(mail, "recovery")!!, "recovery")
        g.api.setPassword(recovered.accessToken, "second-pass")
        g.sync.open(recovered)
        // assertThrows takes a plain function, so the suspend call runs inside runBlocking. The
        // old password is now refused with this message.
        val old = assertThrows(ApiException::class.java) { runBlocking { g.api.signIn(mail, "first-pass") } }
        assertEquals("The email or password is not right.", old.message)
        assertEquals(mail, g.api.signIn(mail, "second-pass").email)
    }

    @Test
    fun googleSignInThroughTheConsentRedirect() = runBlocking {
        val g = app.graph
        cloud.googleEmail = newEmail("sam")
        // begin returns the consent page URL. Redirects are not followed below, so the Location
        // header that points back into the app can be read.
        val page = g.google.begin()
        // The browser follows the consent page back into the app.
        val back = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute().use { Uri.parse(it.header("Location")) }
        assertEquals("com.lanvera.app://auth", "${back.scheme}://${back.host}")
        // finish takes the code or error from that redirect and completes in the background. state
        // is awaited until it is no longer busy, and an empty problem means success.
        g.google.finish(back.getQueryParameter("code"), back.getQueryParameter("error"))

        assertEquals("", withTimeout(10_000) { g.google.state.first { !it.busy } }.problem)
        assertEquals(cloud.googleEmail, g.prefs.cloud.value.session?.email)
        assertEquals(cloud.googleName, g.prefs.cloud.value.displayName)
    }

    @Test
    fun aRefusedTokenAsksToSignInAgain() = runBlocking {
        val g = app.graph
        val mail = newEmail("cy")
        // Tokens this short are renewed at every use.
        cloud.tokenLife = 30
        // The finally block restores the token life, so the short life does not outlast this test
        // even when an assertion fails.
        try {
            signUp(g, mail)
            // Signing out everywhere on another phone ends this phone's sign-in too.
            val other = secondPhone()
            other.sync.open(other.api.signIn(mail, PASSWORD))
            other.sync.signOut(everywhere = true)

            // After the sign-out everywhere, this phone's tokens are refused, so sync throws and
            // the account is marked as needing sign-in.
            assertThrows(ApiException::class.java) { runBlocking { g.sync.sync() } }
            assertTrue(g.prefs.cloud.value.needsSignIn)
        } finally {
            cloud.tokenLife = 3600
        }
    }
}
