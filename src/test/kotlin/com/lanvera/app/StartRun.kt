package com.lanvera.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start run (README), not a test of a job: the app as a phone opens it, under Robolectric, with the
 * stub cloud on 127.0.0.1. Prints the words on the first screen and saves a screenshot of it to
 * target/start.png when run with Robolectric's native graphics (`-Drobolectric.graphicsMode=NATIVE`; its
 * library has x86_64 builds only).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class StartRun {
    @get:Rule val phone = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // the opening plays, then the first screen settles
        phone.mainClock.advanceTimeBy(10_000)
        phone.waitForIdle()
        val root = phone.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        println("On screen: " + texts(root).joinToString(" | "))
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val file = File("target/start.png")
            val view = phone.activity.window.decorView
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            phone.runOnUiThread { view.draw(Canvas(shot)) }
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }

    // The words the screen shows, in order.
    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)
}
