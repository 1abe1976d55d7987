package com.lanvera.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.t

// Screen for correcting one invoice: it reads the document's due and paid amounts, keeps the
// entered state, and passes it to the screen's slots.
@Composable
fun CorrectScreen(nav: Nav, id: String) {
    val repo = localGraph.current.repo
    val ledger by repo.ledger.collectAsStateWithLifecycle()
    val actions = rememberActions()
    val row = ledger.documents.firstOrNull { it.doc.id == id } ?: return Screen(t("Correct this invoice"), onBack = nav::back) {}
    val hint = t("Correct this invoice")

    val c = row.doc.currency
    // Captured once and saved across recreation, so later ledger updates do not change the amounts
    // this screen works from.
    val due = rememberSaveable { row.due }
    val paid = rememberSaveable { row.paid }

    // Refund needs money paid and credit needs something due. Debit is always offered, so
    // kinds.first() cannot fail.
    val kinds = AdjustKind.entries.filter { k -> if (k == AdjustKind.REFUND) paid > 0 else (k == AdjustKind.DEBIT || due > 0) }

    // An overpaid invoice opens on refund.
    val kind = rememberSaveable { mutableStateOf(if (paid > due) AdjustKind.REFUND else kinds.first()) }
    val amount = rememberSaveable { mutableStateOf<Long?>(startAmount(due, paid, kind.value)) }
    val date = rememberSaveable { mutableStateOf(repo.today().toString()) }
    val why = rememberSaveable { mutableStateOf("") }
    val method = rememberSaveable { mutableStateOf(Method.CASH) }
    val ref = rememberSaveable { mutableStateOf("") }

    val most = when (kind.value) {
        AdjustKind.REFUND -> paid
        AdjustKind.DEBIT -> 1_000_000_000_000_000L
        else -> due
    }
    // An empty amount field counts as zero.
    val a = amount.value ?: 0L
    val hm = hint

    return Screen(hm, onBack = nav::back, body = {
        correctScreenBodySlot(
            kinds,
            kind,
            amount,
            due,
            paid,
            c,
            a,
            most,
            why,
            date,
            method,
            ref,
            row,
            it,
        )
    }, actions = { correctScreenActionsSlot(actions, a, most, repo, id, kind, why, date, method, ref, nav) })
}

/**
 * Example: due 500, paid 200 gives credit 300. Paid 700, due 500 gives refund 200, the overpaid
 * part.
 */
private fun startAmount(due: Long, paid: Long, k: AdjustKind): Long = when (k) {
    AdjustKind.DEBIT -> 0L
    AdjustKind.CREDIT -> (due - paid).coerceAtLeast(0)
    AdjustKind.REFUND -> if (paid > due) paid - due else paid
}
