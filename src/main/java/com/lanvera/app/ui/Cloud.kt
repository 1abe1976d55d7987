/*
 * Builds the Compose screens for first launch, business setup, account sign-in and sync, and the
 * team of a business. Welcome moves through a small saveable step number: the intro, then the
 * start screen, then either sign-in or the three-step Setup flow. Setup keeps each form field in
 * its own saveable holder and builds a fresh Business from them on every recomposition; the step
 * forms edit the holders and the bottom bar saves that Business. SignIn and JoinPanel are reused
 * by both Welcome and the account screen. Screens read the account from the graph.prefs.cloud flow
 * and hand their state holders to helper composables, which read and write them directly.
 */
package com.lanvera.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.CloudOff
import androidx.compose.material.icons.twotone.ManageAccounts
import androidx.compose.material.icons.twotone.PersonRemove
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.font.FontWeight
import com.lanvera.app.data.Cloud
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.Tone
import com.lanvera.app.share.Sharing
import com.lanvera.app.sync.Member
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.put
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.Graph
import com.lanvera.app.share.Links
import kotlinx.coroutines.async
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.lanvera.app.R
import com.lanvera.app.domain.t
import androidx.compose.runtime.remember
import com.lanvera.app.data.Business
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Language
import com.lanvera.app.domain.NumberStyle
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.Words
import java.util.Locale
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import com.lanvera.app.data.PlanInfo
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

// Runs the block in the graph's scope so it is not cancelled with the caller.
suspend fun <T> steady(graph: Graph, block: suspend () -> T): T =
    graph.scope.async { block() }.await()

/** Opens a web page from this screen; false when nothing on the phone can. */
@Composable
fun rememberPageOpener(): (String) -> Boolean {
    // The context is read once per composition so the returned lambda can capture it.
    val context = LocalContext.current
    // Keyed on the context, so recompositions get back the same lambda object until the context
    // itself changes.
    return remember(context) { { url -> Links.open(context, url) } }
}

/**
 * Entry screen for a phone with no open business; it decides between the intro, the start screen,
 * sign-in and the setup flow.
 */
@Composable
fun Welcome() {
    val graph = LocalGraph.current

    // Collected with the lifecycle, so a new session or a cleared problem from the cloud prefs
    // recomposes this screen at once.
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    // Saveable, so a rotation does not bring the intro back. On a later launch it starts as false
    // once introSeen has been stored.
    var intro by rememberSaveable { mutableStateOf(!graph.prefs.introSeen) }
    // Saveable step, for example 0 when starting, 9 after tapping sign-in, and 1 after choosing
    // setup.
    var step by rememberSaveable { mutableIntStateOf(0) }

    // -1 = intro · 0 = welcome · 9 = sign in · others show the setup flow
    val s = if (intro) -1 else step
    // Only the sign-in step intercepts back here, returning to the welcome. Any other step, such
    // as 1, falls to the else branch and shows Setup(1, false). That flow handles back with its
    // own BackHandler, and its onClose sets the step back to 0.
    BackHandler(enabled = s == 9) { step = 0 }

    // The incoming screen fades in after a 90 ms delay while growing from 94% to full size. The
    // outgoing one fades out in 160 ms, so the two overlap only briefly.
    AnimatedContent(
        targetState = s,
        transitionSpec = {
            (fadeIn(tween(350, delayMillis = 90)) + scaleIn(tween(450), initialScale = 0.94f))
                .togetherWith(fadeOut(tween(160)))
        },
        label = "welcome",
    ) { n ->
        when {
            // The flag is stored before the local state is cleared, so the intro stays gone on
            // later launches as well as now.
            n == -1 -> Intro {
                // Persisted, unlike the saveable intro state.
                graph.prefs.introSeen = true
                intro = false
            }

            // The title is empty here, and back returns to step 0, the same as the system back
            // enabled above.
            n == 9 -> Screen(title = "", onBack = { step = 0 }) { pad ->
                FormColumn(pad) {
                    // Because cloud is collected state, this branch turns into JoinPanel as soon
                    // as the prefs hold a session with needsSignIn false. JoinPanel's start-new
                    // path sets step 1, which opens Setup.
                    if (cloud.session != null && !cloud.needsSignIn) JoinPanel { step = 1 }
                    else SignIn()
                }
            }

            // The stored cloud problem is passed down and shown on the start screen only when it
            // is not blank.
            n == 0 -> WelcomeStart(
                problem = cloud.problem,
                onSetup = { step = 1 },
                onSignIn = { step = 9 },
            )

            else -> Setup(1, false) { step = 0 }
        }
    }
}

// ─── Auth: start screen ──────────────────────────────────────────────────────
@Composable private fun WelcomeStart(problem: String, onSetup: () -> Unit, onSignIn: () -> Unit) {
    // Two stacked parts: a hero that takes all spare height, and a text and button block capped at
    // 440 dp.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Hero: white rounded logo mark over the brand background
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(bottomStart = 44.dp, bottomEnd = 44.dp))
                .background(Brand.hero),
            contentAlignment = Alignment.Center,
        ) {
            // Waves fills the hero behind the logo.
            Waves(Modifier.matchParentSize())
            // The logo tile is 70% of the hero height, at most 210 dp. aspectRatio with
            // matchHeightConstraintsFirst sets the width from that height, keeping the tile
            // square. For example, a 250 dp hero gives a 175 dp square.
            Box(
                Modifier
                    .statusBarsPadding()
                    .rise()
                    .sizeIn(maxWidth = 210.dp, maxHeight = 210.dp)
                    .fillMaxHeight(0.70f)
                    .aspectRatio(1f, matchHeightConstraintsFirst = true)
                    .background(Color.White, RoundedCornerShape(56.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The mark fills 84% of the white tile, leaving a margin inside the rounded
                // corners.
                Image(painterResource(R.drawable.logo_mark), "Lanvera",
                    Modifier.fillMaxSize(0.84f))
            }
        }
        // Height is capped at 440 dp, so on tall phones the hero gets the extra room.
        Column(
            Modifier.heightIn(max = 440.dp).navigationBarsPadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // This inner column takes the block's spare height and scrolls, so long translations
            // or a problem line never push the two buttons off screen.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(t("Invoices and receipts your clients take seriously"),
                    style = MaterialTheme.typography.headlineMedium, modifier = Modifier.rise(1))
                Text(t("Set up in two minutes. Works without internet, and you can add more businesses at any time."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.rise(2))
                // A blank problem string shows nothing at all.
                if (problem.isNotBlank()) {
                    Text(
                        problem, color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            // Leads to step 1 through onSetup, which opens Setup in Welcome.
            MainButton(t("Set up my business"), modifier = Modifier.rise(3).padding(top = 14.dp), onClick = onSetup)
            // The 48 dp minimum height keeps the text button a full-size touch target.
            TextButton(onClick = onSignIn,
                modifier = Modifier.rise(4).fillMaxWidth().heightIn(min = 48.dp)) {
                Text(t("Sign in to an existing account"))
            }
        }
    }
}

/**
 * Three-step business form, used for the first setup and, with adding true, for each further
 * business. The form holds every field in state and saves on Finish.
 */
@Composable
fun Setup(startStep: Int, adding: Boolean, onClose: () -> Unit) {
    val graph = LocalGraph.current
    val actions = rememberActions()
    // Starts at startStep and survives rotation. screenContent and the back lambda move it between
    // 1 and 3.
    val step = rememberSaveable { mutableIntStateOf(startStep) }
    // One business id for the whole flow
    val id = rememberSaveable { newId() }
    // The only field that gates Continue and Finish; see screenContent.
    val name = rememberSaveable { mutableStateOf("") }
    // Pre-filled from the cloud display name, so a name already set through JoinPanel is reused.
    val person = rememberSaveable { mutableStateOf(graph.prefs.cloud.value.displayName) }
    // Ask for the person's name on first setup when no display name is known yet
    val askName = rememberSaveable { !adding && person.value.isBlank() }
    // Fixed for the whole flow from the app language: French uses NumberStyle.SPACE, Portuguese
    // and Spanish use DOT, and any other language uses COMMA. It is not a state, so no field here
    // changes it.
    val style = rememberSaveable {
        when (Words.language) {
            Language.FRENCH -> NumberStyle.SPACE
            Language.PORTUGUESE, Language.SPANISH -> NumberStyle.DOT
            else -> NumberStyle.COMMA
        }
    }
    // Read on every recomposition and passed to the step forms, which use it to decide which
    // templates may be picked.
    val plan = ownPlan()
    val sells = rememberSaveable { mutableStateOf(Sells.BOTH) }
    val phone = rememberSaveable { mutableStateOf("") }
    val email = rememberSaveable { mutableStateOf("") }
    val address = rememberSaveable { mutableStateOf("") }
    // Default currency from the device locale, "GHS" when it has none
    val currency = rememberSaveable {
        // Currency.getInstance throws for a locale without a supported country, which runCatching
        // turns into null. The elvis operator then falls back to "GHS", and it also covers a null
        // currency returned for a region that has none.
        mutableStateOf(
            runCatching { java.util.Currency.getInstance(Locale.getDefault()).currencyCode }
                .getOrNull() ?: "GHS"
        )
    }
    // Adding a further business starts from palette 4, first setup from palette 0
    val first = PALETTES[if (adding) 4 else 0]
    // Adding a business defaults to MODERN_WAVE, while the first setup uses MODERN.
    val template = rememberSaveable {
        mutableStateOf(if (adding) Template.MODERN_WAVE else Template.MODERN)
    }
    // The palette's second and third entries seed the main and accent colours. ColorChoices later
    // replaces all three colour states together.
    val main = rememberSaveable { mutableStateOf(first.second) }
    val accent = rememberSaveable { mutableStateOf(first.third) }
    // Gradient starts on for every new business.
    val blend = rememberSaveable { mutableStateOf(true) }
    // Held with plain remember rather than rememberSaveable, so the picked logo string is not
    // written to saved-instance state.
    val logo = remember { mutableStateOf("") }
    // Free text that is trimmed into paymentDetails when the Business is built.
    val pay = rememberSaveable { mutableStateOf("") }

    // Rebuilt on every recomposition from the current fields, with text fields trimmed. The design
    // preview therefore shows exactly what Finish will save, under the one id kept for the flow.
    val business = Business(
        id = id, name = name.value.trim(),
        email = email.value.trim(), phone = phone.value.trim(),
        address = address.value.trim(), currency = currency.value,
        brandColor = main.value, accentColor = accent.value,
        gradient = blend.value, sells = sells.value,
        template = template.value, numberStyle = style,
        paymentDetails = pay.value.trim(),
        logoData = logo.value,
    )

    // Keyed on step and onClose so the back lambda is rebuilt when either changes. Back goes one
    // step down, and from the first step closes the flow.
    val back: () -> Unit = remember(step, onClose) { { if (step.intValue > 1) step.intValue-- else onClose() } }
    // On the first setup back is always handled, so step 1 leaves through onClose. When adding,
    // step 1 does not intercept back here. Trace: at step 3 back goes to 2, then 1, then onClose.
    BackHandler(enabled = step.intValue > 1 || !adding, onBack = { back() })

    // The top-bar back uses the same lambda as the system back, so the two always agree.
    Screen(
        if (adding) t("Add a business") else t("Set up"),
        onBack = back,
        bottom = { screenContent(actions, step, person, graph, business, name) },
    ) { padding -> setupContent(step, adding, name, askName, person, sells, phone, email, address, currency, business, plan, actions, template, main, accent, blend, pay, logo, padding) }
}

/**
 * The setup's bottom bar: Continue through the steps, Finish on the last, which saves the business
 * and opens it. Stays off while the name is blank.
 */
@Composable
private fun screenContent(
    actions: Actions,
    step: MutableIntState,
    person: MutableState<String>,
    graph: Graph,
    business: Business,
    name: MutableState<String>,
) {
    // Enabled only with a non-blank name and no running action. Because of this, step 1 cannot be
    // left forward until a name is typed, and Finish cannot fire twice while saving.
    BottomAction(if (step.intValue == 3) t("Finish") else t("Continue"), name.value.isNotBlank() && !actions.busy) {
        // Steps 1 and 2 only advance. At step 3 the same button saves.
        if (step.intValue < 3) step.intValue++
        else actions.run {
            // Runs before setActive, so if cloudSetup throws, the business is not made active.
            cloudSetup(graph, person, business)
            graph.prefs.setActive(business.id)
        }
    }
}

/** Printed under payment details: what to write there. */
val PAY_HINT get() = t("Bank account, mobile money number or other ways to pay you, with the name they are under.")

/**
 * Body of the setup scaffold: a three-segment step bar above the current step's form. The form
 * slides in the direction of travel when the step changes.
 */
@Composable
private fun setupContent(
    step: MutableIntState,
    adding: Boolean,
    name: MutableState<String>,
    askName: Boolean,
    person: MutableState<String>,
    sells: MutableState<Sells>,
    phone: MutableState<String>,
    email: MutableState<String>,
    address: MutableState<String>,
    currency: MutableState<String>,
    business: Business,
    plan: PlanInfo,
    actions: Actions,
    template: MutableState<Template>,
    main: MutableState<String>,
    accent: MutableState<String>,
    blend: MutableState<Boolean>,
    pay: MutableState<String>,
    logo: MutableState<String>,
    pad: PaddingValues,
) {
    // The scaffold padding is applied once here and consumed, so the inner FormColumn gets empty
    // padding and insets are not counted twice.
    Column(
        Modifier
            .fillMaxSize()
            .padding(pad)
            .consumeWindowInsets(pad)
    ) {
        // The bar reads as one label to accessibility services instead of three boxes.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clearAndSetSemantics { contentDescription = t("Step {0} of 3", step.intValue) },
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Segment i is filled when i < step. Step 1 fills one segment, step 2 fills two, and
            // step 3 fills all three.
            for (i in 0 until 3) {
                // Each segment animates its fill fraction between 0 and 1 over 450 ms as the step
                // changes.
                val full by animateFloatAsState(
                    if (i < step.intValue) 1f else 0f,
                    tween(450),
                    label = "step",
                )
                // The grey track is clipped to a pill shape, and the coloured fill is drawn inside
                // it.
                Box(
                    Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                ) {
                    // Width follows the animated fraction, so at 0.5 the fill covers half of its
                    // segment.
                    Box(
                        Modifier
                            .fillMaxWidth(full)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.primary, CircleShape)
                    )
                }
            }
        }
        // Going forward (way = 1), the new form enters from a third of the width to the right
        // while the old one leaves to the left. Going back reverses both directions.
        AnimatedContent(
            targetState = step.intValue,
            transitionSpec = {
                val way = if (targetState > initialState) 1 else -1
                (slideInHorizontally(tween(380)) { it / 3 * way } + fadeIn(tween(300)))
                    .togetherWith(slideOutHorizontally(tween(380)) { -it / 3 * way } + fadeOut(tween(180)))
            },
            label = "setup",
        ) { s ->
            FormColumn(PaddingValues()) {
                // Gets the step value s of this animated slot rather than step.intValue, so the
                // outgoing form keeps showing its own step during the slide.
                setupStep(
                    s, adding, name, askName, person, sells, phone, email, address, currency,
                    business, plan, actions, template, main, accent, blend, pay, logo,
                )
            }
        }
    }
}

private fun fullValue(full: State<Float>): Float = full.value

/**
 * Draws the form for one setup step, writing straight into the holders that Setup owns. A step
 * value other than 1 to 3 draws nothing.
 */
@Composable
private fun ColumnScope.setupStep(step: Int, adding: Boolean, name: MutableState<String>, askName: Boolean, person: MutableState<String>, sells: MutableState<Sells>, phone: MutableState<String>, email: MutableState<String>, address: MutableState<String>, currency: MutableState<String>, business: Business, plan: PlanInfo?, actions: Actions, template: MutableState<Template>, main: MutableState<String>, accent: MutableState<String>, blend: MutableState<Boolean>, pay: MutableState<String>, logo: MutableState<String>) {
    when (step) {

            // -------- step 1: business basics --------
            1 -> {
                // The wording differs only in whether the flow is adding a further business.
                Text(if (adding) t("Tell us about this business") else t("Tell us about your business"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("This goes at the top of your invoices. Only the name is needed now."))
                // Typing here is what enables the bottom Continue button.
                Field(t("Business name"), name.value, capitalization = KeyboardCapitalization.Words) { name.value = it }
                // askName was fixed when the flow started, so this field stays visible after the
                // first letter is typed.
                if (askName) {
                    // The input is cut to 80 characters on each change.
                    Field(t("Your name"), person.value,
                        helper = t("So we know how to greet you. Also shown on receipts you record."),
                        capitalization = KeyboardCapitalization.Words) { person.value = it.take(80) }
                }
                val sellsV = sells.value
                // The current value is read once and passed down, with a callback that writes the
                // new choice back.
                SellsChoice(sellsV, { sells.value = it })
                Field(t("Phone"), phone.value, keyboardType = KeyboardType.Phone) { phone.value = it }
                Field(t("Email"), email.value, keyboardType = KeyboardType.Email) { email.value = it }
                Field(t("Address"), address.value, minLines = 2) { address.value = it }
                // Writes whatever code the currency picker returns.
                CurrencyField(t("Currency"), currency.value) { c -> currency.value = c }
            }

            // -------- step 2: make it yours --------
            2 -> {
                Text(t("Give it its own look"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("You can change this at any time."))
                // A template with extra > 0 is applied only when plan.opens says it may be. A null
                // plan counts as locked, because null is not true. Trace: extra 0 always applies;
                // extra 2 with opens false shows the pack hint and keeps the old template.
                TemplateChoice(business, plan) { picked ->
                    if (picked.extra > 0 && plan?.opens(picked) != true) {
                        actions.say(packHint(plan, picked))
                    } else {
                        template.value = picked
                    }
                }
                val mainV = main.value
                val accentV = accent.value
                val blendV = blend.value
                // All three colour values are written from one callback, so the preview never
                // mixes an old and a new colour.
                ColorChoices(mainV, accentV, blendV) { m, a, b -> main.value = m; accent.value = a; blend.value = b }
                // The callback replaces the logo string with whatever the picker returns.
                PictureChoice(t("Logo"), logo.value, t("Optional. A square or wide picture works best.")) { logo.value = it }
                // Given the Business built above, so it updates as soon as any field on the
                // earlier steps changes.
                DesignPreview(business)
            }

            // -------- step 3: payment details --------
            3 -> {
                Text(t("How do clients pay you?"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("This is printed on every invoice so clients know where to send the money."))
                // At least six lines tall, with PAY_HINT printed under it.
                Field(t("Payment details"), pay.value, helper = PAY_HINT, minLines = 6) { pay.value = it }
            }
        }
}

/** Sign in to the account, create one, confirm it, or reset a forgotten password. */
@Composable
fun SignIn() {
    // The graph supplies the cloud prefs, the Google sign-in state and the targets for actions.
    val graph = LocalGraph.current
    val actions = rememberActions()
    // Held as states, because the sign-in flow moves the mode and clears fields itself.
    val modeState = rememberSaveable { mutableStateOf(Mode.IN) }
    var mode by modeState
    // Pre-filled with the email of the stored session, if there is one.
    val emailState = rememberSaveable { mutableStateOf(graph.prefs.cloud.value.session?.email.orEmpty()) }
    var email by emailState
    // Held with plain remember, so the password is left out of saved-instance state and is cleared
    // when the activity is recreated.
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val codeState = rememberSaveable { mutableStateOf("") }
    var code by codeState
    // A separate busy flag and problem for the Google flow, shown apart from the email flow's busy
    // state.
    val google by graph.google.state.collectAsStateWithLifecycle()
    val openPage = rememberPageOpener()
    // Every mode has its own heading, and the when must cover every Mode value.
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
        // Disabled while either the email action or the Google flow is running, so the two cannot
        // overlap.
        OutlinedButton(
            onClick = { actions.google(openPage, graph) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp),
            enabled = !actions.busy && !google.busy,
            shape = MaterialTheme.shapes.medium,
        ) { Text(t("Continue with Google")) }
        // The Google flow's own progress bar. The email flow's bar is further down.
        if (google.busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        if (google.problem.isNotBlank()) {
            Text(google.problem, color = MaterialTheme.colorScheme.error)
        }
        // An "or" separator: two dividers share the spare width equally on either side of the
        // hint.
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
    // CONFIRM and RESET hints name the email typed earlier, which the email state still holds
    // after that field is hidden.
    when (mode) {
        Mode.CONFIRM -> Hint(t("Enter the code we sent to {0}.", email))
        Mode.FORGOT -> Hint(t("We will email you a code."))
        Mode.RESET -> Hint(t("If {0} has an account, a code is on its way.", email))
        else -> Unit
    }
    // The email field shows in IN, UP and FORGOT, and the code field in CONFIRM and RESET.
    if (mode == Mode.IN || mode == Mode.UP || mode == Mode.FORGOT) {
        // Trimmed on every change, so stray spaces never reach the request.
        Field(t("Email"), email, onChange = { email = it.trim() }, keyboard = KeyboardType.Email)
    }
    if (mode == Mode.CONFIRM || mode == Mode.RESET) {
        // Also trimmed, so the length check below counts only the code characters.
        Field(t("Code"), code, keyboard = KeyboardType.Number, onChange = { code = it.trim() })
    }
    // A password is asked for in IN, UP and RESET. UP and RESET label it as a new one with an
    // 8-character note.
    if (mode != Mode.CONFIRM && mode != Mode.FORGOT) {
        PasswordField(
            label = if (mode == Mode.IN) t("Password") else t("New password"),
            value = password,
            supporting = if (mode == Mode.IN) null else t("At least 8 characters"),
            onChange = { password = it },
        )
    }
    val ready = !actions.busy && when (mode) {
        Mode.IN -> email.isNotBlank() && password.isNotEmpty()
        Mode.UP -> email.contains('@') && password.length >= 8
        Mode.CONFIRM -> code.length >= 6
        Mode.FORGOT -> email.contains('@')
        Mode.RESET -> code.length >= 6 && password.length >= 8
    }
    // Receives the holders rather than values, so the action can change mode and clear fields
    // itself.
    Button(
        onClick = { actions.authenticate(graph, modeState, emailState, passwordState, codeState) },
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
    // Shown under the button while the email action runs.
    if (actions.busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    // IN offers switching to UP or FORGOT. Every other mode offers only a way back to IN.
    if (mode == Mode.IN) {
        TextButton(onClick = { mode = Mode.UP }) { Text(t("Create an account")) }
        TextButton(onClick = { mode = Mode.FORGOT }) { Text(t("Forgot your password?")) }
    } else {
        TextButton(onClick = { mode = Mode.IN }) { Text(t("Back to sign in")) }
    }
}

/**
 * Shown once signed in: asks for the person's name, then puts a local business online, starts a
 * new one or joins one with an invite code.
 */
@Composable
private fun JoinPanel(local: Business? = null, onCreate: () -> Unit) {
  // Two callers use this: Welcome passes only onCreate, so local is null, and the account screen
  // passes the open business with an empty onCreate.
  val graph = LocalGraph.current
  val actions = rememberActions()
  val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
  // Starts from the stored display name. Each button below writes the trimmed name back before
  // doing its work.
  val nameState = rememberSaveable { mutableStateOf(cloud.displayName) }
  var name by nameState
  val codeState = rememberSaveable { mutableStateOf("") }
  var code by codeState
  // Null without a session, in which case the hint shows an empty name.
  val email = cloud.session?.email

  Hint(t("Signed in as {0}", email ?: ""))
  Field(
    t("Your name"),
    name,
    hint = t("Shown in the activity list and on receipts"),
    capitalization = KeyboardCapitalization.Words,
    onChange = { name = it }
  )
  // A local business gets the put-online action. Without one, the panel offers starting a new
  // business instead.
  if (local != null) {
    Heading(t("Put {0} online", local.name))
    Hint(t("Uploads its records, keeps them backed up and lets you invite staff."))
    MainButton(
      label = t("Put this business online"),
      enabled = name.isNotBlank() && !actions.busy,
      onClick = {
        actions.run {
          // The name is saved first, so the following step already sees it in the cloud prefs.
          graph.prefs.updateCloud { it.copy(displayName = name.trim()) }
          // Runs inside actions.run, so the button is disabled while it works.
          joinPanelSteady(graph, local, nameState)
        }
      }
    )
  } else {
    // Runs no action: it saves the name and hands control to onCreate, which in Welcome opens
    // Setup at step 1.
    Heading(t("Start a new business"))
    MainButton(
      t("Set up my business"),
      enabled = name.isNotBlank() && !actions.busy,
      onClick = {
        graph.prefs.updateCloud { it.copy(displayName = name.trim()) }
        onCreate()
      }
    )
  }

  // The invite path is offered in both branches.
  Heading(t("Or join with an invite code"))
  Field(
    t("Invite code"),
    code,
    capitalization = KeyboardCapitalization.Characters,
    onChange = { code = it }
  )
  // Needs both a name and a code. The name is saved before the join runs.
  OutlinedButton(
    onClick = {
      actions.run {
        graph.prefs.updateCloud { it.copy(displayName = name.trim()) }
        // Receives the code and name holders themselves.
        cloudJoinPanelSync(graph, codeState, nameState)
      }
    },
    modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
    enabled = name.isNotBlank() && code.isNotBlank() && !actions.busy
  ) { Text(t("Join the team")) }

  // One bar for every action on this panel.
  if (actions.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
}

/**
 * Account and sync screen for the open business. The three dialogs are picked by a saveable
 * string: "" for none, "out", "everywhere" or "delete".
 */
@Composable
fun AccountScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val cloudState = graph.prefs.cloud.collectAsStateWithLifecycle()
    val cloud by cloudState
    val actions = rememberActions()
    val dialogState = rememberSaveable { mutableStateOf("") }
    var dialog by dialogState
    // The count of unsent changes, filled in by the effect below; it starts at 0.
    val waitingState = remember { mutableIntStateOf(0) }
    var waiting by waitingState

    // Recount unsent changes whenever the account or the open dialog changes.
    LaunchedEffect(cloud, dialog) {
        waiting = graph.repo.unsyncedCount()
    }

    // Starts as a list holding only the open business, until the repository emits its own list.
    val allState = graph.repo.businesses.collectAsStateWithLifecycle(listOf(business))
    val all by allState
    // Splits the businesses into those in the account's orgs and those kept on this phone. The
    // split drives the wording of the dialogs.
    val online = all.filter { it.id in cloud.orgs }
    val kept = all.filterNot { it.id in cloud.orgs }

    // Receives the state holders so the body reads current values without this screen passing
    // copies.
    Screen(t("Cloud account and sync"), onBack = nav::back) { pad ->
        FormColumn(pad) { accountContent(actions, graph, business, cloudState, waitingState, dialogState, allState) }
    }
    if (dialog == "out" || dialog == "everywhere") {
        val everywhere = dialog == "everywhere"
        // Up to four sentences; the null entries are dropped before joining. Trace: the "out"
        // dialog with two online businesses, 3 waiting changes and nothing kept gives the unsent
        // warning plus the removal sentence.
        val summary = listOfNotNull(
            if (everywhere) t("Use this if a phone is lost. Other phones stop syncing within an hour.") else null,
            if (online.isNotEmpty() && waiting > 0)
                t("{0} change(s) have not been uploaded and may be lost. Sync first if you can.", waiting)
            else null,
            if (online.isNotEmpty())
                t("{0} will be removed from this phone and stay in your online account.", names(online))
            else null,
            if (kept.isNotEmpty()) t("{0} will stay on this phone.", names(kept)) else null,
        ).joinToString(" ")
        // Dismissing clears the dialog key. Confirming runs the disconnect, signing out every
        // phone only for "everywhere".
        Confirm(
            if (everywhere) t("Sign out on every phone?") else t("Sign out?"),
            summary,
            t("Sign out"),
            { dialog = "" },
        ) { runDisconnect(actions, everywhere, graph) }
    }
    if (dialog == "delete") {
        // Only businesses where the account's role is OWNER count, and they pick the stronger
        // warning.
        val owned = online.filter { cloud.role(it.id) == Role.OWNER }
        // The dialog key is cleared before runDelete, so the dialog closes as soon as deletion
        // starts.
        TypedConfirm(
            t("Delete your account?"),
            if (owned.isNotEmpty())
                t("You own {0}. This deletes every client, item, invoice and receipt there, for you and all your staff. It cannot be undone. Export your reports first.", names(owned))
            else t("This deletes your sign-in and removes online records from this phone. Businesses owned by others keep their records."),
            { dialog = "" },
        ) { dialog = ""; runDelete(actions, graph) }
    }
}

// The account screen's states, read only through these.
private fun accountCloud(cloud: State<Cloud>): Cloud = cloud.value
/**
 * Reads the waiting count for the account body.
 */
private fun waitingCount(waiting: MutableIntState): Int = waiting.intValue
/**
 * Reads the current business list for the account body.
 */
private fun allBusinesses(all: State<List<Business>>): List<Business> = all.value

// Account screen body: sign-in prompt, account details, businesses, sync and account actions.
@Composable
fun ColumnScope.accountContent(
    actions: Actions,
    graph: Graph,
    business: Business,
    cloudState: State<Cloud>,
    waitingState: MutableIntState,
    dialogState: MutableState<String>,
    allState: State<List<Business>>,
) {
    // An expired sign-in shows the form and stops, so nothing below is drawn.
    if (accountCloud(cloudState).needsSignIn) {
        Text(t("Your sign-in has expired. Your records are safe on this phone."))
        SignIn()
        return
    }
    // Without a session the screen is only an offer to sign in.
    if (accountCloud(cloudState).session == null) {
        Hint(t("Optional. An account backs up your records, keeps all your businesses together and lets staff work on the same clients and invoices."))
        SignIn()
        return
    }
    // The details, business list and sync button appear only while the account is online. The join
    // and sign-out controls below appear in either case.
    if (accountCloud(cloudState).online) {
        Panel {
            // The !! cannot fail here, because a null session already returned above.
            ValueRow(t("Account"), accountCloud(cloudState).session!!.email)
            if (accountCloud(cloudState).displayName.isNotBlank())
                ValueRow(t("Name"), accountCloud(cloudState).displayName)
            ValueRow(
                t("Last synced"),
                if (accountCloud(cloudState).lastSync == 0L) t("Not yet") else moment(
                    accountCloud(cloudState).lastSync
                )
            )
            ValueRow(t("Waiting to upload"), waitingCount(waitingState).toString())
        }
        Panel(gap = 4.dp) {
            for (biz in allBusinesses(allState)) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BusinessFace(biz, 40.dp)
                    Text(
                        biz.name,
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold
                    )
                    // Order matters here: a business in orgs shows its role, one that is pending
                    // shows as going online, and any other business shows as this phone only.
                    when {
                        biz.id in accountCloud(cloudState).orgs -> Slip(
                            accountCloud(cloudState).role(biz.id).label,
                            Tone.GOOD
                        )

                        biz.id in accountCloud(cloudState).pending -> Slip(
                            t("Going online"),
                            Tone.NEUTRAL
                        )

                        else -> Slip(t("This phone only"), Tone.NEUTRAL)
                    }
                }
            }
        }
        // Shown only when the stored problem is not blank.
        if (accountCloud(cloudState).problem.isNotBlank()) {
            Text(
                accountCloud(cloudState).problem,
                color = MaterialTheme.colorScheme.error
            )
        }
        // The label switches to "Syncing…" while any action runs.
        MainButton(
            if (actions.busy) t("Syncing…") else t("Sync now"),
            onClick = { runSync(actions, graph) },
            enabled = !actions.busy
        )
    }
    // The put-online panel shows only while the account is not connected and this business is not
    // already pending. Otherwise only joining another business is offered.
    if (!accountCloud(cloudState).connected && business.id !in accountCloud(cloudState).pending) {
        JoinPanel(business, onCreate = {})
    } else {
        JoinAnother()
    }
    // These dialog keys are read back by the account screen, where "everywhere" selects the
    // all-phones sign-out.
    OutlinedButton(
        onClick = { dialogState.value = "out" },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
    ) { Text(t("Sign out of this phone")) }
    // A text button, so the all-phones sign-out sits below the plain one with less weight.
    TextButton(onClick = { dialogState.value = "everywhere" }) {
        Text(
            t("Sign out on every phone"),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    // The error colour marks this as the destructive choice.
    TextButton(
        onClick = { dialogState.value = "delete" },
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
    ) {
        Text(
            t("Delete account"),
            color = MaterialTheme.colorScheme.error
        )
    }
}

/**
 * Runs the sync through actions.run, which also drives the busy state shown by the button.
 */
private fun runSync(actions: Actions, graph: Graph) {
    actions.run { accountSyncReport(graph, actions) }
}

private fun runDisconnect(
    actions: Actions,
    all: Boolean,
    graph: Graph,
) {
    // Only the "everywhere" dialog signs out all phones; "out" disconnects this phone only.
    actions.run { accountSignOutSteady(graph, all) }
}

/**
 * Started after the confirm dialog has already been closed.
 */
private fun runDelete(actions: Actions, graph: Graph) {
    actions.run { accountDeleteSteady(graph) }
}

/** Business names as one phrase, the last one joined with "and". */
private fun names(list: List<Business>): String {
    // Trace: [] gives "", [A] gives "A", and [A, B, C] calls t with {0} = "A, B" and {1} = "C".
    val names = list.map { it.name }
    // Below two names no "and" is needed.
    if (names.size < 2) return names.joinToString()
    return t("{0} and {1}", names.dropLast(1).joinToString(), names.last())
}

/**
 * A collapsed "join another business" entry that opens into an invite-code field.
 */
@Composable
private fun JoinAnother() {
    val g = LocalGraph.current
    val actions = rememberActions()
    // Saveable, so an open panel stays open across rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    val codeState = rememberSaveable { mutableStateOf("") }
    var code by codeState
    // While collapsed only the opener is drawn, and the early return skips the panel.
    if (!open) {
        TextButton(
            onClick = { open = true },
            modifier = Modifier.heightIn(min = 48.dp),
        ) { Text(t("+ Join another")) }
        return
    }
    Panel {
        Field(t("Invite code"), code, capitalization = KeyboardCapitalization.Characters) { code = it }
        // Needs a non-blank code and no running action. The code holder itself is passed so the
        // join step can read or change it.
        Button(
            onClick = { actions.run { joinAnotherSteady(g, codeState) } },
            enabled = code.isNotBlank() && !actions.busy,
            modifier = Modifier.padding(top = 8.dp).fillMaxWidth().heightIn(min = 48.dp),
        ) { Text(t("Join")) }
    }
}

/** Lists the team of [business], with sheets to invite someone and to change or remove a member. */
@Composable
fun TeamScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val context = LocalContext.current
    val cloudState = graph.prefs.cloud.collectAsStateWithLifecycle()
    val cloud by cloudState
    val act = rememberActions()
    // null means not yet loaded. This value, together with failed, decides between the loading
    // view, the error card and the list.
    val membersState = remember { mutableStateOf<List<Member>?>(null) }
    var members by membersState
    val failedState = remember { mutableStateOf("") }
    var failed by failedState
    // Bumping this number restarts the loading effect.
    val reloadState = remember { mutableIntStateOf(0) }
    val reload by reloadState
    // Saveable, so an open invite sheet survives rotation. The invite code holder is saveable for
    // the same reason.
    val invitingState = rememberSaveable { mutableStateOf(false) }
    var inviting by invitingState
    val selectedState = remember { mutableStateOf<Member?>(null) }
    var selected by selectedState
    val codeState = rememberSaveable { mutableStateOf("") }

    // Loads the members again each time reload changes.
    LaunchedEffect(reload) {
        // failed is cleared before each attempt, so a retry shows the loading or list state again.
        try {
            failed = ""
            // The members list is fetched with the sync token. A failure leaves any earlier list
            // in place and only sets failed.
            members = graph.sync.withToken { graph.api.members(it, business.id) }
        } catch (caught: CancellationException) {
            throw caught
        } catch (caught: Exception) {
            failed = caught.explain()
        }
    }

    // The bottom bar and body receive the holders and read them through the accessors below.
    Screen(
        t("Team"),
        nav::back,
        bottom = { teamInviteAction(codeState, invitingState, cloudState) },
        body = { teamContent(cloudState, membersState, failedState, reloadState, selectedState, it) },
    )

    if (inviting) {
        // Closing the sheet only clears inviting. The code holder keeps its value until the invite
        // button clears it.
        Sheet(t("Invite someone"), { inviting = false }) {
            InviteSheet(act, codeState, graph, business, context)
        }
    }

    val person = selected
    // A smart-cast copy, because the selected delegate cannot be smart-cast.
    if (person != null) {
        // Remembered inside this branch, so clearing the selection forgets it. The next member
        // opened starts on the sheet, not the removal dialog.
        var removing by remember { mutableStateOf(false) }
        if (removing) {
            Confirm(
                t("Remove {0}?", person.displayName),
                t("They lose access, and the records leave their phone the next time it connects. Work they did is kept."),
                confirm = t("Remove"),
                onDismiss = { selected = null },
                onConfirm = { teamRemoveMember(act, graph, business, person, reloadState) },
            )
        } else {
            Sheet(person.displayName, { selected = null }) {
                // Only the owner may change roles; the member's current role is left out.
                if (cloud.role == Role.OWNER) {
                    // OWNER is not among the offered roles. A role matching the member's stored
                    // role string, compared by enum name, is filtered out.
                    listOf(Role.ADMIN, Role.STAFF, Role.SALES, Role.ACCOUNTANT, Role.VIEWER)
                        .filter { it.name != person.role }
                        .forEach { role ->
                            SheetRow(Icons.TwoTone.ManageAccounts, t("Make {0}", role.label.lowercase())) {
                                // Gets the selection holder so it can close the sheet before the
                                // change runs.
                                teamChangeRole(act, selectedState, graph, business, person, role, reloadState)
                            }
                        }
                }
                // Switches this sheet to the removal confirm without clearing the selection.
                SheetRow(Icons.TwoTone.PersonRemove, t("Remove from business")) { removing = true }
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Getters and setters over the team screen's states, used by the helper composables that receive
 * the holders.
 */
private fun cloudOf(cloud: State<Cloud>): Cloud = cloud.value
private fun membersOf(members: MutableState<List<Member>?>): List<Member>? = members.value
private fun setMembers(members: MutableState<List<Member>?>, list: List<Member>?) { members.value = list }
private fun failedOf(failed: MutableState<String>): String = failed.value
private fun setFailed(failed: MutableState<String>, s: String) { failed.value = s }
private fun reloadOf(reload: MutableIntState): Int = reload.intValue
private fun setReload(reload: MutableIntState, i: Int) { reload.intValue = i }
private fun invitingOf(inviting: MutableState<Boolean>): Boolean = inviting.value
private fun setInviting(inviting: MutableState<Boolean>, z: Boolean) { inviting.value = z }
private fun selectedOf(selected: MutableState<Member?>): Member? = selected.value
private fun setSelected(selected: MutableState<Member?>, s: Member?) { selected.value = s }
private fun codeOf(code: MutableState<String>): String = code.value
private fun setCode(code: MutableState<String>, s: String) { code.value = s }

@Composable
private fun teamInviteAction(code: MutableState<String>, inviting: MutableState<Boolean>, cloud: State<Cloud>) {   // only managers get the invite button; it clears the code and starts inviting
    if (cloudOf(cloud).role.canManage) {
        BottomAction(t("Invite someone"), onClick = {
            setCode(code, "")
            setInviting(inviting, true)
        })
    }
}

@Composable
private fun teamContent(cloud: State<Cloud>, members: MutableState<List<Member>?>, failed: MutableState<String>, reload: MutableIntState, selected: MutableState<Member?>, pad: PaddingValues) {   // loading until members or an error arrive; then the error card with retry and one row per member
    // Loading shows only while there is neither a list nor an error. An error with an earlier list
    // shows both the card and the rows.
    val loaded = membersOf(members)
    if (loaded == null && failedOf(failed).isEmpty()) { Loading(pad); return }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = pad) {
        // Retry increments reload, which restarts the loading effect in TeamScreen.
        if (failedOf(failed).isNotEmpty()) item { EmptyState(Icons.TwoTone.CloudOff, t("Could not load your team"), failedOf(failed), t("Try again")) { setReload(reload, reloadOf(reload) + 1) } }
        // With a failure and no list, only the error card shows.
        val list = loaded ?: emptyList()
        // Keyed by userId, so rows keep their identity when the list reloads.
        items(list.size, key = { list[it].userId }) { i ->
            TeamMemberItem(i, list, cloud, selected)
        }
    }
}

// Sheet content of the team screen: pick a role and create an invite, then show and share its code.
@Composable private fun ColumnScope.InviteSheet(actions: Actions, code: MutableState<String>, graph: Graph, business: Business, context: Context) {
    // An empty code shows the role picker and the create button; a non-empty code shows the invite
    // to share.
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // STAFF is preselected, and the choice survives rotation.
        var role by rememberSaveable { mutableStateOf(Role.STAFF) }
        val c = code.value
        if (c.isEmpty()) {
            Chips(listOf(Role.STAFF, Role.SALES, Role.ACCOUNTANT, Role.VIEWER, Role.ADMIN), role, { it.label }) { role = it }
            // ADMIN falls to the else wording.
            Hint(when (role) {
                Role.STAFF -> t("Can add clients, invoices and payments. Cannot void or change settings.")
                Role.SALES -> t("Can add clients, items, quotes and invoices. Cannot record payments.")
                Role.ACCOUNTANT -> t("Can record payments, expenses, credit notes and refunds. Cannot make invoices.")
                Role.VIEWER -> t("Can see everything and export reports. Cannot change anything.")
                else -> t("Can do everything except change roles.")
            })
            // The code is copied into the sheet only when inviteMember returns no failure, which
            // flips the sheet to its sharing view. A failure text is shown through say.
            Button({ actions.run {
                val failure = graph.sync.inviteMember(business, role, business.name)
                actions.say(if (failure == null) { code.value = graph.sync.lastInviteCode; t("Invite ready. Share it, or show them the QR code.") } else t("Could not create invite: {0}", failure))
            } }, Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = !actions.busy) { Text(t("Create invite")) }
        } else {
            // The code is shown in groups of five joined by dashes, so "ABCDE12345" reads
            // "ABCDE-12345" and a 12-character code ends with a group of two. It stays selectable
            // for copying.
            SelectionContainer { Text(c.chunked(5).joinToString("-"), style = MaterialTheme.typography.headlineMedium.merge(figures)) }
            Hint(t("Works once, for 7 days. They install Lanvera, tap Sign in, create an account and enter this code."))
            // Shares plain text through the system chooser, with the code in the same dashed
            // groups.
            Button({ Sharing.launch(context, Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, t("Join {0} on Lanvera. Install the app, tap Sign in, create an account, then enter this code: {1}", business.name, c.chunked(5).joinToString("-"))), t("Share invite"))) }, Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(t("Share invite")) }
        }
        // Space under the last control inside the sheet.
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Removes a member through the remove_member request with the org and user ids as parameters,
 * inside actions.run.
 */
private fun teamRemoveMember(action: Actions, graph: Graph, business: Business, m: Member, reload: MutableIntState) {
    // The "removed" message follows the request, so it is said only when ask returns.
    action.run {
        // The list reloads after both success and a blocked removal; a refusal is said by run.
        try { graph.ask("remove_member") { put("p_org", business.id); put("p_user", m.userId) }; action.say(t("Member removed.")) } finally { reload.intValue++ }
    }
}

/**
 * Changes the member's role, then confirms it with a message.
 */
private fun teamChangeRole(action: Actions, selected: MutableState<Member?>, graph: Graph, business: Business, m: Member, r: Role, reload: MutableIntState) {
    // The sheet closes at once, before the change is sent.
    selected.value = null
    // Runs inside actions.run, so the team screen's buttons see the busy state while it works.
    action.run {
        // reloadMember reloads the list once the change went through; a refusal is said by run.
        reloadMember(graph, business, m, r, reload); action.say(t("Permission changed."))
    }
}
