package com.lanvera.app.data

import com.lanvera.app.domain.Method
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A payment received from a client. The related invoice, if any, is referenced
 * by `documentId`, with its number and total copied into `invoiceNumber` and
 * `invoiceTotal`.
 */
@Serializable
data class Payment(
    override val id: String,
    val orgId: String,
    val number: String,
    val documentId: String? = null,
    val clientId: String,
    val clientSnapshot: ClientSnapshot,
    val businessSnapshot: BusinessSnapshot,
    val invoiceNumber: String = "",
    val invoiceTotal: Long = 0L,
    val balanceAfter: Long = 0L, // invoice balance remaining after this payment
    val description: String = "",
    val amount: Long,
    val currency: String,
    val method: Method,
    val reference: String = "",
    val notes: String = "",
    @Serializable(with = DateSerializer::class)
    val paidOn: LocalDate,
    val voided: Boolean = false,
    val voidReason: String = "",
    val receivedBy: String = "",
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    // Not serialized; always false after decoding.
    @Transient override val dirty: Boolean = false,
) : SyncRow
