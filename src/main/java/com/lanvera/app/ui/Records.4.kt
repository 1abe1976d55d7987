package com.lanvera.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Message
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.printAdjustment
import com.lanvera.app.share.Messages
import kotlinx.coroutines.launch

@Composable
fun CorrectionScreen(nav: Nav, business: Business, id: String) {
    val graph = LocalGraph.current
    val ledger by graph.repo.ledger.collectAsStateWithLifecycle()
    val clients by graph.repo.clients.collectAsStateWithLifecycle(emptyList())
    val role = graph.prefs.cloud.collectAsStateWithLifecycle().value.role
    val actions = rememberActions()
    // Which bottom sheet is open: "", "send" or "void"
    var sheet by rememberSaveable { mutableStateOf("") }

    // Until the ledger has loaded, a missing id only means the data isn't in yet, so this shows
    // loading. After loading, it means the adjustment is gone.
    val a = ledger.adjustments.find { it.id == id } ?: return Screen("", nav::back) {
        if (ledger.loaded) EmptyState(Icons.TwoTone.SearchOff, "Not found".t(), "This document was deleted.".t())
        else Loading(it)
    }
    val code = verifyPage(business, id)
    // The print is rebuilt only when the adjustment or its verify code changes, not on every
    // recomposition.
    val print = remember(a, code) { printAdjustment(a).coded(code) }

    // Void is offered only for an adjustment not already voided, and only to a role that can
    // manage.
    Screen(
        a.number, nav::back,
        action = {
            if (!a.voided && role.canManage)
                TextButton({ sheet = "void" }) { Text("Void".t(), color = MaterialTheme.colorScheme.error) }
        },
        bar = {
            BottomAppBar {
                Button({ sheet = "send" }, Modifier.weight(1f)) {
                    Icon(Icons.TwoTone.Message, null, Modifier.size(18.dp)); Text(" " + "Send".t())
                }
            }
        }
    ) {
        Column(Modifier.padding(it).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
            PrintDocumentView(print, business, Modifier.fillMaxWidth().padding(vertical = 12.dp))
        }
    }

    // A blank phone or email on the live client falls back to the copy saved on the document.
    // Clearing a contact field therefore still leaves somewhere to send.
    val link = clients.find { c -> c.id == a.clientId }
    // An empty or unknown sheet value shows no sheet. Dismissing either sheet resets it to empty.
    when (sheet) {
        "send" -> SendSheet(
            "Send {0}".t(a.number), print, business, Messages.adjustment(a),
            link?.phone?.ifBlank { null } ?: a.clientSnapshot.phone,
            link?.email?.ifBlank { null } ?: a.clientSnapshot.email,
            onDismiss = { sheet = "" }
        )
        "void" -> ReasonSheet(
            "Void {0}?".t(a.number),
            "It stays in your records marked Void, and the invoice goes back to what it was before. This cannot be undone.".t(),
            "Void it".t(), onDismiss = { sheet = "" }
        ) { why ->
            graph.scope.launch { actions.deleteAdjustment(id, why) }
        }
        else -> Unit
    }
}
