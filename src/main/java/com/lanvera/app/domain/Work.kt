package com.lanvera.app.domain

import java.time.LocalDate

/**
 * Where a document stands, from its kind, its status and how much of it has moved on.
 */
fun orderState(kind: OrderKind, status: OrderStatus, whole: Long, moved: Long, credited: Boolean): OrderState = when {
    status == OrderStatus.DRAFT -> OrderState.DRAFT
    status == OrderStatus.VOID -> OrderState.CANCELLED
    kind == OrderKind.SALES_ORDER -> when {
        // Checked before DONE, so a fully moved order reads invoiced even when done; a whole of 0
        // always counts as fully moved.
        moved >= whole -> OrderState.INVOICED
        status == OrderStatus.DONE -> OrderState.COMPLETED
        moved > 0 -> OrderState.PART_INVOICED
        else -> OrderState.CONFIRMED
    }
    kind == OrderKind.PURCHASE_ORDER -> when {
        moved >= whole -> OrderState.RECEIVED
        status == OrderStatus.DONE -> OrderState.CLOSED
        moved > 0 -> OrderState.PART_RECEIVED
        else -> OrderState.ORDERED
    }
    kind == OrderKind.SALES_RETURN -> when {
        credited -> OrderState.CREDITED
        status == OrderStatus.DONE -> OrderState.SETTLED
        else -> OrderState.RETURNED
    }
    else -> if (status == OrderStatus.DONE) OrderState.SETTLED else OrderState.SENT_BACK
}

/** Minutes written as hours and minutes. */
fun hours(minutes: Int): String = when {
    // E.g. 45 gives "45 min", 120 gives "2 h", 135 gives "2 h 15 min".
    minutes < 60 -> t("{0} min", minutes)
    minutes % 60 == 0 -> t("{0} h", minutes / 60)
    else -> t("{0} h {1} min", minutes / 60, minutes % 60)
}

/** A balance still owed once its due date has passed. */
fun isLate(due: LocalDate?, open: Boolean, today: LocalDate): Boolean =
    open && due != null && due < today

/**
 * The new average cost of an item once [more] units are in at [price] on top of [have] units
 * costing [cost] each.
 */
fun averageCost(have: Long, cost: Long, more: Long, price: Long): Long = when {
    // With no new units the old cost stays; with no stock or a zero cost the new price is taken.
    // E.g. 10 at 4 plus 30 at 8 gives 280 / 40 = 7.
    more <= 0 -> cost
    have <= 0 || cost == 0L -> price
    else -> Money.mulDiv(1, Money.mulDiv(have, cost, 1) + Money.mulDiv(more, price, 1), have + more)
}
