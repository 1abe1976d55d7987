package com.lanvera.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Star
import androidx.compose.material.icons.twotone.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.t
import com.lanvera.app.share.Links
import com.lanvera.app.share.Sharing

/** Opens [intent], or says that no app on the phone can. */
private fun launch(context: Context, actions: Actions, intent: Intent) {
    if (!Sharing.launch(context, intent)) actions.say(t("No app on this phone can do that."))
}

/** One to five stars; a tap sets the rating. */
@Composable
private fun Stars(stars: Int, onPick: (Int) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        for (n in 1..5) {
            IconButton({ onPick(n) }) {
                Icon(
                    if (n <= stars) Icons.TwoTone.Star else Icons.TwoTone.StarOutline,
                    t("{0} stars", n),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

/** Feedback to the maker through the phone's mail app; [stars] comes from the rate screen. */
@Composable
fun FeedbackScreen(nav: Nav, stars: Int) {
    val context = LocalContext.current
    val actions = rememberActions()
    var topic by rememberSaveable { mutableStateOf(if (stars in 1..3) Topic.PROBLEM else Topic.IDEA) }
    var rating by rememberSaveable { mutableIntStateOf(stars) }
    var message by rememberSaveable { mutableStateOf("") }
    var details by rememberSaveable { mutableStateOf(true) }
    Screen(t("Send feedback"), nav::back, bottom = {
        BottomAction(t("Write the email"), message.isNotBlank()) {
            launch(context, actions, Links.feedback(topic.en, message, rating, details))
        }
    }) { pad ->
        FormColumn(pad) {
            Hint(t("It opens your mail app with the message ready, to {0}.", Links.EMAIL))
            Chips(Topic.entries, topic, { t(it.en) }) { topic = it }
            Field(t("Your message"), message, minLines = 5) { message = it }
            Heading(t("Your rating"), small = true)
            Stars(rating) { rating = it }
            SwitchRow(t("Add phone details"), Links.about(), details) { details = it }
        }
    }
}

/** A rating: four or five stars go to the store, fewer to feedback. */
@Composable
fun RateScreen(nav: Nav) {
    val context = LocalContext.current
    val actions = rememberActions()
    var stars by rememberSaveable { mutableIntStateOf(0) }
    Screen(t("Rate Lanvera"), nav::back, bottom = {
        BottomAction(if (stars in 1..3) t("Tell us what to fix") else t("Rate on the store"), stars > 0) {
            if (stars >= 4) {
                if (!Links.rate(context)) actions.say(t("No app on this phone can do that."))
            } else nav.open("feedback?stars=$stars")
        }
    }) { pad ->
        FormColumn(pad) {
            Heading(t("How do you like Lanvera?"))
            Stars(stars) { stars = it }
            Hint(t("A good rating helps other shops find the app. If something is wrong, tell us first."))
        }
    }
}

/** Hands Lanvera on: a link to it, or the app file itself where the install allows it. */
@Composable
fun ShareScreen(nav: Nav) {
    val context = LocalContext.current
    val actions = rememberActions()
    // From Play the listing is shared; otherwise the download address.
    val url = if (Links.onPlay(context)) Links.play(context) else Links.download
    Screen(t("Share Lanvera"), nav::back) { pad ->
        FormColumn(pad) {
            Hint(t("Send the app to another shop or to your staff."))
            MainButton(t("Share a link")) { launch(context, actions, Links.shareLink(url)) }
            if (Links.canShareApp(context)) {
                Hint(t("No internet on their side? Send the app file itself, by Bluetooth or any app that sends files."))
                OutlinedButton({ actions.run { ShareAppAction(context, actions, ::launch).share() } }, enabled = !actions.busy) {
                    Text(t("Send the app file"))
                }
            }
        }
    }
}

/** What the app keeps and where it goes. */
@Composable
fun PrivacyScreen(nav: Nav) {
    Screen(t("Privacy"), nav::back) { pad ->
        FormColumn(pad) {
            Heading(t("On this phone"))
            Hint(t("Your businesses, clients, documents and payments are kept on this phone. The app works without an account."))
            Heading(t("With an account"))
            Hint(t("When you sign in and put a business online, its records are copied to your online account, so you can use them on other phones and with your team. Deleting the account removes them."))
            Heading(t("Share links"))
            Hint(t("A share link uploads that one PDF, for the days you choose. You can stop a link at any time."))
            Heading(t("Feedback"))
            Hint(t("Feedback goes from your own mail app. Phone details are added only when you leave them on."))
        }
    }
}

/** The app's version, phone details and maker. */
@Composable
fun AboutScreen(nav: Nav) {
    val context = LocalContext.current
    val actions = rememberActions()
    Screen(t("About"), nav::back) { pad ->
        FormColumn(pad) {
            Wordmark()
            Panel {
                ValueRow(t("This phone"), Links.about())
                ValueRow(t("Made by"), Links.MAKER)
                ValueRow(t("Feedback"), Links.EMAIL)
            }
            OutlinedButton({ if (!Links.open(context, Links.SITE)) actions.say(t("No app on this phone can do that.")) }) {
                Text(t("Visit the website"))
            }
        }
    }
}
