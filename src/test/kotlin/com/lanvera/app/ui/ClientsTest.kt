/*
 * Drives the clients screens of MainActivity under Robolectric with the stub cloud application,
 * and checks each result both on screen and in the repository. Each test makes a business with
 * shop and may seed clients straight through the repository. It then opens the clients route and
 * works the screen through small helpers: see and gone poll the unmerged tree while moving the
 * main clock on, type and tap wait for their target before acting, and pick answers the system
 * file picker with a chosen Uri. The CSV tests register Robolectric content-resolver streams for a
 * Uri before the picker is answered, so the screen reads or writes in-memory bytes.
 */
package com.lanvera.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.newId
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Clients from MainActivity: add, list, search, edit, the name rules, CSV out and in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class ClientsTest {
    /**
     * The rule launches MainActivity before each test. Every helper reaches the screen through it,
     * and reaches the app's graph through the shared app property.
     */
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    private fun type(label: String, text: String) {
        see(label)
        // hasText matches a text field by its label, so the node found is the field named [label].
        // Scrolling first brings it on screen in a long form, and replacement clears the old value
        // before writing [text].
        phone.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)
    }

    // The extended floating button hides its label from the merged tree, so texts are found unmerged.
    private fun tap(text: String) {
        see(text)
        // Several nodes may carry the same text, so the first one in the unmerged tree takes the
        // click.
        phone.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()
        phone.settle(1_000)
    }

    /** Waits until [text] shows: saves and reads run off the main thread. */
    private fun see(text: String) = phone.waitUntil(15_000) {
        // Each look moves the test clock on 100 ms, so delayed screen work goes on while waitUntil
        // polls. If 15 seconds pass without a match, waitUntil fails the test.
        phone.mainClock.advanceTimeBy(100)
        phone.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = phone.waitUntil(15_000) {
        phone.mainClock.advanceTimeBy(100)
        phone.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    /**
     * This is the first value of the repository's clients flow, so it is what the database holds
     * at that moment.
     */
    private fun kept(): List<Client> = runBlocking { app.graph.repo.clients.first() }

    private fun seed(b: Business, vararg names: String) = runBlocking {
        names.forEach { app.graph.repo.saveClient(Client(newId(), b.id, it, email = it.substringBefore(' ').lowercase() + "@mail.com")) }
    }

    /** Waits for work the screen hands to another thread (file reads and writes). */
    private fun until(check: () -> Boolean) = phone.waitUntil(15_000) { phone.mainClock.advanceTimeBy(100); check() }

    /** Taps the icon labelled [description] once the screen, which reads the database first, shows it. */
    private fun tapIcon(description: String) {
        // The icon only appears once the screen has read the database, so the test waits for it
        // before the single-node lookup.
        until { phone.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        phone.onNodeWithContentDescription(description).performClick()
        phone.settle(1_000)
    }

    /** Answers the file picker the screen opened with [uri], as the system's picker does. */
    private fun pick(uri: Uri) {
        val shadow = shadowOf(phone.activity)
        val asked = shadow.nextStartedActivityForResult
        // The result is sent back against the intent the screen started, with RESULT_OK and the
        // Uri as data, which is what the screen's picker callback receives.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
        phone.settle(1_000)
    }

    @Test fun twoClientsAddedAreListedAndFound() {
        phone.shop()
        phone.open("clients")
        for ((name, mail) in listOf("Ama Mensah" to "ama@mail.com", "Kofi Boateng" to "kofi@mail.com")) {
            // Each pass opens a fresh form and waits for its Save button to leave, so the second
            // client is started from the list and not from the first form.
            tap("New client")
            type("Name", name)
            type("Email", mail)
            tap("Save client")
            gone("Save client")
        }
        see("Ama Mensah")
        see("Kofi Boateng")
        // onNode needs exactly one match, so the search box must be the only editable field on the
        // list. The query is in lower case, and Kofi Boateng is still expected to show.
        phone.onNode(hasSetTextAction()).performTextReplacement("kofi")
        phone.settle(1_000)
        see("Kofi Boateng")
        gone("Ama Mensah")
        // Both clients are still kept even though the search hides one of them.
        assertEquals(setOf("Ama Mensah", "Kofi Boateng"), kept().map { it.name }.toSet())
    }

    @Test fun aClientIsEdited() {
        val b = phone.shop()
        seed(b, "Ama Mensah")
        phone.open("clients")
        tap("Ama Mensah")
        tapIcon("Edit")
        type("Name", "Ama Mensah Ltd")
        type("Phone", "0241234567")
        tap("Save client")
        gone("Save client")
        see("Ama Mensah Ltd")
        see("0241234567")
        // single fails if the edit made a second client instead of changing the seeded one.
        val c = kept().single()
        assertEquals("Ama Mensah Ltd" to "0241234567", c.name to c.phone)
    }

    @Test fun aClientWithNoNameOrAnotherClientsNameIsRefused() {
        val b = phone.shop()
        seed(b, "Ama Mensah")
        phone.open("clients")
        tap("New client")
        tap("Save client")
        see("Enter a name.")
        // The same name as a client kept: pointed out on the form, and refused on save.
        type("Name", "ama mensah")
        // The warning shows while typing, before any save. The lower-case ama mensah still matches
        // the kept Ama Mensah.
        see("Looks like Ama Mensah, already in your clients.")
        tap("Save client")
        see("Ama Mensah is already in your clients.")
        // Neither the empty form nor the duplicate name added a row.
        assertEquals(listOf("Ama Mensah"), kept().map { it.name })
    }

    @Test fun clientsAreSavedAsACsv() {
        val b = phone.shop()
        seed(b, "Ama Mensah", "Kofi Boateng")
        phone.open("clients")
        tapIcon("More")
        val out = ByteArrayOutputStream()
        val uri = Uri.parse("content://documents/clients.csv")
        // Robolectric hands this buffer to whatever opens an output stream on the Uri, so the test
        // can read back what the screen writes.
        shadowOf(app.contentResolver).registerOutputStream(uri, out)
        tap("Save as a spreadsheet")
        pick(uri)
        // The write runs off the main thread, so the test waits until bytes arrive and then
        // settles for the confirmation message.
        until { out.size() > 0 }
        phone.settle(1_000)
        // The file starts with a UTF-8 byte order mark, which is stripped before the header line
        // is compared.
        val lines = out.toString(Charsets.UTF_8).removePrefix("\uFEFF").lines()
        assertTrue(lines[0].startsWith("Name,Contact person,Email,Phone"))
        // The empty field between the name and the email is the Contact person column, which seed
        // leaves blank.
        assertTrue(lines.any { it.startsWith("Ama Mensah,,ama@mail.com") })
        assertTrue(lines.any { it.startsWith("Kofi Boateng,,kofi@mail.com") })
        see("Clients saved.")
    }

    @Test fun aCsvIsBroughtInLeavingOutAClientAlreadyKept() {
        val b = phone.shop()
        seed(b, "Ama Mensah")
        phone.open("clients")
        tapIcon("More")
        val uri = Uri.parse("content://documents/people.csv")
        // Ama Mensah in the file matches the seeded client, so only Yaw Darko counts and the
        // button reads Bring in 1 clients.
        shadowOf(app.contentResolver).registerInputStream(uri,
            "Name,Email,Phone\r\nAma Mensah,ama@mail.com,\r\nYaw Darko,yaw@mail.com,0201112223\r\n".byteInputStream())
        tap("Bring in from a spreadsheet")
        pick(uri)
        until { phone.onAllNodesWithText("Bring in 1 clients").fetchSemanticsNodes().isNotEmpty() }
        // The rows show between the text and the button, not only in the tree.
        listOf("Already there?", "Yaw Darko").forEach { phone.onNodeWithText(it, useUnmergedTree = true).assertIsDisplayed() }
        tap("Bring them in")
        until { kept().size == 2 }
        assertEquals(setOf("Ama Mensah", "Yaw Darko"), kept().map { it.name }.toSet())
        // A client brought in this way belongs to the active business that shop made.
        assertEquals(b.id, kept().first { it.name == "Yaw Darko" }.orgId)
    }

    @Test fun aFileWithNoNameColumnBringsNothingIn() {
        phone.shop()
        phone.open("clients")
        tapIcon("More")
        val uri = Uri.parse("content://documents/other.csv")
        // Without a Name column no row qualifies, so the screen reports No clients found and the
        // repository stays empty.
        shadowOf(app.contentResolver).registerInputStream(uri, "Email,Phone\r\nama@mail.com,0241234567\r\n".byteInputStream())
        tap("Bring in from a spreadsheet")
        pick(uri)
        until { phone.onAllNodesWithText("No clients found", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(kept().isEmpty())
    }
}
