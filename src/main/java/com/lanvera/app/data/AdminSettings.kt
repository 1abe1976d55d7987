/*
 * Holds serializable on/off flags together with trial and grace day counts.
 */
package com.lanvera.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminSettings(
    val enforce: Boolean,
    val selling: Boolean,
    val mailReady: Boolean,
    val trialDays: Int,
    val graceDays: Int,
)
