package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Numbering
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.t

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
    cloudState: State<LanveraCloud>,
) {
    // The brush is taken from the saved business, so edits made in this form do not change it.
    val brush = brushOf(business)
    // The caption depends on the saved business through printsLogo, not on the logo being edited.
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
    Hint(t("Invoices you have already issued keep the details they were issued with."))
    Field(
        t("Business name"),
        nameState.value,
        capitalisation = KeyboardCapitalization.Words,
    ) { nameState.value = it }
    SellsChoice(sellsState.value) { sellsState.value = it }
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
    CurrencyField(t("Currency"), currencyState.value) { currencyState.value = it }

    Heading(t("On every new invoice"))
    Field(
        t("How clients pay you"),
        payState.value,
        minLines = 4,
        supporting = PAY_HINT,
    ) { payState.value = it }
    // The field accepts any text. The error appears whenever the caller could not turn daysState
    // into dueDays, which is null in that case.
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
    SwitchRow(
        t("My prices already include tax"),
        t("You can still change it on each invoice"),
        inclusiveState.value,
    ) { inclusiveState.value = it }

    Heading(t("Numbering"))
    // The preview is built from the prefix being typed, not the saved one, so it updates with each
    // keystroke, while the digit count comes from the saved business. Counters 1 and 2 with an
    // empty list give two sample numbers.
    Hint(
        t(
            "Numbers look like {0}. Phones you add later get their own letter, like {1}, so numbers never clash.",
            Numbering.next(invState.value, 1, emptyList(), business.numberDigits),
            Numbering.next(invState.value, 2, emptyList(), business.numberDigits),
        ),
    )
    Row(
        Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every keystroke goes through Numbering.cleanPrefix, so these three states only ever hold
        // cleaned prefixes.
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

    // The delete section appears only when the cloud state gives the current user the owner role
    // for this business id.
    if (cloudState.value.role(business.id) == Role.OWNER) {
        Heading(t("Delete"))
        // Clicking only sets deletingState, and the deletion itself is handled wherever that flag
        // is read. The button is disabled while actions.busy is true.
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
