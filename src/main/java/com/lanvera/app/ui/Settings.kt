/*
 * Provides the settings screens: the business profile form, the taxes list and its editor, the
 * design screen (template, colours, logo, signature), numbers and dates, the signature screen, the
 * activity log and the main settings menu, along with the shared pickers they use. Each editing
 * screen seeds draft Compose states from the given Business and passes those states down to the
 * form composables, which write to them. On save, a suspend lambda reads the drafts, copies them
 * over the business as the repository stores it, saves it and navigates back, all inside the
 * screen's Actions runner, whose busy flag disables the buttons while it runs. Pictures travel as
 * Base64 PNG strings made by PictureButton and are kept with plain remember, not in saved instance
 * state.
 */
package com.lanvera.app.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.scale
import java.io.ByteArrayOutputStream
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.twotone.AdminPanelSettings
import androidx.compose.material.icons.twotone.Cloud
import androidx.compose.material.icons.twotone.CreditCard
import androidx.compose.material.icons.twotone.Draw
import androidx.compose.material.icons.twotone.EventRepeat
import androidx.compose.material.icons.twotone.Feedback
import androidx.compose.material.icons.twotone.Groups
import androidx.compose.material.icons.twotone.History
import androidx.compose.material.icons.twotone.Info
import androidx.compose.material.icons.twotone.Notifications
import androidx.compose.material.icons.twotone.Palette
import androidx.compose.material.icons.twotone.Percent
import androidx.compose.material.icons.twotone.Pin
import androidx.compose.material.icons.twotone.PrivacyTip
import androidx.compose.material.icons.twotone.Share
import androidx.compose.material.icons.twotone.ShortText
import androidx.compose.material.icons.twotone.StarRate
import androidx.compose.material.icons.twotone.Storefront
import androidx.compose.material.icons.twotone.WorkspacePremium
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableIntState
import com.lanvera.app.data.Activity
import com.lanvera.app.data.ThemeMode
import com.lanvera.app.data.newId
import com.lanvera.app.domain.DateStyle
import com.lanvera.app.domain.Language
import com.lanvera.app.domain.NumberStyle
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.twotone.AddPhotoAlternate
import androidx.compose.material.icons.twotone.Check
import androidx.compose.material.icons.twotone.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lanvera.app.Graph
import com.lanvera.app.R
import com.lanvera.app.data.Cloud
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Recurring
import com.lanvera.app.data.Repository
import com.lanvera.app.data.Tax
import com.lanvera.app.domain.Family
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Numbering
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import com.lanvera.app.pdf.Tint
import com.lanvera.app.pdf.printDocument
import com.lanvera.app.share.designOf
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import kotlin.collections.listOf

/**
 * Each entry is a display name, the main colour code and the second colour code. ColorChoices
 * draws one swatch per entry in list order and marks a swatch selected only when both codes match
 * the current colours, ignoring case, so a custom colour pair leaves every swatch unselected.
 */
val PALETTES = listOf(
    Triple("Lanvera", "#0027B0", "#06C9C0"),
    Triple("Forest", "#0B6E4F", "#F2B705"),
    Triple("Wine", "#8A1B38", "#F08A5D"),
    Triple("Sunset", "#C2410C", "#F5B700"),
    Triple("Plum", "#5B2A86", "#E0559A"),
    Triple("Ocean", "#0F4C81", "#2AB7CA"),
    Triple("Gold", "#1F2430", "#C9A227"),
    Triple("Rose", "#C2185B", "#FF9E80"),
    Triple("Earth", "#6B4226", "#D9A05B"),
    Triple("Leaf", "#00796B", "#8BC34A"),
)

/**
 * Every draft is seeded from business only on first composition, so a later change to business
 * does not reset fields the user is editing. The saveable drafts survive rotation. The logo draft
 * uses plain remember, so it goes back to business.logoData when the activity is recreated.
 */
@Composable
fun BusinessScreen(nav: Nav, business: Business) {
    // The graph comes from the LocalGraph composition local. Both the repository and the cloud
    // preferences used on this screen are taken from it.
    val graph = LocalGraph.current
    val repo = graph.repo
    // The cloud state is read in two places: the delete dialog, to add the staff wording, and the
    // form, which shows the delete button only when the role for this business is OWNER.
    val cloud = graph.prefs.cloud.collectAsStateWithLifecycle()
    // One Actions instance is shared by Save, the delete button and the delete confirmation, so
    // while any of them is running, actions.busy disables the others.
    val actions = rememberActions()
    // Saveable, so an open delete confirmation stays open after rotation.
    val deleting = rememberSaveable { mutableStateOf(false) }

    val sells = rememberSaveable { mutableStateOf(business.sells) }
    val logo = remember { mutableStateOf(business.logoData) }
    val name = rememberSaveable { mutableStateOf(business.name) }
    val phone = rememberSaveable { mutableStateOf(business.phone) }
    val email = rememberSaveable { mutableStateOf(business.email) }
    val website = rememberSaveable { mutableStateOf(business.website) }
    val address = rememberSaveable { mutableStateOf(business.address) }
    val taxId = rememberSaveable { mutableStateOf(business.taxId) }
    val currency = rememberSaveable { mutableStateOf(business.currency) }
    val pay = rememberSaveable { mutableStateOf(business.paymentDetails) }
    // Kept as text so the field can hold partial or invalid input such as an empty string or "4a".
    // It is parsed into dueDays on every recomposition.
    val days = rememberSaveable { mutableStateOf(business.dueDays.toString()) }
    val notes = rememberSaveable { mutableStateOf(business.defaultNotes) }
    val terms = rememberSaveable { mutableStateOf(business.defaultTerms) }
    val inv = rememberSaveable { mutableStateOf(business.invoicePrefix) }
    val quo = rememberSaveable { mutableStateOf(business.quotePrefix) }
    val rct = rememberSaveable { mutableStateOf(business.receiptPrefix) }
    val registration = rememberSaveable { mutableStateOf(business.registrationNo) }
    val inclusive = rememberSaveable { mutableStateOf(business.taxInclusive) }

    // Valid only as a whole number of days from 0 to 365
    val dueDays = days.value.toIntOrNull()?.takeIf { it in 0..365 }
    // The bottom bar and the form receive the same state objects, so Save always reads exactly
    // what the form shows. dueDays is parsed once per recomposition and drives both the Save
    // button and the field's error. For example, "30" gives 30, while "400", "-1" and "" all give
    // null: Save is disabled and the error is shown.
    Screen(
        title = t("Business profile"), onBack = nav::back,
        bottom = { businessBottomAction(dueDays, actions, repo, name, sells, phone, email, website, address, taxId, currency, pay, notes, terms, inv, quo, rct, registration, inclusive, nav, logo) },
    ) { padding -> businessFormColumn(business, name, sells, phone, email, website, address, taxId, registration, currency, pay, dueDays, days, notes, terms, inclusive, deleting, actions, logo, inv, quo, rct, cloud, padding) }
    // The message is put together from three translated parts. The staff clause is added only when
    // cloud.orgs has an entry for this business id. Dismissing clears deleting. Confirming hands
    // the delete to runBusinessScreenAction, which runs it through the shared actions.
    if (deleting.value) {
        TypedConfirm(
            t("Delete {0}?", business.name),
            t("This deletes its clients, items, invoices and receipts") +
                (if (cloud.value.orgs.containsKey(business.id)) t(" for you and all its staff") else "") +
                t(". It cannot be undone. Your other businesses are not affected."),
            { deleting.value = false },
        ) { runBusinessScreenAction(actions, graph, business) }
    }
}

private fun businessCloud(cloud: State<Cloud>): Cloud = cloud.value

private fun businessDeleting(deleting: MutableState<Boolean>): Boolean = deleting.value

private fun setBusinessDeleting(deleting: MutableState<Boolean>, value: Boolean) {
    deleting.value = value
}

/**
 * The internal readers in this run are what businessBottomAction and BusinessSaveAction use to
 * take the form's values. Each reads its state at the moment it is called, so a save picks up the
 * latest edits even if the lambda was built earlier.
 */
internal fun businessSells(sells: MutableState<Sells>): Sells = sells.value

private fun setBusinessSells(sells: MutableState<Sells>, value: Sells) {
    sells.value = value
}

internal fun businessLogo(logo: MutableState<String>): String = logo.value

private fun setBusinessLogo(logo: MutableState<String>, value: String) {
    logo.value = value
}

internal fun businessName(name: MutableState<String>): String = name.value

private fun setBusinessName(name: MutableState<String>, value: String) {
    name.value = value
}

internal fun businessPhone(phone: MutableState<String>): String = phone.value

private fun setBusinessPhone(phone: MutableState<String>, value: String) {
    phone.value = value
}

internal fun businessEmail(email: MutableState<String>): String = email.value

private fun setBusinessEmail(email: MutableState<String>, value: String) {
    email.value = value
}

internal fun businessWebsite(website: MutableState<String>): String = website.value

private fun setBusinessWebsite(website: MutableState<String>, value: String) {
    website.value = value
}

internal fun businessAddress(address: MutableState<String>): String = address.value

private fun setBusinessAddress(address: MutableState<String>, value: String) {
    address.value = value
}

internal fun businessTaxId(taxId: MutableState<String>): String = taxId.value

private fun setBusinessTaxId(taxId: MutableState<String>, value: String) {
    taxId.value = value
}

internal fun businessCurrency(currency: MutableState<String>): String = currency.value

private fun setBusinessCurrency(currency: MutableState<String>, value: String) {
    currency.value = value
}

internal fun businessPay(pay: MutableState<String>): String = pay.value

private fun setBusinessPay(pay: MutableState<String>, value: String) {
    pay.value = value
}

private fun businessDays(days: MutableState<String>): String = days.value

private fun setBusinessDays(days: MutableState<String>, value: String) {
    days.value = value
}

internal fun businessNotes(notes: MutableState<String>): String = notes.value

private fun setBusinessNotes(notes: MutableState<String>, value: String) {
    notes.value = value
}

internal fun businessTerms(terms: MutableState<String>): String = terms.value

private fun setBusinessTerms(terms: MutableState<String>, value: String) {
    terms.value = value
}

internal fun businessInv(inv: MutableState<String>): String = inv.value

private fun setBusinessInv(inv: MutableState<String>, value: String) {
    inv.value = value
}

internal fun businessQuo(quo: MutableState<String>): String = quo.value

private fun setBusinessQuo(quo: MutableState<String>, value: String) {
    quo.value = value
}

internal fun businessRct(rct: MutableState<String>): String = rct.value

private fun setBusinessRct(rct: MutableState<String>, value: String) {
    rct.value = value
}

internal fun businessRegistration(registration: MutableState<String>): String = registration.value

private fun setBusinessRegistration(registration: MutableState<String>, value: String) {
    registration.value = value
}

internal fun businessInclusive(inclusive: MutableState<Boolean>): Boolean = inclusive.value

private fun setBusinessInclusive(inclusive: MutableState<Boolean>, value: Boolean) {
    inclusive.value = value
}

// Save is enabled only when the required fields are filled and no action is running.
@Composable
@Suppress("LongParameterList")
internal fun businessBottomAction(
    dueDays: Int?,
    actions: Actions,
    repo: Repository,
    name: MutableState<String>,
    sells: MutableState<Sells>,
    phone: MutableState<String>,
    email: MutableState<String>,
    website: MutableState<String>,
    address: MutableState<String>,
    taxId: MutableState<String>,
    currency: MutableState<String>,
    pay: MutableState<String>,
    notes: MutableState<String>,
    terms: MutableState<String>,
    inv: MutableState<String>,
    quo: MutableState<String>,
    rct: MutableState<String>,
    registration: MutableState<String>,
    inclusive: MutableState<Boolean>,
    nav: Nav,
    logo: MutableState<String>,
) {
    // Save needs a non-blank name, valid due days and all three numbering prefixes. The prefixes
    // are checked after cleaning, because the prefix fields store only what Numbering.cleanPrefix
    // returns, so a prefix that cleans down to blank keeps Save disabled. !actions.busy stops a
    // second save from starting while one is running.
    BottomAction(
        t("Save"),
        businessName(name).isNotBlank() &&
            dueDays != null &&
            businessInv(inv).isNotBlank() &&
            businessQuo(quo).isNotBlank() &&
            businessRct(rct).isNotBlank() &&
            !actions.busy,
    ) {
        // dueDays is non-null here because the button is enabled only then, and BusinessSaveAction
        // relies on that when it unwraps the value with !!.
        saveBusiness(
            actions, repo, dueDays, nav, name, sells, logo, phone, email, website, address, taxId,
            currency, pay, notes, terms, inv, quo, rct, registration, inclusive,
        )
    }
}

/**
 * The states themselves, not their current values, are handed to BusinessSaveAction. The values
 * are therefore read when the suspend lambda runs inside actions.run, not when the button is
 * pressed.
 */
@Suppress("LongParameterList")
private fun saveBusiness(
    actions: Actions,
    repo: Repository,
    dueDays: Int?,
    nav: Nav,
    name: MutableState<String>,
    sells: MutableState<Sells>,
    logo: MutableState<String>,
    phone: MutableState<String>,
    email: MutableState<String>,
    website: MutableState<String>,
    address: MutableState<String>,
    taxId: MutableState<String>,
    currency: MutableState<String>,
    pay: MutableState<String>,
    notes: MutableState<String>,
    terms: MutableState<String>,
    inv: MutableState<String>,
    quo: MutableState<String>,
    rct: MutableState<String>,
    registration: MutableState<String>,
    inclusive: MutableState<Boolean>,
) {
    actions.run(
        BusinessSaveAction(
            repo, dueDays, nav, name, sells, logo, phone, email, website, address, taxId,
            currency, pay, notes, terms, inv, quo, rct, registration, inclusive,
        ),
    )
}

/**
 * Places the form inside the scaffold padding through FormColumn. dueDays arrives already parsed,
 * so the due days field's error comes from the same value that gates Save.
 */
@Composable
@Suppress("LongParameterList")
internal fun businessFormColumn(
    business: Business,
    name: MutableState<String>,
    sells: MutableState<Sells>,
    phone: MutableState<String>,
    email: MutableState<String>,
    website: MutableState<String>,
    address: MutableState<String>,
    taxId: MutableState<String>,
    registration: MutableState<String>,
    currency: MutableState<String>,
    pay: MutableState<String>,
    dueDays: Int?,
    days: MutableState<String>,
    notes: MutableState<String>,
    terms: MutableState<String>,
    inclusive: MutableState<Boolean>,
    deleting: MutableState<Boolean>,
    actions: Actions,
    logo: MutableState<String>,
    inv: MutableState<String>,
    quo: MutableState<String>,
    rct: MutableState<String>,
    cloud: State<Cloud>,
    pad: PaddingValues,
) {
    FormColumn(pad) {
        // Named arguments keep the many same-typed states from being mixed up, because this
        // parameter order differs from businessBottomAction's. FormColumn's lambda receiver is the
        // ColumnScope the content places its items in.
        BusinessFormContent(
            business = business,
            nameState = name,
            sellsState = sells,
            phoneState = phone,
            emailState = email,
            websiteState = website,
            addressState = address,
            taxIdState = taxId,
            registrationState = registration,
            currencyState = currency,
            payState = pay,
            dueDays = dueDays,
            daysState = days,
            notesState = notes,
            termsState = terms,
            inclusiveState = inclusive,
            deletingState = deleting,
            actions = actions,
            logoState = logo,
            invState = inv,
            quoState = quo,
            rctState = rct,
            cloudState = cloud,
        )
    }
}

// The business details form: the fields, the tax switch, the numbering prefixes and,
// for owners, the delete button.
@Composable
@Suppress("LongParameterList")
private fun ColumnScope.BusinessFormContent(
    business: Business,
    nameState: MutableState<String>,
    sellsState: MutableState<Sells>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    websiteState: MutableState<String>,
    addressState: MutableState<String>,
    taxIdState: MutableState<String>,
    registrationState: MutableState<String>,
    currencyState: MutableState<String>,
    payState: MutableState<String>,
    dueDays: Int?,
    daysState: MutableState<String>,
    notesState: MutableState<String>,
    termsState: MutableState<String>,
    inclusiveState: MutableState<Boolean>,
    deletingState: MutableState<Boolean>,
    actions: Actions,
    logoState: MutableState<String>,
    invState: MutableState<String>,
    quoState: MutableState<String>,
    rctState: MutableState<String>,
    cloudState: State<Cloud>,
) {
    // Computed from the stored business rather than the drafts, so editing the name field does not
    // change it.
    val brush = brushOf(business)
    // The hint depends on printsLogo for the stored business. The 480 goes to PictureButton as the
    // largest long edge, in pixels, of a stored logo. For example, a 960×480 picture is stored as
    // 480×240. A new or cleared logo only changes the draft until Save.
    LogoChoice(
        nameState.value,
        logoState.value,
        if (printsLogo(business)) {
            t("Your logo is your profile picture, and it is printed on your documents.")
        } else {
            t("Your logo is your profile picture. Printing it on documents needs a pack.")
        },
        480,
        brush,
    ) { logoState.value = it }
    // A reminder shown above the fields that saving this form does not rewrite invoices already
    // issued.
    Hint(t("Invoices you have already issued keep the details they were issued with."))
    Field(
        t("Business name"),
        nameState.value,
        capitalisation = KeyboardCapitalization.Words,
    ) { nameState.value = it }
    SellsChoice(sellsState.value) { sellsState.value = it }
    // The keyboard types only choose the on-screen keyboard. Phone, email and website are not
    // checked here, and they are trimmed when the form is saved.
    Field(
        t("Phone"),
        phoneState.value,
        type = KeyboardType.Phone,
    ) { phoneState.value = it }
    Field(
        t("Email"),
        emailState.value,
        type = KeyboardType.Email,
    ) { emailState.value = it }
    Field(
        t("Website"),
        websiteState.value,
        type = KeyboardType.Uri,
    ) { websiteState.value = it }
    Field(
        t("Address"),
        addressState.value,
        minLines = 2,
    ) { addressState.value = it }
    // Characters capitalisation only affects the keyboard. The tax ID is stored as typed, apart
    // from the trim applied on save.
    Field(
        t("Tax ID"),
        taxIdState.value,
        capitalisation = KeyboardCapitalization.Characters,
    ) { taxIdState.value = it }
    Field(
        t("Business registration number"),
        registrationState.value,
        capitalisation = KeyboardCapitalization.Characters,
        supporting = t("Printed next to your tax ID"),
    ) { registrationState.value = it }
    // Unlike most text fields, the currency is saved exactly as CurrencyField reports it, without
    // trimming.
    CurrencyField(t("Currency"), currencyState.value) { currencyState.value = it }

    // The fields under this heading are defaults copied into each new invoice, which is what the
    // heading tells the user.
    Heading(t("On every new invoice"))
    Field(
        t("How clients pay you"),
        payState.value,
        minLines = 4,
        supporting = PAY_HINT,
    ) { payState.value = it }
    // The error is driven by the parsed dueDays computed in BusinessScreen, not by the text
    // itself. The number keyboard does not stop a paste of non-digits, which then shows the error.
    Field(
        t("Days until payment is due"),
        daysState.value,
        error = if (dueDays == null) t("Enter a number from 0 to 365") else null,
        type = KeyboardType.Number,
    ) { daysState.value = it }
    Field(
        t("Notes"),
        notesState.value,
        minLines = 2,
    ) { notesState.value = it }
    Field(
        t("Terms"),
        termsState.value,
        minLines = 2,
    ) { termsState.value = it }
    // This stores only the business's default. The switch's own hint tells the user each invoice
    // can still change it.
    SwitchRow(
        t("My prices already include tax"),
        t("You can still change it on each invoice"),
        inclusiveState.value,
    ) { inclusiveState.value = it }

    Heading(t("Numbering"))
    // Both sample numbers are worked out from the draft invoice prefix, so the hint updates as the
    // prefix is typed. They use sequences 1 and 2, an empty list, and the stored numberDigits,
    // which this screen does not edit.
    Hint(
        t(
            "Numbers look like {0}. Phones you add later get their own letter, like {1}, so numbers never clash.",
            Numbering.next(invState.value, 1, emptyList(), business.numberDigits),
            Numbering.next(invState.value, 2, emptyList(), business.numberDigits),
        ),
    )
    // The three prefix fields share the row equally, because each has weight 1f. Top alignment
    // keeps them level when one field shows supporting text.
    Row(
        Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each keystroke goes through Numbering.cleanPrefix before it reaches the state, so the
        // field always shows the cleaned text rather than the raw input. The quote and receipt
        // fields below do the same.
        Field(
            t("Invoice"),
            invState.value,
            Modifier.weight(1f),
        ) { invState.value = Numbering.cleanPrefix(it) }
        Field(
            t("Quote"),
            quoState.value,
            Modifier.weight(1f),
        ) { quoState.value = Numbering.cleanPrefix(it) }
        Field(
            t("Receipt"),
            rctState.value,
            Modifier.weight(1f),
        ) { rctState.value = Numbering.cleanPrefix(it) }
    }
    Hint(t("The number of digits and the first number are under Settings, Numbers and dates."))

    // The name is written out in full because the Role imported in this file is
    // androidx.compose.ui.semantics.Role. The heading and the button appear only when the cloud
    // role for this business is OWNER.
    if (cloudState.value.role(business.id) == com.lanvera.app.domain.Role.OWNER) {
        Heading(t("Delete"))
        // Tapping only opens the typed confirmation. Nothing is deleted until DELETE has been
        // typed there and confirmed.
        TextButton(
            onClick = { deletingState.value = true },
            enabled = !actions.busy,
            colors =
                ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
        ) { Text(t("Delete this business")) }
    }
}

/**
 * The delete runs through the same Actions as Save, so actions.busy covers it and disables the
 * form's buttons while it runs.
 */
private fun runBusinessScreenAction(actions: Actions, graph: Graph, business: Business) {
    actions.run { BusinessScreenAction(graph, business) }
}

/** Confirmation that only goes ahead once DELETE has been typed. */
@Composable
fun TypedConfirm(title: String, text: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Held with plain remember, so the typed text starts empty each time the confirmation is
    // shown.
    var typed by remember { mutableStateOf("") }
    // The comparison is exact and case-sensitive: "delete" or "DELETE " does not enable the
    // button. The field asks the keyboard for capitals to help the user get it right.
    TypedSheet(
        title = title, text = text, confirmLabel = t("Delete for ever"),
        confirmEnabled = typed == "DELETE",
        onDismiss = onDismiss, onConfirm = onConfirm,
    ) {
        Field(t("Type DELETE to confirm"), typed, capitalisation = KeyboardCapitalization.Characters) { typed = it }
    }
}

/**
 * A heading above a segmented choice. The options always appear in the order services, goods,
 * both, labelled by each value's label. Picking one is passed straight to onSelect.
 */
@Composable
fun SellsChoice(sells: Sells, onSelect: (Sells) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(t("What do you sell?"), style = MaterialTheme.typography.titleSmall)
        Segments(
            options = listOf(Sells.SERVICES, Sells.GOODS, Sells.BOTH),
            selected = sells,
            label = { it.label },
            onSelect = onSelect,
        )
    }
}


/**
 * Masking with 0xFFFFFF drops the alpha byte, which also makes the negative Int of an opaque
 * colour positive. The %06X format then gives six uppercase digits. For example, 0xFF12AB34
 * becomes 0x12AB34 and then "#12AB34".
 */
private fun hexOf(c: Color): String =
    "#%06X".format(c.toArgb() and 0xFFFFFF)

/** Hue 0-360, saturation 0-1, brightness 0-1. */
private fun hsvOf(hex: String): Triple<Float, Float, Float> {
    // The channels of a Compose Color are floats from 0 to 1, so the brightness is simply the
    // largest channel.
    val c = Color(Tint.parse(hex))
    val mx = max(c.red, max(c.green, c.blue))
    val mn = minOf(c.red, c.green, c.blue)
    val d = mx - mn
    // This is the usual RGB to HSV hue. When red is the largest channel, the result can be
    // negative, so the return line adds 360 and takes the remainder. For example, r=1, g=0, b=0.5
    // gives d=1 and h=60×(0−0.5)=−30, which becomes 330.
    val h = when {
        // With no spread between channels the colour is a grey, and hue 0 avoids a division by
        // zero.
        d == 0f -> 0f
        mx == c.red -> 60f * ((c.green - c.blue) / d)
        mx == c.green -> 60f * ((c.blue - c.red) / d + 2f)
        else -> 60f * ((c.red - c.green) / d + 4f)
    }
    // The saturation check guards against black, where mx is 0 and d/mx would divide by zero.
    return Triple((h + 360f) % 360f, if (mx == 0f) 0f else d / mx, mx)
}

// A colour picker: preview and editable code, then hue / saturation / lightness bands. Each band's
// track shows the spread of colours for that band (hue: the rainbow; saturation: the current hue
// from grey to vibrant; lightness: the current hue from black to full brightness), so your colour
// stays in view while you choose. Changing a band updates the code.
@Composable private fun ColorSheet(title: String, start: String, onDismiss: () -> Unit, onPick: (String) -> Unit) {
    // The starting colour is converted only on first composition. After that, the three bands live
    // in saved state and survive rotation.
    var hue by rememberSaveable { mutableFloatStateOf(hsvOf(start).first) }
    var strength by rememberSaveable { mutableFloatStateOf(hsvOf(start).second) }
    var light by rememberSaveable { mutableFloatStateOf(hsvOf(start).third) }
    // The hex code is held uppercase from the start, and the text field uppercases what is typed,
    // so the code always shows uppercase.
    var code by rememberSaveable { mutableStateOf(start.uppercase()) }
    // The whole code must match: "#" followed by exactly six hex digits. "#12AB3" and "12AB34" are
    // both invalid.
    val valid = Regex("#[0-9A-Fa-f]{6}").matches(code)
    // A local composable for one band: a label, a gradient track, and a slider laid over the
    // track.
    @Composable fun band(label: String, value: Float, max: Float, colors: List<Color>, set: (Float) -> Unit) {
        Column {
            Text(label, style = MaterialTheme.typography.labelLarge)
            Box(contentAlignment = Alignment.Center) {
                // The coloured track shows the actual spread of values for this band...
                Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp).height(14.dp)
                    .background(Brush.horizontalGradient(colors), CircleShape))
                // ...with a Slider on top whose tracks are transparent, so only its thumb shows.
                Slider(value, { set(it); code = hexOf(Color.hsv(hue, strength, light)) }, modifier = Modifier.semantics {
                    contentDescription = label
                },
                    valueRange = 0f..max,
                    colors = SliderDefaults.colors(thumbColor = MaterialTheme.colorScheme.onSurface,
                        activeTrackColor = Color.Transparent, inactiveTrackColor = Color.Transparent))
            }
        }
    }
    Sheet(title, onDismiss) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The preview shows the typed code while it is valid and falls back to the band colour
            // otherwise, so a half-typed code does not blank the preview.
            Box(Modifier.weight(0.3f).height(44.dp).background(MaterialTheme.colorScheme.catBg(if (valid) code else hexOf(Color.hsv(hue, strength, light))),
                RoundedCornerShape(10.dp)))
            OutlinedTextField(code, { code = it.uppercase() }, isError = !valid, singleLine = true,
                label = @Composable { Text(stringResource(R.string.settings_theme_custom_hex)) }, modifier = Modifier.weight(0.7f))
        }
        // The hue track has seven stops, every 60 degrees from 0 to 360, all drawn with the
        // current saturation and lightness. The rainbow therefore greys or darkens along with
        // those bands.
        band(stringResource(R.string.settings_accent_custom_hue), hue, 360f,
            listOf(Color.hsv(0f, strength, light), Color.hsv(60f, strength, light), Color.hsv(120f, strength, light), Color.hsv(180f, strength, light),
                Color.hsv(240f, strength, light), Color.hsv(300f, strength, light), Color.hsv(360f, strength, light))) { hue = it }
        // The saturation track runs from grey at 0 to full colour at 1, for the current hue and
        // lightness.
        band(stringResource(R.string.settings_accent_custom_saturation), strength, 1f,
            listOf(Color.hsv(hue, 0f, light), Color.hsv(hue, 1f, light))) { strength = it }
        band(stringResource(R.string.settings_accent_custom_lightness), light, 1f,
            listOf(Color.hsv(hue, strength, 0f), Color.hsv(hue, strength, 1f))) { light = it }
        // A valid typed code wins. Otherwise the band colour is sent through hexOf, so onPick
        // always receives a well-formed "#RRGGBB" code.
        FilledTonalButton(
            { onPick(if (valid) code.uppercase() else hexOf(Color.hsv(hue, strength, light))) },
            Modifier.fillMaxWidth()) { Text(stringResource(R.string.settings_accent_custom_use)) }
        Spacer(Modifier.height(40.dp))
    }
}

// Template chooser: the template families, then a scrolling row of template previews
// with their labels.
@Composable
fun TemplateChoice(b: Business, plan: PlanInfo?, onChange: (Template) -> Unit) {
    // Starts at the family of the selected template and is saved across rotation. Changing the
    // family only changes which cards are shown; the selection itself stays b.template until the
    // caller changes it.
    var family by rememberSaveable { mutableStateOf(b.template.family) }
    // The page value is one of the keys of the remembered sample below, so a new page rebuilds the
    // sample.
    val page = verifyPage(b, "sample")
    // Without a plan, branding is shown.
    val logo = plan?.may("branding") != false
    // One sample document is built per business name, currency, sells value and page, and every
    // card reuses it. Colour, logo and footer changes do not rebuild it; they reach the cards
    // through each card's design instead.
    val sample = remember(b.name, b.currency, b.sells, page) {
        printDocument(sampleDocument(b), b, null, 0L).coded(page)
    }

    Column(Modifier, Arrangement.spacedBy(8.dp), Alignment.Start) {
        Segments(Family.entries, family, Family::label) { family = it }
        Hint(family.about)
        // Swap the whole row when the family changes.

        key(family) {
            // The cards scroll sideways. selectableGroup, together with each card's RadioButton
            // role, lets accessibility services read the cards as one choice.
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).selectableGroup(),
                Arrangement.spacedBy(12.dp),
                Alignment.Top,
            ) {
                // Only templates of the chosen family are shown, in Template.entries order. The
                // index i feeds the rise modifier for each card.
                Template.entries.filter { it.family == family }.forEachIndexed { i, tpl ->
                    val selected = tpl == b.template
                    // Remembered per template together with the business fields that change how it
                    // looks. The signature is blanked before the design is made, so previews never
                    // show one.
                    val design = remember(tpl, b.brandColor, b.accentColor, b.gradient, b.logoData, b.footerNote, b.socials, logo) {
                        designOf(b.copy(template = tpl, signatureData = ""), logo)
                    }
                    // Templates with extra equal to 0 are never locked. Otherwise a missing plan
                    // counts as not opening the template, because null is not true. This is the
                    // reverse of logo above, where a missing plan counts as allowed.
                    val locked = tpl.extra > 0 && plan?.opens(tpl) != true
                    // Each preview is drawn off the main thread on Dispatchers.Default and is null
                    // until it finishes, so a card first shows white. The work restarts whenever
                    // sample or design changes.
                    val img by produceState<ImageBitmap?>(null, sample, design) {
                        value = withContext(Dispatchers.Default) { pictureOf(sample, design) }
                    }
                    val edge by animateColorAsState(
                        if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant, label = "edge"
                    )
                    // Tapping a card only reports the template through onChange. The highlight
                    // moves when the caller passes back a business whose template has changed.
                    Column(
                        Modifier.rise(i).clip(MaterialTheme.shapes.small).selectable(
                            selected = selected,
                            role = Role.RadioButton,
                            onClick = { onChange(tpl) },
                        ).padding(4.dp),
                        Arrangement.spacedBy(6.dp),
                        Alignment.CenterHorizontally,
                    ) {
                        // Each card has a fixed width and a fixed aspect ratio, so cards keep the
                        // same size while their pictures load. The border is 3dp on the selected
                        // card and 1dp on the others.
                        Box(
                            Modifier.width(116.dp).aspectRatio(0.70665085f)
                                .clip(RoundedCornerShape(10.dp)).background(Color.White)
                                .border(if (selected) 3.dp else 1.dp, edge, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The sample document drawn with this template.

                            img?.let { Image(it, null, Modifier.fillMaxSize().padding(3.dp), contentScale = ContentScale.Fit) }
                            // A round primary-coloured badge with a lock icon marks templates the
                            // plan does not open. These cards can still be tapped.
                            if (locked) Box(
                                Modifier.align(Alignment.TopEnd).padding(7.dp).size(28.dp)
                                    .background(MaterialTheme.colorScheme.primary, CircleShape),
                                contentAlignment = Alignment.Center,
                            ) { Icon(
 Icons.TwoTone.Lock, t("Locked"), Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onPrimary
 ) }
                        }
                        // The label is bold and in the primary colour on the selected card, and
                        // plain on the others.
                        Text(
                            tpl.label,
                            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The colour choice as a row of preset palettes. Picking a palette sets both
 * colours at once; the main and second colours can then be changed one at a
 * time in the colour sheet.
 */
@Composable
fun ColorChoices(main: String, accent: String, blend: Boolean, onChange: (String, String, Boolean) -> Unit) {
    // Saveable, so an open colour sheet reopens after rotation.
    val picking = rememberSaveable { mutableIntStateOf(0) } // 0 none, 1 main, 2 second

    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // The swatches scroll sideways and form one selectable group for accessibility.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            PALETTES.forEach { (name, a, b) ->
                val selected = a.equals(main, true) && b.equals(accent, true)
                // The selected swatch grows from 40dp to 48dp, with the change animated.
                val swatch by animateDpAsState(if (selected) 48.dp else 40.dp, label = "swatch")
                // Tapping a palette sets both of its colours in one onChange call and keeps the
                // current blend setting.
                Column(
                    modifier = Modifier
                        .clip(MaterialTheme.shapes.small)
                        .selectable(selected, role = Role.RadioButton) { onChange(a, b, blend) }
                        .width(64.dp)
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A fixed 52dp box holds each swatch, so a growing swatch does not push its
                    // neighbours.
                    Box(modifier = Modifier.size(52.dp), contentAlignment = Alignment.Center) {
                        Canvas(
                            modifier = Modifier.size(swatch),
                            onDraw = {
                                // Blended: one gradient circle. Otherwise two half circles,
                                // main colour then second colour.
                                val primary = Color(Tint.parse(a))
                                val second = Color(Tint.parse(b))
                                if (blend) {
                                    // One circle filled with a linear gradient from the main
                                    // colour to the second colour.
                                    drawCircle(Brush.linearGradient(listOf(primary, second)))
                                } else {
                                    // Angles run clockwise from three o'clock. The arc from 135°
                                    // sweeps through 180° and 270° to 315°, giving the upper-left
                                    // half. The next arc, from −45° to 135°, gives the lower-right
                                    // half, so the two colours are split along the diagonal.
                                    drawArc(primary, startAngle = 135f, sweepAngle = 180f, useCenter = true)
                                    drawArc(second, startAngle = -45f, sweepAngle = 180f, useCenter = true)
                                }
                            },
                        )
                        // The check is white whatever the palette's colours.
                        if (selected) Icon(Icons.TwoTone.Check, null, tint = Color.White)
                    }
                    Text(name, style = MaterialTheme.typography.labelSmall, fontWeight = if (selected) FontWeight.Bold else null)
                }
            }
        }
        // Each well receives the shared picking state and its own number, 1 for main and 2 for
        // second. The sheet below uses that same number to decide which colour it edits.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            ColorWell(picking, this, t("Main colour"), main, 1)
            ColorWell(picking, this, t("Second colour"), accent, 2)
        }
        // The blend switch keeps both colours as they are and changes only the blend flag.
        SwitchRow(t("Blend the two colours"), t("Uses a gradient where the design has large areas of colour"), blend) { onChange(main, accent, it) }
    }
    // The sheet is shown only when picking is 1 or 2. The same number chooses the title, the
    // starting colour and which argument of onChange receives the picked code.
    if (picking.intValue > 0) {
        ColorSheet(
            if (picking.intValue == 1) t("Main colour") else t("Second colour"),
            if (picking.intValue == 1) main else accent,
            { picking.intValue = 0 },
            { h ->
                if (picking.intValue == 1) onChange(h, accent, blend) else onChange(main, h, blend)
                // The sheet closes after the pick has been passed on. Dismissing closes it without
                // calling onChange.
                picking.intValue = 0
            },
        )
    }
}

/**
 * Shows the logo or initials, a hint, and add, change or clear buttons. An empty logo string means
 * there is no logo: the button reads "Add logo" and no clear button is shown. most is handed to
 * PictureButton as the largest long edge of the stored picture.
 */
@Composable
fun LogoChoice(name: String, logo: String, hint: String, most: Int, brush: Brush? = null, onChange: (String) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth()) {
        // Initials or logo once there is a name or logo; otherwise a placeholder icon
        if (name.isNotBlank() || logo.isNotEmpty()) {
            Initials(name, 84.dp, brush, logo)
        } else {
            Box(
                Modifier.size(84.dp).background(MaterialTheme.colorScheme.surfaceContainerHighest, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.TwoTone.AddPhotoAlternate, null, Modifier.size(32.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Hint(hint)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                PictureButton(if (logo.isEmpty()) t("Add logo") else t("Change logo"), most, onChange)
                // Clearing sends an empty string, which the screens store as "no logo".
                if (logo.isNotEmpty()) IconButton(onClick = { onChange("") }) { Icon(Icons.Default.Close, t("Clear")) }
            }
        }
    }
}

/**
 * The pack hint for the chosen template, shown above the bottom action.
 */
@Composable
private fun ColumnScope.hintRow(plan: PlanInfo, templateState: MutableState<Template>) {
    // The pack hint is worked out from the draft template, so it follows whatever template is
    // currently selected.
    Hint(
        packHint(plan, designTemplate(templateState)),
        Modifier.padding(bottom = 10.dp),
    )
}

/**
 * Saves the design through the screen's actions.
 */
private fun saveDesign(
    actions: Actions,
    repo: Repository,
    nav: Nav,
    business: Business,
    templateState: MutableState<Template>,
    mainState: MutableState<String>,
    accentState: MutableState<String>,
    blendState: MutableState<Boolean>,
    logoState: MutableState<String>,
    signatureState: MutableState<String>,
) {
    // DesignSaveAction starts from repo.businessOf(business.id), read when the action runs. Fields
    // this screen does not edit therefore keep their stored values, and only the template,
    // colours, blend, logo and signature are replaced.
    actions.run(DesignSaveAction(repo, nav, business, templateState, mainState, accentState, blendState, logoState, signatureState))
}

@Composable
private fun designForm(
    business: Business,
    shown: Business,
    plan: PlanInfo,
    templateState: MutableState<Template>,
    mainState: MutableState<String>,
    accentState: MutableState<String>,
    blendState: MutableState<Boolean>,
    drawingState: MutableState<Boolean>,
    logoState: MutableState<String>,
    signatureState: MutableState<String>,
    pad: PaddingValues,
) {
    // The form is laid out inside the scaffold padding, with the business's name in the opening
    // hint.
    FormColumn(pad) {
        Hint(t("Used on every invoice, quote and receipt from {0}. Your other businesses keep their own.", business.name))

        // The cards are given shown, the business with the drafts applied, so their previews use
        // the draft colours and logo. Picking a card only writes the template draft.
        TemplateChoice(shown, plan) { setDesignTemplate(templateState, it) }

        Heading(t("Colours"))
        // Offered only when the template's own colours differ from the current ones.
        val own = designTemplate(templateState).own
        // All three parts are compared, so a difference in the blend flag alone is enough to show
        // the button. The button writes the template's own three values into the drafts.
        if (own != null && (own.first != designMain(mainState) || own.second != designAccent(accentState) || own.third != designBlend(blendState))) {
            OutlinedButton(
                onClick = { applyColors(own.first, own.second, own.third, mainState, accentState, blendState) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) { Text(t("Use your colours")) }
        }
        // Palette taps, colour sheet picks and the blend switch all go through applyColors, which
        // writes all three drafts.
        ColorChoices(designMain(mainState), designAccent(accentState), designBlend(blendState)) { m, a, b -> applyColors(m, a, b, mainState, accentState, blendState) }
        // The preview uses the drafts, so it shows the design before it is saved.
        DesignPreview(shown)

        // When printsLogo is false for the stored business, the hint gains a sentence saying the
        // pack shows the logo in the app only.
        PictureChoice(
            t("Logo"), designLogo(logoState),
            t("A square or wide picture on a plain background works best.") +
                (if (!printsLogo(business)) " " + t("Your pack shows it in the app only.") else ""),
        ) { setDesignLogo(logoState, it) }

        // onDraw only raises the drawing flag. DesignScreen opens the signing sheet when it sees
        // that flag.
        PictureChoice(t("Signature"), designSignature(signatureState),
            t("Sign on the screen, or use a photo of your signature on white paper."),
            onDraw = { setDrawing(drawingState, true) },
        ) { setDesignSignature(signatureState, it) }
    }
}

/**
 * a, b and c are the main colour, the second colour and the blend flag, and they are written
 * together so a palette change never leaves the drafts half updated.
 */
private fun applyColors(
    a: String,
    b: String,
    c: Boolean,
    mainState: MutableState<String>,
    accentState: MutableState<String>,
    blendState: MutableState<Boolean>,
) {
    setDesignMain(mainState, a)
    setDesignAccent(accentState, b)
    setDesignBlend(blendState, c)
}

/**
 * The list comes from repo.taxes. Tapping a row, or the add icon, puts a Tax into editingTax,
 * which opens the editor sheet.
 */
@Composable
fun TaxesScreen(nav: Nav, business: Business) {
    val repo = LocalGraph.current.repo
    // The value is null until the first emission, and orEmpty below treats that as an empty list,
    // so "No taxes yet" can flash briefly while the taxes load.
    val taxes by repo.taxes.collectAsStateWithLifecycle(initialValue = null)
    val actions = rememberActions()
    // Null means no editor sheet is open. Held with plain remember, so an open editor closes when
    // the activity is recreated.
    var editingTax by remember { mutableStateOf<Tax?>(null) }
    Screen(t("Taxes"), onBack = nav::back, actions = {
        IconButton({
            // The new tax gets a fresh id, an empty name and a rate of 0. Its id is not in the
            // list, so the sheet treats it as new and nothing is stored until Save.
            editingTax = Tax(newId(), business.id, name = "", rateBp = 0)
        }) { Icon(Icons.Filled.Add, t("Add tax")) }
    }) { p ->
        val list = taxes.orEmpty()
        // The note sits above the list, both inside the scaffold's padding.
        Column(Modifier.padding(p)) {
        // A short note on how taxes are worked out, shown above the list or the empty state.
        Hint(
            t("Taxes are worked out on an invoice's line totals before any discount"),
            Modifier.padding(horizontal = 16.dp),
        )
        if (list.isEmpty()) {
            EmptyState(Icons.Filled.Receipt, t("No taxes yet"), null)
        } else {
            LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxSize(),
            ) {
                // Rows are keyed by tax id. The subtitle starts with the percentage from rateBp
                // and adds "On by default" and "Compound" only when those flags are set.
                items(list, key = { it.id }) { tax ->
                    ListRow(
                        { Icon(Icons.Filled.Receipt, null) },
                        tax.name.ifBlank { t("Tax") },
                        subtitle = Money.percent(tax.rateBp) +
                            (if (tax.enabledByDefault) " · ${t("On by default")}" else "") +
                            (if (tax.compound) " · ${t("Compound")}" else ""),
                    ) { editingTax = tax }
                }
            }
        }
        }
    }

    editingTax?.let { tax ->
        var name by remember(tax) { mutableStateOf(tax.name) }
        // Keyed on tax, so opening a different tax resets the drafts. Null means the rate text did
        // not parse, which keeps Save disabled.
        var rateBp by remember(tax) { mutableStateOf<Long?>(tax.rateBp.toLong()) }
        var compound by remember(tax) { mutableStateOf(tax.compound) }
        var byDefault by remember(tax) { mutableStateOf(tax.enabledByDefault) }
        // A tax already in the list is edited; any other one is new.
        val isExisting = taxes.orEmpty().any { it.id == tax.id }
        // Keyed on tax like the other drafts, so a delete confirmation left open does not carry
        // over to another tax.
        var deleting by remember(tax) { mutableStateOf(false) }
        // The sheet's own scrolling is turned off, and the inner column scrolls instead.
        // Dismissing clears editingTax without saving.
        Sheet(if (isExisting) t("Edit tax") else t("Add tax"), onDismiss = { editingTax = null }, scrolls = false) {
            Column(
                Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Field(t("Tax name"), name, onValueChange = { name = it }, placeholder = t("For example VAT"))
                // The field starts from the stored rateBp and is empty when that is 0. Each edit
                // is parsed with Money.parsePercent, and the result, possibly null, goes into the
                // rateBp draft.
                NumberField(
                    label = t("Rate"),
                    value = if (tax.rateBp > 0) Money.percent(tax.rateBp) else "",
                    units = { Money.parsePercent(it)?.toLong() },
                    onUnits = { rateBp = it },
                    suffix = "%",
                    hint = t("Enter a number from 0 to 100"),
                    currencyCode = tax.id,
                )
                // Stored as the tax's compound flag; the hint explains when a tax is charged on
                // top of the others.
                SwitchRow(
                    title = t("Charge on top of other taxes"),
                    hint = t("For a tax worked out after levies are added"),
                    checked = compound,
                    onCheckedChange = { compound = it },
                )
                // Stored as enabledByDefault, which is also what adds "On by default" to the list
                // row.
                SwitchRow(
                    title = t("Turn on for new invoices"),
                    checked = byDefault,
                    onCheckedChange = { byDefault = it },
                )
                Row(
                    Modifier.padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Delete is offered only for a tax already in the list; a new tax just closes
                    // the sheet on dismiss.
                    if (isExisting) OutlinedButton(
                        onClick = { deleting = true },
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp),
                    ) { Text(t("Delete")) }
                    // Save needs a non-blank name, a parsed rate and no running action.
                    Button(
                        onClick = {
                            actions.run {
                                // The name is trimmed and the Long rate draft goes back to Int.
                                // The null fallback to 0 cannot apply, because Save is enabled
                                // only with a parsed rate.
                                repo.saveTax(
                                    tax.copy(
                                        name = name.trim(),
                                        rateBp = (rateBp ?: 0L).toInt(),
                                        compound = compound,
                                        enabledByDefault = byDefault,
                                    ),
                                )
                                // Cleared inside the action after saveTax returns, so the sheet
                                // closes only once the save has run.
                                editingTax = null
                            }
                        },
                        enabled = name.isNotBlank() && rateBp != null && !actions.busy,
                        modifier = Modifier
                            .weight(1f)
                            .heightIn(min = 48.dp),
                    ) { Text(t("Save")) }
                }
            }
        }
        // The confirmation names the tax, or "Tax" when its name is blank.
        if (deleting) {
            Confirm(t("Delete {0}?", tax.name.ifBlank { t("Tax") }), t("Invoices already made keep it."), t("Delete"), { deleting = false }) {
                // Deleting also clears editingTax, which closes the whole editor, not just the
                // confirmation.
                actions.run { repo.deleteTax(tax); editingTax = null }
            }
        }
    }
}

@Composable
fun ActivityScreen(nav: Nav) {
    // Null until the first emission. Until then neither the note nor any rows are shown.
    val list by LocalGraph.current.repo.activity.collectAsStateWithLifecycle(null)
    Screen(t("Activity"), nav::back) { pad ->
        LazyColumn(Modifier.fillMaxSize(), contentPadding = pad) {
            // The note appears only when the log has loaded and is empty; a null list shows
            // nothing.
            if (list?.isEmpty() == true) item { Note("Send, get paid and approve quotes. Every step lands here.") }
            // Rows are keyed by activity id; each one is drawn by ActivityItem.
            items(list ?: emptyList(), key = { it.id }) { a -> ActivityItem(a) }
        }
    }
}

// Runs the recurring item's action through the screen's action runner.
private fun runRecurring(actions: Actions, repo: Repository, r: Recurring) {
    actions.run { repo.runNow(r) }
}

/**
 * Picks an image from the gallery and hands the result to [onPick];
 * [most] limits the size of the stored picture.
 */
@Composable
fun PictureButton(
    label: String,
    most: Int = 480,
    onPick: (String) -> Unit,
) {
    // Taken during composition so the result callback can use its content resolver.
    val ctx = LocalContext.current
    // This button has its own Actions, so its busy flag covers only the reading and encoding of a
    // picture and disables only this button.
    val busy = rememberActions()
    // PickVisualMedia gives null when the user backs out, and then nothing happens.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        busy.run {
            // The whole file is read into memory before it is decoded.
            val bytes = ctx.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            // Data that does not decode as a bitmap ends the action without calling onPick, so the
            // previous picture stays.
            val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return@run
            val longEdge = max(decoded.width, decoded.height)
            val shrunk = if (longEdge > most) {
                // Both sides are scaled by most/longEdge, with the multiplication done before the
                // integer division. For example, 3000×2000 with most 480 gives 3000×480/3000 = 480
                // and 2000×480/3000 = 320.
                decoded.scale(decoded.width * most / longEdge, decoded.height * most / longEdge)
            } else {
                // A picture whose long edge is already at most `most` pixels is kept at its own
                // size.
                decoded
            }
            val out = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            shrunk.compress(Bitmap.CompressFormat.PNG, 90, out)
            // NO_WRAP gives one line with no line breaks. This Base64 string is what the screens
            // store as logo or signature data.
            onPick(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
        }
    }
    // The picker is limited to images. The button is disabled while a picked picture is still
    // being processed.
    OutlinedButton(
        onClick = {
            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        },
        enabled = !busy.busy,
    ) { Text(label) }
}

/** Saves the profile form over the stored business, then goes back. */
@Suppress("LongParameterList")
private fun BusinessSaveAction(
    repo: Repository,
    dueDays: Int?,
    nav: Nav,
    name: MutableState<String>,
    sells: MutableState<Sells>,
    logo: MutableState<String>,
    phone: MutableState<String>,
    email: MutableState<String>,
    website: MutableState<String>,
    address: MutableState<String>,
    taxId: MutableState<String>,
    currency: MutableState<String>,
    pay: MutableState<String>,
    notes: MutableState<String>,
    terms: MutableState<String>,
    inv: MutableState<String>,
    quo: MutableState<String>,
    rct: MutableState<String>,
    registration: MutableState<String>,
    inclusive: MutableState<Boolean>,
): suspend () -> Unit = {
    // Save is only enabled with valid due days, so dueDays is set here.
    repo.saveBusiness(
        repo.currentBusiness().copy(
            name = businessName(name).trim(), sells = businessSells(sells), logoData = businessLogo(logo),
            phone = businessPhone(phone).trim(), email = businessEmail(email).trim(),
            website = businessWebsite(website).trim(), address = businessAddress(address).trim(),
            taxId = businessTaxId(taxId).trim(), currency = businessCurrency(currency),
            paymentDetails = businessPay(pay).trim(), dueDays = dueDays!!,
            defaultNotes = businessNotes(notes).trim(), defaultTerms = businessTerms(terms).trim(),
            invoicePrefix = businessInv(inv), quotePrefix = businessQuo(quo), receiptPrefix = businessRct(rct),
            registrationNo = businessRegistration(registration).trim(), taxInclusive = businessInclusive(inclusive),
        ),
    )
    nav.back()
}

/** Deletes the business here and, when it is online, in the cloud. */
private suspend fun BusinessScreenAction(graph: Graph, business: Business) =
    steady(graph) { graph.sync.deleteBusiness(business.id) }

/** The colour behind a swatch of [hex]. */
private fun ColorScheme.catBg(hex: String): Color = Color(Tint.parse(hex))

// The design screen's drafts, read and written only through these.
private fun designTemplate(s: MutableState<Template>): Template = s.value
/**
 * Each helper in this run reads or writes one draft state and nothing else.
 */
private fun setDesignTemplate(s: MutableState<Template>, v: Template) { s.value = v }
private fun designMain(s: MutableState<String>): String = s.value
private fun setDesignMain(s: MutableState<String>, v: String) { s.value = v }
private fun designAccent(s: MutableState<String>): String = s.value
private fun setDesignAccent(s: MutableState<String>, v: String) { s.value = v }
private fun designBlend(s: MutableState<Boolean>): Boolean = s.value
private fun setDesignBlend(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun designLogo(s: MutableState<String>): String = s.value
private fun setDesignLogo(s: MutableState<String>, v: String) { s.value = v }
private fun designSignature(s: MutableState<String>): String = s.value
private fun setDesignSignature(s: MutableState<String>, v: String) { s.value = v }
private fun setDrawing(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/** Saves the design drafts over the stored business, then goes back. */
@Suppress("LongParameterList")
private fun DesignSaveAction(
    repo: Repository,
    nav: Nav,
    business: Business,
    templateState: MutableState<Template>,
    mainState: MutableState<String>,
    accentState: MutableState<String>,
    blendState: MutableState<Boolean>,
    logoState: MutableState<String>,
    signatureState: MutableState<String>,
): suspend () -> Unit = {
    repo.saveBusiness(
        repo.businessOf(business.id).copy(
            template = designTemplate(templateState), brandColor = designMain(mainState),
            accentColor = designAccent(accentState), gradient = designBlend(blendState),
            logoData = designLogo(logoState), signatureData = designSignature(signatureState),
        ),
    )
    nav.back()
}

/** Template, colours, logo and signature of the documents, with a live preview. */
@Composable
fun DesignScreen(nav: Nav, business: Business) {
    // The repository is used both for the save and to read the stored business inside
    // DesignSaveAction.
    val repo = LocalGraph.current.repo
    // Shared by both bottom actions, so Save is disabled while a save is running.
    val actions = rememberActions()
    // Without a plan the free rules apply, so designs with extras stay locked.
    val plan = planOf(business) ?: PlanInfo()
    // The template, colours and blend are saveable, so they survive rotation. The picture drafts
    // below are not.
    val template = rememberSaveable { mutableStateOf(business.template) }
    val main = rememberSaveable { mutableStateOf(business.brandColor) }
    val accent = rememberSaveable { mutableStateOf(business.accentColor) }
    val blend = rememberSaveable { mutableStateOf(business.gradient) }
    // Pictures can be large, so they are not put in saved state.
    val logo = remember { mutableStateOf(business.logoData) }
    // Like the logo draft, the signature draft goes back to the stored value when the activity is
    // recreated.
    val signature = remember { mutableStateOf(business.signatureData) }
    // Saveable, so the signing sheet stays open after rotation.
    val drawing = rememberSaveable { mutableStateOf(false) }
    // The cards and the preview show the drafts before they are saved.
    val shown = business.copy(
        template = designTemplate(template), brandColor = designMain(main), accentColor = designAccent(accent),
        gradient = designBlend(blend), logoData = designLogo(logo), signatureData = designSignature(signature),
    )
    // Templates with extra 0 are never locked. Otherwise plan.opens decides; when planOf returns
    // null, the plan is an empty PlanInfo.
    val locked = designTemplate(template).extra > 0 && !plan.opens(designTemplate(template))
    // While the draft template is locked, the bottom action opens the packs page and shows the
    // pack hint instead of saving.
    Screen(t("Design"), nav::back, bottom = {
        // A locked design can be looked at but not saved: the action leads to the packs instead.
        if (locked) BottomAction(t("See the packs"), content = { Column { hintRow(plan, template) } }) { nav.open("plan") }
        else BottomAction(t("Save design"), !actions.busy) {
            // The whole set of drafts is saved together, including the pictures, which are not in
            // saved state.
            saveDesign(actions, repo, nav, business, template, main, accent, blend, logo, signature)
        }
    }) { pad -> designForm(business, shown, plan, template, main, accent, blend, drawing, logo, signature, pad) }
    // The signing pen uses the draft main colour. A finished signature replaces the signature
    // draft and closes the sheet in the same callback.
    if (drawing.value) {
        Sheet(t("Sign here"), { setDrawing(drawing, false) }) {
            SignaturePad(designMain(main)) { setDesignSignature(signature, it); setDrawing(drawing, false) }
        }
    }
}

/** Theme, language and app lock, and the way to every other setting. */
@Composable
fun SettingsScreen(nav: Nav, canLock: () -> Boolean) {
    // Every setting on this screen is written straight to prefs when changed; there is no Save
    // step.
    val prefs = LocalGraph.current.prefs
    val theme by prefs.theme.collectAsStateWithLifecycle()
    val language by prefs.language.collectAsStateWithLifecycle()
    val lock by prefs.appLock.collectAsStateWithLifecycle()
    // Drives the account row's email subtitle and whether the Team and Online payments rows are
    // shown.
    val cloud by prefs.cloud.collectAsStateWithLifecycle()
    val packs by prefs.packs.collectAsStateWithLifecycle()
    // As on the admin page: an org's plan, read with the account's token, also tells an admin.
    val plans by prefs.plans.collectAsStateWithLifecycle()
    Screen(t("Settings"), nav::back) { pad ->
        FormColumn(pad) {
            Heading(t("Look"))
            // The chips use each theme mode's label and apply the choice at once.
            Chips(ThemeMode.entries, theme, { it.label }) { prefs.setTheme(it) }
            // The activity starts again in the new language; null follows the phone.
            PickField(t("Language"), language, listOf(null) + Language.entries, { it?.own ?: t("Same as the phone") }) {
                // The list starts with null, labelled "Same as the phone", which follows the
                // phone's language.
                prefs.setLanguage(it)
            }
            // Offered only where the phone has a screen lock to ask for.
            if (canLock()) {
                // Hidden entirely when canLock reports no screen lock, so the switch is never
                // shown where it could not ask for one.
                SwitchRow(t("Lock the app"), t("Asks for your screen lock when you come back after a minute away"), lock) {
                    prefs.setAppLock(it)
                }
            }
            Heading(t("Business"))
            Panel(pad = 0.dp, gap = 0.dp) {
                // Each row opens its screen by route name. The subtitles give a short list of what
                // the screen holds.
                SheetRow(Icons.TwoTone.Storefront, t("Business profile"), t("Details, numbering, payment")) { nav.open("business") }
                SheetRow(Icons.TwoTone.Palette, t("Design"), t("Template, colours, logo, signature")) { nav.open("design") }
                SheetRow(Icons.TwoTone.Draw, t("Signature")) { nav.open("signature") }
                SheetRow(Icons.TwoTone.ShortText, t("Page footer"), t("Note, social media and contacts")) { nav.open("footer") }
                SheetRow(Icons.TwoTone.Percent, t("Taxes")) { nav.open("taxes") }
                SheetRow(Icons.TwoTone.Pin, t("Numbers and dates")) { nav.open("formats") }
                SheetRow(Icons.TwoTone.EventRepeat, t("Repeat invoices")) { nav.open("recurring") }
                SheetRow(Icons.TwoTone.Notifications, t("Reminders")) { nav.open("noticesettings") }
                SheetRow(Icons.TwoTone.History, t("Activity")) { nav.open("activity") }
            }
            Heading(t("Account"))
            Panel(pad = 0.dp, gap = 0.dp) {
                // The subtitle is the signed-in email, or null when there is no session.
                SheetRow(Icons.TwoTone.Cloud, t("Cloud account and sync"), cloud.session?.email) { nav.open("account") }
                if (cloud.connected) SheetRow(Icons.TwoTone.Groups, t("Team")) { nav.open("team") }
                if (cloud.connected) SheetRow(Icons.TwoTone.CreditCard, t("Online payments")) { nav.open("online") }
                SheetRow(Icons.TwoTone.WorkspacePremium, t("Packs")) { nav.open("plan") }
                // Shown when the packs say admin or when any org's plan in prefs.plans says admin.
                if (packs?.admin == true || plans.values.any { it.admin }) SheetRow(Icons.TwoTone.AdminPanelSettings, t("Admin")) { nav.open("admin") }
            }
            Heading(t("Help"))
            Panel(pad = 0.dp, gap = 0.dp) {
                // Feedback opens with a stars value of 0 in its route.
                SheetRow(Icons.TwoTone.Feedback, t("Send feedback")) { nav.open("feedback?stars=0") }
                SheetRow(Icons.TwoTone.StarRate, t("Rate Lanvera")) { nav.open("rate") }
                SheetRow(Icons.TwoTone.Share, t("Share Lanvera")) { nav.open("share") }
                SheetRow(Icons.TwoTone.PrivacyTip, t("Privacy")) { nav.open("privacy") }
                SheetRow(Icons.TwoTone.Info, t("About")) { nav.open("about") }
            }
        }
    }
}

/** Number style, date style, number digits and the first number. */
@Composable
fun FormatsScreen(nav: Nav, business: Business) {
    val repo = LocalGraph.current.repo
    val actions = rememberActions()
    // The number style, date style and digit count are saveable drafts of the stored values.
    val number = rememberSaveable { mutableStateOf(business.numberStyle) }
    val date = rememberSaveable { mutableStateOf(business.dateStyle) }
    // Only 3 to 6 can be chosen, through the chips below.
    val digits = rememberSaveable { mutableIntStateOf(business.numberDigits) }
    // Kept as text so the field can hold invalid input. It is parsed into first on every
    // recomposition.
    var start by rememberSaveable { mutableStateOf(business.numberStart.toString()) }
    // Valid only as a whole number from 1.
    val first = start.toIntOrNull()?.takeIf { it >= 1 }
    // Save is enabled only while first is a whole number from 1 and no action is running.
    Screen(t("Numbers and dates"), nav::back, bottom = {
        BottomAction(t("Save"), first != null && !actions.busy) {
            // first is non-null here because the button is enabled only then.
            actions.run { FormatsSave(repo, first, nav, number, date, digits).save() }
        }
    }) { pad ->
        FormColumn(pad) {
            Heading(t("Amounts"))
            // Each number style is shown by its sample text.
            Chips(NumberStyle.entries, number.value, { it.sample }) { number.value = it }
            Heading(t("Dates"))
            // Each date style is shown by writing the repository's today in that style.
            Chips(DateStyle.entries, date.value, { it.write(repo.today()) }) { date.value = it }
            Heading(t("Document numbers"))
            Chips((3..6).toList(), digits.intValue, { t("{0} digits", it) }) { digits.intValue = it }
            // The error is shown while first is null, for example for "0", "-3" or "".
            Field(
                t("First number"), start,
                error = if (first == null) t("Enter a whole number from 1") else null,
                type = KeyboardType.Number,
            ) { start = it }
            // The preview uses the stored invoice prefix with the draft digit count and first
            // number, falling back to 1 while the field is invalid. For example, "0" gives null,
            // so the preview starts at 1.
            Hint(t("Numbers look like {0}.", Numbering.next(business.invoicePrefix, 1, emptyList(), digits.intValue, first ?: 1)))
        }
    }
}

/** Draw the signature printed on documents, or use a photo of it. */
@Composable
fun SignatureScreen(nav: Nav, business: Business) {
    val repo = LocalGraph.current.repo
    val actions = rememberActions()
    // A picture can be large, so it is not put in saved state.
    var signature by remember { mutableStateOf(business.signatureData) }
    // The save starts from businessOf, read when the action runs, and replaces only signatureData
    // before going back.
    Screen(t("Signature"), nav::back, bottom = {
        BottomAction(t("Save signature"), !actions.busy) {
            actions.run {
                repo.saveBusiness(repo.businessOf(business.id).copy(signatureData = signature))
                nav.back()
            }
        }
    }) { pad ->
        FormColumn(pad) {
            // The picture choice and the pad below both write the same draft, so whichever was
            // used last is what Save stores.
            PictureChoice(t("Signature"), signature, t("Sign on the screen, or use a photo of your signature on white paper.")) { signature = it }
            Heading(t("Sign here"))
            // The pen uses the stored brand colour, not a draft, because this screen does not edit
            // colours.
            SignaturePad(business.brandColor) { signature = it }
        }
    }
}

/** A quiet line where a list has nothing; [text] is English, shown through t. */
@Composable
private fun Note(text: String) = Empty(t(text))

/** One entry of the activity log: what happened, who did it and when. */
@Composable
private fun ActivityItem(a: Activity) {
    // The subtitle drops blank parts before joining with " · ". A blank actor name leaves only the
    // time, and if both parts are blank the subtitle is an empty string.
    RecordRow(
        title = a.message,
        subtitle = listOf(a.actorName, moment(a.updatedAt)).filter { it.isNotBlank() }.joinToString(" · "),
    )
}
