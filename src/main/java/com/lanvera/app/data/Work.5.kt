package com.lanvera.app.data

import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.MoveKind
import java.time.LocalDate

class Work internal constructor(private val repository: Repository) {
    private val db = repository.db

    /**
     * Moves stock from one place to another within a single write.
     */
    suspend fun transfer(
        from: String,
        to: String,
        lines: Map<Service, Long>,
        note: String,
    ) {
        repository.write {
            val day = repository.today()
            // One leg out of [from] and one into [to] for every service.
            db.moves().upsert(lines.flatMap { (service, qty) ->
                listOf(from to -qty, to to qty).map { (place, amount) ->
                    moveOf(
                        service.orgId, service.id, place, MoveKind.TRANSFER, amount, day, from, to, note,
                        fixed("$from|$to|${service.id}|$place|$day"),
                    )
                }
            })
        }
    }

    /**
     * Posts the stock moves for the tracked lines of a document, each quantity multiplied by
     * [sign] and dated [day]. Lines without a tracked service or with no positive quantity are
     * skipped.
     */
    private suspend fun apply(
        org: String,
        source: String,
        number: String,
        lines: List<Pair<LineItem, Long>>,
        place: String,
        kind: MoveKind,
        sign: Int,
        day: java.time.LocalDate,
        tag: String = kind.name,
    ) {
        if (!has(org, "inventory")) return
        val dao = db.services()
        val tracked = dao.byIds(lines.mapNotNull { it.first.serviceId }.distinct())
            .filter { it.trackStock && !it.deleted }.map { it.id }.toSet()
        // Membership in tracked also excludes null serviceId, which the !! below relies on.
        val mine = lines.filter { it.first.serviceId in tracked && it.second > 0 }
        if (mine.isEmpty()) return
        val at = placeOf(org, place)
        db.moves().upsert(mine.map { (line, qty) ->
            moveOf(
                org, line.serviceId!!, at, kind, sign * qty, day, source, number,
                id = fixed("$source|${line.id}|$tag"),
            )
        })
    }

    // Writes a reversing move, dated today, for every move of a document that is not itself a reversal.
    internal suspend fun undo(source: String, number: String) {
        val dao = db.moves()
        // Reversals are left out, so a second undo of the same document does not cancel the first.
        // Each reversal's key text comes from the original move's id.
        val back = dao.of(source).filter { it.kind != MoveKind.UNDONE }
            .map {
                moveOf(
                    it.orgId, it.itemId, it.placeId, MoveKind.UNDONE, -it.quantityMilli, repository.today(),
                    source, number,
                    id = fixed("${it.id}|undo"),
                )
            }
        if (back.isEmpty()) return
        dao.upsert(back)
    }

    // Posts the sale moves of a document, dated on its issue date.
    internal suspend fun sold(d: Document) = apply(
        d.orgId, d.id, d.number ?: "", d.items.map { it to it.quantityMilli },
        d.placeId, MoveKind.SALE, -1, d.issueDate,
    )
}
