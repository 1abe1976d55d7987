package com.lanvera.app.data

import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.t
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class Work internal constructor(
    private val r: Repository,
    private val db: AppDatabase,
    private val orders: Flow<List<Order>>,
) {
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
            closedDate = if (done) day else null,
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
}
