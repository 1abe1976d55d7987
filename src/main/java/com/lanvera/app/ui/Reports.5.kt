package com.lanvera.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lanvera.app.domain.Money

/**
 * A labelled progress picker: passed over with TalkBack as "<say>", a value of "i of count", and
 * a swipe up/down to change it (SemanticsActions.SetProgress).
 */
private fun Modifier.picks(
    say: String,
    at: Int,
    count: Int,
    onPick: (Int) -> Unit,
): Modifier = semantics {
    // With count 5 the range is 0..4 with 3 steps, giving five stops. The floor of 1 keeps a
    // single-item range from collapsing to 0..0.
    contentDescription = say
    // Exposes the selection as a stepped range so TalkBack can read the position.
    progressBarRangeInfo = ProgressBarRangeInfo(
        current = at.toFloat(),
        range = 0f..maxOf(count - 1, 1).toFloat(),
        steps = maxOf(count - 2, 0),
    )
    // Moves the selection to the requested position, clamped to the valid range.
    setProgress { target ->
        onPick(target.toInt().coerceIn(0, count - 1))
        // Returning true reports the change as handled.
        true
    }
}

@Composable
private fun Key(
    color: Color,
    label: String,
    value: Long,
    currency: String,
    modifier: Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(10.dp).background(color, CircleShape))
        Column {
            Text(
                label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                Money.format(value, currency),
                style = MaterialTheme.typography.bodyMedium.merge(figures),
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/** A bounded whole number; a blank field is allowed. */
private fun sanitizeWhole(next: String): String {
    // Non-digits are dropped and leading zeros are trimmed, so "0a07" becomes "7" and "000"
    // becomes blank.
    val digits = next.filter(Char::isDigit).trimStart('0')
    // Nine digits cap the value at 999,999,999, which still fits in an Int. Any digits past the
    // ninth are dropped.
    return if (digits.length <= 9) digits else digits.take(9)
}
