package com.lanvera.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.AccountBalance
import androidx.compose.material.icons.twotone.AddCircleOutline
import androidx.compose.material.icons.twotone.RemoveCircleOutline
import androidx.compose.material.icons.twotone.Undo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import com.lanvera.app.data.Adjustment
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.Display
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

/**
 * Sheet that asks for a reason before confirming an action; the action stays disabled
 * until a non-blank reason is typed. The reason is capped at 300 characters.
 */
@Composable
fun ReasonSheet(title: String, text: String, action: String,
    onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // rememberSaveable keeps a half-typed reason across configuration changes such as rotation.
    var why by rememberSaveable { mutableStateOf("") }
    // The reason is passed exactly as typed, surrounding whitespace included; blank-only text
    // keeps the action disabled.
    TypedSheet(title, text, action, why.isNotBlank(), onDismiss, { onConfirm(why) }) {
        // Longer input, including a paste, is cut to its first 300 characters rather than
        // rejected.
        Field(t("Reason"), why, caption = t("Kept in your records"), lines = 2, onChange = { why = it.take(300) })
    }
}

/** Icon shown for each adjustment kind. */
private fun iconOf(k: AdjustKind): ImageVector = when (k) {
    // The when is exhaustive, so a new AdjustKind will not compile until it gets an icon here.
    AdjustKind.CREDIT -> Icons.TwoTone.RemoveCircleOutline
    AdjustKind.DEBIT -> Icons.TwoTone.AddCircleOutline
    AdjustKind.REFUND -> Icons.TwoTone.Undo
    AdjustKind.WITHHELD -> Icons.TwoTone.AccountBalance
}

/**
 * Voided adjustments stay listed, marked with a VOID badge.
 */
@Composable
fun AdjustmentRow(a: Adjustment, nav: Nav) = RecordRow(
    title = a.kind.label,
    subtitle = "${a.number} · ${a.madeOn.pretty()}",
    trailing = Money.format(a.amount, a.currency),
    badge = { if (a.voided) Slip(Display.VOID) },
    avatar = { IconTile(iconOf(a.kind)) },
    onClick = { nav.open("correction/${a.id}") },
)
