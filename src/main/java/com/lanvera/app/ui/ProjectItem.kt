/*
 * Draws the card for the project at a given index in items. It looks up that project's tasks by id
 * in byTask and its client by id in the shared clientsState. It counts done and late tasks once,
 * then passes them to the header, the progress bar and ProjectHints. Instances are called with a
 * LazyItemScope and an index.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Client
import com.lanvera.app.data.Project
import com.lanvera.app.data.Task
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.isLate
import com.lanvera.app.domain.t
import java.time.LocalDate

/** One project card: the client's face, name, status, task progress and task chips. */
class ProjectItem(
    val items: List<Project>,
    val byTask: Map<String, List<Task>>,
    val nav: Nav,
    val today: LocalDate,
    val clientsState: State<List<Client>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws IndexOutOfBoundsException.
        val p = items[index]
        // A project with no entry in byTask gets an empty list, so both counts are zero and the
        // progress bar is left out.
        val ts = byTask[p.id].orEmpty()
        val done = ts.count { it.status == TaskStatus.DONE }
        // A task only counts as late while it is open and its project is still open.
        val delayed = ts.count { isLate(it.dueOn, it.status != TaskStatus.DONE && p.status.open, today) }
        // Reading clientsState.value here makes the card recompose when the client list changes. A
        // clientId with no match gives null.
        val client = clientsState.value.firstOrNull { it.id == p.clientId }
        // Keying remember on nav and p keeps one click lambda across recompositions until either
        // of them changes.
        Panel(Modifier.padding(horizontal = 16.dp), onClick = remember(nav, p) { { openProject(nav, p) } }) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // With no matching client, the project name is passed in place of a client name.
                ClientFace(p.clientId, client?.name ?: p.name)
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                    Text(p.name, style = MaterialTheme.typography.titleMedium, overflow = TextOverflow.Ellipsis, maxLines = 2)
                    Hint(client?.name ?: t("For the business itself"))
                }
                Slip(p.status.label, p.status.tone)
            }
            if (ts.isNotEmpty()) {
                // This is safe from division by zero because ts is not empty here. For example, 3
                // of 4 tasks done gives 0.75.
                val frac = done.toFloat() / ts.size
                Progress(frac, Modifier.padding(top = 12.dp, bottom = 8.dp))
            } else Spacer(Modifier.height(8.dp))
            FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The counts from above are passed along, so the tasks are not counted again.
                ProjectHints(ts, done, p, today, delayed)
            }
        }
    }
}
