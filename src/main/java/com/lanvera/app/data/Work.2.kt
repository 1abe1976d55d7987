package com.lanvera.app.data

import com.lanvera.app.domain.t
import kotlinx.coroutines.flow.Flow

class Work(
    val r: Repository,
    val db: AppDatabase,
    private val times: Flow<List<TimeEntry>>,
) {
    /** Saves a time entry. Time already billed on an invoice can no longer be changed. */
    suspend fun saveTime(e: TimeEntry) = r.write {
        needPack(e.orgId, "projects")
        // Same range as the timer's clamp, so a stopped timer passes this check.
        if (e.minutes !in 1..1440) {
            throw RuleException(t("Enter between 1 minute and 24 hours."))
        }
        val old = db.times().byIds(listOf(e.id)).firstOrNull()
        // The stored entry decides; an id with no stored entry is never blocked here.
        if (old != null && billed(old, documentsOf(old))) {
            throw RuleException(t("This time is on an invoice and can no longer be changed."))
        }
        // A set createdAt is kept on edits; only the edit time is refreshed.
        db.times().upsert(
            listOf(
                e.copy(
                    person = e.person.ifBlank { r.actor },
                    createdAt = e.createdAt.takeIf { it > 0 } ?: r.now(),
                    edited = r.now(),
                    dirty = true,
                ),
            ),
        )
    }

    private suspend fun documentsOf(entry: TimeEntry) =
        entry.documentId?.let { db.documents().byIds(listOf(it)) } ?: emptyList()

    // ─── Timer: kept in the prefs, filed as time when stopped ───

    fun startTimer(p: Project, taskId: String?) {
        needPack(p.orgId, "projects")
        r.prefs.setTimer(Timer(p.orgId, p.id, taskId, r.now()))
    }

    /** Stops the timer and, on request, files the time at once. Returns the minutes counted. */
    suspend fun stopTimer(keep: Boolean = true): Int {
        val timer = r.prefs.timer.value ?: return 0
        // Rounded to the nearest minute, kept between 1 minute and 24 hours
        val minutes = ((r.now() - timer.startedAt + 30_000) / 60_000)
            .coerceIn(1, 1440).toInt()
        // For example, 89 s gives (89,000 + 30,000) / 60,000 = 1 minute, 90 s gives 2, and 10 s
        // still counts as 1.
        if (keep) {
            saveTime(
                TimeEntry(
                    id = newId(), orgId = timer.orgId, projectId = timer.projectId,
                    taskId = timer.taskId, minutes = minutes, date = r.today(),
                ),
            )
        }
        // Cleared only after the save succeeds; if saveTime throws, the timer stays set and the
        // counted time is not lost.
        r.prefs.setTimer(null)
        return minutes
    }

    // ─── Documents: filing links a document to a project ───

    suspend fun fileDocument(id: String, project: String) = r.write {
        val document = r.document(id)
            ?: throw RuleException(t("This document no longer exists."))
        needPack(document.orgId, "projects")
        r.needSell(document.orgId)
        db.documents().upsert(
            listOf(
                document.copy(
                    projectId = project, dirty = true, edited = r.now(),
                ),
            ),
        )
    }

}
