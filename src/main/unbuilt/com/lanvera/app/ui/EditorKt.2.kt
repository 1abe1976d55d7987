/*
 * Renders a list of line items as full-width tappable rows inside a Panel, with a divider above
 * each row. Each row shows the item name, the text Money.fmt builds from l.lineTotal() and the
 * currency, and a chevron. Tapping a row passes that item to onEdit.
 */
package com.lanvera.app.ui

// [foreign] A second lines panel (Money.fmt, lineTotal, Line, Faint: an API that exists nowhere); the
// editor uses LinesPanelContent in Editor.kt. Out of the build.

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


@Composable
fun LinesPanel(items: List<LineItem>, currency: String, onEdit: (LineItem) -> Unit) {
    // An empty list renders nothing, not even the Panel or its top divider.
    if (items.isEmpty()) return
    // Zero panel padding lets the dividers span the full width, while each row supplies its own
    // 12dp horizontal inset.
    Panel(padding = Dp.Zero) {
        Divider(color = Line)
        items.forEachIndexed { i, l ->
            if (i > 0) Divider(color = Line)
            // Because clickable comes before padding, the padded area is part of the tap target
            // too.
            Row(
                Modifier.fillMaxWidth().clickable { onEdit(l) }.padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the name all leftover width, and it is cut to one ellipsized
                // line, so the total and chevron keep their size. A blank name shows as a dash.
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
