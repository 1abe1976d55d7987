package com.lanvera.app.data

import com.lanvera.app.domain.Template
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Plan state and limits for the account. Every field has a default, so a payload missing any key
 * still decodes.
 */
@Serializable
data class PlanInfo(
    val plan: String = "FREE",            // id of the selected plan
    val mine: Boolean = true,
    val enforced: Boolean = false,        // whether the plan's limits are applied
    val rules: JsonObject = JsonObject(emptyMap()),   // the plan's limits
    val paidUntil: String? = null,
    val trialUntil: String? = null,
    val graceDays: Int = 0,               // leeway past paidUntil
    val trialDays: Int = 0,
    val suspended: Boolean = false,
    val suspendReason: String = "",
    val selling: Boolean = false,
    val mailReady: Boolean = false,
    val used: Map<String, Int> = emptyMap(),
    val plans: List<PlanRow> = emptyList(),
    val bills: List<PlanBill> = emptyList(),
    val admin: Boolean = false,
) {
    // Display name of the current plan, falling back to its id.
    val name: String
        get() = plans.firstOrNull { it.id == plan }?.name ?: plan

    // A count may be capped; a negative cap means unlimited.
    fun most(metric: String): Int = rules.most(metric)

    // May one more of this thing be made.  Without enforcement there is always room.
    fun room(metric: String, waiting: Int = 0): Boolean {
        // Unenforced plans skip the cap, even when used already exceeds it.
        if (!enforced) return true
        val mx = most(metric)
        // A metric with no usage counts as 0. waiting adds items not yet counted. Example: cap 5,
        // used 3, waiting 1 gives 4 < 5, so allowed; used 4, waiting 1 gives 5, so refused.
        return mx < 0 || (used[metric] ?: 0) + waiting < mx
    }

    // True while the ISO date, plus the given days, is still in the future.
    private fun endedAfter(now: Long, iso: String?, days: Int = 0): Boolean = iso != null &&
        OffsetDateTime.parse(iso).plusDays(days.toLong()).toInstant().toEpochMilli() > now

    // A paid plan with dates set, all of which have run out.  A plan without
    // any dates never ends.
    private fun ended(now: Long): Boolean = plan != "FREE" &&
        (paidUntil != null || trialUntil != null) &&
        !endedAfter(now, paidUntil, graceDays) && !endedAfter(now, trialUntil)

    // The limits in force now: the plan's own, or the FREE plan's once it has ended.
    private fun standing(now: Long): JsonObject =
        if (ended(now)) plans.firstOrNull { it.id == "FREE" }?.rules ?: JsonObject(emptyMap())
        else rules

    /**
     * Once a paid plan has ended, this reads the FREE row's cap from plans, so it can be lower
     * than most("designs").
     */
    fun designs(now: Long = System.currentTimeMillis()): Int = standing(now).most("designs")

    /**
     * Unlike may, this ignores enforced and follows the limits in force now. A missing or
     * non-boolean value counts as false.
     */
    fun has(feature: String, now: Long = System.currentTimeMillis()): Boolean = standing(now)[feature]?.jsonPrimitive?.booleanOrNull == true

    // A paid plan is set and has not ended.
    fun paid(now: Long = System.currentTimeMillis()): Boolean = plan != "FREE" && !ended(now)

    // May this template be opened: only while its extra count is inside the designs cap.
    fun opens(t: Template): Boolean = t.extra == 0 || designs().let { it < 0 || t.extra <= it }

    // Name of the first plan whose designs cap covers this template.
    fun packFor(t: Template): String? = plans.firstOrNull { it.rules.most("designs").let { m -> m < 0 || t.extra <= m } }?.name

    // Without enforcement every feature is usable.
    fun may(feature: String): Boolean = !enforced || rules[feature]?.jsonPrimitive?.booleanOrNull == true
}
