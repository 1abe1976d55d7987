package com.lanvera.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.lanvera.app.data.Business
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Language
import com.lanvera.app.domain.NumberStyle
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import com.lanvera.app.domain.Words
import com.lanvera.app.domain.t
import java.util.Locale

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
    val askName = rememberSaveable { !adding && personValue(person).isBlank() }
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
        id = id, name = nameValue(name).trim(),
        email = emailValue(email).trim(), phone = phoneValue(phone).trim(),
        address = addressValue(address).trim(), currency = currencyValue(currency),
        mainColor = mainValue(main), accentColor = accentValue(accent),
        blended = blendValue(blend), sells = sellsValue(sells),
        template = templateValue(template), numberStyle = style,
        planGiftCode = payValue(pay).trim(),
        logoUri = logoValue(logo),
    )

    // Keyed on step and onClose so the back lambda is rebuilt when either changes.
    val back = remember(step, onClose) { { backAction(onClose, step) } }
    // On step 1 while adding a business, back is not intercepted and goes to the default handling;
    // in every other case it runs back.
    BackHandler(enabled = stepValue(step) > 1 || !adding, onBack = { back() })

    Screen(
        if (adding) t("Add a business") else t("Set up"),
        onBack = back,
        content = { screenContent(actions, step, person, graph, business, name) },
    ) { padding -> screenBody(step, adding, name, askName, person, sells, phone, email, address, currency, business, plan, actions, template, main, accent, blend, pay, logo, padding) }
}
