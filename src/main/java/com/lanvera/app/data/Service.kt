package com.lanvera.app.data

import com.lanvera.app.domain.ItemKind
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

// --- Services (service catalogue) --------------------------------------------
@Serializable
data class Service(
    override val id: String,
    val orgId: String,
    val name: String,
    val description: String = "",
    val category: String = "",
    val unit: String = "",
    val price: Long = 0L,
    val taxable: Boolean = true,
    val cost: Long = 0L,
    val kind: ItemKind = ItemKind.SERVICE,
    val code: String = "",
    val trackStock: Boolean = false,
    // Low-stock floor, in milli-units.
    val lowMilli: Long? = null,
    val archived: Boolean = false,
    val createdAt: Long = 0L,
    override val updatedAt: Long = 0L,
    val deleted: Boolean = false,
    @Transient override val dirty: Boolean = false,
) : SyncRow
