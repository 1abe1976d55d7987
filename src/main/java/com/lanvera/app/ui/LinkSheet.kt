/*
 * Shows a sheet for online links to one document or receipt. Three values load in the background
 * through produceState: the links made before, whether online payment can be offered, and
 * unmatched online payments. Each value reloads when its key changes. Revoking a link bumps again,
 * which restarts both the link list and the payment check. A failed load turns into an empty
 * value, and the first two also carry the explain(e) text as the problem to show.
 */
package com.lanvera.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Link
import androidx.compose.material.icons.twotone.LinkOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.data.ClientSnapshot
import com.lanvera.app.data.Cloud
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.PrintDoc
import com.lanvera.app.share.designOf
import com.lanvera.app.sync.OnlinePayment
import com.lanvera.app.sync.Share
import kotlinx.serialization.json.put

/**
 * Online links to a document or receipt ([column] "document_id" or "payment_id"): make one that
 * lasts some days, with a pay button when the business takes payments online and money is
 * [owed]; the links made before, each revocable; and online payments that did not match.
 */
@Composable
fun LinkSheet(
    title: String,
    print: PrintDoc,
    business: Business,
    client: ClientSnapshot,
    column: String,
    id: String,
    owed: Boolean,
    onDismiss: () -> Unit,
) {
    val graph = LocalGraph.current
    val context = LocalContext.current
    val cloud = graph.prefs.cloud.collectAsStateWithLifecycle()
    val actions = rememberActions()
    // The link lifetime in days, picked from the 7, 30 and 90 chips. It starts at 30.
    val days = remember { mutableIntStateOf(30) }
    // Bumped after each link made or revoked, which reloads the list.
    val again = remember { mutableIntStateOf(0) }
    // The switch for this shows only when payable is true. Otherwise the value keeps whatever it
    // last held.
    val withPay = remember { mutableStateOf(true) }
    // This is keyed on again.intValue, so each bump reruns the fetch. On failure the list is empty
    // and problem holds the text shown at the hint below.
    val shares by produceState(Load(emptyList<Share>(), ""), again.intValue) {
        value = try { Load(fetchShares(graph, column, id), "") } catch (e: Exception) { Load(emptyList(), explain(e)) }
    }
    // This is keyed on owed alone. A failure counts as not payable, so the pay switch stays
    // hidden.
    val payable by produceState(Load(false, ""), owed) {
        value = try { Load(hasPaymentAccount(owed, graph, business), "") } catch (e: Exception) { Load(false, explain(e)) }
    }
    // Unlike the two loads above, an error here is dropped and no hint is shown.
    val odd by produceState(emptyList<OnlinePayment>(), again.intValue) {
        value = try { mismatchedPayments(column, graph, cloud, id) } catch (e: Exception) { emptyList() }
    }
    val logo = printsLogo(business)
    Sheet(t("Online link"), onDismiss) {
        Hint(t("Anyone with the link can open the PDF until it runs out or you revoke it."))
        Chips(listOf(7, 30, 90), days.intValue, LinkSheetDaysRef, onSelect = { days.intValue = it })
        if (payable.value) SwitchRow(t("Let them pay online"), checked = withPay.value, onChange = { withPay.value = it })
        MainButton(t("Share a link"), enabled = !actions.busy) {
            actions.run {
                LinkSheetShare(graph, context, title, client, print, payable, {}, designOf(business, logo),
                    business, column, id, days, again, withPay)
            }
        }
        if (shares.problem.isNotBlank()) Hint(shares.problem)
        shares.value.forEach { s ->
            val live = s.revokedAt == null
            SheetRow(
                if (live) Icons.TwoTone.Link else Icons.TwoTone.LinkOff,
                t("Made {0}", s.createdAt.take(10)),
                if (live) t("Opened {0} times · ends {1}", s.views, s.expiresAt.take(10)) else t("Revoked"),
                // Tapping a live link revokes it.
                onClick = { if (live) actions.run { revokeShare(graph, s, again) } },
            )
        }
        odd.forEach { p ->
            Hint(t("An online payment of {0} did not match what was owed. Check it with your provider.", Money.format(p.amount, p.currency)))
        }
    }
}

/** "7 days" and the like. */
internal fun days(n: Int): String = t("{0} days", n)

/**
 * graph.sync.withToken supplies the token that the share listing needs.
 */
private suspend fun fetchShares(graph: Graph, column: String, id: String): List<Share> =
    graph.sync.withToken { token -> sharesForToken(graph, column, id, token) }

private suspend fun revokeShare(
    graph: Graph,
    share: Share,
    again: MutableIntState
) {
    // If this call throws, the bump below never runs, so the list does not reload.
    graph.ask("revoke_share") { put("p_id", share.id) }
    again.intValue++
}

private suspend fun mismatchedPayments(
    column: String,
    graph: Graph,
    cloud: State<Cloud>,
    id: String
): List<OnlinePayment> {
    // Receipts never reach the server here: only a document_id column asks for payments.
    if (column != "document_id") return emptyList()
    // A role that cannot correct gets an empty list without any network call.
    if (!cloud.value.role.canCorrect) return emptyList()
    // Of the payment intents for this id, only those whose status is exactly "MISMATCH" are kept.
    return graph.sync.withToken { token -> intentsForToken(graph, id, token) }
        .filter { it.status == "MISMATCH" }
}
