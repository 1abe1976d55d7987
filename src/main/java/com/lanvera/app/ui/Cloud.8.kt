package com.lanvera.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lanvera.app.data.Business
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t

@Composable
fun AccountScreen(nav: Nav, business: Business) {
    val graph = LocalGraph.current
    val cloud by graph.prefs.cloud.collectAsStateWithLifecycle()
    val actions = rememberActions()
    // The dialog is kept as a saved string so it survives recreation. Blank means no dialog;
    // "out", "everywhere" and "delete" pick one of the dialogs below.
    var dialog by rememberSaveable { mutableStateOf("") }
    var waiting by remember { mutableIntStateOf(0) }

    // Recount unsent changes whenever the account or the open dialog changes.
    LaunchedEffect(cloud, dialog) {
        waiting = graph.repo.unsyncedCount()
    }

    // Shows the current business until the repository emits its first list.
    val all by graph.repo.businesses.collectAsStateWithLifecycle(listOf(business))
    // online and kept split the businesses by membership in cloud.orgs, so each business falls in
    // exactly one list.
    val online = all.filter { it.id in cloud.orgs }
    val kept = all.filterNot { it.id in cloud.orgs }

    Screen(t("Cloud account and sync"), onBack = nav::back) { pad ->
        FormColumn(pad) {
            SettingsGroup {
                if (cloud.signedIn) {
                    SettingsRow(
                        t("Signed in"),
                        "${cloud.email.ifBlank { t("Signed in") }} · ${if (cloud.local) t("staying on this phone") else t("online backup")}",
                    )
                    SettingsRow(t("One device signed in"), accessLine(cloud))
                    // Counts are hidden in local mode, where nothing is kept online.
                    if (!cloud.local) SettingsRow(
                        t("Businesses online"),
                        "${all.count { it.id in cloud.orgs }} ${t("online")} · ${all.count { it.id !in cloud.orgs }} ${t("on this phone")}",
                    )
                    SettingsRow(
                        waiting.toUiString(),
                        when {
                            // Int.MAX_VALUE is a marker for records skipped because they come from
                            // a newer app version, not a real count. It must be tested before
                            // waiting > 0, which it would also match.
                            waiting == Int.MAX_VALUE -> t("Records from an update newer than this phone were left alone. Update the app to sync them too.")
                            waiting > 0 && cloud.local -> t("Waiting to sync if you continue online. Until then records stay only on this phone.")
                            waiting > 0 -> t("Records waiting to be sent to the online copy.")
                            else -> t("Everything is sent.")
                        },
                    )
                    Row { TextButton({ actions.run(onSync(graph)) }) { Text(t("Sync now")) } }
                    SignOutRow(t("Sign out"), t("Keeps records on this phone and shows what will happen first.")) { dialog = "out" }
                    SignOutRow(
                        t("Sign out on every phone"),
                        t("For a lost phone. Drive access is removed so already-fetched records stop syncing within an hour."),
                        danger = true,
                    ) { dialog = "everywhere" }
                    SignOutRow(
                        t("Delete your account and online records"),
                        t("Removes online records from this phone. Hosted backups disappear after 30 days; records already on another phone remain there."),
                        danger = true,
                    ) { dialog = "delete" }
                }
            }
        }
    }
    if (dialog == "out" || dialog == "everywhere") {
        val everywhere = dialog == "everywhere"
        // Lines that do not apply become null and are dropped, so the summary only lists what is
        // true. For example, with nothing online, only the kept line appears.
        val summary = listOfNotNull(
            if (everywhere) t("Use this if a phone is lost. Other phones stop syncing within an hour.") else null,
            if (online.isNotEmpty() && waiting > 0)
                t("{0} change(s) have not been uploaded and may be lost. Sync first if you can.", waiting)
            else null,
            if (online.isNotEmpty())
                t("{0} will be removed from this phone and stay in your online account.", names(online))
            else null,
            if (kept.isNotEmpty()) t("{0} will stay on this phone.", names(kept)) else null,
        ).joinToString(" ")
        Confirm(
            if (everywhere) t("Sign out on every phone?") else t("Sign out?"),
            summary,
            t("Sign out"),
            { dialog = "" },
        ) { actions.run(if (dialog == "everywhere") signOutEverywhere(graph) else signOut(graph)) }
    }
    if (dialog == "delete") {
        // Only businesses in the online account are checked, so an owned local-only business never
        // triggers the stronger warning.
        val owned = online.filter { cloud.role(it.id) == Role.OWNER }
        TypedConfirm(
            t("Delete your account?"),
            if (owned.isNotEmpty())
                t("You own {0}. This deletes every client, item, invoice and receipt there, for you and all your staff. It cannot be undone. Export your reports first.", names(owned))
            else t("This deletes your sign-in and removes online records from this phone. Businesses owned by others keep their records."),
            { dialog = "" },
        ) { actions.run(deleteAccount(graph)) }
    }
}
