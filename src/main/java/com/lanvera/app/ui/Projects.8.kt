package com.lanvera.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Add
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanvera.app.data.Client
import com.lanvera.app.data.Cloud
import com.lanvera.app.data.Ledger
import com.lanvera.app.data.Project
import com.lanvera.app.data.Repository
import com.lanvera.app.data.Task
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.data.Timer
import com.lanvera.app.data.Work
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t
import java.time.LocalDate

// Accessors for the screen's state holders.
private val projectsValue: (State<List<Project>?>) -> List<Project>? = { it.value }
private val allTasksValue: (State<List<Task>?>) -> List<Task>? = { it.value }
private val allTimesValue: (State<List<TimeEntry>?>) -> List<TimeEntry>? = { it.value }
private val ledgerValue: (State<Ledger>) -> Ledger = { it.value }
private val clientsValue: (State<List<Client>?>) -> List<Client>? = { it.value }
private val timerValue: (State<Timer>) -> Timer = { it.value }
private val cloudValue: (State<Cloud>) -> Cloud = { it.value }
private val partValue: (MutableState<Part>) -> Part = { it.value }
private val setPartValue: (MutableState<Part>, Part) -> Unit = { m, v -> m.value = v }
private val taskValue: (MutableState<Task>) -> Task = { it.value }
private val setTaskValue: (MutableState<Task>, Task) -> Unit = { m, v -> m.value = v }
private val timeValue: (MutableState<TimeEntry>) -> TimeEntry = { it.value }
private val setTimeValue: (MutableState<TimeEntry>, TimeEntry) -> Unit = { m, v -> m.value = v }

@Composable
private fun projectScreenEmpty(projects: State<List<Project>?>, padding: PaddingValues) {
    val loaded = projects.value
    // A null list means projects are still loading; a loaded list without this project means it
    // was deleted.
    if (loaded == null) {
        Loading(padding)
    } else {
        EmptyState(Icons.TwoTone.SearchOff, t("Not found"), t("This project was deleted."))
    }
}

@Composable
private fun RowScope.projectScreenAction(write: Boolean, nav: Nav, id: String) {
    // The edit action is shown only to users with write access.
    if (write) {
        IconButton(
            onClick = { nav.open("projectedit/$id") },
            content = { Icon(Icons.TwoTone.Edit, t("Edit")) },
        )
    }
}

@Composable
private fun projectScreenAdd(
    write: Boolean,
    p: Project,
    id: String,
    today: LocalDate,
    role: Role,
    nav: Nav,
    partDelegate: MutableState<Part>,
    taskDelegate: MutableState<Task>,
    timeDelegate: MutableState<TimeEntry>,
) {
    // Read-only users get no add button on any tab.
    if (!write) return
    // Overview and tasks share the add-task button; each other tab adds its own kind of item.
    when (partDelegate.value) {
        Part.OVERVIEW, Part.TASKS ->
            Fab(t("Add task"), Icons.TwoTone.Add) {
                // A new task takes a fresh id, the project's org and this project's id, with an
                // empty title to be filled in later.
                setTaskValue(taskDelegate, Task(newId(), p.orgId, id, ""))
            }
        Part.TIME ->
            Fab(t("Add hours"), Icons.TwoTone.Add) {
                // New hours start at zero minutes on today's date.
                setTimeValue(timeDelegate, TimeEntry(newId(), p.orgId, id, minutes = 0, day = today))
            }
        Part.MONEY ->
            if (role.canBank) {
                Fab(t("Add expense"), Icons.TwoTone.Add) { nav.newExpense(id) }
            }
    }
}

@Composable
private fun projectScreenBody(
    paid: Boolean,
    nav: Nav,
    partDelegate: MutableState<Part>,
    timerDelegate: State<Timer>,
    id: String,
    actions: Actions,
    p: Project,
    client: Client?,
    today: LocalDate,
    done: Int,
    tasks: List<Task>,
    spent: Long,
    times: List<TimeEntry>,
    earned: Long,
    write: Boolean,
    work: Work,
    waiting: List<Document>,
    open: Long,
    role: Role,
    ledgerDelegate: State<Ledger>,
    live: List<Expense>,
    docs: List<Document>,
    costs: List<Expense>,
    repo: Repository,
    taskDelegate: MutableState<Task>,
    timeDelegate: MutableState<TimeEntry>,
    pad: PaddingValues,
) {
    LazyColumn(
        Modifier.fillMaxSize().padding(pad),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The list scope is passed along so the helper can add its items to this column.
        projectLazyContent(
            paid, id, write, p, tasks, times, docs, costs, role, client, nav,
            partDelegate, timerDelegate, actions, today, done, spent, earned, work,
            taskDelegate, waiting, open, ledgerDelegate, timeDelegate, live, repo,
            this,
        )
    }
}
