package com.lanvera.app.data

import com.lanvera.app.domain.MoveKind
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One stock-ledger entry: a movement of an item at a place.
 *
 * [dirty] is local state only and is never serialized.
 */
@Serializable
data class StockMove(
    override val id: String,
    val orgId: String,
    val itemId: String,
    val placeId: String,
    val kind: MoveKind = MoveKind.OTHER,
    /** Quantity in milli-units. */
    val quantityMilli: Long,
    @Serializable(with = DateSerializer::class)
    val movedOn: LocalDate,
    /** Id of the source document, if any. */
    val sourceId: String? = null,
    val sourceNumber: String = "",
    val note: String = "",
    val createdByName: String = "",
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    @Transient
    override val dirty: Boolean = false,
) : SyncRow
