package com.lanvera.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t
import com.lanvera.app.share.Sharing
import com.lanvera.app.sync.Member

// Sheet content of the team screen: pick a role and create an invite, then show and share its code.
@Composable private fun ColumnScope.InviteSheet(actions: Actions, code: MutableState<String>, graph: Graph, business: Business, context: Context) {
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        var role by rememberSaveable { mutableStateOf(Role.STAFF) }
        // An empty code means no invite exists yet, so the role picker shows. The code lives in
        // the caller's state.
        val c = code.value
        if (c.isEmpty()) {
            Chips(listOf(Role.STAFF, Role.SALES, Role.ACCOUNTANT, Role.VIEWER, Role.ADMIN), role, { it.label }) { role = it }
            Hint(when (role) {
                Role.STAFF -> t("Can add clients, invoices and payments. Cannot void or change settings.")
                Role.SALES -> t("Can add clients, items, quotes and invoices. Cannot record payments.")
                Role.ACCOUNTANT -> t("Can record payments, expenses, credit notes and refunds. Cannot make invoices.")
                Role.VIEWER -> t("Can see everything and export reports. Cannot change anything.")
                else -> t("Can do everything except change roles.")
            })
            // The button is disabled while busy, so one press cannot start a second invite.
            Button({ actions.run {
                val failure = graph.sync.inviteMember(business, role, business.name)
                // The code is read only on success. On failure it stays empty and the picker
                // remains.
                if (failure == null) { code.value = graph.sync.lastInviteCode; t("Invite ready. Share it, or show them the QR code.") } else t("Could not create invite: {0}", failure)
            } }, Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = !actions.busy) { Text(t("Create invite")) }
        } else {
            // Groups the code in fives for reading, e.g. "ABCDEFGHIJ" becomes "ABCDE-FGHIJ", and a
            // shorter last group stays as it is. The share text below formats the code the same
            // way, so keep the two in step.
            SelectionContainer { Text(c.chunked(5).joinToString("-"), style = MaterialTheme.typography.headlineMedium.merge(figures)) }
            Hint(t("Works once, for 7 days. They install Lanvera, tap Sign in, create an account and enter this code."))
            Button({ Sharing.launch(context, Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, t("Join {0} on Lanvera. Install the app, tap Sign in, create an account, then enter this code: {1}", business.name, c.chunked(5).joinToString("-"))), t("Share invite"))) }, Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(t("Share invite")) }
        }
        Spacer(Modifier.height(16.dp))
    }
}

private fun teamRemoveMember(action: Actions, graph: Graph, business: Business, m: Member, reload: MutableIntState) {
    action.run {
        // The trailing also applies to the whole try/catch, so the list reloads after both success
        // and a blocked removal. The audit entry is written only if remove did not throw.
        try { Members.remove(m.userId, business); graph.db.audit.log(business.id, "Team", t("{0} removed", m.name)); t("Member removed.") } catch (e: BusinessException) { t("Blocked: {0}", e.reason) }.also { reload.intValue++ }
    }
}

private fun teamChangeRole(action: Actions, selected: MutableState<Member?>, graph: Graph, business: Business, m: Member, r: Role, reload: MutableIntState) {
    // Clears the selection before the action runs, so the picker closes whatever the outcome.
    selected.value = null
    action.run {
        // As with removal, the reload runs whether the change succeeded or was blocked, and the
        // audit entry only follows a successful change.
        try { Members.changeRole(m.userId, r, business); graph.db.audit.log(business.id, "Team", t("{0} taken from {1}", r.label, m.name)); t("Permission changed.") } catch (e: BusinessException) { t("Blocked: {0}", e.reason) }.also { reload.intValue++ }
    }
}
