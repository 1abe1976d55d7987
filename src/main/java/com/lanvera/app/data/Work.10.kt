package com.lanvera.app.data

import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.t
import kotlinx.coroutines.flow.Flow

/**
 * The working layer above [Repository]. Each method states the rule it guards
 * and raises [RuleException] when it is broken, and the screen reads it.
 */
class Work(
    internal val repository: Repository,
    internal val db: AppDatabase,
) {
    private val orders: Flow<List<Order>> = db.orders().observe()

    /**
     * Credit a confirmed return against the invoice it came from.
     *
     * Credited at most once, by linking the adjustment onto the order. The
     * amount is bounded by the invoice's state; when nothing is left to credit,
     * no credit note is made and null is returned.
     */
    suspend fun credit(id: String): Adjustment? = repository.write {
        val order = needOrder(id)
        repository.needCorrect(order.orgId)
        if (!order.live) throw RuleException(t("Only a confirmed return can be credited."))

        val sourceId = order.sourceId
            ?: throw RuleException(t("This return is not linked to an invoice."))
        val invoice = repository.document(sourceId)
            ?: throw RuleException(t("This return is not linked to an invoice."))

        // Only a live credit note blocks another one; a voided note, or a linked id that no longer
        // resolves, lets the return be credited again.
        if (order.adjustmentId?.let { repository.adjustment(it) }?.voided == false) {
            throw RuleException(t("This return already has a credit note."))
        }

        val owed = repository.stateOf(invoice).first
        // The credit is capped at what is still owed, so a total of 120 against 80 owed credits
        // 80.
        val credit = order.total.coerceAtMost(owed)
        // Nothing left to credit.
        if (credit <= 0) return@write null

        // The note is capped at 300 characters and dated no earlier than the invoice's issue date.
        val adjustment = repository.adjust(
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
                    updatedAt = repository.now(),
                    dirty = true,
                )
            )
        )
        adjustment
    }
}
