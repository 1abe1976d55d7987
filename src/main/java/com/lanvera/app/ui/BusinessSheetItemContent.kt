/*
 * Renders one row of a business-picker list inside a lazy list: a face, the business name, a
 * status hint and, for the open business, a check icon. The row is a radio-style selectable,
 * selected when its id equals current.id. Tapping the row calls onDismiss, then passes the id to
 * graph.prefs.setActive unless that business is already current. The hint reads cloud.value, so
 * the row recomposes when that state changes.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lanvera.app.Graph
import com.lanvera.app.data.Business
import com.lanvera.app.data.Cloud
import com.lanvera.app.domain.t

@Composable
fun LazyItemScope.BusinessSheetItemContent(
    items: List<Business>,
    index: Int,
    current: Business,
    onDismiss: () -> Unit,
    graph: Graph,
    cloud: State<Cloud>,
) {
    // Indexing throws if index falls outside items, so callers must pass an index taken from this
    // same list.
    val b = items[index]
    // Dismissal runs before setActive, and tapping the row that is already current only dismisses,
    // with no write to prefs.
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(
                selected = b.id == current.id,
                onClick = {
                    onDismiss()
                    if (b.id != current.id) graph.prefs.setActive(b.id)
                },
                role = Role.RadioButton,
            )
            .heightIn(min = 72.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BusinessFace(b, 48.dp)
        Column(Modifier.weight(1f)) {
            Text(
                b.name,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
            // Branch order matters: an id found in both orgs and pending shows the online label
            // with its role, not the pending text.
            Hint(
                when (b.id) {
                    in cloud.value.orgs -> t("{0} · Online", cloud.value.role(b.id).label)
                    in cloud.value.pending -> t("Going online")
                    else -> t("On this phone only")
                },
            )
        }
        // Only the row whose id matches current gets the check icon.
        if (b.id == current.id) {
            Icon(
                Icons.TwoTone.CheckCircle,
                contentDescription = t("Open now"),
                tint = MaterialTheme.colorScheme.secondary,
            )
        }
    }
}
