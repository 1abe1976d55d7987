package com.lanvera.app.data

import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderState
import com.lanvera.app.domain.orderState
import kotlin.math.min

/**
 * Derive, say which items are owed, and say which time is billed.
 * These answers write nothing.
 */

/** How much of what was asked for has already been received. One number per
 *  line item, never multiplied by price. Purchase orders carry it on the order.
 *  Other orders sum the issued, undeleted invoices written against them. */
fun progressOf(o: Order, documents: List<Document>): Map<String, Long> = when {
    // Purchase orders skip the documents and use their own received counts.
    o.kind == OrderKind.PURCHASE_ORDER -> o.received
    else -> documents
        .filter { it.sourceId == o.id && it.type == DocType.INVOICE
            && it.status == DocStatus.ISSUED && !it.deleted }
        .flatMap { it.items }
        .groupBy { it.id }
        .mapValues { (_, it) -> it.sumOf { x -> x.quantityMilli } }
}

fun stateOf(o: Order, documents: List<Document>, fixes: List<Adjustment>): OrderState {
    // Kinds marked back count nothing as met.
    val received = if (o.kind.back) emptyMap() else progressOf(o, documents)
    // Each line's met is capped at its asked amount: asked 2000, received 3000 counts 2000.
    return orderState(o.kind, o.status,
        whole = o.items.sumOf { it.quantityMilli },
        moved = o.items.sumOf { min(it.quantityMilli, received[it.id] ?: 0L) },
        credited = fixes.any { it.id == o.adjustmentId && !it.voided })
}

fun returnable(sold: Map<String, Long>, returns: List<Order>): Map<String, Long> {
    val back = returns.filter { it.live }.flatMap { it.items }.groupBy { it.id }
        .mapValues { (_, it) -> it.sumOf { x -> x.quantityMilli } }
    // Returns beyond what was sold floor at zero: sold 1000, returned 1500 gives 0. Only live
    // returns count.
    return sold.mapValues { (id, qty) -> (qty - (back[id] ?: 0L)).coerceAtLeast(0L) }
}

/** Whether a time entry is billed: its document exists, is not deleted and is not void. */
fun billed(t: TimeEntry, documents: List<Document>): Boolean =
    t.documentId != null && documents.any {
        it.id == t.documentId && !it.deleted && it.status != DocStatus.VOID
    }
