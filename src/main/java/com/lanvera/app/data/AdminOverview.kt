package com.lanvera.app.data

import kotlinx.serialization.Serializable

/** Admin settings together with totals, prices, accounts and the action log. */
@Serializable
data class AdminOverview(
    val settings: AdminSettings,
    val totals: Map<String, Int>,
    val prices: List<AdminPrice>,
    val accounts: List<AdminAccount>,
    val log: List<AdminLog>
)
