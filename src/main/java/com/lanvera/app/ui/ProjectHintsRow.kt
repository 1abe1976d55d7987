/*
 * Builds one project row's hints: task progress, then either a late warning in the error colour
 * or, if not late, the due date when one is set.
 */
package com.lanvera.app.ui

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lanvera.app.data.Project
import com.lanvera.app.data.Task
import com.lanvera.app.domain.isLate
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty

import java.time.LocalDate

/** Progress + due (or late) lines for one project row. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProjectHints(mine: List<Task>, done: Int, project: Project, today: LocalDate, late: Int) {
    FlowRow {
        // An empty task list shows fixed text rather than a zero-of-zero count.
        Hint(if (mine.isEmpty()) t("No tasks yet") else t("{0} of {1} tasks done", done, mine.size))
        if (isLate(project.dueOn, project.status.open, today) || late > 0) {
            // With late 2 the count form is used; with late 0, the project itself is late, so
            // plain Late is shown.
            Text(
                if (late > 0) t("{0} late", late) else t("Late"),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else project.dueOn?.let { Hint(t("Due {0}", it.pretty())) }
    }
}
