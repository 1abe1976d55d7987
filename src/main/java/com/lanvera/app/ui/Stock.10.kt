package com.lanvera.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lanvera.app.data.Business
import com.lanvera.app.data.Level
import com.lanvera.app.data.Place
import com.lanvera.app.data.Service
import com.lanvera.app.data.Work
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.t

/** Panel body for one item: how much is in stock, per place when there are
 *  several, what it costs and sells for, and the warning level if set. */
@Composable
private fun ColumnScope.StockItemPanel(
    mine: List<Level>,
    s: Service,
    business: Business,
    have: Long,
    places: State<List<Place>>,
) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the label column take the spare width, pushing the warning slip
                // to the row's end.
                Column(Modifier.weight(1f)) {
                    // The unit is added only when it is not blank, so a missing unit leaves no
                    // dangling " · ".
                    Text(
                        listOfNotNull(t("In stock"), s.unit.takeIf { it.isNotBlank() })
                            .joinToString(" · "),
                        style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        Money.quantity(have),
                        style = MaterialTheme.typography.headlineMedium.merge(figures)
                    )
                }
                // A quantity of zero or below shows "None left" and skips the low check, so an
                // item is never marked both empty and running low.
                if (have <= 0) Slip(t("None left"), Tone.BAD)
                else if (isLow(s, have)) Slip(t("Running low"), Tone.WAITING)
            }
            if (places.value.size > 1) {
                // Places holding a zero quantity are left out. A level whose place is not in the
                // list is labelled "Other" instead of being dropped.
                mine.filter { it.quantityMilli != 0L }.forEach { l ->
                    ValueRow(
                        places.value.firstOrNull { it.id == l.placeId }?.name ?: t("Other"),
                        Money.quantity(l.quantityMilli)
                    )
                }
            }
            ValueRow(t("Cost of one, on average"), Money.format(s.cost, business.currency))
            ValueRow(t("What it sells for"), Money.format(s.price, business.currency))
            // The warning row appears only when a level is set.
            s.lowMilli?.let { ValueRow(t("Warn at"), Money.quantity(it)) }
}

// Reads the selected position.
private fun readAt(at: MutableIntState) = at.intValue

// Stores the selected position.
private fun writeAt(at: MutableIntState, i: Int) {
    at.intValue = i
}

/** Closes the sheet, then runs the action on the work. */
private fun runAct(
    actions: Actions,
    sheet: MutableState<String>,
    work: Work,
    act: suspend (Work) -> Unit,
) {
    sheet.value = ""
    actions.run { act(work) }
}
