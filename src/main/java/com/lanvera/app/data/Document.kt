package com.lanvera.app.data

import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Totals
import com.lanvera.app.domain.calculateTotals
import com.lanvera.app.domain.t
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One money document — invoice / quote / credit note — as stored locally and synced.
 *
 * [clientSnapshot]/[businessSnapshot] are copies of the client and business details, and the money
 * columns [subtotal] … [total] are stored alongside the items.
 */
@Serializable
data class Document(
    override val id: String,
    val orgId: String,
    val type: DocType,
    val status: DocStatus = DocStatus.DRAFT,
    val number: String? = null,
    val clientId: String? = null,
    val clientSnapshot: ClientSnapshot? = null,
    val businessSnapshot: BusinessSnapshot? = null,
    val items: List<LineItem> = emptyList(),
    val taxes: List<AppliedTax> = emptyList(),
    val currency: String,
    @Serializable(with = DateSerializer::class) val issueDate: LocalDate,
    @Serializable(with = DateSerializer::class) val dueDate: LocalDate,
    val discountBp: Int = 0,
    val discountAmount: Long = 0,
    /** Stored totals. */
    val subtotal: Long = 0,
    val discountTotal: Long = 0,
    val taxTotal: Long = 0,
    val total: Long = 0,
    val poNumber: String = "",
    val notes: String = "",
    val terms: String = "",
    val proforma: Boolean = false,
    val taxInclusive: Boolean = false,
    /** Flat extra charges; [fee] is labelled by [feeName]. */
    val shipping: Long = 0,
    val fee: Long = 0,
    val feeName: String = "",
    /** Exchange rate in millionths, if any. */
    val rateMicro: Long? = null,
    val voidReason: String = "",
    val projectId: String? = null,
    val placeId: String? = null,
    /** Id of the source document. */
    val sourceId: String? = null,
    val createdByName: String = "",
    val sentAt: Long? = null,
    val createdAt: Long = 0,
    override val updatedAt: Long = 0,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow {

    /** Computes totals from the items, taxes, discount and extras. */
    fun totals(): Totals = calculateTotals(
        items,
        taxes,
        discountBp,
        discountAmount,
        taxInclusive,
        shipping,
        fee,
    )

    /** "Proforma invoice" for proformas, otherwise the type's label. */
    val title: String get() = if (proforma) t("Proforma invoice") else type.label

    /** Recomputes and stores the money columns from the line items. */
    fun withTotals(): Document {
        // Computed once so that all four stored columns come from the same calculation and agree
        // with each other. Any change to items, taxes, discount, taxInclusive, shipping or fee
        // leaves the stored columns stale until this is called again.
        val t = totals()
        // Only the four money columns change; updatedAt, dirty and every other field are carried
        // over as they are, so this call does not by itself mark the row for sync. Totals.discount
        // is stored as discountTotal.
        return copy(subtotal = t.subtotal, discountTotal = t.discount, taxTotal = t.taxTotal, total = t.total)
    }
}
