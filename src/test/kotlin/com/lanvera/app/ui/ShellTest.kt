package com.lanvera.app.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.assertIsDisplayed
import com.lanvera.app.MainActivity
import com.lanvera.app.StubCloudApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubCloudApp::class)
class ShellTest {
    @get:Rule val phone: Phone = createAndroidComposeRule<MainActivity>()

    @Test fun aSetUpBusinessOpensOnHome() {
        phone.shop("Acme Traders")
        phone.onAllNodesWithText("Acme Traders", substring = true).onFirst().assertIsDisplayed()
        phone.open("clients")
        phone.onAllNodesWithText("Clients", substring = true).onFirst().assertIsDisplayed()
    }
}
