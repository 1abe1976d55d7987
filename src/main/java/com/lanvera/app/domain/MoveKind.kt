/*
 * Names each kind of stock movement with its English wording, from opening stock through to undone
 * movements; the wording reaches users only through label.
 */
package com.lanvera.app.domain

/** Stock movement */
enum class MoveKind(val en: String) {
    OPENING("Opening stock"),
    COUNT("Stock count"),
    SALE("Sold"),
    RETURNED("Returned by a client"),
    RECEIVED("Received from a supplier"),
    SENT_BACK("Sent back to a supplier"),
    TRANSFER("Moved between places"),
    LOST("Damaged or lost"),
    USED("Used by the business"),
    OTHER("Other"),

    /** A movement that was undone. */
    UNDONE("Undone");

    /**
     * A getter, so t runs again on every read.
     */
    val label get() = t(en)
}
