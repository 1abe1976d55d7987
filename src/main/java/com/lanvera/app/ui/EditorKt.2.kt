package com.lanvera.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanvera.app.data.Business
import com.lanvera.app.domain.LineItem
import java.time.LocalDate

// Sets the issue date; a due date that would fall before it is moved to the issue date plus the business's due days.
private fun setDueDate(vm: EditorViewModel, business: Business, v: LocalDate) =
    vm.change {
        // The comparison is strict, so a due date equal to the new issue date is kept. With
        // dueDays of 14, an earlier due date becomes the issue date plus 14 days.
        val keepDue = if (it.dueDate < v) v.plusDays(business.dueDays.toLong()) else it.dueDate
        it.copy(issueDate = v, dueDate = keepDue)
    }

private fun openClientPicker(nav: Nav, picking: MutableState<String>) {
    picking.value = ""
    nav.editClient()
}

private fun openServicePicker(nav: Nav, picking: MutableState<String>) {
    picking.value = ""
    nav.editService()
}

private fun removeLine(vm: EditorViewModel, editing: MutableState<LineItem?>, item: LineItem) {
    editing.value = null
    // Drops every line sharing the id, not just the first.
    vm.change { it.copy(items = it.items.filterNot { l -> l.id == item.id }) }
}

private fun saveLine(vm: EditorViewModel, editing: MutableState<LineItem?>, saved: LineItem) {
    editing.value = null
    vm.change {
        // Matching by id updates the line in place and keeps its position. An unknown id is
        // appended at the end.
        val exists = it.items.any { l -> l.id == saved.id }
        val next = if (exists) it.items.map { l -> if (l.id == saved.id) saved else l }
        else it.items + saved
        it.copy(items = next)
    }
}

@Composable
fun LinesPanel(items: List<LineItem>, currency: String, onEdit: (LineItem) -> Unit) {
    // An empty list draws no panel at all, not even the top divider.
    if (items.isEmpty()) return
    Panel(padding = Dp.Zero) {
        Divider(color = Line)
        items.forEachIndexed { i, l ->
            if (i > 0) Divider(color = Line)
            Row(
                Modifier.fillMaxWidth().clickable { onEdit(l) }.padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank name shows a dash so the row still has a visible tap target.
                Text(
                    l.name.ifBlank { "—" }, fontSize = 12.sp, color = Ink, maxLines = 1,
                    overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                Text(Money.fmt(l.lineTotal(), currency), fontSize = 12.sp, color = Ink, textAlign = TextAlign.End)
                Spacer(Modifier.width(10.dp))
                Text("›", fontSize = 14.sp, color = Faint)
            }
        }
    }
}
