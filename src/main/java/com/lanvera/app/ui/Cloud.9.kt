package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t

// Account screen body: sign-in prompt, account details, businesses, sync and account actions.
@Composable
fun ColumnScope.accountContent(
    actions: Actions,
    graph: Graph,
    business: Business,
    cloudState: State<Cloud>,
    waitingState: MutableIntState,
    dialogState: MutableState<String>,
    allState: State<List<Business>>,
) {
    // Checked before the session test so an expired sign-in gets its own message instead of the
    // first-time prompt. Returning skips every account action below.
    if (accountCloud(cloudState).needsSignIn) {
        Text(t("Your sign-in has expired. Your records are safe on this phone."))
        SignIn()
        return
    }
    // With no session only the sign-in prompt shows, so the sign-out and delete buttons need no
    // null handling.
    if (accountCloud(cloudState).session == null) {
        Hint(t("Optional. An account backs up your records, keeps all your businesses together and lets staff work on the same clients and invoices."))
        SignIn()
        return
    }
    if (accountCloud(cloudState).online) {
        Panel {
            // The session is non-null here because the null case returned above.
            ValueRow(t("Account"), accountCloud(cloudState).session!!.email)
            if (accountCloud(cloudState).displayName.isNotBlank())
                ValueRow(t("Name"), accountCloud(cloudState).displayName)
            ValueRow(
                t("Last synced"),
                if (accountCloud(cloudState).lastSync == 0L) t("Not yet") else moment(
                    accountCloud(cloudState).lastSync
                )
            )
            ValueRow(t("Waiting to upload"), waitingCount(waitingState).toString())
        }
        Panel(gap = 4.dp) {
            for (biz in allBusinesses(allState)) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BusinessFace(biz, 40.dp)
                    Text(
                        biz.name,
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.SemiBold
                    )
                    // Orgs is tested before pending, so a business in both shows its role rather
                    // than "Going online".
                    when {
                        biz.id in accountCloud(cloudState).orgs -> Slip(
                            accountCloud(cloudState).role(biz.id).label,
                            Tone.GOOD
                        )

                        biz.id in accountCloud(cloudState).pending -> Slip(
                            t("Going online"),
                            Tone.NEUTRAL
                        )

                        else -> Slip(t("This phone only"), Tone.NEUTRAL)
                    }
                }
            }
        }
        if (accountCloud(cloudState).problem.isNotBlank()) {
            Text(
                accountCloud(cloudState).problem,
                color = MaterialTheme.colorScheme.error
            )
        }
        // Disabled while busy so a second tap cannot queue another task while one is running.
        MainButton(
            if (actions.busy) t("Syncing…") else t("Sync now"),
            onClick = { runSync(actions, graph) },
            enabled = !actions.busy
        )
    }
    // The join panel is only for the current business when it is neither connected nor pending.
    // Otherwise only the option to join another shows.
    if (!accountCloud(cloudState).connected && business.id !in accountCloud(cloudState).pending) {
        JoinPanel(business, onCreate = {})
    } else {
        JoinAnother()
    }
    // These dialog keys are read back by runDisconnect, where "everywhere" selects the all-phones
    // sign-out.
    OutlinedButton(
        onClick = { dialogState.value = "out" },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
    ) { Text(t("Sign out of this phone")) }
    TextButton(onClick = { dialogState.value = "everywhere" }) {
        Text(
            t("Sign out on every phone"),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    TextButton(
        onClick = { dialogState.value = "delete" },
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
    ) {
        Text(
            t("Delete account"),
            color = MaterialTheme.colorScheme.error
        )
    }
}

private fun runSync(actions: Actions, graph: Graph) {
    actions.run(syncTask(graph))
}

private fun runDisconnect(
    actions: Actions,
    dialogState: MutableState<String>,
    graph: Graph,
) {
    // Any other key, including "out", disconnects this phone only.
    val all = dialogState.value == "everywhere"
    actions.run(
        disconnectTask(
            graph,
            all
        )
    )
}

private fun runDelete(actions: Actions, graph: Graph) {
    actions.run(deleteTask(graph))
}
