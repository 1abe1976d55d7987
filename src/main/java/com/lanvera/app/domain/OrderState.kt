/*
 * Gives each order status its English wording and a Tone; DRAFT and CANCELLED are shared, and the
 * rest are grouped under sales, purchase and returns.
 */
package com.lanvera.app.domain

/** Order status. */
enum class OrderState(val en: String, val tone: Tone) {
    DRAFT("Draft", Tone.NEUTRAL),
    CANCELLED("Cancelled", Tone.BAD),
    // sales
    CONFIRMED("Confirmed", Tone.WAITING),
    PART_INVOICED("Part invoiced", Tone.WAITING),
    INVOICED("Invoiced", Tone.GOOD),
    COMPLETED("Completed", Tone.GOOD),
    // purchase
    ORDERED("Ordered", Tone.WAITING),
    PART_RECEIVED("Part received", Tone.WAITING),
    RECEIVED("Received", Tone.GOOD),
    CLOSED("Closed", Tone.NEUTRAL),
    // returns
    RETURNED("Returned", Tone.WAITING),
    CREDITED("Credited", Tone.GOOD),
    SENT_BACK("Sent back", Tone.WAITING),
    SETTLED("Settled", Tone.GOOD);

    /**
     * A getter, so t runs on every read instead of once per constant.
     */
    val label get() = t(en)
}
