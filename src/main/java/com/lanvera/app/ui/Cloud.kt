package com.lanvera.app.ui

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
    val context = LocalContext.current
    return remember(context) { { url -> Links.open(context, url) } }
}

@Composable
fun Welcome() {
    val graph = localGraph.current

    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    var intro by rememberSaveable { mutableStateOf(!graph.prefs.introSeen) }
    var step by rememberSaveable { mutableIntStateOf(0) }

    // -1 = intro · 0 = welcome · 9 = sign in · others show the setup flow
    val s = if (intro) -1 else step
    // System back is caught only on sign in, where it returns to welcome like the back arrow;
    // elsewhere it passes through.
    BackHandler(enabled = s == 9) { step = 0 }

    AnimatedContent(
        targetState = s,
        transitionSpec = {
            (fadeIn(tween(350, delayMillis = 90)) + scaleIn(tween(450), initialScale = 0.94f))
                .togetherWith(fadeOut(tween(160)))
        },
        label = "welcome",
    ) { n ->
        when {
            n == -1 -> Intro {
                // The pref keeps the intro hidden on later launches. The local flag switches the
                // screen now, because the pref is read only when this state is first created.
                graph.prefs.introSeen = true
                intro = false
            }

            n == 9 -> Screen(title = "", onBack = { step = 0 }) { pad ->
                FormColumn(pad) {
                    // A live session that needs no fresh sign-in goes to joining, which then
                    // enters setup at step 1; otherwise the sign-in form shows.
                    if (cloud.session != null && !cloud.needsSignIn) JoinPanel { step = 1 }
                    else SignIn()
                }
            }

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
    // The hero takes whatever height the lower panel leaves, because the panel is capped at 440dp
    // and the hero is weighted.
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
            // Drawn first so it sits behind the logo tile; matchParentSize does not change the
            // hero's own size.
            Waves(Modifier.matchParentSize())
            // The tile is square and sized from the hero's height: 70% of it, capped at 210dp. On
            // short screens it shrinks with the hero instead of overflowing.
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
                // At 0.84 the image leaves an 8% margin on each side, so a 210dp tile shows about
                // a 176dp mark.
                Image(painterResource(R.drawable.logo_mark), "Lanvera",
                    Modifier.fillMaxSize(0.84f))
            }
        }
        Column(
            Modifier.heightIn(max = 440.dp).navigationBarsPadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The weight bounds this column's height so long text or a problem message scrolls
            // here, while both buttons stay visible below.
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(t("Invoices and receipts your clients take seriously"),
                    style = MaterialTheme.typography.headlineMedium, modifier = Modifier.rise(1))
                Text(t("Set up in two minutes. Works without internet, and you can add more businesses at any time."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.rise(2))
                // A blank or whitespace-only problem shows nothing.
                if (problem.isNotBlank()) {
                    Text(
                        problem, color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            MainButton(t("Set up my business"), modifier = Modifier.rise(3).padding(top = 14.dp), onClick = onSetup)
            TextButton(onClick = onSignIn,
                modifier = Modifier.rise(4).fillMaxWidth().heightIn(min = 48.dp)) {
                Text(t("Sign in to an existing account"))
            }
        }
    }
}

@Composable
fun Setup(startStep: Int, adding: Boolean, onClose: () -> Unit) {
    val graph = localGraph.current
    val actions = rememberActions()
    val step = rememberSaveable { mutableIntStateOf(startStep) }
    // One business id for the whole flow
    val id = rememberSaveable { newId() }
    val name = rememberSaveable { mutableStateOf("") }
    val person = rememberSaveable { mutableStateOf(graph.prefs.cloud.value.displayName) }
    // Ask for the person's name on first setup when no display name is known yet
    val askName = rememberSaveable { !adding && person.value.isBlank() }
    // Picked once from the language at first composition, so French gives SPACE and Spanish gives
    // DOT.
    val style = rememberSaveable {
        when (Words.language) {
            Language.FRENCH -> NumberStyle.SPACE
            Language.PORTUGUESE, Language.SPANISH -> NumberStyle.DOT
            else -> NumberStyle.COMMA
        }
    }
    val plan = ownPlan()
    val sells = rememberSaveable { mutableStateOf(Sells.BOTH) }
    val phone = rememberSaveable { mutableStateOf("") }
    val email = rememberSaveable { mutableStateOf("") }
    val address = rememberSaveable { mutableStateOf("") }
    // Default currency from the device locale, "GHS" when it has none
    val currency = rememberSaveable {
        // runCatching keeps a failed currency lookup for the locale from crashing setup.
        mutableStateOf(
            runCatching { java.util.Currency.getInstance(Locale.getDefault()).currencyCode }
                .getOrNull() ?: "GHS"
        )
    }
    // Adding a further business starts from palette 4, first setup from palette 0
    val first = PALETTES[if (adding) 4 else 0]
    val template = rememberSaveable {
        mutableStateOf(if (adding) Template.MODERN_WAVE else Template.MODERN)
    }
    val main = rememberSaveable { mutableStateOf(first.second) }
    val accent = rememberSaveable { mutableStateOf(first.third) }
    val blend = rememberSaveable { mutableStateOf(true) }
    // The logo uses remember rather than rememberSaveable, so a chosen logo is not restored after
    // the activity is recreated.
    val logo = remember { mutableStateOf("") }
    val pay = rememberSaveable { mutableStateOf("") }

    // Rebuilt on every recomposition from the current field values, with text fields trimmed, so "
    // Acme " is stored as "Acme".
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
    // On step 1 while adding a business, back is not intercepted and goes to the default handling;
    // in every other case it runs back.
    BackHandler(enabled = step.intValue > 1 || !adding, onBack = { back() })

    Screen(
        if (adding) t("Add a business") else t("Set up"),
        onBack = back,
        content = { screenContent(actions, step, person, graph, business, name) },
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
    BottomAction(if (step.intValue == 3) t("Finish") else t("Continue"), name.value.isNotBlank() && !actions.busy) {
        if (step.intValue < 3) step.intValue++
        else actions.run {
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
    // Marking the padding as consumed keeps inset-aware children from applying the same insets
    // again.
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
            // Segment i is filled only when i < step, so step 0 fills none, step 2 fills the first
            // two, and step 3 fills all three.
            for (i in 0 until 3) {
                val full by animateFloatAsState(
                    if (i < step.intValue) 1f else 0f,
                    tween(450),
                    label = "step",
                )
                Box(
                    Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                ) {
                    // The fill width is the animated fraction of the track, and its own rounded
                    // shape keeps a partly filled end rounded.
                    Box(
                        Modifier
                            .fillMaxWidth(full)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.primary, CircleShape)
                    )
                }
            }
        }
        // Moving to a higher step brings the new form in from the right by a third of its width
        // while the old one leaves to the left; a lower step mirrors this. At 900 px wide, the
        // offset is 300 px. The old form fades in 180 ms, faster than the new one's 300 ms.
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
                // The lambda's s is passed, not step.intValue, so the outgoing form keeps showing
                // its own step while it slides away instead of switching to the new one
                // mid-transition.
                setupStep(
                    s, adding, name, askName, person, sells, phone, email, address, currency,
                    business, plan, actions, template, main, accent, blend, pay, logo,
                )
            }
        }
    }
}

private fun fullValue(full: State<Float>): Float = full.value

@Composable
private fun ColumnScope.setupStep(step: Int, adding: Boolean, name: MutableState<String>, askName: Boolean, person: MutableState<String>, sells: MutableState<Sells>, phone: MutableState<String>, email: MutableState<String>, address: MutableState<String>, currency: MutableState<String>, business: Business, plan: PlanInfo?, actions: Actions, template: MutableState<Template>, main: MutableState<String>, accent: MutableState<String>, blend: MutableState<Boolean>, pay: MutableState<String>, logo: MutableState<String>) {
    // Only steps 1 to 3 draw anything; any other step number shows an empty column.
    when (step) {

            // -------- step 1: business basics --------
            1 -> {
                Text(if (adding) t("Tell us about this business") else t("Tell us about your business"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("This goes at the top of your invoices. Only the name is needed now."))
                Field(t("Business name"), name.value, capitalization = KeyboardCapitalization.Words) { name.value = it }
                // The person's name is only asked for when askName is set; otherwise person keeps
                // whatever value it already holds.
                if (askName) {
                    Field(t("Your name"), person.value,
                        helper = t("So we know how to greet you. Also shown on receipts you record."),
                        capitalization = KeyboardCapitalization.Words) { person.value = it.take(80) }
                }
                val sellsV = sells.value
                SellsChoice(sellsV, { sells.value = it })
                Field(t("Phone"), phone.value, keyboardType = KeyboardType.Phone) { phone.value = it }
                Field(t("Email"), email.value, keyboardType = KeyboardType.Email) { email.value = it }
                Field(t("Address"), address.value, minLines = 2) { address.value = it }
                CurrencyField(t("Currency"), currency.value) { c -> currency.value = c }
            }

            // -------- step 2: make it yours --------
            2 -> {
                Text(t("Give it its own look"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("You can change this at any time."))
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
                // All three colour settings are written together from one callback, so main,
                // accent and blend always change as a set.
                ColorChoices(mainV, accentV, blendV) { m, a, b -> main.value = m; accent.value = a; blend.value = b }
                PictureChoice(t("Logo"), logo.value, t("Optional. A square or wide picture works best.")) { logo.value = it }
                DesignPreview(business)
            }

            // -------- step 3: payment details --------
            3 -> {
                Text(t("How do clients pay you?"), style = MaterialTheme.typography.headlineSmall)
                Hint(t("This is printed on every invoice so clients know where to send the money."))
                Field(t("Payment details"), pay.value, helper = PAY_HINT, minLines = 6) { pay.value = it }
            }
        }
}
