package com.lanvera.app.data

import com.lanvera.app.domain.Money
import com.lanvera.app.domain.TaskStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import java.time.LocalDate

/**
 * The notice pipeline. [notices] gathers every alert for a business; their identity
 * strings carry the underlying facts. [stands] says whether reported news is still true.
 */
class Work(
    private val db: AppDatabase,
    private val repository: Repository,
) {
    private val projects: Flow<List<Project>> = db.storage { it.projects().watchAll(it.orgId) }
    private val tasks: Flow<List<Task>> = db.storage { it.tasks().watchAll(it.orgId) }
    private val moves: Flow<List<StockMove>> = db.storage { it.moves().watchAll(it.orgId) }
    internal suspend fun notices(business: Business, today: LocalDate): List<Notice> = buildList {
        // Keyed by item and its latest inbound move, so an item that stays low keeps
        // the same identity.
        if (has(business.id, "inventory")) {
            lows(business.id).forEach { (item, quantity) ->
                val since = db.moves().lastIn(item.id)
                add(Notice(
                    id = "LOW_STOCK|${item.id}|$since",
                    orgId = business.id,
                    kind = NoticeKind.LOW_STOCK,
                    title = item.name,
                    body = Money.quantity(quantity),
                    route = "stock/${item.id}",
                    happenedAt = repository.now(),
                ))
            }
        }
        // Low-stock notices stay; only task notices need projects.
        if (!has(business.id, "projects")) return@buildList
        val open = db.projects().watchAll(business.id).first()
            .filter { it.status.open }
            .associateBy(Project::id)
        // Window is inclusive: with today the 10th, tasks due from the 3rd through the 10th count;
        // later due dates wait.
        val horizon = today.minusDays(7)
        db.tasks().watchAll(business.id).first()
            .filter { it.status != TaskStatus.DONE && it.projectId in open }
            .filter { task -> task.dueOn?.let { !it.isBefore(horizon) && !it.isAfter(today) } == true }
            // The due date is part of the identity, so rescheduling yields a new notice.
            .forEach { task ->
                add(Notice(
                    id = "TASK_DUE|${task.id}|${task.dueOn}",
                    orgId = business.id,
                    kind = NoticeKind.TASK_DUE,
                    title = open.getValue(task.projectId).name,
                    dueOn = task.dueOn,
                    detail = task.title,
                    route = "project/${task.projectId}",
                    happenedAt = repository.now(),
                ))
            }
    }

    private suspend fun lows(orgId: String): List<Pair<Service, Long>> {
        val onHand = db.moves().watchLevels(orgId).first()
            .groupBy(Level::itemId)
            .mapValues { (_, moves) -> moves.sumOf { it.quantityMilli } }
        return db.services().watchAll(orgId).first()
            .filter {
                // Items with no recorded levels never count as low.
                it.trackStock && !it.archived && it.lowMilli != null &&
                    onHand.containsKey(it.id)
            }
            .map { it to onHand.getValue(it.id) }
            .filter { (item, quantity) -> quantity <= item.lowMilli!! }
    }

    /** Whether reported news is still true. */
    internal suspend fun stands(notice: Notice): Boolean = when (notice.kind) {
        // Matches on route, not id, so the notice stands while the item stays low, even after a
        // newer inbound move.
        NoticeKind.LOW_STOCK -> lows(notice.orgId).any { (item, _) ->
            "stock/${item.id}" == notice.route
        }
        NoticeKind.TASK_DUE -> {
            // Relies on the id layout built in notices: index 1 is the task id, index 2 the due
            // date as LocalDate.toString wrote it.
            val (taskId, due) = notice.id.split('|').let { it[1] to it[2] }
            db.tasks().byIds(listOf(taskId)).any {
                // The notice stops standing once the task is deleted, done or rescheduled; a null
                // due date never matches.
                !it.deleted && it.status != TaskStatus.DONE && it.dueOn.toString() == due
            }
        }
        else -> true
    }

}
