package com.lanvera.app.data

import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.Numbering
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.t
import kotlinx.coroutines.flow.Flow

class Work(
    val repository: Repository,
    val db: AppDatabase,
    private val suppliers: Flow<List<Supplier>>,
    private val orders: Flow<List<Order>>,
)
{
    /**
     * Confirms a draft order. It checks the order, gives it the next number of its kind,
     * saves it as open and logs it. A return also moves its goods in or out of stock at
     * its place, and a sales return against an invoice is credited when the user may
     * correct documents.
     *
     * Only a [OrderStatus.DRAFT] can be confirmed; anything else is refused.
     */
    suspend fun confirm(id: String): Order = repository.write {
        val order = needOrder(id)
        needWrite(order.orgId)
        val word = order.kind.label.lowercase()

        if (order.status != OrderStatus.DRAFT) throw RuleException(t("This {0} is confirmed already.", word))
        val partyId = order.partyId
        // The party is looked up by kind, and a missing id or a party no longer found both give
        // the same refusal.
        val party = when {
            partyId == null -> null
            !order.kind.sales ->
                db.suppliers().byIds(listOf(partyId)).firstOrNull()?.snapshot()
            else -> db.clients().byIds(listOf(partyId)).firstOrNull()?.snapshot()
        } ?: throw RuleException(
            if (order.kind.sales) t("Choose a client first.")
            else t("Choose a supplier first.")
        )

        if (order.items.isEmpty()) throw RuleException(t("Add at least one item first."))

        /* The expected date cannot lie before the order date. */
        val dueOn = order.dueOn
        if (dueOn != null && dueOn < order.madeOn) {
            throw RuleException(t("The expected date is before the order."))
        }

        /* A return needs a reason, and cannot send back more than is left to return. */
        if (order.kind.back) {
            if (order.reason.isBlank()) throw RuleException(t("Say why the goods go back."))
            val basisId = order.sourceId
            if (basisId != null) {
                val bought = if (!order.kind.sales) {
                    needOrder(basisId).received          // what came in on the source order
                } else {
                    // Only an issued invoice can back a sales return. A missing or non-issued one
                    // is refused instead of skipping the limit.
                    val source = repository.document(basisId)?.takeIf { it.status == DocStatus.ISSUED }.let {
                        it?.items
                    } ?: throw RuleException(t("Its invoice is no longer valid."))
                    source.associate { it.id to it.quantityMilli }
                }
                // When the source order has no received quantities, no return limit is checked.
                if (bought != null) {
                    val left = returnable(bought, db.orders().from(basisId))
                    // Items not on the source count as zero left, so any positive quantity for
                    // them is refused.
                    val over = order.items.firstOrNull { it.quantityMilli > (left[it.id] ?: 0L) }
                    if (over != null) throw RuleException(
                        t("Only {0} of {1} can still go back.", Money.quantity(left[over.id] ?: 0L), over.name)
                    )
                }
            }
        }

        /* One running count per kind, so invoices, POs and the rest never collide. */
        val where = repository.businessOf(order.orgId)
        val prefix = order.kind.prefix
        val used = repository.series(where.id)
        val taken = db.orders().numbers(where.id, order.kind)
        // The number is drawn from this business's series and from the numbers already taken for
        // this kind.
        val number = Numbering.next(prefix, used, taken, where.numberDigits)

        // Totals are recomputed and the party and business are snapshotted, so later edits to them
        // do not change the confirmed order.
        val live = order
            .withTotals()
            .copy(
                status = OrderStatus.OPEN,
                number = number,
                who = party,
                mine = where.snapshot(),
                updatedAt = repository.now(),
                dirty = true,
            )
        db.orders().upsert(listOf(live))
        repository.log(
            order.orgId, "ORDER", order.id,
            t("Confirmed {0} {1} for {2}, {3}", word, number, party.name, Money.format(live.total, order.currency)),
        )

        /* A return from a *client* is stock coming back in; from a supplier, leaving. */
        if (order.kind.back) {
            val lines = order.items.map { it to it.quantityMilli }
            val move = if (order.kind.sales) MoveKind.RETURNED else MoveKind.SENT_BACK
            // For example, 2000 milli returned by a client adds 2 units at its place, while 2000
            // milli sent back to a supplier removes 2.
            val sign = if (order.kind.sales) 1 else -1
            apply(order.orgId, order.id, number, lines, order.placeId, move, sign, order.madeOn)
        }
        /* A sales return against an invoice is credited at once when the user may correct. */
        if (order.kind == OrderKind.SALES_RETURN && order.sourceId != null) {
            val owner = repository.prefs.cloud.value.role(order.orgId)
            if (owner.canCorrect) credit(live.id)
        }
        // Re-read rather than returning live, so changes made by credit are included.
        needOrder(id)
    }
}
