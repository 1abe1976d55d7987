package com.lanvera.app.data

import com.lanvera.app.domain.TaskStatus
import com.lanvera.app.domain.t
import java.util.UUID
import kotlin.text.Charsets
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest

class Work(internal val r: Repository) {

    internal val db = r.db

    // Each list follows the current organization.
    val suppliers: Flow<List<Supplier>> = r.org.flatMapLatest { o -> db.suppliers().watch(o) }
    val places: Flow<List<Place>> = r.org.flatMapLatest { o -> db.places().watch(o) }
    val projects: Flow<List<Project>> = r.org.flatMapLatest { o -> db.projects().watch(o) }
    val tasks: Flow<List<Task>> = r.org.flatMapLatest { o -> db.tasks().watch(o) }
    val times: Flow<List<TimeEntry>> = r.org.flatMapLatest { o -> db.times().watch(o) }
    val orders: Flow<List<Order>> = r.org.flatMapLatest { o -> db.orders().watch(o) }
    val levels: Flow<List<Level>> = r.org.flatMapLatest { o -> db.levels().watch(o) }
    val moves: Flow<List<StockMove>> = r.org.flatMapLatest { o -> db.moves().watch(o) }
    /**
     * Unlike the lists above, this one does not follow the organization; it watches the item
     * directly.
     */
    fun movesOf(item: String): Flow<List<StockMove>> = db.moves().watchItem(item)

    // Every write asks whether this role in the organization may change things.
    private fun needWrite(org: String) {
        if (!r.prefs.cloud.value.role(org).canWrite) {
            throw RuleException(t("Your role can only look."))
        }
    }

    /** Does this organization hold a pack that gives these things. */
    private fun has(org: String, feature: String): Boolean {
        val info = r.prefs.planOf(org)
        // An organization with no plan holds no pack.
        return info != null && info.has(feature)
    }

    /** Write access plus the pack that gives [feature]. */
    internal fun needPack(org: String, feature: String) {
        needWrite(org)
        if (!has(org, feature)) {
            // Any feature other than "projects" gets the stock message.
            val falta = if (feature == "projects") t("Projects come with the Growth and Scale packs.")
                        else t("Stock comes with the Growth and Scale packs.")
            throw RuleException(falta)
        }
    }

    // The same text always gives the same id.
    private fun fixed(text: String): String =
        UUID.nameUUIDFromBytes(text.toByteArray(Charsets.UTF_8)).toString()

    suspend fun saveSupplier(s: Supplier) = r.write {
        needWrite(s.orgId)
        // Checks throw before the upsert, so a rejected save writes nothing.
        if (s.name.isBlank()) throw RuleException(t("Enter a name."))
        db.suppliers().upsert(listOf(s.copy(
            name = s.name.trim(),
            createdAt = if (s.createdAt > 0) s.createdAt else r.now(), updatedAt = r.now(),
            dirty = true
        )))
        r.log(s.orgId, "SUPPLIER", s.id,
            if (s.archived) t("Archived supplier {0}", s.name) else t("Saved supplier {0}", s.name))
    }

    suspend fun saveProject(p: Project) = r.write {
        needPack(p.orgId, "projects")
        if (p.name.isBlank()) throw RuleException(t("Enter a name."))
        // A last day equal to the first day is allowed.
        if (p.dueOn != null && p.dueOn!! < p.startOn)
            throw RuleException(t("The last day is before the first."))
        // Read before the upsert: no earlier row means a new project, and an earlier row lets a
        // status change be logged.
        val before = db.projects().byIds(listOf(p.id)).firstOrNull()
        db.projects().upsert(listOf(p.copy(
            name = p.name.trim(),
            createdByName = p.createdByName.ifBlank { r.actor },
            createdAt = if (p.createdAt > 0) p.createdAt else r.now(), updatedAt = r.now(),
            dirty = true
        )))
        // A deleted project also stops a timer running on it.
        if (p.deleted) {
            // The timer is cleared only when it runs on this project.
            if (r.prefs.timer.value?.projectId == p.id) r.prefs.setTimer(null)
            r.log(p.orgId, "PROJECT", p.id, t("Deleted project {0}", p.name))
        }
        else if (before == null) r.log(p.orgId, "PROJECT", p.id, t("Started project {0}", p.name))
        else if (before.status != p.status)
            r.log(p.orgId, "PROJECT", p.id, t("{0} is now: {1}", p.name, p.status.label))
    }

    suspend fun saveTask(task: Task) = r.write {
        needPack(task.orgId, "projects")
        if (task.title.isBlank()) throw RuleException(t("Say what has to be done."))
        // Read before the upsert so the old status can tell whether the task has only just been
        // finished.
        val before = db.tasks().byIds(listOf(task.id)).firstOrNull()
        val concluiu = task.status == TaskStatus.DONE
        // A finished task keeps the day it was first marked done, and only gets today when it had
        // none; any other status clears the day.
        db.tasks().upsert(listOf(task.copy(
            title = task.title.trim(),
            doneOn = if (concluiu) (before?.doneOn ?: r.today()) else null,
            createdAt = if (task.createdAt > 0) task.createdAt else r.now(), updatedAt = r.now(),
            dirty = true
        )))
        // A task that has just been finished marks its due notice read and is logged.
        if (concluiu && before?.status != TaskStatus.DONE) {
            db.notices().read("TASK_DUE|${task.id}|${task.dueOn}")
            r.log(task.orgId, "PROJECT", task.projectId, t("Finished: {0}", task.title))
        }
    }

}
