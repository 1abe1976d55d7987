package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Flag
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Task
import com.lanvera.app.domain.Priority
import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.Tone
import com.lanvera.app.domain.isLate
import com.lanvera.app.domain.t
import com.lanvera.app.pdf.pretty
import java.time.LocalDate

@Composable
private fun TaskRow(x: Task, today: LocalDate, write: Boolean, onSave: (Task) -> Unit, onOpen: () -> Unit) {
    val done = x.status == TaskStatus.DONE
    val late = isLate(x.dueOn, !done, today)

    Row(
        Modifier.fillMaxWidth().padding(start = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without write access the check has no change handler and only shows the status.
        Checkbox(
            checked = done,
            onCheckedChange = if (write) {{ taskRowChecked(onSave, x, it) }} else null,
            modifier = Modifier.semantics { contentDescriptionOf(x.title) },
        )
        // Without write access the row cannot be clicked, so the task cannot be opened from here.
        Surface(
            onClick = onOpen,
            enabled = write,
            color = Color.Transparent,
            modifier = Modifier.weight(1f),
        ) {
            Row(
                Modifier.heightIn(min = 60.dp).padding(end = 14.dp, top = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The weight gives the text the leftover width and keeps the flag and slip at the
                // row's end.
                Column(Modifier.weight(1f)) {
                    Text(
                        x.title,
                        fontWeight = FontWeight.Medium,
                        color = if (done) MaterialTheme.colorScheme.onSurfaceVariant
                                else MaterialTheme.colorScheme.onSurface,
                        textDecoration = if (done) TextDecoration.LineThrough else null,
                    )

                    val due = x.dueOn
                    val dueText = when {
                        // Finished tasks and tasks without a due date get no due text, so their
                        // line holds at most the done date and the person.
                        done || due == null -> null
                        late -> t("Late since {0}", due.pretty())
                        else -> t("Due {0}", due.pretty())
                    }
                    // Missing parts are dropped and a blank person is skipped, so a task with a
                    // due date and a person reads "Due <date> · <person>" with no stray
                    // separators.
                    val meta = listOfNotNull(
                        dueText,
                        x.doneOn?.let { t("Done {0}", it.pretty()) },
                        x.person.takeIf { it.isNotBlank() },
                    ).joinToString(" · ")

                    // When all three parts are absent the joined string is empty and the second
                    // line is left out.
                    if (meta.isNotEmpty()) {
                        Text(
                            meta,
                            color = if (late) MaterialTheme.colorScheme.error
                                    else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }

                if (x.milestone) Icon(Icons.TwoTone.Flag, t("Milestone"), tint = MaterialTheme.colorScheme.primary)
                // Open high-priority tasks show only the priority slip, even while DOING. A DOING
                // task shows the status slip only when the first case fails. Otherwise no slip is
                // drawn.
                when {
                    !done && x.priority == Priority.HIGH -> Slip(x.priority.label, Tone.BAD)
                    x.status == TaskStatus.DOING -> Slip(x.status.label, Tone.WAITING)
                }
            }
        }
    }
}
