package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.ItemKind
import com.lanvera.app.domain.t

@Composable
fun StockScreen(nav: Nav, business: Business) {
    val g = LocalGraph.current
    val repo = g.repo
    val work = repo.work
    // Starts as null rather than empty, so paddedContent can tell "not loaded yet" from "no
    // products".
    val services by repo.services.collectAsStateWithLifecycle(null)
    val levels = work.levels.collectAsStateWithLifecycle(emptyList())
    val places = work.places.collectAsStateWithLifecycle(emptyList())

    val role = g.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()

    // A missing plan counts the same as a plan without "inventory": either way paid is false.
    val paid = planOf(business)?.has("inventory") == true
    val search = rememberSaveable { mutableStateOf("") }
    val left = rememberSaveable { mutableStateOf(Left.ALL) }
    val place = rememberSaveable { mutableStateOf("") }
    val addingState = rememberSaveable { mutableStateOf(false) }  // pick a product to track
    var adding by addingState
    // Plain remember, unlike the saveable state above, so the menu comes back closed after
    // recreation.
    val menu = remember { mutableStateOf(false) }

    // The products tracked in stock that are not archived.
    val all = services
    // While services is still null, nothing is listed as tracked.
    val kept = (all ?: emptyList()).filter { it.trackStock && !it.archived }
    // More than one stock place that is not archived.
    val several = places.value.count { !it.archived } > 1

    Screen(
        title = t("Stock"),
        onBack = nav::back,
        action = { rowScope -> rowContent(paid, menu, several, role, nav, rowScope) },
        fab = { bodyContent(paid, role, kept, addingState) },
    ) {
        paddedContent(all, paid, kept, nav, several, places, place, role, addingState, business, actions, work, search, left, levels, it)
    }

    if (adding) {
        // Only goods that do not track stock yet show up.
        val candidates = (all ?: emptyList()).filter { it.kind == ItemKind.GOOD && !it.trackStock }
        ServicePicker(
            services = candidates,
            currency = business.currency,
            onDismiss = { adding = false },
            onNew = { onAddDismissed(nav, addingState) },
            onAdd = { s ->
                nav.openService(s.id).also { adding = false }
            },
        )
    }
}
