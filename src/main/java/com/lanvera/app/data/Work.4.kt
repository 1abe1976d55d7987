package com.lanvera.app.data

import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.t
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class Work(internal val repository: Repository, internal val db: AppDatabase) {

    private val places: Flow<List<Place>> = db.places().watch(repository.orgId)

    private val moves: Flow<List<StockMove>> = db.moves().watchAll(repository.orgId)

    /** Create or change a place. */
    suspend fun savePlace(p: Place): Unit = repository.write {
        needPack(p.orgId, "inventory")
        repository.needManage(p.orgId)

        if (p.name.isBlank()) throw RuleException(t("Enter a name."))

        // The first place shares the org's id and cannot be closed.
        if (p.archived && p.id == p.orgId) {
            throw RuleException(t("The first place cannot be closed. Rename it instead."))
        }

        // A place with stock at it cannot be closed.
        if (p.archived) {
            // Levels are read for the whole org, so this place's rows are picked out here. Any
            // nonzero level, positive or negative, blocks closing.
            val stock = db.moves().watchLevels(p.orgId).first()
            if (stock.any { it.placeId == p.id && it.quantityMilli != 0L }) {
                throw RuleException(t("Move its stock to another place first."))
            }
        }

        placeOf(p.orgId, null)

        db.places().upsert(
            listOf(
                p.copy(
                    name = p.name.trim(),
                    createdAt = p.createdAt.takeIf { it > 0 } ?: repository.now(),
                    updatedAt = repository.now(),
                    dirty = true,
                ),
            ),
        )
    }

    private fun moveOf(
        org: String,
        item: String,
        place: String,
        kind: MoveKind,
        milli: Long,
        day: LocalDate,
        source: String? = null,
        number: String = "",
        note: String = "",
        id: String = newId(),
    ) = StockMove(
        id = id, orgId = org, serviceId = item, placeId = place,
        kind = kind, quantityMilli = milli,
        day = day, sourceId = source, sourceNumber = number, note = note.trim().take(300),
        by = repository.actor, createdAt = repository.now(), updatedAt = repository.now(), dirty = true,
    )

    /**
     * Records one stock movement of [item] at [place]. The sign of
     * [milli] carries the direction, [kind] carries the cause. A move of
     * zero is refused.
     */
    suspend fun move(
        item: Service,
        place: String,
        kind: MoveKind,
        milli: Long,
        note: String = "",
        day: LocalDate = repository.today(),
    )= repository.write {
        needPack(item.orgId, "inventory")
        if (milli == 0L) throw RuleException(t("Enter a quantity above zero."))

        db.moves().upsert(
            listOf(
                moveOf(
                    org = item.orgId, item = item.id,
                    place = placeOf(item.orgId, place),
                    kind = kind, milli = milli, day = day, note = note,
                ),
            ),
        )
        repository.log(
            org = item.orgId,
            type = "STOCK", entity = item.id,
            summary = "${item.name}: ${if (milli > 0) "+" else "−"}" +
                Money.quantity(kotlin.math.abs(milli)) + ", ${kind.label.lowercase()}",
        )
    }

    /**
     * Set the level at [place] to what is on the shelf.
     *
     * When the item has no earlier movement in, the difference books as
     * OPENING; otherwise it books as COUNT.
     */
    suspend fun count(item: Service, place: String, counted: Long, note: String = "") {
        // The place is resolved inside a write, and the id placeOf returns is used both for the
        // level and for the move.
        val bucket = repository.write {
            needPack(item.orgId, "inventory")
            placeOf(item.orgId, place)
        }

        // Example: counted 5000 with a level of 7000 gives -2000, so the move books a decrease of
        // 2000 at bucket.
        val difference = counted - db.moves().level(item.id, bucket)
        // Already correct; nothing to book.
        if (difference == 0L) return

        // OPENING only when the item has no earlier movement in. After that, every correction
        // books as COUNT.
        val booked = db.moves().lastIn(item.id) == null

        move(
            item, bucket, if (booked) MoveKind.OPENING else MoveKind.COUNT,
            difference, note,
        )
    }

}
