package com.lanvera.app.data

import com.lanvera.app.domain.AdjustKind
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class AdjustmentRulesTest {
    private fun fix(kind: AdjustKind, amount: Long, voided: Boolean = false) = Adjustment(
        newId(), "org", kind, "X", "d1", "c1", ClientSnapshot(), BusinessSnapshot(), "INV-0001",
        amount, currency = "GHS", madeOn = LocalDate.of(2025, 1, 1), reason = "", voided = voided,
    )

    /** Credits and tax withheld lower what is owed, debits raise it; refunds and voided ones don't count. */
    @Test fun lessCountsOnlyWhatChangesTheDebt() {
        val fixes = listOf(
            fix(AdjustKind.CREDIT, 2000), fix(AdjustKind.WITHHELD, 300), fix(AdjustKind.DEBIT, 500),
            fix(AdjustKind.REFUND, 700), fix(AdjustKind.CREDIT, 9000, voided = true),
        )
        assertEquals(1800L, fixes.less())
    }
}
