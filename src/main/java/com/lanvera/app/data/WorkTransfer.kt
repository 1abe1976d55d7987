/*
 * Moves stock between two places in one write: it checks every line against the source place's
 * level, then stores a paired out and in move per item under one shared reference and logs the
 * move.
 */
package com.lanvera.app.data

import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.t

/**
 * A transfer is two ordinary stock moves, one out of the source place and one
 * into the target place, sharing a common reference id.
 */
internal suspend fun Work.transfer(
    from: String,
    to: String,
    lines: Map<Service, Long>,
    note: String,
) = r.write {
    // The organization comes from the first service, so an empty map throws before any check.
    val org = lines.keys.firstOrNull()?.orgId ?: throw RuleException(t("Add at least one item first."))
    needPack(org, "inventory")
    if (from == to) throw RuleException(t("Choose two different places."))
    val a = placeOf(org, from)
    val b = placeOf(org, to)
    val ref = newId()
    // All lines are checked before anything is written, so one bad line stores nothing; with a
    // level of 5, a quantity of 7 throws.
    lines.forEach { (service, quantity) ->
        val availableQty = db.moves().level(service.id, a)
        if (quantity <= 0L) throw RuleException(t("Enter a quantity above zero."))
        if (quantity > availableQty) {
            throw RuleException(t("There are only {0} of {1} there.",
                Money.quantity(availableQty.coerceAtLeast(0L)), service.name))
        }
    }
    // Each item gets a negative move at a and an equal positive one at b, so the pair sums to
    // zero.
    db.moves().upsert(lines.flatMap { (service, quantity) ->
        listOf(
            moveOf(org, service.id, a, MoveKind.TRANSFER, -quantity, r.today(), ref, note = note),
            moveOf(org, service.id, b, MoveKind.TRANSFER, quantity, r.today(), ref, note = note),
        )
    })
    val names = db.places().byIds(listOf(a, b)).associate { it.id to it.name }
    r.log(org, "STOCK", null, t("Moved {0} from {1} to {2}",
        lines.keys.joinToString { it.name }.take(120), names[a], names[b]))
}
