package com.lanvera.app.domain

import kotlinx.serialization.Serializable

/** A tax row on a document. */
@Serializable
data class AppliedTax(
    val id: String,
    val name: String,
    val rateBp: Int,
    /** True when this tax is charged on the base plus the non-compound taxes. */
    val compound: Boolean = false,
)
