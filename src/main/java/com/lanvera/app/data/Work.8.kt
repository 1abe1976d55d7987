package com.lanvera.app.data

import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.t

import kotlinx.coroutines.flow.first

class Work internal constructor(private val repository: Repository) {

    private val db = repository.db

    /**
     * A draft invoice filled out from a confirmed sales order.  A repeated
     * press hands back the draft already made.
     */
    suspend fun invoiceFrom(orderId: String): Document = repository.write {
        val order = needOrder(orderId)
        // Sell permission is checked before the order's kind or status is trusted.
        repository.needSell(order.orgId)
        if (order.kind != OrderKind.SALES_ORDER || order.status != OrderStatus.OPEN) {
            throw RuleException(t("Confirm the order first."))
        }
        // first() takes one snapshot of the flow. The same list serves both the draft lookup and
        // the progress count.
        val all = db.documents().watchAll(order.orgId).first()
        val existing = all.firstOrNull {
            it.sourceId == order.id && it.type == DocType.INVOICE && it.status == DocStatus.DRAFT
        }
        // A repeated press returns the existing draft before any quantities are worked out, so no
        // second draft is ever made for the same order.
        if (existing != null) return@write existing
        val done = progressOf(order, all)
        // What is left per line is ordered minus already done, in thousandths: 5000 ordered with
        // 2000 done leaves 3000.
        val left = order.items.associate { it.id to (it.quantityMilli - (done[it.id] ?: 0L)) }
        val items = cut(order.items, left)
        // An empty cut means no line has anything left, so no draft is saved.
        if (items.isEmpty()) throw RuleException(t("Everything on this order has been invoiced."))
        val buyer = db.clients().byIds(listOf(order.clientId!!)).firstOrNull()
        val document = repository.newDocument(DocType.INVOICE, buyer).copy(
            items = items,
            taxes = order.taxes,
            currency = order.currency,
            taxInclusive = order.taxInclusive,
            discountBp = order.discountBp,
            discountAmount = share(order.discountAmount, items, order.items),
            // The delivery is billed with the first slice only.
            shipping = if (done.isEmpty()) order.shipping else 0L,
            reference = order.reference.ifBlank { order.number.orEmpty() },
            notes = order.notes,
            terms = order.terms,
            placeId = order.placeId,
            sourceId = order.id
        )
        repository.saveDraft(document)
        document
    }

    /**
     * A return drawn up from an issued invoice, covering what has not been
     * returned on it yet.
     */
    suspend fun returnOf(invoiceId: String): Order = repository.write {
        val invoice = repository.document(invoiceId)
            ?: throw RuleException(t("This document no longer exists."))
        // Write access is checked before the invoice's type and status are looked at.
        needWrite(invoice.orgId)
        if (invoice.type != DocType.INVOICE || invoice.status != DocStatus.ISSUED) {
            throw RuleException(t("Goods can only be returned on an issued invoice."))
        }
        val billed = invoice.items.associate { it.id to it.quantityMilli }
        val already = db.orders().from(invoice.id)
        // What can be returned is the billed quantities less what returns already drawn from this
        // invoice hold.
        val items = cut(invoice.items, returnable(billed, already))
        if (items.isEmpty()) throw RuleException(t("Everything on this invoice has been returned."))
        val order = Order(
            id = newId(),
            orgId = invoice.orgId,
            kind = OrderKind.SALES_RETURN,
            clientId = invoice.clientId,
            items = items,
            taxes = invoice.taxes,
            currency = invoice.currency,
            issuedAt = repository.today(),
            discountBp = invoice.discountBp,
            discountAmount = share(invoice.discountAmount, items, invoice.items),
            taxInclusive = invoice.taxInclusive,
            sourceId = invoice.id,
            reference = invoice.number.orEmpty(),
            placeId = invoice.placeId
        )
        keep(order)
    }

    /**
     * The mirror of [returnOf]: goods that landed are sent back to the supplier.
     * The quantity drawn against an order is what actually arrived, so what
     * never arrived cannot be sent back here.
     */
    suspend fun sendBack(orderId: String): Order = repository.write {
        val order = needOrder(orderId)
        needWrite(order.orgId)
        val already = db.orders().from(order.id)
        // What can be sent back is measured against what was received, less what earlier returns
        // on this order have already taken.
        val items = cut(order.items, returnable(order.received, already))
        if (items.isEmpty()) {
            throw RuleException(t("Nothing that arrived on this order is left to send back."))
        }
        val purchases = Order(
            id = newId(),
            orgId = order.orgId,
            kind = OrderKind.PURCHASE_RETURN,
            supplierId = order.supplierId,
            items = items,
            taxes = order.taxes,
            currency = order.currency,
            issuedAt = repository.today(),
            discountBp = order.discountBp,
            discountAmount = share(order.discountAmount, items, order.items),
            taxInclusive = order.taxInclusive,
            sourceId = order.id,
            reference = order.number.orEmpty(),
            placeId = order.placeId
        )
        keep(purchases)
    }
}
