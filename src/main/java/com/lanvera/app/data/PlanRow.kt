package com.lanvera.app.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Abonnemangsmodellen: priser och längre perioder, erbjudanden sorterade på antal månader. */
@Serializable
data class PlanRow(val id: String, val name: String, val forSale: Boolean = false,
                   val rules: JsonObject = JsonObject(emptyMap()),
                   val prices: List<PlanPrice> = emptyList(), val longer: List<PlanPrice> = emptyList()) {
    /**
     * Sorting is stable, so months ties keep base prices ahead of longer ones; recomputed on every
     * access.
     */
    val offers get() = (prices + longer).sortedBy { it.months }
}
