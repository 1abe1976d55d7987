package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Service
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.t
import java.time.LocalDate

/** The change sheet: put in, take out, move between places or count. */
@Composable
fun ColumnScope.ChangeSheetContent(
    what: String,
    s: Service,
    have: Long,
    places: List<Place>,
    n: MutableState<Long?>,
    place: MutableState<String>,
    to: MutableState<String>,
    why: MutableState<MoveKind>,
    day: MutableState<String>,
    note: MutableState<String>,
    onSave: (StockChange) -> Unit,
) {
    // Weight without fill lets this column shrink to its content but never push the Save box below
    // it off screen. Longer content scrolls, and imePadding keeps fields above the keyboard.
    Column(
        Modifier.weight(1f, false).imePadding().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // With a single place the picker is hidden and place keeps its current value.
        if (places.size > 1) PlaceField(
            if (what == "move") t("From") else t("Place"), place.value, places) { place.value = it }
        // Save stays off while From and To are the same place.
        if (what == "move") PlaceField(t("To"), to.value, places) { to.value = it }
        Hint(t("Lanvera has {0} here.", Money.quantity(have)))
        NumberField(
            label = if (what == "count") t("What you counted") else t("Quantity"),
            value = "", format = Money::quantity,
            suffix = s.unit.ifBlank { null }, placeholder = t("Enter a number"),
            onChange = { n.value = it })
        // Shown only when the count differs from the stock. For example, 12 on hand and 9 counted
        // gives -3.
        if (what == "count" && n.value != null && n.value != have)
            Text(t("Difference: {0}", signed(n.value!! - have)))
        if (what == "out") {
            Chips(listOf(MoveKind.LOST, MoveKind.USED, MoveKind.OTHER), why.value, { it.label })
            { why.value = it }
            // Taking out more than there is shows a warning, and the save button goes dead for it.
            if ((n.value ?: 0L) > have)
                Text(t("That is more than there is."), color = MaterialTheme.colorScheme.error)
        }
        if (what == "in") Hint(t(
            "For goods you ordered from a supplier, receive the purchase order instead. Then the cost is right too."))
        // Notes longer than 300 characters are cut, not rejected.
        Field(t("Note"), note.value, placeholder = t("Optional")) { note.value = it.take(300) }
        if (what == "in" || what == "out")
            // Only putting in and taking out carry a date. day.value must be in yyyy-MM-dd form,
            // or parsing throws.
            DateField(t("Date"), LocalDate.parse(day.value)) { day.value = it.toString() }
    }
    Box(Modifier.padding(16.dp)) {
        // The button follows the quantity. A count may be zero; every other change needs something to change.
        // Taking out and moving must stay within what there is.
        MainButton(t("Save"), enabled = n.value != null && when (what) {
            "move" -> n.value!! in 1..have && place.value != to.value
            "out" -> n.value!! in 1..have
            "count" -> true
            else -> n.value!! > 0
        }) { saveChange(onSave, n, what, s, place, note, why, day, to) }
    }
}
