package com.lanvera.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lanvera.app.data.Business
import com.lanvera.app.data.Cloud
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.t

/**
 * These helpers only read or write .value on the given state. A read made during composition
 * subscribes the caller to later changes of that state.
 */
private fun businessCloud(cloud: State<Cloud>): Cloud = cloud.value

private fun businessDeleting(deleting: MutableState<Boolean>): Boolean = deleting.value

/**
 * Setters stay private, so only code in this file writes these states through them.
 */
private fun setBusinessDeleting(deleting: MutableState<Boolean>, value: Boolean) {
    deleting.value = value
}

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
    // Each field is read through .value inside this composable, so editing the name, invoice,
    // quotation or receipt field recomposes it and re-evaluates whether Save is enabled.
    // Whitespace-only text counts as empty, while the phone, email and other optional fields may
    // stay empty.
    BottomAction(
        t("Save"),
        businessName(name).isNotBlank() &&
            dueDays != null &&
            businessInv(inv).isNotBlank() &&
            businessQuo(quo).isNotBlank() &&
            businessRct(rct).isNotBlank() &&
            !actions.busy,
    ) {
        // Most of these arguments are MutableState<String>, so a swapped position still compiles.
        // The order here must match saveBusiness's parameter list exactly.
        saveBusiness(
            actions, repo, dueDays, nav, name, sells, logo, phone, email, website, address, taxId,
            currency, pay, notes, terms, inv, quo, rct, registration, inclusive,
        )
    }
}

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
    // The action is given the state holders, not snapshots of their values. Routing it through
    // actions.run ties it to the same busy flag that disables Save while it runs.
    actions.run(
        BusinessSaveAction(
            repo, dueDays, nav, name, sells, logo, phone, email, website, address, taxId,
            currency, pay, notes, terms, inv, quo, rct, registration, inclusive,
        ),
    )
}

/**
 * The form and the bottom action share the same state objects, so an edit made in the form is what
 * Save validates and submits.
 */
@Composable
@Suppress("LongParameterList")
internal fun businessFormColumn(
    business: Business?,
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
        // parameter order differs from businessBottomAction's. The scope argument is FormColumn's
        // lambda receiver, passed on so the content can place items in it.
        businessFormContent(
            business = business,
            name = name,
            sells = sells,
            phone = phone,
            email = email,
            website = website,
            address = address,
            taxId = taxId,
            registration = registration,
            currency = currency,
            pay = pay,
            dueDays = dueDays,
            days = days,
            notes = notes,
            terms = terms,
            inclusive = inclusive,
            deleting = deleting,
            actions = actions,
            logo = logo,
            inv = inv,
            quo = quo,
            rct = rct,
            cloud = cloud,
            scope = this,
        )
    }
}
