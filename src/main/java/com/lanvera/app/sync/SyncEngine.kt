package com.lanvera.app.sync

import androidx.room.withTransaction
import com.lanvera.app.data.Access
import com.lanvera.app.data.Activity
import com.lanvera.app.data.Adjustment
import com.lanvera.app.data.AppDatabase
import com.lanvera.app.data.Business
import com.lanvera.app.data.Client
import com.lanvera.app.data.Cloud
import com.lanvera.app.data.Document
import com.lanvera.app.data.Expense
import com.lanvera.app.data.Notice
import com.lanvera.app.data.NoticeGroup
import com.lanvera.app.data.NoticeKind
import com.lanvera.app.data.Order
import com.lanvera.app.data.Payment
import com.lanvera.app.data.Place
import com.lanvera.app.data.PlanInfo
import com.lanvera.app.data.Prefs
import com.lanvera.app.data.Project
import com.lanvera.app.data.Recurring
import com.lanvera.app.data.RuleException
import com.lanvera.app.data.Service
import com.lanvera.app.data.Session
import com.lanvera.app.data.StockMove
import com.lanvera.app.data.Supplier
import com.lanvera.app.data.SyncRow
import com.lanvera.app.data.Task
import com.lanvera.app.data.Tax
import com.lanvera.app.data.TimeEntry
import com.lanvera.app.domain.Role
import com.lanvera.app.domain.t
import java.time.OffsetDateTime
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Sends this device's changes to the cloud and brings the other members'
 *  changes down. One sync at a time: other requests wait on the lock. */
class SyncEngine(
    private val db: AppDatabase,
    private val prefs: Prefs,
    private val api: SupabaseApi,
) {
    private val lock = Mutex()

    /** Synced in this order; activity is add-only and comes last. */
    private val tables: List<Table<out SyncRow>> = listOf(
        Table("organizations", Business.serializer(), db.business()),
        Table("taxes", Tax.serializer(), db.taxes()),
        Table("services", Service.serializer(), db.services()),
        Table("clients", Client.serializer(), db.clients()),
        Table("suppliers", Supplier.serializer(), db.suppliers()),
        Table("places", Place.serializer(), db.places()),
        Table("projects", Project.serializer(), db.projects()),
        Table("documents", Document.serializer(), db.documents()),
        Table("payments", Payment.serializer(), db.payments()),
        Table("adjustments", Adjustment.serializer(), db.adjustments()),
        Table("expenses", Expense.serializer(), db.expenses()),
        Table("orders", Order.serializer(), db.orders()),
        Table("tasks", Task.serializer(), db.tasks()),
        Table("time_entries", TimeEntry.serializer(), db.times()),
        Table("stock_moves", StockMove.serializer(), db.moves()),
        Table("recurring", Recurring.serializer(), db.recurring()),
        Table("activity", Activity.serializer(), db.activity(), addOnly = true),
    )

    /** The saved token, renewed when it is about to expire. Only a definite
     *  answer from the server counts as the account being gone; a dropped
     *  connection must never sign this device out. */
    private suspend fun token(): String {
        val session = prefs.cloud.value.session
            ?: throw ApiException(401, t("Sign in to continue."))
        // A token with more than a minute left is used as it is. For example, 61,000 ms left is
        // reused, while 60,000 ms or less triggers a refresh.
        if (session.expiresAt - System.currentTimeMillis() > 60000L) return session.accessToken
        try {
            val renewed = api.refresh(session.refreshToken)
            prefs.updateCloud { it.copy(session = renewed, needsSignIn = false) }
            return renewed.accessToken
        } catch (e: ApiException) {
            // Only 400 to 403 from the refresh mean the account is gone. Anything else, such as a
            // 5xx, 429 or a network failure, is rethrown and leaves needsSignIn unset.
            if (e.code !in 400..403) throw e
        }
        // From here on, sync() returns early until open() clears the flag.
        prefs.updateCloud { it.copy(needsSignIn = true) }
        // One notice per expired token.
        prefs.cloud.value.active?.let { orgId ->
            db.notices().add(listOf(
                Notice(
                    id = "ACCOUNT|${session.expiresAt}", orgId = orgId, kind = NoticeKind.ACCOUNT,
                    route = "account", at = System.currentTimeMillis(),
                )
            ))
        }
        throw ApiException(401, t("Your sign-in has expired. Sign in again to keep syncing."))
    }

    /** Fetches the token under the same lock the sync holds; the work itself
     *  runs after the lock is released. */
    suspend fun <T> withToken(block: suspend (String) -> T): T {
        // The lock is released before [block] runs, so a slow call does not hold up sync. Holding
        // it would also deadlock any block that calls sync(), because Mutex is not reentrant.
        val token = lock.withLock { token() }
        return block(token)
    }

    suspend fun sync(): Unit = lock.withLock {
        val session = prefs.cloud.value
        // A missing session or one that needs sign-in skips the sync without touching the stored
        // error.
        if (session.session == null || session.needsSignIn) return@withLock
        try {
            // token() is called directly rather than through withToken, because this function
            // already holds the non-reentrant lock.
            val token = token()
            publishPending(token)
            // This runs before the table loop, so organisations that lost access are dropped and
            // never pushed or pulled.
            val gone = refreshAccess(token)
            // A changed display name is sent once.
            if (prefs.nameToSend) {
                api.rpc(token, "set_my_name",
                    buildJsonObject { put("p_name", prefs.cloud.value.displayName) })
                prefs.nameToSend = false
            }

            val failures = mutableListOf<String>()
            // Up first, then down.
            for (org in prefs.cloud.value.orgs.keys) {
                // Only failures from the second pass are reported; first-pass failures are
                // replaced.
                var left = tables.flatMap { push(it, token, org) }
                // Failed uploads get one more pass over every table.
                if (left.isNotEmpty()) left = tables.flatMap { push(it, token, org) }
                // Pulls run even when some uploads failed.
                for (table in tables) pull(table, token, org)
                failures += left
            }
            // Plans last, for every organisation still held.
            for (org in prefs.cloud.value.orgs.keys) refreshPlan(token, org)

            // Upload failures take precedence over the lost-access message, and only the first
            // failure's text is shown. An empty note still stamps lastSync.
            val note = when {
                failures.isNotEmpty() ->
                    t("{0} change(s) could not be uploaded: {1}", failures.size, failures.first())
                gone.isEmpty() -> ""
                else -> t(
                    "You no longer have access to {0}, so those records were removed from this phone.",
                    gone.joinToString(),
                )
            }
            prefs.updateCloud { it.copy(lastSync = System.currentTimeMillis(), problem = note) }
        } catch (e: ApiException) {
            // On failure, problem is set but lastSync keeps its previous value.
            prefs.updateCloud { it.copy(problem = e.message ?: "") }
            throw e
        }
    }

    // ---- plan and packs --------------------------------------------------

    /** Fetches one organisation's plan. Apart from 401 and server errors, a
     *  failure is ignored and the previous plan stays. */
    private suspend fun refreshPlan(token: String, org: String) {
        try {
            val body = api.rpc(token, "my_plan", buildJsonObject { put("p_org", org) })
            prefs.setPlan(org, cloudJson.decodeFromJsonElement(PlanInfo.serializer(), body))
        } catch (e: ApiException) {
            // A 429 is ignored here, unlike in push.
            if (e.code == 401 || e.code >= 500) throw e
        }
    }

    /** The add-on packs, at most every twelve hours unless [now] is set. */
    suspend fun refreshPacks(now: Boolean = false) {
        // Twelve hours is 43,200,000 ms.
        if (!now && System.currentTimeMillis() - prefs.packsAt <= 12 * 60 * 60 * 1000L) return
        val body = api.packs()
        prefs.setPacks(cloudJson.decodeFromJsonElement(PlanInfo.serializer(), body))
    }

    /** One plan, with a token of its own. */
    suspend fun refreshPlan(org: String) = withToken { token -> refreshPlan(token, org) }

    private suspend fun publishPending(token: String) {
        // The loop iterates a snapshot taken at the start, so updateCloud inside it does not
        // change what is visited.
        for (id in prefs.cloud.value.pending) {
            val created = db.business().byIds(listOf(id)).firstOrNull()
            if (created != null) {
                val result = api.rpc(token, "create_org", buildJsonObject {
                    put("p_id", created.id)
                    put("p_name", created.name)
                    put("p_display_name", prefs.cloud.value.displayName)
                })
                // A created organisation stays pending. refreshAccess removes it once the
                // membership comes back. A missing local row or a null result drops it from
                // pending straight away.
                if (result != null) continue
            }
            prefs.updateCloud { it.copy(pending = it.pending - id) }
        }
    }

    private suspend fun refreshAccess(token: String): List<String> {
        // sync() has already checked that the session is not null.
        val me = prefs.cloud.value.session!!.userId
        val members = api.members(token, userId = me).associateBy { it.orgId }
        // These are organisations held on this phone that the server no longer lists for this
        // user.
        val gone = prefs.cloud.value.orgs.keys - members.keys
        // Names first — once the records are gone there is nothing left to
        // look them up by.
        val names = db.business().byIds(gone.toList()).map { it.name }
        for (orgId in gone) {
            drop(orgId)
        }
        for (m in members.values) {
            val held = prefs.cloud.value.orgs[m.orgId]
            // A series already held is reused, so register_device runs once per organisation until
            // it is forgotten. The reply must be a JSON integer.
            val series = held?.series ?: api.rpc(token, "register_device", buildJsonObject {
                put("p_org", m.orgId)
                put("p_device_id", prefs.deviceId)
            }).jsonPrimitive.int
            prefs.updateCloud { c ->
                c.copy(
                    orgs = c.orgs + (m.orgId to Access(Role.valueOf(m.role), series)),
                    pending = c.pending - m.orgId,
                    // A display name already set stays.
                    displayName = c.displayName.ifBlank { m.displayName },
                )
            }
        }
        return names
    }

    private suspend fun <T : SyncRow> push(table: Table<T>, token: String, org: String): List<String> {
        val failures = mutableListOf<String>()
        val dirty = table.dao.dirty(org)
        // Organisations go up one row per request.
        for (chunk in dirty.chunked(if (table.name == "organizations") 1 else 100)) {
            try {
                send(table, token, chunk)
            } catch (e: ApiException) {
                // These codes abort the whole sync. No later table or organisation is tried.
                if (e.code == 401 || e.code >= 500 || e.code == 429) throw e
                // Refused: the local change is given up.
                if (e.code == 403) { discard(table, chunk, org); continue }
                if (chunk.size == 1) { failures += e.message ?: ""; continue }
                // One refused row must not hold up the ones beside it.
                for (row in chunk) {
                    try { send(table, token, listOf(row)) }
                    catch (e2: ApiException) {
                        if (e2.code == 401 || e2.code >= 500 || e2.code == 429) throw e2
                        if (e2.code == 403) { discard(table, listOf(row), org); continue }
                        failures += e2.message ?: ""
                    }
                }
            }
        }
        return failures
    }

    private suspend fun <T : SyncRow> send(table: Table<T>, token: String, batch: List<T>) {
        val rows = batch.map { cloudJson.encodeToJsonElement(table.serializer, it).jsonObject }
        // What the server actually stored.
        val stored = if (table.name == "organizations")
            // This relies on the chunk size of 1 for organisations.
            api.patch(token, table.name, batch[0].id, rows[0])
        else
            api.upsert(token, table.name, JsonArray(rows), table.addOnly)
        // Rows are matched back by id.
        val back = stored.map { cloudJson.decodeFromJsonElement(table.serializer, it) }.associateBy { it.id }
        db.withTransaction {
            // Local rows take the server's stored copies. A row whose cached copy changed since it
            // was sent is left as it is.
            val touched = table.dao.byIds(batch.map { it.id }).associateBy { it.id }
            // Rows gone from the cache are skipped; unanswered ones are stored via clean.
            table.dao.upsert(batch.filter { touched[it.id]?.updatedAt == it.updatedAt }.map { back[it.id] ?: clean(table, it) })
        }
    }

    /** The row as it crosses the wire: fields the serializer leaves out are
     *  reset to their defaults. */
    private fun <T : SyncRow> clean(table: Table<T>, row: T): T =
        cloudJson.decodeFromJsonElement(table.serializer, cloudJson.encodeToJsonElement(table.serializer, row))

    private suspend fun <T : SyncRow> discard(table: Table<T>, rows: List<T>, org: String) {
        // Organisations stay, cleaned of their local changes; other rows go.
        if (table.name == "organizations") {
            // The row is round-tripped through the serializer to strip fields that never cross the
            // wire.
            table.dao.upsert(rows.map { clean(table, it) })
        } else {
            table.dao.hardDelete(rows.map { it.id })
        }
        // Back to the start, so the next pull brings the server's copy.
        prefs.setCursor(org, table.name, null)
    }

    private suspend fun <T : SyncRow> pull(table: Table<T>, token: String, orgId: String) {
        val pageSize = 300
        val saved = prefs.cursor(orgId, table.name)
        // A null cursor pulls from the start. For example, a cursor of 12:00:30 asks again from
        // 12:00:15. Rows seen twice are simply upserted again.
        var seek = saved?.let { at ->
            // Fifteen seconds of overlap with the last pass.
            OffsetDateTime.parse(at).minusSeconds(15).toString() to "00000000-0000-0000-0000-000000000000"
        }
        // A first pull of activity, which has no cursor, raises no notices, so the whole history
        // is not announced.
        val resumed = seek != null
        while (true) {
            // An organisation row is its own organisation, so it is matched on id.
            val filter = if (table.name == "organizations") "id" else "org_id"
            val rows = api.page(token, table.name, filter, orgId, seek, pageSize)
            // An empty page leaves the cursor where it was.
            if (rows.isEmpty()) return
            val typed = rows.map { cloudJson.decodeFromJsonElement(table.serializer, it) }
            db.withTransaction {
                // A dirty local row is kept unless the received copy is newer.
                val local = table.dao.byIds(typed.map { it.id }).associateBy { it.id }
                // On equal updatedAt, the dirty local row wins.
                table.dao.upsert(typed.filter { local[it.id]?.dirty != true || it.updatedAt > local.getValue(it.id).updatedAt })
                // Only a device that already held a cursor hears about the
                // activity it pulls; local was read before the upsert, so this picks first-time rows.
                if (resumed && table.name == "activity") {
                    tell(typed.filterIsInstance<Activity>().filter { it.id !in local })
                }
            }
            // Advanced only after the batch is written: a failure then asks
            // from the same point again.
            val last = rows.last()
            // Every row must carry synced_at and id. getValue throws if either is missing.
            val position = last.getValue("synced_at").jsonPrimitive.content
            prefs.setCursor(orgId, table.name, position)
            seek = position to last.getValue("id").jsonPrimitive.content
            // A short page is taken as the end, which saves one empty request.
            if (rows.size < pageSize) return
        }
    }

    // ---- other members' changes --------------------------------------------

    /** Other members' activity on documents, payments, adjustments, orders
     *  and projects becomes team notices, unless those are turned off. */
    private suspend fun tell(rows: List<Activity>) {
        if (prefs.notices.value.off.contains(NoticeGroup.TEAM)) return
        val mine = prefs.cloud.value.displayName
        // Own changes are recognised by display name, so a member with the same name is also
        // skipped.
        rows.filter {
            it.entityId != null &&
                it.entityType in listOf("INVOICE", "QUOTE", "PAYMENT", "ADJUSTMENT", "ORDER", "PROJECT") &&
                it.actorName != mine
        }.map { row ->
            val where = when (row.entityType) {
                "ORDER" -> "order/"; "PAYMENT" -> "receipt/"
                "ADJUSTMENT" -> "correction/"; "PROJECT" -> "project/"
                else -> "document/"
            }
            // The id comes from the activity row, so a row pulled again in the overlap gives the
            // same notice id.
            Notice(
                id = "TEAM|${row.id}", orgId = row.orgId, kind = NoticeKind.TEAM,
                who = row.actorName, route = where + row.entityId, message = row.message,
                at = row.updatedAt,
            )
        }.let { db.notices().add(it) }
    }

    // ---- account ---------------------------------------------------------

    /** Refuses a second account while another account's organisations are
     *  held on this phone. */
    suspend fun open(s: Session) {
        val held = prefs.cloud.value
        // The same user signing in again, or any account on a phone with no organisations, passes.
        if (held.orgs.isNotEmpty() && held.session != null && held.session.userId != s.userId)
            throw RuleException(t("This phone belongs to another account. Sign out of it first."))
        prefs.updateCloud {
            it.copy(
                session = s,
                // A name already set stays.
                displayName = it.displayName.ifBlank { s.name },
                needsSignIn = false, problem = "",
            )
        }
        // Sync errors propagate to the caller after the session has been saved.
        sync()
    }

    /** Queues the organisation for the cloud and syncs. */
    suspend fun publish(business: Business, displayName: String) {
        prefs.updateCloud {
            it.copy(
                pending = it.pending + business.id,
                displayName = displayName.ifBlank { it.displayName },
            )
        }
        sync()
    }

    suspend fun joinWithCode(code: String, displayName: String) {
        val joined = withToken { token -> api.rpc(token, "join_org", buildJsonObject {
            put("p_code", code)
            put("p_display_name", displayName)
        }) }
        // join_org answers with the organisation id as a string.
        val orgId = joined.jsonPrimitive.content
        prefs.updateCloud { it.copy(displayName = displayName.ifBlank { it.displayName }) }
        sync()
        // This is set after sync so the joined organisation's records and access are already
        // stored.
        prefs.setActive(orgId)
    }

    /** The code the last successful [inviteMember] made. */
    var lastInviteCode = ""
        private set

    /** Makes a one-time invite into [business] for [role]; null when it worked, else why not. */
    suspend fun inviteMember(business: Business, role: Role, name: String): String? = try {
        lastInviteCode = withToken { token -> api.rpc(token, "create_invite", buildJsonObject {
            put("p_org", business.id)
            put("p_role", role.name)
            put("p_name", name)
        }) }.jsonPrimitive.content
        null
    } catch (e: ApiException) {
        e.message
    }

    /** Unless signing out everywhere, a failed remote sign-out is ignored and
     *  the account is forgotten on this phone anyway. */
    suspend fun signOut(everywhere: Boolean = false) {
        // A failed sign-out everywhere throws, and the account stays on this phone.
        if (everywhere) withToken { api.signOut(it, true) }
        else runCatching { withToken { api.signOut(it) } }
        // This runs under the lock so no sync runs while the account is forgotten.
        lock.withLock { forgetAccount() }
    }

    suspend fun deleteAccount() {
        // If the server call fails, nothing is forgotten locally.
        withToken { api.rpc(it, "delete_account") }
        lock.withLock { forgetAccount() }
    }

    /** Deletes the organisation in the cloud if it is held there, then on
     *  this phone. */
    suspend fun deleteBusiness(id: String) {
        // An organisation never published is deleted only on this phone.
        if (id in prefs.cloud.value.orgs) {
            withToken { token ->
                api.rpc(token, "delete_org", buildJsonObject { put("p_org", id) })
            }
        }
        lock.withLock { drop(id) }
    }

    private suspend fun forgetAccount() {
        // This cannot be cancelled, so records and account state are never half cleared.
        withContext(NonCancellable) {
            // Records first, then the account itself.
            for (orgId in prefs.cloud.value.orgs.keys) drop(orgId)
            // Only cloud organisations were dropped, so any remaining local business keeps the
            // display name.
            val hasLocal = db.business().all().isNotEmpty()
            prefs.updateCloud {
                Cloud(active = it.active, displayName = if (hasLocal) it.displayName else "")
            }
        }
    }

    /** Removes an organisation's records from this phone and forgets it; not
     *  cancellable once started. Every cached row of the org goes, table by table
     *  in reverse order, then its notices. */
    private suspend fun drop(org: String) {
        withContext(NonCancellable) {
            db.withTransaction {
                // All tables are cleared in one transaction, and prefs forget the organisation
                // only after it commits. Tables are emptied in the reverse of their order in
                // tables; notices go last.
                tables.asReversed().forEach { it.dao.deleteAll(org) }
                db.notices().deleteAll(org)
            }
            prefs.forget(org)
        }
    }
}
