package com.lanvera.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.ManageAccounts
import androidx.compose.material.icons.twotone.PersonRemove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.data.Business
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t
import com.lanvera.app.sync.Member
import java.util.concurrent.CancellationException

/** Lists the team of [business], with sheets to invite someone and to change or remove a member. */
@Composable
public fun TeamScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val context = LocalContext.current
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    val act = rememberActions()
    // Null means not loaded yet, as distinct from an empty team.
    var members by remember { mutableStateOf<List<Member>?>(null) }
    var failed by remember { mutableStateOf("") }
    var reload by remember { mutableIntStateOf(0) }
    // The invite sheet and its code survive recreation; the selected member does not.
    var inviting by rememberSaveable { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Member?>(null) }
    var code by rememberSaveable { mutableStateOf("") }

    // Loads the members again each time reload changes.
    LaunchedEffect(reload) {
        try {
            // The old error is cleared, but the previous member list stays shown while the new
            // load runs.
            failed = ""
            members = graph.sync.withToken { fetchTeamMembers(graph, business) }
        } catch (caught: CancellationException) {
            // Cancellation comes when reload changes or the screen leaves composition; it is
            // rethrown before the general catch so it never shows as a load error.
            throw caught
        } catch (caught: Exception) {
            failed = caught.explain()
        }
    }

    Screen(
        t("Team"),
        nav::back,
        content = { teamScreenContent(code, inviting, cloud) },
        body = { teamScreenBody(cloud, members, failed, reload, selected, it) },
    )

    if (inviting) {
        Sheet(t("Invite someone"), { inviting = false }) {
            teamScreenInvite(act, code, graph, business, context)
        }
    }

    // Copied to a local because a delegated property cannot be smart cast to non-null.
    val person = selected
    if (person != null) {
        // Remembered inside this branch, so clearing selected forgets it and the next member opens
        // on the sheet, not the confirmation.
        var removing by remember { mutableStateOf(false) }
        if (removing) {
            Confirm(
                t("Remove {0}?", person.displayName),
                t("They lose access, and the records leave their phone the next time it connects. Work they did is kept."),
                confirm = t("Remove"),
                onDismiss = { selected = null },
                onConfirm = { removeMember(act, graph, business, person, reload) },
            )
        } else {
            Sheet(person.displayName, { selected = null }) {
                // Only the owner may change roles; the member's current role is left out.
                if (cloud.role == Role.OWNER) {
                    // Owner is never offered; roles are matched to person.role by enum name.
                    listOf(Role.ADMIN, Role.STAFF, Role.SALES, Role.ACCOUNTANT, Role.VIEWER)
                        .filter { it.name != person.role }
                        .forEach { role ->
                            SheetRow(Icons.TwoTone.ManageAccounts, t("Make {0}", role.label.lowercase())) {
                                makeRole(act, selected, graph, business, person, role, reload)
                            }
                        }
                }
                SheetRow(Icons.TwoTone.PersonRemove, t("Remove from business")) { removing = true }
                Spacer(Modifier.height(16.dp))
            }
        }
    }
}
