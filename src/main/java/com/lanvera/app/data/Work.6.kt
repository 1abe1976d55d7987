package com.lanvera.app.data

import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.t
import kotlinx.coroutines.flow.Flow

class Work(internal val r: Repository, internal val db: AppDatabase) {

    private val orders: Flow<List<Order>> = db.orders().observe()
    private val moves: Flow<List<StockMove>> = db.moves().observe()

    // Stock-tracked services whose level at the place (or the organisation) is below what the lines need.
    suspend fun short(org: String, items: List<LineItem>, place: String?): List<Pair<Service, Long>> {
        // Without the inventory feature nothing is ever reported short.
        if (!has(org, "inventory")) return emptyList()
        // Lines without a service are ignored, and quantities of the same service are summed:
        // lines of 1500 and 500 milli need 2000.
        val needed = items.mapNotNull { item -> item.serviceId?.let { it to item } }
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, lines) -> lines.sumOf { it.quantityMilli } }
        // A service counts as short when its level is below that sum, so a level of 1800 against
        // 2000 is reported.
        return db.services().byIds(needed.keys.toList()).filter { it.trackStock }
            .map { service -> service to db.moves().level(service.id, place ?: org) }
            .filter { (service, level) -> level < needed.getValue(service.id) }
    }

    // Documents.

    suspend fun order(id: String): Order? = db.orders().byIds(listOf(id)).firstOrNull()?.takeIf { !it.deleted }
    /**
     * Deleted orders count as missing.
     */
    private suspend fun needOrder(id: String): Order = order(id) ?: throw RuleException(t("This document no longer exists."))

    // The defaults a new document starts from: organisation settings, default taxes, and the client.
    suspend fun newOrder(kind: OrderKind, partyId: String? = null): Order {
        val org = r.currentBusiness()
        // The client is looked up only for sales kinds. Otherwise partyId becomes the supplier.
        val client = partyId?.takeIf { kind.sales }?.let { db.clients().byIds(listOf(it)).firstOrNull() }
        val taxes =
            if (kind.sales) db.taxes().all(org.id)
                .filter { it.enabledByDefault }
                .map { it.applied() }
            else emptyList()
        return Order(
            id = newId(),
            organizationId = org.id,
            kind = kind,
            clientId = client?.id,
            supplierId = if (!kind.sales) partyId else null,
            currency = client?.currency?.takeIf { it.isNotBlank() } ?: org.currency,
            issuedOn = r.today(),
            discountRateBp = if (kind == OrderKind.SALES_ORDER) client?.discountBp ?: 0 else 0,
            taxInclusive = kind.sales && org.taxInclusive,
            taxes = taxes,
            paymentTerms = if (kind == OrderKind.SALES_ORDER) org.defaultTerms else "",
            createdBy = r.actor,
            createdAt = r.now(),
        )
    }

}
