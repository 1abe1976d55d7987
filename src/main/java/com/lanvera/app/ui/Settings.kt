package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import kotlin.collections.listOf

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

@Composable
fun BusinessScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val repo = graph.repo
    // Collection pauses while the screen is below the started state.
    val cloud = graph.prefs.cloud.collectAsStateWithLifecycle()
    val actions = rememberActions()
    // Saveable so the delete confirmation stays open across recreation.
    val deleting = rememberSaveable { mutableStateOf(false) }

    // Each draft is seeded from business only on first composition; a later change to business
    // does not reset fields already shown.
    val sells = rememberSaveable { mutableStateOf(business.sells) }
    // Unlike the other drafts this uses plain remember, so a picked logo goes back to
    // business.logoData when the activity is recreated.
    val logo = remember { mutableStateOf(business.logoData) }
    val name = rememberSaveable { mutableStateOf(business.name) }
    val phone = rememberSaveable { mutableStateOf(business.phone) }
    val email = rememberSaveable { mutableStateOf(business.email) }
    val website = rememberSaveable { mutableStateOf(business.website) }
    val address = rememberSaveable { mutableStateOf(business.address) }
    val taxId = rememberSaveable { mutableStateOf(business.taxId) }
    val currency = rememberSaveable { mutableStateOf(business.currency) }
    val pay = rememberSaveable { mutableStateOf(business.paymentDetails) }
    // Kept as text so invalid input such as "7.5" or "400" stays editable; dueDays is then null.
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
    Screen(
        title = t("Business profile"), onBack = nav::back,
        fields = { fieldsContent(dueDays, actions, repo, name, sells, phone, email, website, address, taxId, currency, pay, notes, terms, inv, quo, rct, registration, inclusive, nav, logo) },
    ) { padding -> bodyContent(business, name, sells, phone, email, website, address, taxId, registration, currency, pay, dueDays, days, notes, terms, inclusive, deleting, actions, logo, inv, quo, rct, cloud, padding) }
    if (deleting.value) {
        TypedConfirm(
            t("Delete {0}?", business.name),
            t("This deletes its clients, items, invoices and receipts") +
                (if (cloud.value.orgs.containsKey(business.id)) t(" for you and all its staff") else "") +
                t(". It cannot be undone. Your other businesses are not affected."),
            { deleting.value = false },
        ) { onDeleteConfirmed(actions, graph, business) }
    }
}
