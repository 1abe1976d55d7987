package com.lanvera.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Close
import androidx.compose.material.icons.twotone.Folder
import androidx.compose.material.icons.twotone.Workspaces
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Project
import com.lanvera.app.domain.t
import kotlinx.coroutines.delay
import java.util.Locale

@Composable
fun ProjectField(id: String?, projects: List<Project>, onChange: (String?) -> Unit) = PickField(
    t("Project"),
    projects.firstOrNull { it.id == id },
    listOf<Project?>(null) + projects.filter { it.status.open || it.id == id },
    { it?.name ?: t("No project") },
    Icons.TwoTone.Workspaces,
    onPick = { onChange(it?.id) },
)

@Composable
fun ProjectPicker(projects: List<Project>, id: String?, onDismiss: () -> Unit, onPick: (String?) -> Unit) {
    Sheet(t("Put in a project"), onDismiss) {
        LazyColumn(Modifier.weight(1f, fill = false).padding(bottom = 16.dp)) {
            // The "No project" row appears only when something is already assigned.
            if (id != null) item { SheetRow(Icons.TwoTone.Close, t("No project"), onTap = { onPick(null) }) }
            // The current project stays listed even when closed, so it still shows checked.
            val open = projects.filter { it.status.open || it.id == id }
            items(open, key = { it.id }) { project ->
                SheetRow(
                    Icons.TwoTone.Folder, project.name,
                    sub = buildAnnotatedString { if (project.code.isNotBlank()) append(project.code); if (project.client.isNotBlank()) append(if (project.code.isBlank()) "" else " · ").also { append(project.client) } },
                    checked = project.id == id,
                    onTap = { onPick(project.id) },
                )
            }
        }
    }
}

/** `H:MM:SS` elapsed since [startedAt], ticking once a second. */
@Composable
private fun running(startedAt: Long): String {
    val repo = LocalGraph.current.repo
    // Keyed on startedAt, so a new start restarts the ticker.
    val now by produceState(repo.now(), startedAt) {
        while (true) { value = repo.now(); delay(1_000) }
    }
    // Clamped at zero so a startedAt ahead of repo.now() shows 0:00:00, not a negative time.
    // Example: 3,725,000 ms gives 1:02:05.
    val s = ((now - startedAt) / 1_000).coerceAtLeast(0)
    // Locale.ROOT keeps ASCII digits on every device. Hours never wrap, so 25 hours reads
    // 25:00:00.
    return "%d:%02d:%02d".format(Locale.ROOT, s / 3600, s / 60 % 60, s % 60)
}
