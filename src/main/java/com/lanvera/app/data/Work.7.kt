package com.lanvera.app.data

import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.t
import java.util.Locale
import kotlinx.coroutines.flow.Flow

/**
 * Orders: saving and deleting them, and turning a quotation into a sales order.
 *
 * A confirmed order cannot be rewritten, and deleting one marks it deleted rather than
 * removing the row.
 */
class Work(private val r: Repository, private val db: AppDatabase,
           private val orders: Flow<List<Order>>) {

    /** Save an order; once it is no longer a draft it can't be edited. */
    suspend fun saveOrder(o: Order) {
        r.write {
            needWrite(o.orgId)
            val old = db.orders().byIds(listOf(o.id)).firstOrNull()
            // The check reads the stored row, so an order already past draft is refused even if
            // the incoming copy says draft. A missing row means a new order, which passes.
            if (old != null && old.status != OrderStatus.DRAFT) {
                throw RuleException(
                    t("This {0} is confirmed and can no longer be edited.", o.kind.label.lowercase(Locale.ROOT))
                )
            }
            db.orders().upsert(listOf(o.withTotals().copy(updatedAt = r.now(), dirty = true)))
        }
    }

    /** Mark a draft order deleted; anything past a draft stays. */
    suspend fun deleteOrder(id: String) {
        r.write {
            val o = needOrder(id)
            needWrite(o.orgId)
            if (o.status != OrderStatus.DRAFT) {
                throw RuleException(t("Only a draft can be deleted."))
            }
            // The row is upserted with deleted set rather than removed.
            db.orders().upsert(listOf(o.copy(updatedAt = r.now(), deleted = true, dirty = true)))
        }
    }

    /** Keep a new order: stamp it with who made it, and when. */
    private suspend fun keep(o: Order): Order {
        val kept = o.withTotals().copy(
            createdBy = r.actor,
            createdAt = r.now(),
            updatedAt = r.now(),
            dirty = true,
        )
        db.orders().upsert(listOf(kept))
        return kept
    }

    /**
     * Turn a quotation into a sales order dated today, carrying over its client, items,
     * taxes, discount, shipping and texts, and pointing back at the quotation.
     */
    suspend fun orderFrom(quoteId: String): Order = r.write {
        val d = r.document(quoteId) ?: throw RuleException(t("This document no longer exists."))
        needWrite(d.orgId)
        // An issued quotation is answered as accepted before the order is made.
        if (d.status == DocStatus.ISSUED) r.answerQuote(d.id, true)
        val o = Order(
            id = newId(), orgId = d.orgId, kind = OrderKind.SALES_ORDER,
            clientId = d.clientId,
            items = d.items, taxes = d.taxes, currency = d.currency,
            orderDate = r.today(),
            discountBp = d.discountBp, discountAmount = d.discountAmount,
            taxInclusive = d.taxInclusive, shippingCost = d.shipping,
            poNumber = d.poNumber.take(120), notes = d.notes, terms = d.terms,
            quotationId = d.id, quotationNumber = d.number.orEmpty(), placeId = d.placeId,
        )
        keep(o)
    }

    /** The part of a discount that falls on some of the items, by their net. */
    private fun share(discount: Long, part: List<LineItem>, whole: List<LineItem>): Long {
        val wholeNet = whole.sumOf { it.net }
        // A zero discount or a zero total net gives 0, which avoids dividing by zero. For example,
        // a discount of 1000 on items netting 300 out of 1200 gives 1000 × 300 / 1200 = 250.
        return if (discount == 0L || wholeNet == 0L) 0L else Money.mulDiv(discount, part.sumOf { it.net }, wholeNet)
    }

    /** Keep only the items with a quantity left, set to what is left. */
    private fun List<LineItem>.cut(left: Map<String, Long>): List<LineItem> =
        mapNotNull { item ->
            (left[item.id] ?: 0L).takeIf { it > 0L }?.let { item.copy(quantity = it) }
        }
}
