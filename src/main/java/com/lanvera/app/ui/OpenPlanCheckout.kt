package com.lanvera.app.ui

import android.content.Context

import com.lanvera.app.Graph
import com.lanvera.app.data.PlanPrice
import com.lanvera.app.data.PlanRow
import com.lanvera.app.domain.t
import com.lanvera.app.share.Links

/** Open the buy address for this plan, or say that no app can open it. */
class OpenPlanCheckout(
    private val graph: Graph,
    private val context: Context,
    private val actions: Actions,
    private val row: PlanRow,
    private val price: PlanPrice
) {
    suspend fun run() {
        // The token is used only inside withToken, which supplies it for the server call.
        val url = graph.sync.withToken { token -> BuyPlanUrl(graph, row, price)(token) }
        // A false result means the address was not opened, so the user gets a message.
        if (!Links.open(context, url)) {
            actions.say(t("No app on this phone can do that."))
        }
    }
}
