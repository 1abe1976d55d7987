/*
 * Draws one row of a lazy list of recurring schedules. The invoke method looks up the item by
 * index, finds its source document in the ledger state, and shows the client name, the status, the
 * schedule, the source total and action buttons. The ledger state is read during composition, and
 * the removing state is handed only to the dismiss click.
 */
package com.lanvera.app.ui

// [foreign] A recurring row on appIcon and recurringRemoveClick/Label/DismissClick, declared nowhere;
// RecurringScreen (Recurring.kt) draws its rows itself. Out of the build.

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lanvera.app.data.Recurring
import com.lanvera.app.data.Repository
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

// Row of the recurring list: client, status, schedule, source total and actions.
class RecurringItemContent(
    private val items: List<Any?>,
    private val ledgerDelegate: State<Ledger>,
    private val role: Role,
    private val actions: Actions,
    private val repo: Repository,
    private val removingDelegate: MutableState<Recurring?>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Every item must be a Recurring; any other type throws on the cast, and an index outside
        // the list throws.
        val recurring = items[index] as Recurring
        // Reading the state's value here subscribes the row, so it recomposes when the ledger
        // changes; source is null when no document id matches sourceDocumentId.
        val source = ledgerDelegate.value.documents
            .firstOrNull { it.doc.id == recurring.sourceDocumentId }
        Panel(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Without a source, the translated "Client" is shown; weight(1f) gives the name
                // the spare width and pushes the slip to the right edge.
                Text(
                    source?.clientName ?: t("Client"),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                Slip(
                    if (recurring.active) t("Active") else t("Paused"),
                    if (recurring.active) Tone.GOOD else Tone.NEUTRAL
                )
            }
            // The if expression is the last operand of the concatenation, so a paused schedule
            // shows only its label followed by ". ".
            Hint(
                recurring.frequency.label + ". " +
                    if (recurring.active) t("Next draft {0}.", pretty(recurring.nextDate)) else ""
            )
            // The total appears only when the source document was found.
            if (source != null) Text(Money.format(source.doc.total, source.doc.currency), style = LocalTextStyle.current.merge(figures))
            // Both buttons are hidden for roles that cannot sell.
            if (role.canSell) {
                Row(
                    Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The click lambda is remembered, keyed on actions, recurring and repo, so it
                    // is rebuilt only when one of these changes.
                    TextButton(remember(actions, recurring, repo) { { recurringRemoveClick(actions, recurring, repo) } }) {
                        recurringRemoveLabel(recurring)
                    }
                    // This lambda is keyed only on recurring.
                    TextButton(remember(recurring) { { recurringDismissClick(recurring, removingDelegate) } }) {
                        appIcon(
                            name = "x",
                            inactiveColorHex = 0xFF64748Bu
                        )
                    }
                }
            }
        }
    }
}
