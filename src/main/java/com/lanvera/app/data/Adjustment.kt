package com.lanvera.app.data

import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.Method
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * An adjustment of the given [AdjustKind] against an invoice, carrying snapshots
 * of the client and business details. [dirty] is local state and is not serialized.
 */
@Serializable
data class Adjustment(
    override val id: String,
    val orgId: String,
    val kind: AdjustKind,
    val number: String,
    val documentId: String,
    val clientId: String,
    val clientSnapshot: ClientSnapshot,
    val businessSnapshot: BusinessSnapshot,
    val invoiceNumber: String,
    val amount: Long,
    val taxAmount: Long = 0L,
    val currency: String,
    @Serializable(with = DateSerializer::class)
    val madeOn: LocalDate,
    val reason: String,
    val method: Method? = null,
    val reference: String = "",
    val voided: Boolean = false,
    val voidReason: String = "",
    val createdByName: String = "",
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow

/**
 * How much these adjustments take off what an invoice owes: credits and tax withheld, less debits.
 * Refunds change what was received, not what is owed, and voided entries count for nothing.
 */
fun List<Adjustment>.less(): Long = filter { !it.voided }.sumOf {
    when (it.kind) {
        AdjustKind.CREDIT, AdjustKind.WITHHELD -> it.amount
        AdjustKind.DEBIT -> -it.amount
        AdjustKind.REFUND -> 0L
    }
}
