package com.lanvera.app.data

import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.averageCost
import com.lanvera.app.domain.t

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow

class Work(
    private val db: AppDatabase,
    private val repository: Repository,
    val orders: Flow<List<Order>>,
    val moves: Flow<List<StockMove>>,
) {
    /** What arrived against a purchase order. Some may come at once, the rest later;
     *  the order is done only when every line is in. */
    suspend fun receive(id: String, arrived: Map<String, Long>, place: String?, day: LocalDate) {
        repository.write {
            val order = needOrder(id)
            needWrite(order.orgId)
            if (order.kind != OrderKind.PURCHASE_ORDER || order.status != OrderStatus.OPEN)
                throw RuleException(t("Confirm the order first."))

            // Only what is on the order; only what has not been received yet may come now.
            val parts = order.items.mapNotNull { item ->
                arrived[item.id]?.takeIf { it > 0 }?.let { item to it }
            }
            if (parts.isEmpty()) throw RuleException(t("Enter what has arrived."))
            // Each quantity may not exceed what is still outstanding: ordered 10000 and 4000
            // already received allows at most 6000 now. One line over its limit rejects the whole
            // receipt before anything is written.
            parts.firstOrNull { (item, qty) ->
                qty > item.quantityMilli - (order.received[item.id] ?: 0L)
            }?.let { (item, _) ->
                throw RuleException(t("That is more of {0} than you ordered.", item.name))
            }

            // Lines received now replace their earlier totals, and lines not in this receipt keep
            // theirs. With 4000 before and 6000 now, the total becomes 10000.
            val totals = order.received + parts.associate { (item, qty) ->
                item.id to (order.received[item.id] ?: 0L) + qty
            }
            // A line never received counts as 0, so one untouched line keeps the order open.
            val complete = order.items.all { (totals[it.id] ?: 0L) >= it.quantityMilli }

            // With inventory on and the order in the business's own currency, the running
            // average cost of each stock-tracked service is updated from the net unit price paid.
            if (has(order.orgId, "inventory")) {
                val business = repository.businessOf(order.orgId)
                if (order.currency == business.currency) {
                    val stocked = db.services().byIds(parts.mapNotNull { it.first.serviceId })
                        .filter { it.trackStock }
                        .associateBy { it.id }
                    parts.filter { (item, _) -> stocked.containsKey(item.serviceId) }
                        .groupBy { (item, _) -> item.serviceId!! }
                        .forEach { (id, lines) ->
                            val service = stocked.getValue(id)
                            // This is read before this receipt's moves are booked, so the level
                            // excludes what is arriving now.
                            var stock = db.moves().level(id, null)
                            var unitCost = service.cost
                            lines.forEach { (item, qty) ->
                                unitCost = averageCost(
                                    stock, unitCost, qty,
                                    Money.mulDiv(item.net, 1000, item.quantityMilli),
                                )
                                // Negative stock counts as none. The running level carries over,
                                // so a second line for the same service averages against the
                                // first.
                                stock = stock.coerceAtLeast(0) + qty
                            }
                            // The service is written only when its average actually changed.
                            if (unitCost != service.cost)
                                db.services().upsert(
                                    listOf(service.copy(cost = unitCost, updatedAt = repository.now(), synced = true))
                                )
                        }
                }
            }

            // Into the given place, or else the order's own; lines are booked together
            // by what had been received of them before.
            parts.groupBy { order.received[it.first.id] ?: 0L }.forEach { (previously, goods) ->
                apply(
                    org = order.orgId, source = order.id, number = order.number.orEmpty(),
                    lines = goods, place = place ?: order.placeId, kind = MoveKind.RECEIVED,
                    sign = 1, day = day, tag = "RECEIVED|$previously",
                )
            }

            // A part receipt leaves the status as it was and clears receivedOn.
            db.orders().upsert(
                listOf(
                    order.copy(
                        status = if (complete) OrderStatus.DONE else order.status,
                        received = totals,
                        receivedOn = if (complete) day else null,
                        updatedAt = repository.now(), synced = true,
                    )
                )
            )
            repository.log(
                order.orgId, "ORDER", order.id,
                if (complete) t("Received everything on {0}", order.number)
                else t("Received part of {0}", order.number),
            )
        }
    }
}
