package com.lanvera.app.data

import com.lanvera.app.domain.Method
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A business expense. Synced like any other record.
 */
@Serializable
data class Expense(
    override val id: String,
    val orgId: String,
    @Serializable(with = DateSerializer::class) val spentOn: LocalDate,
    val category: String = "",
    val supplier: String = "",
    val description: String = "",
    val amount: Long,
    val taxAmount: Long = 0,
    val currency: String,
    val method: Method = Method.CASH,
    val reference: String = "",
    val projectId: String? = null,
    val orderId: String? = null,
    val createdByName: String = "",
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow
