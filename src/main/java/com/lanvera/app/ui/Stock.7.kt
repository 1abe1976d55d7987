package com.lanvera.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lanvera.app.data.Business
import com.lanvera.app.domain.t

@Composable
fun StockItemScreen(nav: Nav, business: Business, id: String) {
    val graph = localGraph.current
    val repo = graph.repo
    val work = repo.work
    val services by repo.services.collectAsStateWithLifecycle(null)
    val levels by work.levels.collectAsStateWithLifecycle(emptyList())
    val places by work.places.collectAsStateWithLifecycle(emptyList())
    // remember(id) keeps one flow per item, so recomposition does not restart the collection; a
    // new id gets a new flow.
    val moves by remember(id) { work.movesOf(id) }
        .collectAsStateWithLifecycle(emptyList())
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    // A missing plan counts as not paid.
    val paid = planOf(business)?.has("inventory") == true
    val act = rememberActions()
    // An empty string means no change sheet is open; rememberSaveable keeps an open sheet across
    // configuration changes.
    val change = rememberSaveable { mutableStateOf("") }

    val service = services?.firstOrNull { it.id == id }
    if (service == null) {
        Screen(t("Stock"), nav::back) {
            // A null list means services have not loaded yet, so Loading shows instead of "Not
            // found".
            if (services == null) Loading(it)
            else EmptyState(
                Icons.TwoTone.SearchOff,
                t("Not found"),
                t("This item was deleted."),
            )
        }
        return
    }
    val mine = levels.filter { it.itemId == id }
    // Sums levels across all places, e.g. 1500 and 250 give 1750.
    val have = mine.sumOf { it.quantityMilli }
    val live = places.filterNot { it.archived }
    Screen(
        service.name,
        nav::back,
        actions = {
            if (role.canSell) IconButton(onClick = remember(nav, id) {
                { nav.editService(id) }
            }) { Icon(Icons.TwoTone.Edit, null) }
        },
    ) {
        sheetContent(paid, nav, service, have, places, mine, business, role, change, live, moves, it)
    }
    if (change.value.isNotEmpty()) ChangeSheet(
        service,
        change.value,
        live,
        mine,
        business.id,
        repo.today(),
        remember(change) { { change.value = "" } },
        remember(change, act, work) {
            { op ->
                op(act, work)
                // Clearing change closes the sheet once the operation has run.
                change.value = ""
            }
        },
    )
}
