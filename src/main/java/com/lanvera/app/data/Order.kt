package com.lanvera.app.data

import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.Totals
import com.lanvera.app.domain.calculateTotals
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A persisted commercial document; its [kind] tells which one it is.
 *
 * [dirty] is not serialized; it is kept only locally.
 *
 * [partyId] is [clientId] for a sales kind and [supplierId] otherwise.
 * [live] = not soft-deleted and the status is [OrderStatus.OPEN] or [OrderStatus.DONE].
 *
 * [subtotal] / [discountTotal] / [taxTotal] / [total] hold a stored [calculateTotals]
 * result, refreshed by [withTotals].
 */
@Serializable
data class Order(
    override val id: String,
    val orgId: String,
    val kind: OrderKind,
    val status: OrderStatus = OrderStatus.DRAFT,
    val number: String? = null,
    val clientId: String? = null,
    val supplierId: String? = null,
    val partySnapshot: ClientSnapshot? = null,
    val businessSnapshot: BusinessSnapshot? = null,
    val items: List<LineItem> = emptyList(),
    val taxes: List<AppliedTax> = emptyList(),
    val currency: String,
    @Serializable(with = DateSerializer::class)
    val madeOn: LocalDate,
    @Serializable(with = DateSerializer::class)
    val dueOn: LocalDate? = null,
    val discountBp: Int = 0,
    val discountAmount: Long = 0,
    val taxInclusive: Boolean = false,
    val shipping: Long = 0,
    val subtotal: Long = 0,
    val discountTotal: Long = 0,
    val taxTotal: Long = 0,
    val total: Long = 0,
    val reference: String = "",
    val reason: String = "",
    val notes: String = "",
    val terms: String = "",
    val sourceId: String? = null,
    val sourceNumber: String = "",
    val placeId: String? = null,
    val received: Map<String, Long> = emptyMap(),
    val adjustmentId: String? = null,
    @Serializable(with = DateSerializer::class)
    val doneOn: LocalDate? = null,
    val voidReason: String = "",
    val createdByName: String = "",
    val sentAt: Long? = null,
    val createdAt: Long = 0,
    override val updatedAt: Long = 0,
    val deleted: Boolean = false,
    @Transient
    override val dirty: Boolean = false,
) : SyncRow {
    // The other party id is ignored even when set, so this is null whenever the matching id is
    // unset.
    val partyId: String?
        get() = if (kind.sales) clientId else supplierId

    // Drafts and any other status count as not live, and a deleted order is never live whatever
    // its status.
    val live: Boolean get() = !deleted && (status == OrderStatus.OPEN || status == OrderStatus.DONE)

    // This recomputes from the line items and adjustments on every call and never reads the stored
    // totals, so the two can disagree until withTotals is applied after an edit.
    fun totals(): Totals =
        calculateTotals(items, taxes, discountBp, discountAmount, taxInclusive, shipping)

    /** A copy with the denormalised totals brought up to date from [totals]. */
    fun withTotals(): Order {
        // Computed once so all four fields come from the same result.
        val computed = totals()
        // Only the four total fields change; every other field, including dirty and updatedAt, is
        // carried over unchanged.
        return copy(
            subtotal = computed.subtotal,
            discountTotal = computed.discount,
            taxTotal = computed.taxTotal,
            total = computed.total,
        )
    }
}
