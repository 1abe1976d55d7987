package com.lanvera.app.data

import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Formats
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Money
import com.lanvera.app.domain.t
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class Work(
    internal val r: Repository,
    internal val db: AppDatabase,
    private val places: Flow<List<Place>>,
    private val projects: Flow<List<Project>>,
    private val tasks: Flow<List<Task>>,
    private val times: Flow<List<TimeEntry>>,
) {
    // Turns a project's open billable hours into a draft invoice. The hours of
    // each known task make one line, the rest one line under the project's name,
    // priced by what an hour costs. The hours are then linked to the invoice.
    suspend fun billTime(projectId: String): Document = r.write {
        val project = db.projects().byIds(listOf(projectId)).first()
        needPack(project.orgId, "projects")
        r.needSell(project.orgId)
        val client = project.clientId?.let { db.clients().byIds(listOf(it)).firstOrNull() }
            ?: throw RuleException(t("Choose the client of this project first."))
        if (project.rate <= 0) {
            throw RuleException(t("Set what an hour costs on this project first."))
        }
        // Only this project's billable hours that no document has billed yet.
        val hours = db.times().watchAll(project.orgId).first().filter {
            it.projectId == project.id && it.billable && !billed(it, documentsOf(it))
        }
        if (hours.isEmpty()) throw RuleException(t("There are no hours left to charge."))

        val taskTitles = db.tasks().watchAll(project.orgId).first().associate { it.id to it.title }

        var invoice = r.newDocument(DocType.INVOICE, client)
        // Hours whose task is missing or unknown fall into the null group, which takes the
        // project's name. Groups are never empty, so days() can take min and max safely. Quantity
        // is minutes×1000/60, so 90 minutes gives 1500.
        val lines = hours.groupBy { it.taskId?.takeIf { id -> id in taskTitles } }
            .map { (taskId, days) ->
                    LineItem(
                        id = newId(),
                        name = taskId?.let { taskTitles[it] } ?: project.name,
                        detail = days.days(),
                        quantity = Money.mulDiv(days.sumOf { it.minutes }, 1000, 60),
                        unit = t("hour"),
                        // What an hour costs, not what a quantity costs.
                        price = project.rate,
                    )
            }
        invoice = invoice.copy(
            items = lines,
            currency = project.currency,
            projectId = project.id,
        )
        r.saveDraft(invoice)

        // The hours are marked billed inside the same write as the draft, so a second call finds
        // none left and throws rather than charging them twice.
        db.times().upsert(hours.map {
            it.copy(documentId = invoice.id, billed = true, stopped = r.now())
        })
        invoice
    }

    // "14 April" or "14 April to 16 April"
    private fun List<TimeEntry>.days(): String {
        // Never empty here, as minOf and maxOf would throw on an empty list.
        val first = minOf { it.workedOn }
        val last = maxOf { it.workedOn }
        return if (first == last) Formats.date.write(first)
        else t("{0} to {1}", Formats.date.write(first), Formats.date.write(last))
    }

    // Returns the requested place when it exists and isn't deleted; otherwise the
    // organisation's own place, created as the main store when it is missing.
    internal suspend fun placeOf(orgId: String, requested: String?): String {
        // A requested orgId is not returned here, so it goes through the check below that creates
        // the main store when it is missing.
        if (requested != null && requested != orgId && db.places().byIds(listOf(requested)).any { !it.deleted }) {
            return requested
        }
        if (db.places().byIds(listOf(orgId)).isEmpty()) {
            db.places().upsert(
                listOf(
                    Place(
                        id = orgId,
                        organizationId = orgId,
                        name = t("Main store"),
                        createdAt = 1L,
                        updatedAt = 1L,
                        dirty = true,
                    )
                )
            )
        }
        return orgId
    }

}
