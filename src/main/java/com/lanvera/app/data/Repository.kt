/*
 * Gathers the current business's records and every change made to them. The active business comes
 * from the business table together with the choice held in prefs. Its id feeds each list for one
 * organization through flatMapLatest, so switching business cancels the old queries and starts new
 * ones. Changes go through write, which runs them in one Room transaction. Most of them check the
 * user's role, stamp updatedAt and set dirty so that sync picks the row up, and many add an
 * Activity row. checkReminders later reads the same ledgers to make notices, runs schedules that
 * are due, and settles notices that no longer apply.
 */
package com.lanvera.app.data

import androidx.room.withTransaction
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Frequency
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Numbering
import com.lanvera.app.domain.Span
import com.lanvera.app.domain.displayStatus
import com.lanvera.app.domain.nextOccurrence
import com.lanvera.app.domain.received
import com.lanvera.app.domain.standing
import com.lanvera.app.domain.t
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The records of the current business: lists that follow it, and every write, each in one
 * transaction followed by [onChanged]. Projects, stock and orders live in [work].
 */
class Repository(
    val db: AppDatabase,
    val prefs: Prefs,
    scope: CoroutineScope,
    today: () -> LocalDate = TodayDate,
    private val onChanged: () -> Unit = {},
) {
    // Kept as a function so that each call asks again; a fixed-day function passed in makes every
    // date rule below use that day.
    private val date = today

    fun today(): LocalDate = date()
    fun now(): Long = CurrentTimeMillis()

    /** The name written on what this phone makes. */
    val actor: String get() = prefs.cloud.value.displayName

    val businesses: Flow<List<Business>> = db.business().watchAll()

    /** The active business, or the first one when none is chosen. */
    val business: Flow<Business?> = combine(businesses, prefs.cloud) { all, cloud ->
        all.firstOrNull { it.id == cloud.active } ?: all.firstOrNull()
    }

    /** The current organization's id, "" when there is no business yet; the same id is not told again. */
    val org: Flow<String> = BusinessIdFlow(business).distinctUntilChanged()

    // Each new organization id cancels the previous query and starts one for the new id.
    val clients: Flow<List<Client>> = org.flatMapLatest { flow { watchClients(this@Repository, it) } }
    val services: Flow<List<Service>> = org.flatMapLatest { flow { watchServices(this@Repository, it) } }
    val taxes: Flow<List<Tax>> = org.flatMapLatest { flow { watchTaxes(this@Repository, it) } }
    val recurring: Flow<List<Recurring>> = org.flatMapLatest { flow { watchRecurring(this@Repository, it) } }
    val activity: Flow<List<Activity>> = org.flatMapLatest { flow { watchActivity(this@Repository, it) } }
    val notices: Flow<List<Notice>> = db.notices().watch()

    // Started eagerly in scope, so the ledger is kept up to date from creation; readers see
    // Ledger() with loaded = false until the first combined result arrives.
    val ledger: StateFlow<Ledger> = org.flatMapLatest { flow { watchLedger(this@Repository, it) } }
        .stateIn(scope, SharingStarted.Eagerly, Ledger())

    val work = Work(this)

    init {
        // Numbers and dates are written the way the current business asks.
        scope.launch { business.collect { useBusinessFormats(it) } }
    }

    /** Runs [block] in one transaction, then tells [onChanged]. */
    suspend fun <T> write(block: suspend () -> T): T {
        @Suppress("UNCHECKED_CAST")
        val result = db.withTransaction { WriteBlock(block)() } as T
        // Reached only after the transaction has returned. If the block throws, the transaction
        // rolls back and onChanged is not told. Nested writes, such as copyToDraft calling
        // saveDraft, tell it once per level.
        onChanged()
        return result
    }

    /** Every money record of one organization, with each document's standing worked out. */
    fun ledgerOf(org: String): Flow<Ledger> = combine(
        db.documents().watchAll(org),
        db.payments().watchAll(org),
        db.adjustments().watchAll(org),
        db.clients().watchAll(org),
        combine(db.expenses().watchAll(org), db.orders().watchAll(org), ExpensesWithOrders),
    ) { docs, payments, fixes, clients, (expenses, orders) ->
        val names = clients.associate { it.id to it.name }
        // For each document, sums its payments that are not voided and keeps its adjustments that
        // are not voided; payments of 3000 and 2000 plus a voided 1000 give 5000 received.
        Ledger(
            docs.map { d ->
                rowOf(d, payments.filter { it.documentId == d.id && !it.voided }.sumOf { it.amount },
                    fixes.filter { it.documentId == d.id && !it.voided }, names[d.clientId])
            },
            payments, fixes, expenses, orders, loaded = true,
        )
    }

    // Refunds take off what was received; credits, debits and tax withheld change what is owed.
    private fun rowOf(d: Document, received: Long, fixes: List<Adjustment>, name: String?): DocRow {
        // Refunds lower what counts as paid: 6000 received with a refund of 1000 gives 5000 paid,
        // so the balance rises by 1000.
        val paid = received - fixes.filter { it.kind == AdjustKind.REFUND }.sumOf { it.amount }
        val due = d.total - fixes.less()
        val display = displayStatus(d.type, d.status, due, paid, d.dueDate, today(),
            credited = fixes.any { it.kind == AdjustKind.CREDIT })
        // A client missing from the current list falls back to the name frozen on the document,
        // then to "".
        return DocRow(d, name ?: d.clientSnapshot?.name.orEmpty(), paid, due - paid, display)
    }

    /** What is still owed on [invoice], and how it shows. */
    suspend fun stateOf(invoice: Document): Pair<Long, com.lanvera.app.domain.Display> {
        // Reads straight from the DAOs rather than from the ledger flow, so inside a write it sees
        // the rows of the current transaction.
        val fixes = db.adjustments().of(invoice.id)
        return rowOf(invoice, db.payments().paid(invoice.id), fixes, null).let { it.balance to it.display }
    }

    // ─── Lookups ───

    suspend fun document(id: String): Document? =
        db.documents().byIds(listOf(id)).firstOrNull()?.takeIf { !it.deleted }

    // There is no deleted filter here, unlike document().
    suspend fun adjustment(id: String): Adjustment? = db.adjustments().byIds(listOf(id)).firstOrNull()

    // Throws a RuleException rather than returning null when there is no business yet.
    suspend fun currentBusiness(): Business =
        business.first() ?: throw RuleException(t("Set up your business first."))

    suspend fun businessOf(orgId: String): Business =
        db.business().byIds(listOf(orgId)).firstOrNull() ?: throw RuleException(t("Set up your business first."))

    /** This phone's number series in the organization. */
    fun series(orgId: String): Int = prefs.cloud.value.orgs[orgId]?.series ?: 1

    /** Rows changed here and not yet sent to the online copy. */
    suspend fun unsyncedCount(): Int = db.business().all().sumOf { b ->
        listOf<RowDao<*>>(
            db.business(), db.taxes(), db.services(), db.clients(), db.suppliers(), db.places(),
            db.projects(), db.documents(), db.payments(), db.adjustments(), db.expenses(), db.orders(),
            db.tasks(), db.times(), db.moves(), db.recurring(), db.activity(),
        ).sumOf { it.dirty(b.id).size }
    }

    // ─── Rules ───

    fun needSell(org: String) {
        // Roles are read from prefs for each organization; each check throws a RuleException that
        // the enclosing write turns into a rollback.
        if (!prefs.cloud.value.role(org).canSell) throw RuleException(t("Your role cannot make sales documents."))
    }

    fun needManage(org: String) {
        if (!prefs.cloud.value.role(org).canManage) throw RuleException(t("Only an owner or admin can do this."))
    }

    fun needCorrect(org: String) {
        if (!prefs.cloud.value.role(org).canCorrect) throw RuleException(t("Your role cannot correct documents."))
    }

    /** The reason given for voiding, which may not be blank. */
    fun reason(why: String): String =
        why.trim().take(300).ifBlank { throw RuleException(t("Say why.")) }

    // Opens no transaction of its own; callers use it inside write, so the log row commits or
    // rolls back with the change it describes.
    suspend fun log(org: String, type: String, entity: String?, summary: String) {
        db.activity().upsert(listOf(Activity(
            id = newId(), orgId = org, entityType = type, entityId = entity, message = summary,
            actorName = actor, updatedAt = now(), dirty = true,
        )))
    }

    private suspend fun needDocument(id: String): Document =
        document(id) ?: throw RuleException(t("This document no longer exists."))

    // ─── Documents ───

    /** A new, unsaved draft with the business's defaults and the client's terms. */
    suspend fun newDocument(type: DocType, client: Client?): Document {
        // The client's terms win when set. A client dueDays of 14 gives a due date 14 days out
        // whatever the business uses, and a null dueDays or a blank currency falls back to the
        // business.
        val org = currentBusiness()
        return Document(
            id = newId(), orgId = org.id, type = type,
            clientId = client?.id,
            currency = client?.currency?.takeIf { it.isNotBlank() } ?: org.currency,
            issueDate = today(),
            dueDate = today().plusDays((client?.dueDays ?: org.dueDays).toLong()),
            discountBp = client?.discountBp ?: 0,
            taxes = db.taxes().all(org.id).filter { it.enabledByDefault }.map { it.applied() },
            taxInclusive = org.taxInclusive,
            notes = org.defaultNotes, terms = org.defaultTerms,
            createdByName = actor, createdAt = now(),
        )
    }

    // A document not stored yet passes the draft check; a stored one must still be a draft.
    suspend fun saveDraft(d: Document) = write {
        needSell(d.orgId)
        val old = db.documents().byIds(listOf(d.id)).firstOrNull()
        if (old != null && old.status != DocStatus.DRAFT) throw RuleException(t("This document is issued and can no longer be edited."))
        // createdAt is set once, when the first save finds it at 0, and kept after that.
        db.documents().upsert(listOf(d.withTotals().copy(
            createdAt = if (d.createdAt > 0) d.createdAt else now(), updatedAt = now(), dirty = true,
        )))
    }

    suspend fun deleteDraft(id: String) = write {
        val d = needDocument(id)
        needSell(d.orgId)
        if (d.status != DocStatus.DRAFT) throw RuleException(t("Only a draft can be deleted."))
        // A soft delete: the row stays with deleted = true so that sync can send the removal.
        db.documents().upsert(listOf(d.copy(deleted = true, updatedAt = now(), dirty = true)))
    }

    // A fresh draft of [d], dated today with the same days to pay.
    private fun draftOf(d: Document) = d.copy(
        id = newId(), status = DocStatus.DRAFT, number = null,
        clientSnapshot = null, businessSnapshot = null,
        items = d.items.map { it.copy(id = newId()) },
        issueDate = today(), dueDate = today().plusDays(ChronoUnit.DAYS.between(d.issueDate, d.dueDate)),
        voidReason = "", sentAt = null, createdByName = actor, createdAt = now(),
    )

    // Returns the draft as built, without the totals and time stamps that saveDraft adds to the
    // stored row.
    suspend fun copyToDraft(id: String): Document = write {
        val copy = draftOf(needDocument(id))
        saveDraft(copy)
        copy
    }

    /** Gives a draft its number and freezes the client and business details on it. */
    suspend fun issue(id: String) = write {
        val d = needDocument(id)
        needSell(d.orgId)
        if (d.status != DocStatus.DRAFT) throw RuleException(t("This document is issued already."))
        val client = d.clientId?.let { db.clients().byIds(listOf(it)).firstOrNull() }
            ?: throw RuleException(t("Choose a client first."))
        if (d.items.isEmpty()) throw RuleException(t("Add at least one item first."))
        val where = businessOf(d.orgId)
        val prefix = if (d.type == DocType.QUOTE) where.quotePrefix else where.invoicePrefix
        // The taken numbers include soft-deleted rows, so no number is handed out twice.
        val number = Numbering.next(prefix, series(where.id), db.documents().numbers(d.orgId, d.type),
            where.numberDigits, where.numberStart)
        val issued = d.withTotals().copy(
            status = DocStatus.ISSUED, number = number,
            clientSnapshot = client.snapshot(), businessSnapshot = where.snapshot(),
            updatedAt = now(), dirty = true,
        )
        db.documents().upsert(listOf(issued))
        // Only invoices go on to work.sold; quotes move no stock.
        if (d.type == DocType.INVOICE) work.sold(issued)
        log(d.orgId, d.type.name, d.id,
            t("Issued {0} {1} for {2}, {3}", d.type.label.lowercase(), number, client.name, Money.format(issued.total, d.currency)))
    }

    suspend fun markSent(id: String) = write {
        // Returns quietly for a missing document or a draft instead of throwing.
        val d = document(id) ?: return@write
        needSell(d.orgId)
        if (d.status == DocStatus.DRAFT) return@write
        db.documents().upsert(listOf(d.copy(sentAt = now(), updatedAt = now(), dirty = true)))
    }

    suspend fun answerQuote(id: String, accepted: Boolean) = write {
        val d = needDocument(id)
        needSell(d.orgId)
        if (d.type != DocType.QUOTE || d.status != DocStatus.ISSUED) throw RuleException(t("This quote has been answered already."))
        db.documents().upsert(listOf(d.copy(
            status = if (accepted) DocStatus.ACCEPTED else DocStatus.DECLINED, updatedAt = now(), dirty = true,
        )))
        log(d.orgId, d.type.name, d.id, if (accepted) t("Quote {0} accepted", d.number.orEmpty()) else t("Quote {0} declined", d.number.orEmpty()))
    }

    /** Voids an issued document; its stock comes back. Payments on it must be voided first. */
    suspend fun voidDocument(id: String, why: String) = write {
        val d = needDocument(id)
        needManage(d.orgId)
        if (d.status == DocStatus.DRAFT || d.status == DocStatus.VOID) throw RuleException(t("Only an issued document can be voided."))
        // Voiding is refused while paid() reports anything above zero.
        if (db.payments().paid(d.id) > 0) throw RuleException(t("Void its payments first."))
        val reason = reason(why)
        db.documents().upsert(listOf(d.copy(status = DocStatus.VOID, voidReason = reason, updatedAt = now(), dirty = true)))
        work.undo(d.id, d.number.orEmpty())
        log(d.orgId, d.type.name, d.id, t("Voided {0}: {1}", d.number.orEmpty(), reason))
    }

    /** Records money received on an issued invoice, with the next receipt number. */
    suspend fun pay(invoiceId: String, amount: Long, method: Method, date: LocalDate, reference: String = "", note: String = ""): Payment = write {
        val d = needDocument(invoiceId)
        if (!prefs.cloud.value.role(d.orgId).canBank) throw RuleException(t("Your role cannot take payments."))
        if (d.type != DocType.INVOICE || d.status != DocStatus.ISSUED) throw RuleException(t("Only an issued invoice can be paid."))
        if (amount <= 0) throw RuleException(t("Enter an amount above zero."))
        val where = businessOf(d.orgId)
        // Receipt numbers follow the business's receipt prefix and this phone's series, with no
        // start number passed.
        val number = Numbering.next(where.receiptPrefix, series(where.id), db.payments().numbers(d.orgId), where.numberDigits)
        // balanceAfter is computed before this payment is stored: a balance of 8000 paid with 3000
        // records 5000, and paying more than is owed records a negative figure.
        val p = Payment(
            id = newId(), orgId = d.orgId, number = number, documentId = d.id, clientId = d.clientId.orEmpty(),
            clientSnapshot = d.clientSnapshot ?: ClientSnapshot(""), businessSnapshot = where.snapshot(),
            invoiceNumber = d.number.orEmpty(), invoiceTotal = d.total, balanceAfter = stateOf(d).first - amount,
            description = t("Payment for invoice {0}", d.number.orEmpty()),
            amount = amount, currency = d.currency, method = method, reference = reference.trim(), notes = note.trim(),
            paidOn = date, receivedBy = actor, createdAt = now(), updatedAt = now(), dirty = true,
        )
        db.payments().upsert(listOf(p))
        log(d.orgId, "PAYMENT", p.id, t("Received {0} on {1}", Money.format(amount, d.currency), d.number.orEmpty()))
        p
    }

    suspend fun voidPayment(id: String, why: String) = write {
        val p = db.payments().byIds(listOf(id)).firstOrNull() ?: throw RuleException(t("This payment no longer exists."))
        needCorrect(p.orgId)
        if (p.voided) throw RuleException(t("This payment is void already."))
        val reason = reason(why)
        // The row stays, marked voided, and ledgerOf then leaves it out of what was received.
        db.payments().upsert(listOf(p.copy(voided = true, voidReason = reason, updatedAt = now(), dirty = true)))
        log(p.orgId, "PAYMENT", p.id, t("Voided {0}: {1}", p.number, reason))
    }

    /** Voids a correction: it stays in the records marked Void and no longer counts on its invoice. */
    suspend fun voidAdjustment(id: String, why: String) = write {
        val a = adjustment(id) ?: throw RuleException(t("This correction no longer exists."))
        needManage(a.orgId)
        if (a.voided) throw RuleException(t("This correction is void already."))
        val reason = reason(why)
        db.adjustments().upsert(listOf(a.copy(voided = true, voidReason = reason, updatedAt = now(), dirty = true)))
        log(a.orgId, "ADJUSTMENT", a.id, t("Voided {0}: {1}", a.number, reason))
    }

    /** A credit or debit note, refund or tax withheld on an issued invoice. */
    suspend fun adjust(
        invoiceId: String,
        kind: AdjustKind,
        amount: Long,
        note: String,
        date: LocalDate = today(),
        method: Method? = null,
        reference: String = "",
    ): Adjustment = write {
        val d = needDocument(invoiceId)
        needCorrect(d.orgId)
        if (d.type != DocType.INVOICE || d.status != DocStatus.ISSUED) throw RuleException(t("Only an issued invoice can be corrected."))
        if (amount <= 0) throw RuleException(t("Enter an amount above zero."))
        val why = reason(note)
        val where = businessOf(d.orgId)
        // Each kind keeps its own number sequence under its own prefix.
        val number = Numbering.next(kind.prefix, series(where.id), db.adjustments().numbers(d.orgId, kind), where.numberDigits)
        // With a total of 11000, taxTotal of 1000 and a credit of 5500, taxAmount is 500; refunds
        // and tax withheld carry 0, and the total check avoids a division by zero.
        val a = Adjustment(
            id = newId(), orgId = d.orgId, kind = kind, number = number, documentId = d.id,
            clientId = d.clientId.orEmpty(), clientSnapshot = d.clientSnapshot ?: ClientSnapshot(""),
            businessSnapshot = where.snapshot(), invoiceNumber = d.number.orEmpty(), amount = amount,
            // The tax share of a credit or debit note, in the invoice's proportion.
            taxAmount = if ((kind == AdjustKind.CREDIT || kind == AdjustKind.DEBIT) && d.total != 0L)
                Money.mulDiv(amount, d.taxTotal, d.total) else 0L,
            currency = d.currency, madeOn = date, reason = why, method = method, reference = reference.trim(),
            createdByName = actor, createdAt = now(), updatedAt = now(), dirty = true,
        )
        db.adjustments().upsert(listOf(a))
        log(d.orgId, "ADJUSTMENT", a.id, t("{0} {1} on {2}, {3}", kind.label, number, d.number.orEmpty(), Money.format(amount, d.currency)))
        a
    }

    /** Makes a draft of the invoice on [first], then again at every [frequency]. */
    suspend fun repeatInvoice(id: String, frequency: Frequency, first: LocalDate) = write {
        val d = needDocument(id)
        needSell(d.orgId)
        // A schedule needs a client, so an invoice without one is refused.
        val client = d.clientId ?: throw RuleException(t("Choose a client first."))
        // nextDate starts equal to first, so the first draft is made on that day.
        db.recurring().upsert(listOf(Recurring(
            id = newId(), orgId = d.orgId, clientId = client, sourceDocumentId = d.id, frequency = frequency,
            startDate = first, nextDate = first, createdAt = now(), updatedAt = now(), dirty = true,
        )))
    }

    suspend fun saveRecurring(r: Recurring) = write {
        needSell(r.orgId)
        db.recurring().upsert(listOf(r.copy(updatedAt = now(), dirty = true)))
    }

    // A soft delete that goes through saveRecurring and so through the same role check.
    suspend fun deleteRecurring(r: Recurring) = saveRecurring(r.copy(deleted = true))

    /** Makes the schedule's draft now and moves it to its next date. */
    suspend fun runNow(r: Recurring): Document = write {
        val source = needDocument(r.sourceDocumentId)
        val draft = draftOf(source)
        saveDraft(draft)
        // The search for the next date starts from whichever is later, today or the stored next
        // date, so running a schedule early or late both move it forward.
        val next = nextOccurrence(r.startDate, r.frequency, maxOf(today(), r.nextDate))
        // The schedule stays active only if it already was and the next date falls on or before
        // endDate; without an end date it stays as it was.
        saveRecurring(r.copy(nextDate = next, active = r.active && (r.endDate == null || next <= r.endDate)))
        draft
    }

    // ─── Settings and records ───

    suspend fun saveBusiness(b: Business) = write {
        // The business id is also its organization id, so the role is checked against the business
        // being saved.
        needManage(b.id)
        if (b.name.isBlank()) throw RuleException(t("Enter a name."))
        db.business().upsert(listOf(b.copy(name = b.name.trim(), updatedAt = now(), dirty = true)))
    }

    /** Saves a client; a new one that looks like a client already kept is refused. */
    suspend fun saveClient(c: Client) = write {
        needSell(c.orgId)
        if (c.name.isBlank()) throw RuleException(t("Enter a name."))
        // The check for a similar client runs only for a new one, so editing an existing client
        // never trips it.
        if (db.clients().byIds(listOf(c.id)).isEmpty()) {
            twins(c, db.clients().watchAll(c.orgId).first()).firstOrNull()?.let {
                throw RuleException(t("{0} is already in your clients.", it.name))
            }
        }
        db.clients().upsert(listOf(c.copy(
            name = c.name.trim(), createdAt = if (c.createdAt > 0) c.createdAt else now(), updatedAt = now(), dirty = true,
        )))
    }

    suspend fun saveService(s: Service) = write {
        needSell(s.orgId)
        if (s.name.isBlank()) throw RuleException(t("Enter a name."))
        db.services().upsert(listOf(s.copy(
            name = s.name.trim(), createdAt = if (s.createdAt > 0) s.createdAt else now(), updatedAt = now(), dirty = true,
        )))
    }

    suspend fun saveTax(tax: Tax) = write {
        needManage(tax.orgId)
        if (tax.name.isBlank()) throw RuleException(t("Enter a name."))
        db.taxes().upsert(listOf(tax.copy(name = tax.name.trim(), updatedAt = now(), dirty = true)))
    }

    suspend fun deleteTax(tax: Tax) = saveTax(tax.copy(deleted = true))

    suspend fun saveExpense(e: Expense) = write {
        if (!prefs.cloud.value.role(e.orgId).canWrite) throw RuleException(t("Your role can only look."))
        if (e.amount <= 0) throw RuleException(t("Enter an amount above zero."))
        db.expenses().upsert(listOf(e.copy(
            createdByName = e.createdByName.ifBlank { actor },
            createdAt = if (e.createdAt > 0) e.createdAt else now(), updatedAt = now(), dirty = true,
        )))
    }

    // ─── Reminders ───

    /**
     * Makes the repeat invoices that are due, then adds the reminders every business calls for
     * (documents, stock, tasks) in the groups left on, settles those no longer true and drops old ones.
     */
    suspend fun checkReminders() {
        // Not wrapped in write; each runNow is its own transaction, so one failing schedule leaves
        // the others made.
        val settings = prefs.notices.value
        val today = today()
        val now = now()
        val found = mutableListOf<Notice>()
        db.recurring().due(today).forEach { r ->
            val draft = runCatching { runNow(r) }.getOrNull() ?: return@forEach
            found += Notice(
                id = "DRAFT_READY|${draft.id}", orgId = draft.orgId, kind = NoticeKind.DRAFT_READY,
                who = db.clients().byIds(listOf(r.clientId)).firstOrNull()?.name.orEmpty(),
                amount = draft.total, currency = draft.currency, date = today,
                route = "document/${draft.id}", at = now,
            )
        }
        for (b in db.business().all()) {
            // Takes one snapshot of each business's ledger rather than following it.
            val ledger = ledgerOf(b.id).first()
            found += ledger.documents.mapNotNull { noticeFor(it, today, settings.lead, now) }
            found += work.notices(b, today)
            // On Mondays: what came in over the week before, and all still owed; one a week, by its id.
            if (today.dayOfWeek == DayOfWeek.MONDAY) found += Notice(
                id = "WEEK|${b.id}|$today", orgId = b.id, kind = NoticeKind.WEEK,
                amount = received(ledger.payments, b.currency, Span(today.minusDays(7), today.minusDays(1))::contains),
                owed = standing(ledger, b.currency).let { it.waiting + it.overdue },
                currency = b.currency, date = today, route = "reports", at = now,
            )
        }
        // What is no longer true is settled, whatever its group.
        db.notices().unread().forEach { n ->
            when {
                // Task notices that no longer stand are marked read, and low-stock notices are
                // settled by route. Due, late and quote-ending notices are settled when this run
                // found none with the same route.
                n.kind == NoticeKind.TASK_DUE -> if (!work.stands(n)) db.notices().read(n.id)
                n.kind == NoticeKind.LOW_STOCK -> if (!work.stands(n)) db.notices().settle(n.route)
                n.kind.group == NoticeGroup.DUE || n.kind.group == NoticeGroup.LATE || n.kind == NoticeKind.QUOTE_ENDING ->
                    if (found.none { it.route == n.route }) db.notices().settle(n.route)
            }
        }
        // Groups switched off hold back only new notices; settling above ignores them.
        db.notices().add(found.filter { it.kind.group !in settings.off })
        // 60 days is 5,184,000,000 ms, beyond Int's range, which is why the product starts with
        // 60L.
        db.notices().prune(now - 60L * 24 * 60 * 60 * 1000)
    }
}
