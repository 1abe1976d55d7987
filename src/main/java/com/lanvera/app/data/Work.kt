package com.lanvera.app.data

import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Formats
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.Numbering
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.averageCost
import com.lanvera.app.domain.t
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import kotlin.text.Charsets
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

/**
 * The working layer above [Repository]. Each method states the rule it guards
 * and raises [RuleException] when it is broken, and the screen reads it.
 */
class Work(internal val r: Repository) {

    internal val db = r.db

    // Each list follows the current organization.
    val suppliers: Flow<List<Supplier>> = r.org.flatMapLatest { o -> db.suppliers().watchAll(o) }
    val places: Flow<List<Place>> = r.org.flatMapLatest { o -> db.places().watchAll(o) }
    val projects: Flow<List<Project>> = r.org.flatMapLatest { o -> db.projects().watchAll(o) }
    val tasks: Flow<List<Task>> = r.org.flatMapLatest { o -> db.tasks().watchAll(o) }
    val times: Flow<List<TimeEntry>> = r.org.flatMapLatest { o -> db.times().watchAll(o) }
    val orders: Flow<List<Order>> = r.org.flatMapLatest { o -> db.orders().watchAll(o) }
    val levels: Flow<List<Level>> = r.org.flatMapLatest { o -> db.moves().watchLevels(o) }
    val moves: Flow<List<StockMove>> = r.org.flatMapLatest { o -> db.moves().watchRecent(o) }
    /**
     * Unlike the lists above, this one does not follow the organization; it watches the item
     * directly.
     */
    fun movesOf(item: String): Flow<List<StockMove>> = db.moves().watchItem(item)

    // Every write asks whether this role in the organization may change things.
    private fun needWrite(org: String) {
        if (!r.prefs.cloud.value.role(org).canWrite) {
            throw RuleException(t("Your role can only look."))
        }
    }

    /** Does this organization hold a pack that gives these things. */
    private fun has(org: String, feature: String): Boolean {
        val info = r.prefs.planOf(org)
        // An organization with no plan holds no pack.
        return info != null && info.has(feature)
    }

    /** Write access plus the pack that gives [feature]. */
    internal fun needPack(org: String, feature: String) {
        needWrite(org)
        if (!has(org, feature)) {
            // Any feature other than "projects" gets the stock message.
            val falta = if (feature == "projects") t("Projects come with the Growth and Scale packs.")
                        else t("Stock comes with the Growth and Scale packs.")
            throw RuleException(falta)
        }
    }

    // The same text always gives the same id.
    private fun fixed(text: String): String =
        UUID.nameUUIDFromBytes(text.toByteArray(Charsets.UTF_8)).toString()

    suspend fun saveSupplier(s: Supplier) = r.write {
        needWrite(s.orgId)
        // Checks throw before the upsert, so a rejected save writes nothing.
        if (s.name.isBlank()) throw RuleException(t("Enter a name."))
        db.suppliers().upsert(listOf(s.copy(
            name = s.name.trim(),
            createdAt = if (s.createdAt > 0) s.createdAt else r.now(), updatedAt = r.now(),
            dirty = true
        )))
        r.log(s.orgId, "SUPPLIER", s.id,
            if (s.archived) t("Archived supplier {0}", s.name) else t("Saved supplier {0}", s.name))
    }

    suspend fun saveProject(p: Project) = r.write {
        needPack(p.orgId, "projects")
        if (p.name.isBlank()) throw RuleException(t("Enter a name."))
        // A last day equal to the first day is allowed.
        if (p.dueOn != null && p.dueOn!! < p.startOn)
            throw RuleException(t("The last day is before the first."))
        // Read before the upsert: no earlier row means a new project, and an earlier row lets a
        // status change be logged.
        val before = db.projects().byIds(listOf(p.id)).firstOrNull()
        db.projects().upsert(listOf(p.copy(
            name = p.name.trim(),
            createdByName = p.createdByName.ifBlank { r.actor },
            createdAt = if (p.createdAt > 0) p.createdAt else r.now(), updatedAt = r.now(),
            dirty = true
        )))
        // A deleted project also stops a timer running on it.
        if (p.deleted) {
            // The timer is cleared only when it runs on this project.
            if (r.prefs.timer.value?.projectId == p.id) r.prefs.setTimer(null)
            r.log(p.orgId, "PROJECT", p.id, t("Deleted project {0}", p.name))
        }
        else if (before == null) r.log(p.orgId, "PROJECT", p.id, t("Started project {0}", p.name))
        else if (before.status != p.status)
            r.log(p.orgId, "PROJECT", p.id, t("{0} is now: {1}", p.name, p.status.label))
    }

    suspend fun saveTask(task: Task) = r.write {
        needPack(task.orgId, "projects")
        if (task.title.isBlank()) throw RuleException(t("Say what has to be done."))
        // Read before the upsert so the old status can tell whether the task has only just been
        // finished.
        val before = db.tasks().byIds(listOf(task.id)).firstOrNull()
        val concluiu = task.status == TaskStatus.DONE
        // A finished task keeps the day it was first marked done, and only gets today when it had
        // none; any other status clears the day.
        db.tasks().upsert(listOf(task.copy(
            title = task.title.trim(),
            doneOn = if (concluiu) (before?.doneOn ?: r.today()) else null,
            createdAt = if (task.createdAt > 0) task.createdAt else r.now(), updatedAt = r.now(),
            dirty = true
        )))
        // A task that has just been finished marks its due notice read and is logged.
        if (concluiu && before?.status != TaskStatus.DONE) {
            db.notices().read("TASK_DUE|${task.id}|${task.dueOn}")
            r.log(task.orgId, "PROJECT", task.projectId, t("Finished: {0}", task.title))
        }
    }

    /** Saves a time entry. Time already billed on an invoice can no longer be changed. */
    suspend fun saveTime(e: TimeEntry) = r.write {
        needPack(e.orgId, "projects")
        // Same range as the timer's clamp, so a stopped timer passes this check.
        if (e.minutes !in 1..1440) {
            throw RuleException(t("Enter between 1 minute and 24 hours."))
        }
        val old = db.times().byIds(listOf(e.id)).firstOrNull()
        // The stored entry decides; an id with no stored entry is never blocked here.
        if (old != null && billed(old, documentsOf(old))) {
            throw RuleException(t("This time is on an invoice and can no longer be changed."))
        }
        // A set createdAt is kept on edits; only the edit time is refreshed.
        db.times().upsert(
            listOf(
                e.copy(
                    person = e.person.ifBlank { r.actor },
                    createdAt = e.createdAt.takeIf { it > 0 } ?: r.now(),
                    updatedAt = r.now(),
                    dirty = true,
                ),
            ),
        )
    }

    private suspend fun documentsOf(entry: TimeEntry) =
        entry.documentId?.let { db.documents().byIds(listOf(it)) } ?: emptyList()

    // ─── Timer: kept in the prefs, filed as time when stopped ───

    fun startTimer(p: Project, taskId: String? = null) {
        needPack(p.orgId, "projects")
        r.prefs.setTimer(Timer(p.orgId, p.id, taskId, r.now()))
    }

    /** Stops the timer and, on request, files the time at once. Returns the minutes counted. */
    suspend fun stopTimer(keep: Boolean = true): Int {
        val timer = r.prefs.timer.value ?: return 0
        // Rounded to the nearest minute, kept between 1 minute and 24 hours
        val minutes = ((r.now() - timer.startedAt + 30_000) / 60_000)
            .coerceIn(1, 1440).toInt()
        // For example, 89 s gives (89,000 + 30,000) / 60,000 = 1 minute, 90 s gives 2, and 10 s
        // still counts as 1.
        if (keep) {
            saveTime(
                TimeEntry(
                    id = newId(), orgId = timer.orgId, projectId = timer.projectId,
                    taskId = timer.taskId, minutes = minutes, workedOn = r.today(),
                ),
            )
        }
        // Cleared only after the save succeeds; if saveTime throws, the timer stays set and the
        // counted time is not lost.
        r.prefs.setTimer(null)
        return minutes
    }

    // ─── Documents: filing links a document to a project ───

    suspend fun fileDocument(id: String, project: String) = r.write {
        val document = r.document(id)
            ?: throw RuleException(t("This document no longer exists."))
        needPack(document.orgId, "projects")
        r.needSell(document.orgId)
        db.documents().upsert(
            listOf(
                document.copy(
                    projectId = project, dirty = true, updatedAt = r.now(),
                ),
            ),
        )
    }


    // Turns a project's open billable hours into a draft invoice. The hours of
    // each known task make one line, the rest one line under the project's name,
    // priced by what an hour costs. The hours are then linked to the invoice.
    suspend fun billTime(projectId: String): Document = r.write {
        val project = db.projects().byIds(listOf(projectId)).first()
        needPack(project.orgId, "projects")
        r.needSell(project.orgId)
        val client = project.clientId?.let { db.clients().byIds(listOf(it)).firstOrNull() }
            ?: throw RuleException(t("Choose the client of this project first."))
        if (project.rate <= 0) {
            throw RuleException(t("Set what an hour costs on this project first."))
        }
        // Only this project's billable hours that no document has billed yet.
        val hours = db.times().watchAll(project.orgId).first().filter {
            it.projectId == project.id && it.billable && !billed(it, documentsOf(it))
        }
        if (hours.isEmpty()) throw RuleException(t("There are no hours left to charge."))

        val taskTitles = db.tasks().watchAll(project.orgId).first().associate { it.id to it.title }

        var invoice = r.newDocument(DocType.INVOICE, client)
        // Hours whose task is missing or unknown fall into the null group, which takes the
        // project's name. Groups are never empty, so days() can take min and max safely. Quantity
        // is minutes×1000/60, so 90 minutes gives 1500.
        val lines = hours.groupBy { it.taskId?.takeIf { id -> id in taskTitles } }
            .map { (taskId, days) ->
                    LineItem(
                        id = newId(),
                        name = taskId?.let { taskTitles[it] } ?: project.name,
                        description = days.days(),
                        quantityMilli = Money.mulDiv(days.sumOf { it.minutes.toLong() }, 1000, 60),
                        unit = t("hour"),
                        // What an hour costs, not what a quantity costs.
                        unitPrice = project.rate,
                    )
            }
        invoice = invoice.copy(
            items = lines,
            currency = project.currency,
            projectId = project.id,
        )
        r.saveDraft(invoice)

        // The hours are marked billed inside the same write as the draft, so a second call finds
        // none left and throws rather than charging them twice.
        db.times().upsert(hours.map {
            it.copy(documentId = invoice.id, updatedAt = r.now(), dirty = true)
        })
        invoice
    }

    // "14 April" or "14 April to 16 April"
    private fun List<TimeEntry>.days(): String {
        // Never empty here, as minOf and maxOf would throw on an empty list.
        val first = minOf { it.workedOn }
        val last = maxOf { it.workedOn }
        return if (first == last) Formats.date.write(first)
        else t("{0} to {1}", Formats.date.write(first), Formats.date.write(last))
    }

    // Returns the requested place when it exists and isn't deleted; otherwise the
    // organisation's own place, created as the main store when it is missing.
    internal suspend fun placeOf(orgId: String, requested: String?): String {
        // A requested orgId is not returned here, so it goes through the check below that creates
        // the main store when it is missing.
        if (requested != null && requested != orgId && db.places().byIds(listOf(requested)).any { !it.deleted }) {
            return requested
        }
        if (db.places().byIds(listOf(orgId)).isEmpty()) {
            db.places().upsert(
                listOf(
                    Place(
                        id = orgId,
                        orgId = orgId,
                        name = t("Main store"),
                        createdAt = 1L,
                        updatedAt = 1L,
                        dirty = true,
                    )
                )
            )
        }
        return orgId
    }


    /** Create or change a place. */
    suspend fun savePlace(p: Place): Unit = r.write {
        needPack(p.orgId, "inventory")
        r.needManage(p.orgId)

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
                    createdAt = p.createdAt.takeIf { it > 0 } ?: r.now(),
                    updatedAt = r.now(),
                    dirty = true,
                ),
            ),
        )
    }

    internal fun moveOf(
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
        id = id, orgId = org, itemId = item, placeId = place,
        kind = kind, quantityMilli = milli,
        movedOn = day, sourceId = source, sourceNumber = number, note = note.trim().take(300),
        createdByName = r.actor, createdAt = r.now(), updatedAt = r.now(), dirty = true,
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
        day: LocalDate = r.today(),
    )= r.write {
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
        r.log(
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
    suspend fun count(item: Service, place: String?, counted: Long, note: String = "") {
        // The place is resolved inside a write, and the id placeOf returns is used both for the
        // level and for the move.
        val bucket = r.write {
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
        place: String?,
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
                    it.orgId, it.itemId, it.placeId, MoveKind.UNDONE, -it.quantityMilli, r.today(),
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

    // Stock-tracked services whose level at the place (or the organisation) is below what the lines need.
    suspend fun short(org: String, items: List<LineItem>, place: String?): List<Pair<Service, Long>> {
        // Without the inventory feature nothing is ever reported short.
        if (!has(org, "inventory")) return emptyList()
        // Lines without a service are ignored, and quantities of the same service are summed:
        // lines of 1500 and 500 milli need 2000.
        val needed = items.mapNotNull { item -> item.serviceId?.let { it to item } }
            .groupBy({ it.first }, { it.second })
            .mapValues { (_, lines) -> lines.sumOf { it.quantityMilli } }
        // A service counts as short when its level is below that sum, so a level of 1800 against
        // 2000 is reported.
        return db.services().byIds(needed.keys.toList()).filter { it.trackStock }
            .map { service -> service to db.moves().level(service.id, place ?: org) }
            .filter { (service, level) -> level < needed.getValue(service.id) }
    }

    // Documents.

    suspend fun order(id: String): Order? = db.orders().byIds(listOf(id)).firstOrNull()?.takeIf { !it.deleted }
    /**
     * Deleted orders count as missing.
     */
    private suspend fun needOrder(id: String): Order = order(id) ?: throw RuleException(t("This document no longer exists."))

    // The defaults a new document starts from: organisation settings, default taxes, and the client.
    suspend fun newOrder(kind: OrderKind, partyId: String? = null): Order {
        val org = r.currentBusiness()
        // The client is looked up only for sales kinds. Otherwise partyId becomes the supplier.
        val client = partyId?.takeIf { kind.sales }?.let { db.clients().byIds(listOf(it)).firstOrNull() }
        val taxes =
            if (kind.sales) db.taxes().all(org.id)
                .filter { it.enabledByDefault }
                .map { it.applied() }
            else emptyList()
        return Order(
            id = newId(),
            orgId = org.id,
            kind = kind,
            clientId = client?.id,
            supplierId = if (!kind.sales) partyId else null,
            currency = client?.currency?.takeIf { it.isNotBlank() } ?: org.currency,
            madeOn = r.today(),
            discountBp = if (kind == OrderKind.SALES_ORDER) client?.discountBp ?: 0 else 0,
            taxInclusive = kind.sales && org.taxInclusive,
            taxes = taxes,
            terms = if (kind == OrderKind.SALES_ORDER) org.defaultTerms else "",
            createdByName = r.actor,
            createdAt = r.now(),
        )
    }


    // Orders: saving and deleting them, and turning a quotation into a sales order.
    //
    // A confirmed order cannot be rewritten, and deleting one marks it deleted rather than
    // removing the row.

    /** Save an order; once it is no longer a draft it can't be edited. */
    suspend fun saveOrder(o: Order) {
        r.write {
            needWrite(o.orgId)
            val old = db.orders().byIds(listOf(o.id)).firstOrNull()
            // The check reads the stored row, so an order already past draft is refused even if
            // the incoming copy says draft. A missing row means a new order, which passes.
            if (old != null && old.status != OrderStatus.DRAFT) {
                throw RuleException(
                    t("This {0} is confirmed and can no longer be edited.", o.kind.label.lowercase(Locale.ROOT))
                )
            }
            db.orders().upsert(listOf(o.withTotals().copy(updatedAt = r.now(), dirty = true)))
        }
    }

    /** Mark a draft order deleted; anything past a draft stays. */
    suspend fun deleteOrder(id: String) {
        r.write {
            val o = needOrder(id)
            needWrite(o.orgId)
            if (o.status != OrderStatus.DRAFT) {
                throw RuleException(t("Only a draft can be deleted."))
            }
            // The row is upserted with deleted set rather than removed.
            db.orders().upsert(listOf(o.copy(updatedAt = r.now(), deleted = true, dirty = true)))
        }
    }

    /** Keep a new order: stamp it with who made it, and when. */
    private suspend fun keep(o: Order): Order {
        val kept = o.withTotals().copy(
            createdByName = r.actor,
            createdAt = r.now(),
            updatedAt = r.now(),
            dirty = true,
        )
        db.orders().upsert(listOf(kept))
        return kept
    }

    /**
     * Turn a quotation into a sales order dated today, carrying over its client, items,
     * taxes, discount, shipping and texts, and pointing back at the quotation.
     */
    suspend fun orderFrom(quoteId: String): Order = r.write {
        val d = r.document(quoteId) ?: throw RuleException(t("This document no longer exists."))
        needWrite(d.orgId)
        // An issued quotation is answered as accepted before the order is made.
        if (d.status == DocStatus.ISSUED) r.answerQuote(d.id, true)
        val o = Order(
            id = newId(), orgId = d.orgId, kind = OrderKind.SALES_ORDER,
            clientId = d.clientId,
            items = d.items, taxes = d.taxes, currency = d.currency,
            madeOn = r.today(),
            discountBp = d.discountBp, discountAmount = d.discountAmount,
            taxInclusive = d.taxInclusive, shipping = d.shipping,
            reference = d.poNumber.take(120), notes = d.notes, terms = d.terms,
            sourceId = d.id, sourceNumber = d.number.orEmpty(), placeId = d.placeId,
        )
        keep(o)
    }

    /** The part of a discount that falls on some of the items, by their net. */
    private fun share(discount: Long, part: List<LineItem>, whole: List<LineItem>): Long {
        val wholeNet = whole.sumOf { it.net }
        // A zero discount or a zero total net gives 0, which avoids dividing by zero. For example,
        // a discount of 1000 on items netting 300 out of 1200 gives 1000 × 300 / 1200 = 250.
        return if (discount == 0L || wholeNet == 0L) 0L else Money.mulDiv(discount, part.sumOf { it.net }, wholeNet)
    }

    /** Keep only the items with a quantity left, set to what is left. */
    private fun cut(items: List<LineItem>, left: Map<String, Long>): List<LineItem> =
        items.mapNotNull { item ->
            (left[item.id] ?: 0L).takeIf { it > 0L }?.let { item.copy(quantityMilli = it) }
        }

    /**
     * A draft invoice filled out from a confirmed sales order.  A repeated
     * press hands back the draft already made.
     */
    suspend fun invoiceFrom(orderId: String): Document = r.write {
        val order = needOrder(orderId)
        // Sell permission is checked before the order's kind or status is trusted.
        r.needSell(order.orgId)
        if (order.kind != OrderKind.SALES_ORDER || order.status != OrderStatus.OPEN) {
            throw RuleException(t("Confirm the order first."))
        }
        // first() takes one snapshot of the flow. The same list serves both the draft lookup and
        // the progress count.
        val all = db.documents().watchAll(order.orgId).first()
        val existing = all.firstOrNull {
            it.sourceId == order.id && it.type == DocType.INVOICE && it.status == DocStatus.DRAFT
        }
        // A repeated press returns the existing draft before any quantities are worked out, so no
        // second draft is ever made for the same order.
        if (existing != null) return@write existing
        val done = progressOf(order, all)
        // What is left per line is ordered minus already done, in thousandths: 5000 ordered with
        // 2000 done leaves 3000.
        val left = order.items.associate { it.id to (it.quantityMilli - (done[it.id] ?: 0L)) }
        val items = cut(order.items, left)
        // An empty cut means no line has anything left, so no draft is saved.
        if (items.isEmpty()) throw RuleException(t("Everything on this order has been invoiced."))
        val buyer = db.clients().byIds(listOf(order.clientId!!)).firstOrNull()
        val document = r.newDocument(DocType.INVOICE, buyer).copy(
            items = items,
            taxes = order.taxes,
            currency = order.currency,
            taxInclusive = order.taxInclusive,
            discountBp = order.discountBp,
            discountAmount = share(order.discountAmount, items, order.items),
            // The delivery is billed with the first slice only.
            shipping = if (done.isEmpty()) order.shipping else 0L,
            poNumber = order.reference.ifBlank { order.number.orEmpty() },
            notes = order.notes,
            terms = order.terms,
            placeId = order.placeId,
            sourceId = order.id
        )
        r.saveDraft(document)
        document
    }

    /**
     * A return drawn up from an issued invoice, covering what has not been
     * returned on it yet.
     */
    suspend fun returnOf(invoiceId: String): Order = r.write {
        val invoice = r.document(invoiceId)
            ?: throw RuleException(t("This document no longer exists."))
        // Write access is checked before the invoice's type and status are looked at.
        needWrite(invoice.orgId)
        if (invoice.type != DocType.INVOICE || invoice.status != DocStatus.ISSUED) {
            throw RuleException(t("Goods can only be returned on an issued invoice."))
        }
        val billed = invoice.items.associate { it.id to it.quantityMilli }
        val already = db.orders().from(invoice.id)
        // What can be returned is the billed quantities less what returns already drawn from this
        // invoice hold.
        val items = cut(invoice.items, returnable(billed, already))
        if (items.isEmpty()) throw RuleException(t("Everything on this invoice has been returned."))
        val order = Order(
            id = newId(),
            orgId = invoice.orgId,
            kind = OrderKind.SALES_RETURN,
            clientId = invoice.clientId,
            items = items,
            taxes = invoice.taxes,
            currency = invoice.currency,
            madeOn = r.today(),
            discountBp = invoice.discountBp,
            discountAmount = share(invoice.discountAmount, items, invoice.items),
            taxInclusive = invoice.taxInclusive,
            sourceId = invoice.id,
            reference = invoice.number.orEmpty(),
            placeId = invoice.placeId
        )
        keep(order)
    }

    /**
     * The mirror of [returnOf]: goods that landed are sent back to the supplier.
     * The quantity drawn against an order is what actually arrived, so what
     * never arrived cannot be sent back here.
     */
    suspend fun sendBack(orderId: String): Order = r.write {
        val order = needOrder(orderId)
        needWrite(order.orgId)
        val already = db.orders().from(order.id)
        // What can be sent back is measured against what was received, less what earlier returns
        // on this order have already taken.
        val items = cut(order.items, returnable(order.received, already))
        if (items.isEmpty()) {
            throw RuleException(t("Nothing that arrived on this order is left to send back."))
        }
        val purchases = Order(
            id = newId(),
            orgId = order.orgId,
            kind = OrderKind.PURCHASE_RETURN,
            supplierId = order.supplierId,
            items = items,
            taxes = order.taxes,
            currency = order.currency,
            madeOn = r.today(),
            discountBp = order.discountBp,
            discountAmount = share(order.discountAmount, items, order.items),
            taxInclusive = order.taxInclusive,
            sourceId = order.id,
            reference = order.number.orEmpty(),
            placeId = order.placeId
        )
        keep(purchases)
    }

    /**
     * Confirms a draft order. It checks the order, gives it the next number of its kind,
     * saves it as open and logs it. A return also moves its goods in or out of stock at
     * its place, and a sales return against an invoice is credited when the user may
     * correct documents.
     *
     * Only a [OrderStatus.DRAFT] can be confirmed; anything else is refused.
     */
    suspend fun confirm(id: String): Order = r.write {
        val order = needOrder(id)
        needWrite(order.orgId)
        val word = order.kind.label.lowercase()

        if (order.status != OrderStatus.DRAFT) throw RuleException(t("This {0} is confirmed already.", word))
        val partyId = order.partyId
        // The party is looked up by kind, and a missing id or a party no longer found both give
        // the same refusal.
        val party = when {
            partyId == null -> null
            !order.kind.sales ->
                db.suppliers().byIds(listOf(partyId)).firstOrNull()?.snapshot()
            else -> db.clients().byIds(listOf(partyId)).firstOrNull()?.snapshot()
        } ?: throw RuleException(
            if (order.kind.sales) t("Choose a client first.")
            else t("Choose a supplier first.")
        )

        if (order.items.isEmpty()) throw RuleException(t("Add at least one item first."))

        /* The expected date cannot lie before the order date. */
        val dueOn = order.dueOn
        if (dueOn != null && dueOn < order.madeOn) {
            throw RuleException(t("The expected date is before the order."))
        }

        /* A return needs a reason, and cannot send back more than is left to return. */
        if (order.kind.back) {
            if (order.reason.isBlank()) throw RuleException(t("Say why the goods go back."))
            val basisId = order.sourceId
            if (basisId != null) {
                val bought = if (!order.kind.sales) {
                    needOrder(basisId).received          // what came in on the source order
                } else {
                    // Only an issued invoice can back a sales return. A missing or non-issued one
                    // is refused instead of skipping the limit.
                    val source = r.document(basisId)?.takeIf { it.status == DocStatus.ISSUED }.let {
                        it?.items
                    } ?: throw RuleException(t("Its invoice is no longer valid."))
                    source.associate { it.id to it.quantityMilli }
                }
                // When the source order has no received quantities, no return limit is checked.
                if (bought != null) {
                    val left = returnable(bought, db.orders().from(basisId))
                    // Items not on the source count as zero left, so any positive quantity for
                    // them is refused.
                    val over = order.items.firstOrNull { it.quantityMilli > (left[it.id] ?: 0L) }
                    if (over != null) throw RuleException(
                        t("Only {0} of {1} can still go back.", Money.quantity(left[over.id] ?: 0L), over.name)
                    )
                }
            }
        }

        /* One running count per kind, so invoices, POs and the rest never collide. */
        val where = r.businessOf(order.orgId)
        val prefix = order.kind.prefix
        val used = r.series(where.id)
        val taken = db.orders().numbers(where.id, order.kind)
        // The number is drawn from this business's series and from the numbers already taken for
        // this kind.
        val number = Numbering.next(prefix, used, taken, where.numberDigits)

        // Totals are recomputed and the party and business are snapshotted, so later edits to them
        // do not change the confirmed order.
        val live = order
            .withTotals()
            .copy(
                status = OrderStatus.OPEN,
                number = number,
                partySnapshot = party,
                businessSnapshot = where.snapshot(),
                updatedAt = r.now(),
                dirty = true,
            )
        db.orders().upsert(listOf(live))
        r.log(
            order.orgId, "ORDER", order.id,
            t("Confirmed {0} {1} for {2}, {3}", word, number, party.name, Money.format(live.total, order.currency)),
        )

        /* A return from a *client* is stock coming back in; from a supplier, leaving. */
        if (order.kind.back) {
            val lines = order.items.map { it to it.quantityMilli }
            val move = if (order.kind.sales) MoveKind.RETURNED else MoveKind.SENT_BACK
            // For example, 2000 milli returned by a client adds 2 units at its place, while 2000
            // milli sent back to a supplier removes 2.
            val sign = if (order.kind.sales) 1 else -1
            apply(order.orgId, order.id, number, lines, order.placeId, move, sign, order.madeOn)
        }
        /* A sales return against an invoice is credited at once when the user may correct. */
        if (order.kind == OrderKind.SALES_RETURN && order.sourceId != null) {
            val owner = r.prefs.cloud.value.role(order.orgId)
            if (owner.canCorrect) credit(live.id)
        }
        // Re-read rather than returning live, so changes made by credit are included.
        needOrder(id)
    }

    /**
     * Credit a confirmed return against the invoice it came from.
     *
     * Credited at most once, by linking the adjustment onto the order. The
     * amount is bounded by the invoice's state; when nothing is left to credit,
     * no credit note is made and null is returned.
     */
    suspend fun credit(id: String): Adjustment? = r.write {
        val order = needOrder(id)
        r.needCorrect(order.orgId)
        if (!order.live) throw RuleException(t("Only a confirmed return can be credited."))

        val sourceId = order.sourceId
            ?: throw RuleException(t("This return is not linked to an invoice."))
        val invoice = r.document(sourceId)
            ?: throw RuleException(t("This return is not linked to an invoice."))

        // Only a live credit note blocks another one; a voided note, or a linked id that no longer
        // resolves, lets the return be credited again.
        if (order.adjustmentId?.let { r.adjustment(it) }?.voided == false) {
            throw RuleException(t("This return already has a credit note."))
        }

        val owed = r.stateOf(invoice).first
        // The credit is capped at what is still owed, so a total of 120 against 80 owed credits
        // 80.
        val credit = order.total.coerceAtMost(owed)
        // Nothing left to credit.
        if (credit <= 0) return@write null

        // The note is capped at 300 characters and dated no earlier than the invoice's issue date.
        val adjustment = r.adjust(
            invoice.id,
            AdjustKind.CREDIT,
            credit,
            note = t("Goods returned, {0}: {1}", order.number, order.reason)
                .take(300),
            date = maxOf(order.madeOn, invoice.issueDate),
        )
        // Storing the adjustment id is what makes the credit happen only once.
        db.orders().upsert(
            listOf(
                order.copy(
                    adjustmentId = adjustment.id,
                    updatedAt = r.now(),
                    dirty = true,
                )
            )
        )
        adjustment
    }

    /** What arrived against a purchase order. Some may come at once, the rest later;
     *  the order is done only when every line is in. */
    suspend fun receive(id: String, arrived: Map<String, Long>, place: String?, day: LocalDate) {
        r.write {
            val order = needOrder(id)
            needWrite(order.orgId)
            if (order.kind != OrderKind.PURCHASE_ORDER || order.status != OrderStatus.OPEN)
                throw RuleException(t("Confirm the order first."))

            // Only what is on the order; only what has not been received yet may come now.
            val parts = order.items.mapNotNull { item ->
                arrived[item.id]?.takeIf { it > 0 }?.let { item to it }
            }
            if (parts.isEmpty()) throw RuleException(t("Enter what has arrived."))
            // Each quantity may not exceed what is still outstanding: ordered 10000 and 4000
            // already received allows at most 6000 now. One line over its limit rejects the whole
            // receipt before anything is written.
            parts.firstOrNull { (item, qty) ->
                qty > item.quantityMilli - (order.received[item.id] ?: 0L)
            }?.let { (item, _) ->
                throw RuleException(t("That is more of {0} than you ordered.", item.name))
            }

            // Lines received now replace their earlier totals, and lines not in this receipt keep
            // theirs. With 4000 before and 6000 now, the total becomes 10000.
            val totals = order.received + parts.associate { (item, qty) ->
                item.id to (order.received[item.id] ?: 0L) + qty
            }
            // A line never received counts as 0, so one untouched line keeps the order open.
            val complete = order.items.all { (totals[it.id] ?: 0L) >= it.quantityMilli }

            // With inventory on and the order in the business's own currency, the running
            // average cost of each stock-tracked service is updated from the net unit price paid.
            if (has(order.orgId, "inventory")) {
                val business = r.businessOf(order.orgId)
                if (order.currency == business.currency) {
                    val stocked = db.services().byIds(parts.mapNotNull { it.first.serviceId })
                        .filter { it.trackStock }
                        .associateBy { it.id }
                    parts.filter { (item, _) -> stocked.containsKey(item.serviceId) }
                        .groupBy { (item, _) -> item.serviceId!! }
                        .forEach { (id, lines) ->
                            val service = stocked.getValue(id)
                            // This is read before this receipt's moves are booked, so the level
                            // excludes what is arriving now.
                            var stock = db.moves().level(id, null)
                            var unitCost = service.cost
                            lines.forEach { (item, qty) ->
                                unitCost = averageCost(
                                    stock, unitCost, qty,
                                    Money.mulDiv(item.net, 1000, item.quantityMilli),
                                )
                                // Negative stock counts as none. The running level carries over,
                                // so a second line for the same service averages against the
                                // first.
                                stock = stock.coerceAtLeast(0) + qty
                            }
                            // The service is written only when its average actually changed.
                            if (unitCost != service.cost)
                                db.services().upsert(
                                    listOf(service.copy(cost = unitCost, updatedAt = r.now(), dirty = true))
                                )
                        }
                }
            }

            // Into the given place, or else the order's own; lines are booked together
            // by what had been received of them before.
            parts.groupBy { order.received[it.first.id] ?: 0L }.forEach { (previously, goods) ->
                apply(
                    org = order.orgId, source = order.id, number = order.number.orEmpty(),
                    lines = goods, place = place ?: order.placeId, kind = MoveKind.RECEIVED,
                    sign = 1, day = day, tag = "RECEIVED|$previously",
                )
            }

            // A part receipt leaves the status as it was and clears receivedOn.
            db.orders().upsert(
                listOf(
                    order.copy(
                        status = if (complete) OrderStatus.DONE else order.status,
                        received = totals,
                        doneOn = if (complete) day else null,
                        updatedAt = r.now(), dirty = true,
                    )
                )
            )
            r.log(
                order.orgId, "ORDER", order.id,
                if (complete) t("Received everything on {0}", order.number)
                else t("Received part of {0}", order.number),
            )
        }
    }

    /**
     * Closes an open order on [day], or opens a closed one again. Any other
     * status is refused.
     */
    suspend fun finish(id: String, done: Boolean, day: LocalDate = r.today()) = r.write {
        val o = needOrder(id)
        needWrite(o.orgId)
        // Closing needs OPEN and reopening needs DONE, so drafts, void orders and repeat calls all
        // throw here.
        if (o.status != (if (done) OrderStatus.OPEN else OrderStatus.DONE)) {
            throw RuleException(t("This {0} cannot be changed like that.", o.kind.label.lowercase()))
        }
        val status = if (done) OrderStatus.DONE else OrderStatus.OPEN
        db.orders().upsert(listOf(o.copy(
            status = status,
            doneOn = if (done) day else null,
            updatedAt = r.now(), dirty = true)))
        r.log(o.orgId, "ORDER", o.id,
            if (done) t("Closed {0}", o.number) else t("Opened {0} again", o.number))
    }

    /**
     * Voids a confirmed order. Its issued invoices, its returns and its credit
     * note must already be void or cancelled.
     */
    suspend fun cancel(id: String, why: String) = r.write {
        val o = needOrder(id)
        r.needManage(o.orgId)
        // Every check below runs before the first write, so a refused cancel leaves the order
        // untouched.
        if (!o.live) throw RuleException(t("Only a confirmed document can be cancelled."))
        if (o.kind == OrderKind.SALES_ORDER &&
            db.documents().watchAll(o.orgId).first().any {
                // Only issued invoices block; invoices in any other status do not.
                it.sourceId == o.id && it.type == DocType.INVOICE &&
                    it.status == DocStatus.ISSUED }) throw RuleException(t("Void its invoices first."))
        if (o.kind == OrderKind.PURCHASE_ORDER &&
            db.orders().from(o.id).isNotEmpty()) throw RuleException(t("Cancel its returns first."))
        val credit = o.adjustmentId?.let { r.adjustment(it) }
        // Missing credit notes pass; only an existing one that is not voided blocks.
        if (credit != null && !credit.voided) throw RuleException(t("Void its credit note first."))
        val reason = r.reason(why)
        db.orders().upsert(listOf(o.copy(status = OrderStatus.VOID, reason = reason,
            updatedAt = r.now(), dirty = true)))
        undo(o.id, o.number.orEmpty())
        r.log(o.orgId, "ORDER", o.id, t("Cancelled {0}: {1}", o.number, reason))
    }

    /**
     * Marks an order as sent, unless it is missing, still a draft, or the user
     * may not write to its organisation.
     */
    suspend fun markSent(id: String) = r.write {
        // Unlike finish and cancel, refusals here return quietly without throwing.
        val o = order(id) ?: return@write
        if (o.status == OrderStatus.DRAFT ||
            !r.prefs.cloud.value.role(o.orgId).canWrite) return@write
        db.orders().upsert(listOf(o.copy(sentAt = r.now(), updatedAt = r.now(), dirty = true)))
    }

    /**
     * The notice pipeline. [notices] gathers every alert for a business; their identity
     * strings carry the underlying facts. [stands] says whether reported news is still true.
     */
    internal suspend fun notices(business: Business, today: LocalDate): List<Notice> = buildList {
        // Keyed by item and its latest inbound move, so an item that stays low keeps
        // the same identity.
        if (has(business.id, "inventory")) {
            lows(business.id).forEach { (item, quantity) ->
                val since = db.moves().lastIn(item.id)
                add(Notice(
                    id = "LOW_STOCK|${item.id}|$since",
                    orgId = business.id,
                    kind = NoticeKind.LOW_STOCK,
                    who = item.name,
                    number = Money.quantity(quantity),
                    route = "stock/${item.id}",
                    at = r.now(),
                ))
            }
        }
        // Low-stock notices stay; only task notices need projects.
        if (!has(business.id, "projects")) return@buildList
        val open = db.projects().watchAll(business.id).first()
            .filter { it.status.open }
            .associateBy(Project::id)
        // Window is inclusive: with today the 10th, tasks due from the 3rd through the 10th count;
        // later due dates wait.
        val horizon = today.minusDays(7)
        db.tasks().watchAll(business.id).first()
            .filter { it.status != TaskStatus.DONE && it.projectId in open }
            .filter { task -> task.dueOn?.let { !it.isBefore(horizon) && !it.isAfter(today) } == true }
            // The due date is part of the identity, so rescheduling yields a new notice.
            .forEach { task ->
                add(Notice(
                    id = "TASK_DUE|${task.id}|${task.dueOn}",
                    orgId = business.id,
                    kind = NoticeKind.TASK_DUE,
                    who = open.getValue(task.projectId).name,
                    date = task.dueOn,
                    message = task.title,
                    route = "project/${task.projectId}",
                    at = r.now(),
                ))
            }
    }

    private suspend fun lows(orgId: String): List<Pair<Service, Long>> {
        val onHand = db.moves().watchLevels(orgId).first()
            .groupBy(Level::itemId)
            .mapValues { (_, moves) -> moves.sumOf { it.quantityMilli } }
        return db.services().watchAll(orgId).first()
            .filter {
                // Items with no recorded levels never count as low.
                it.trackStock && !it.archived && it.lowMilli != null &&
                    onHand.containsKey(it.id)
            }
            .map { it to onHand.getValue(it.id) }
            .filter { (item, quantity) -> quantity <= item.lowMilli!! }
    }

    /** Whether reported news is still true. */
    internal suspend fun stands(notice: Notice): Boolean = when (notice.kind) {
        // Matches on route, not id, so the notice stands while the item stays low, even after a
        // newer inbound move.
        NoticeKind.LOW_STOCK -> lows(notice.orgId).any { (item, _) ->
            "stock/${item.id}" == notice.route
        }
        NoticeKind.TASK_DUE -> {
            // Relies on the id layout built in notices: index 1 is the task id, index 2 the due
            // date as LocalDate.toString wrote it.
            val (taskId, due) = notice.id.split('|').let { it[1] to it[2] }
            db.tasks().byIds(listOf(taskId)).any {
                // The notice stops standing once the task is deleted, done or rescheduled; a null
                // due date never matches.
                !it.deleted && it.status != TaskStatus.DONE && it.dueOn.toString() == due
            }
        }
        else -> true
    }

}
