/*
 * Compose UI tests that drive MainActivity's account, team, payment, plan and admin screens
 * against the stub cloud. Cloud calls answer on other threads, so `see`, `type` and `press` each
 * wait up to 20 seconds for a matching node before acting. `offScreen` waits on app state without
 * touching the screen. Setup that is not under test, such as signing up or joining another
 * account, goes through the graph or the raw API, and results are checked both on screen and in
 * the cloud's tables or the graph's prefs.
 */
package com.lanvera.app.ui

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Role
import com.lanvera.app.sync.PASSWORD
import com.lanvera.app.sync.SupabaseApi
import com.lanvera.app.sync.newEmail
import com.lanvera.app.sync.ownerWithBusiness
import com.lanvera.app.sync.secondPhone
import com.lanvera.app.sync.signUp
import com.lanvera.app.sync.str
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The cloud account screens from MainActivity, against the stub cloud. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class AccountTest {
    /**
     * The rule launches MainActivity for each test and is the handle every helper below searches
     * and clicks through.
     */
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    private val cloud get() = StubCloudApp.cloud

    /** Waits until [text] shows (the cloud answers on other threads), then gives its node. */
    private fun see(text: String): SemanticsNodeInteraction {
        // `waitForIdle` inside the condition lets pending frames settle before each check; the
        // match is by substring, and on timeout `waitUntil` throws and fails the test.
        phone.waitUntil(20_000) { phone.waitForIdle(); phone.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        return phone.onAllNodesWithText(text, substring = true).onFirst()
    }

    private fun type(label: String, text: String) {
        // The field may show only once the cloud has answered.
        phone.waitUntil(20_000) { phone.waitForIdle(); phone.onAllNodes(hasText(label) and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Matches a text field by its label; the scroll is attempted inside `runCatching` because
        // a node outside any scrolling container throws on `performScrollTo`.
        phone.onAllNodes(hasText(label) and hasSetTextAction()).onFirst().apply { runCatching { performScrollTo() } }.performTextInput(text)
    }

    private fun press(label: String) {
        // Requires a click action, so a plain text with the same words is never pressed.
        phone.waitUntil(20_000) { phone.waitForIdle(); phone.onAllNodes(hasText(label) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        phone.onAllNodes(hasText(label) and hasClickAction()).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Waits without touching the screen until [done], and a moment more: the account's work runs on worker
     * threads, where the test rule also runs the frames that follow it, and those must not meet one on the
     * main thread.
     */
    private fun offScreen(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Polls every 20 ms for at most 20 seconds; a timeout does not fail here, so the
        // assertions that follow must catch it.
        while (!done() && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(300)
    }

    @Test fun signUpConfirmSignOutAndSignInAgain() {
        phone.shop()
        phone.open("account")
        val email = newEmail("sam")
        press("Create an account")
        type("Email", email)
        type("New password", PASSWORD)
        press("Create account")
        see("Enter the code we sent to")
        // The stub cloud keeps the code it mailed; `!!` fails the test if none was sent for this
        // email.
        type("Code", cloud.code(email)!!)
        press("Confirm")
        see("Signed in as $email")
        // Waits until a first sync has stamped `lastSync` before pressing anything, keeping the
        // screen untouched while that work runs.
        offScreen { app.graph.prefs.cloud.value.lastSync != 0L }

        press("Sign out of this phone")
        see("Sign out?")
        press("Sign out")
        offScreen { app.graph.prefs.cloud.value.session == null }
        see("Create an account")
        assertNull(app.graph.prefs.cloud.value.session)

        // A wrong password shows what the code says for invalid credentials, and nothing opens.
        type("Email", email)
        type("Password", "not-the-password")
        press("Sign in")
        see("The email or password is not right.")
        assertNull(app.graph.prefs.cloud.value.session)

        // `performTextInput` adds to what the field holds, so the wrong password is cleared before
        // the right one is typed.
        phone.onAllNodes(hasText("Password") and hasSetTextAction()).onFirst().performTextClearance()
        type("Password", PASSWORD)
        press("Sign in")
        see("Signed in as $email")
        assertEquals(email, app.graph.prefs.cloud.value.session?.email)
    }

    @Test fun aForgottenPasswordIsResetWithTheMailedCode() {
        phone.shop()
        val email = newEmail("forgetful")
        // The account is made and signed out through the graph, so the screen opens in the
        // signed-out state.
        runBlocking { signUp(app.graph, email); app.graph.sync.signOut() }
        phone.open("account")
        press("Forgot your password?")
        type("Email", email)
        press("Send reset code")
        see("a code is on its way")
        // Asks for the code issued for "recovery", not the one from sign-up.
        type("Code", cloud.code(email, "recovery")!!)
        type("New password", "new-pass-word")
        press("Reset password")
        see("Signed in as $email")
        // Signing in through the API with the new password shows that the reset reached the cloud,
        // not only the screen.
        runBlocking { assertEquals(email, app.graph.api.signIn(email, "new-pass-word").email) }
    }

    @Test fun theAccountIsDeletedAfterTypingDelete() {
        val (g, biz) = runBlocking { ownerWithBusiness() }
        phone.settle()
        phone.open("account")
        press("Delete account")
        // Deleting warns about owned businesses, named from the business that `ownerWithBusiness`
        // published.
        see("You own Corner Shop.")
        type("Type DELETE to confirm", "DELETE")
        press("Delete for ever")
        // Waits on the session in prefs rather than on a screen text, then checks that the
        // business row is gone from the cloud.
        phone.waitUntil(20_000) { g.prefs.cloud.value.session == null }
        assertTrue(cloud.rows("organizations").none { it.str("id") == biz.id })
    }

    @Test fun putTheBusinessOnlineAndSync() {
        val biz = phone.shop("Mill Lane Bakery")
        // Signed in but not yet published, so the screen offers to put the business online.
        runBlocking { signUp(app.graph, newEmail("baker")) }
        phone.open("account")
        type("Your name", "Ama")
        press("Put this business online")
        see("Owner")
        assertTrue(cloud.rows("organizations").any { it.str("id") == biz.id })

        val client = Client(id = newId(), orgId = biz.id, name = "Kofi Mensah")
        // Saved only locally; it can reach the cloud only through the "Sync now" press below.
        runBlocking { app.graph.repo.saveClient(client) }
        press("Sync now")
        see("Everything is up to date.")
        assertTrue(cloud.rows("clients").any { it.str("id") == client.id })
    }

    @Test fun inviteJoinChangeRoleAndRemove() {
        val (owner, biz) = runBlocking { ownerWithBusiness() }
        phone.settle()
        phone.open("team")
        press("Invite someone")
        press("Create invite")
        see("Invite ready.")
        // The stored code is ungrouped, while the screen shows it in groups of five.
        val code = owner.sync.lastInviteCode
        see(code.chunked(5).joinToString("-"))

        val member = secondPhone()
        runBlocking {
            signUp(member, newEmail("member"))
            member.sync.joinWithCode(code.chunked(5).joinToString("-"), "Ben")
        }
        // Joining alone adds the business to the member's list of orgs.
        assertTrue(biz.id in member.prefs.cloud.value.orgs)

        // The list is read when the screen opens.
        phone.open("account")
        phone.open("team")
        see("Ben").performClick()
        press("Make accountant")
        see("Permission changed.")
        see("Accountant")
        // The new role reaches the member's prefs only with the member's own sync.
        runBlocking { member.sync.sync() }
        assertEquals(Role.ACCOUNTANT, member.prefs.cloud.value.role(biz.id))

        see("Ben").performClick()
        press("Remove from business")
        see("Remove Ben?")
        press("Remove")
        see("Member removed.")
        // Waits for the member's name to leave the list, then the member's next sync drops the
        // business.
        phone.waitUntil(20_000) { phone.waitForIdle(); phone.onAllNodesWithText("Ben", substring = true).fetchSemanticsNodes().isEmpty() }
        runBlocking { member.sync.sync() }
        assertFalse(biz.id in member.prefs.cloud.value.orgs)
    }

    @Test fun anAdminRemovesStaffButGivesNoRolesAndCannotTouchTheOwner() {
        val owner = secondPhone()
        val biz = Business(id = newId(), name = "Harbour Tools")
        runBlocking {
            signUp(owner, newEmail("owner"))
            owner.repo.saveBusiness(biz)
            owner.prefs.setActive(biz.id)
            owner.sync.publish(biz, "Ana")
            // A staff member, by the cloud calls alone.
            assertNull(owner.sync.inviteMember(biz, Role.STAFF, biz.name))
            val email = newEmail("staff")
            // The staff member is set up through raw API calls only: sign-up, code check and the
            // `join_org` call, which takes the code ungrouped.
            val api = SupabaseApi(cloud.url, cloud.key)
            api.signUp(email, PASSWORD)
            val staff = api.verifyCode(email, cloud.code(email)!!, "signup")
            api.rpc(staff.accessToken, "join_org", buildJsonObject { put("p_code", owner.sync.lastInviteCode); put("p_display_name", "Cy") })
            // This phone joins as an admin.
            assertNull(owner.sync.inviteMember(biz, Role.ADMIN, biz.name))
            signUp(app.graph, newEmail("admin"))
            // The code is passed ungrouped here, unlike in `invited`, so `joinWithCode` is
            // expected to take both forms.
            app.graph.sync.joinWithCode(owner.sync.lastInviteCode, "Dee")
        }
        phone.settle()
        phone.open("team")
        see("Invite someone")
        see("Ana").performClick()
        phone.settle()
        // The admin sees no way to remove the owner.
        assertTrue(phone.onAllNodesWithText("Remove from business").fetchSemanticsNodes().isEmpty())

        see("Cy").performClick()
        see("Remove from business")
        // No "Make …" role buttons are offered to an admin, while removing staff still is.
        assertTrue(phone.onAllNodesWithText("Make ", substring = true).fetchSemanticsNodes().isEmpty())
        press("Remove from business")
        press("Remove")
        see("Member removed.")
        // The removal is checked in the cloud's members table by business id and display name.
        assertTrue(cloud.rows("members").none { it.str("org_id") == biz.id && it.str("display_name") == "Cy" })
    }

    @Test fun saveAndRemoveAPaymentAccount() {
        runBlocking { ownerWithBusiness() }
        phone.settle()
        phone.open("online")
        see("No payment account yet.")
        // After saving, the screen is expected to show the provider's name and a way to remove the
        // account.
        type("Secret key", "sk_test_123")
        type("Webhook secret", "whsec_456")
        press("Save")
        see("Paystack")
        see("Remove").performClick()
        see("No payment account yet.")
    }

    @Test fun planPageOpensCheckoutAndTheTrialIsRefused() {
        val (g, biz) = runBlocking { ownerWithBusiness() }
        phone.settle()
        phone.open("plan")
        see("Free")
        press("Buy every month")
        // Waits until the plan screen has started an activity, which is then taken and checked for
        // the checkout URL under the cloud's functions path.
        phone.waitUntil(20_000) { shadowOf(phone.activity).peekNextStartedActivity() != null }
        val opened = shadowOf(phone.activity).nextStartedActivity.dataString.orEmpty()
        // The URL itself is the failure message, so a mismatch shows what was opened.
        assertTrue(opened, opened.startsWith("${cloud.url}/functions/v1/i/checkout/"))

        press("Start a free trial")
        see("No trial is available.")
        // After refreshing from the cloud the plan is still unpaid, matching the refused trial.
        runBlocking { g.sync.refreshPlan(biz.id) }
        assertFalse(g.prefs.planOf(biz.id)!!.paid())
        see("Free")
    }

    @Test fun theAdminPageShowsTheLogToAnAdminOnly() {
        val (g, _) = runBlocking { ownerWithBusiness() }
        phone.settle()
        phone.open("admin")
        // Before the grant, the page refuses this account.
        see("For admins only")

        val email = g.prefs.cloud.value.session!!.email
        // The grant is made on the stub cloud and reaches the phone only through sync; the page is
        // then reopened by way of home so it reads again.
        cloud.makeAdmin(email)
        runBlocking { g.sync.sync() }
        phone.open("home")
        phone.open("admin")
        see("Settings")
        // The overview comes from the cloud: its list shows once it has arrived.
        phone.waitUntil(20_000) { phone.waitForIdle(); phone.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        // The grant is expected to appear in the admin log as an entry naming the action and the
        // email, which may lie below the first screen.
        phone.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("grant_admin · $email"))
        see("grant_admin · $email")
    }
}
