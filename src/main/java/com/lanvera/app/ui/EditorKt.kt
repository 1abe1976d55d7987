package com.lanvera.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Document
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Service
import com.lanvera.app.domain.LineItem

// Editor body inside the padded screen: loading state, the form column, and the client and
// service pickers and the line-item sheet drawn over the form.
@Composable
internal fun EditorScreenContent(
    document: Document?,
    picking: MutableState<String>,
    nav: Nav,
    vm: EditorViewModel,
    business: Business,
    what: String,
    plan: PlanInfo,
    clients: State<List<Client>>,
    editing: MutableState<LineItem?>,
    places: State<*>,
    taxes: State<*>,
    projects: State<*>,
    services: State<List<Service>>,
    pad: PaddingValues,
) {
    val d = document
    // A null document means it is still loading, so only the loading view is drawn.
    if (d == null) {
        Loading(pad)
        return
    }
    FormColumn(pad) {
        editorColumnContent(picking, d, vm, business, what, plan, clients, editing, places, taxes, projects)
    }
    // picking holds a single key, so at most one picker shows at a time; "" means none. Each
    // onPick clears it before acting, so the picker closes even as the choice is applied.
    if (picking.value == "client") {
        ClientPicker(
            clients.value,
            onDismiss = { picking.value = "" },
            onNew = { newClient(nav, picking) },
            onPick = {
                picking.value = ""
                choose(vm, business, it)
            },
        )
    }
    if (picking.value == "service") {
        ServicePicker(
            services.value,
            business.currency,
            onDismiss = { picking.value = "" },
            onNew = { newService(nav, picking) },
            onPick = {
                picking.value = ""
                addService(vm, it)
            },
        )
    }
    // The sheet stays open while editing holds an item; dismissing sets it back to null.
    editing.value?.let { item ->
        LineSheet(
            item,
            d.currency,
            // The sheet offers removal only for items already on the document.
            d.items.any { it.id == item.id },
            onDismiss = { editing.value = null },
            onRemove = { removeItem(vm, editing, item) },
            onSave = { saveItem(vm, editing, it) },
        )
    }
}
