package com.lanvera.app.data

import android.content.Context
import androidx.core.content.edit
import com.lanvera.app.domain.Language
import com.lanvera.app.domain.Role
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * Small key-value state kept in SharedPreferences. The sign-in secret and the session are sealed
 * with [SecretBox] before they are stored.
 */
class Prefs(context: Context, private val box: SecretBox) {
    /**
     * Every key below lives in this one private file; the companion's language reader opens the
     * same file by name.
     */
    private val sp = context.getSharedPreferences("lanvera", Context.MODE_PRIVATE)

    /**
     * Generated and stored on first construction, then read back unchanged on every later launch.
     */
    val deviceId: String = sp.getString("deviceId", null) ?: UUID.randomUUID().toString().also {
        sp.edit { putString("deviceId", it) }
    }

    /**
     * An unknown or corrupt stored name falls back to SYSTEM instead of failing construction.
     */
    private val themeState = MutableStateFlow(
        runCatching { ThemeMode.valueOf(sp.getString("theme", ThemeMode.SYSTEM.name)!!) }.getOrDefault(ThemeMode.SYSTEM),
    )
    val theme: StateFlow<ThemeMode> = themeState

    fun setTheme(mode: ThemeMode) {
        sp.edit { putString("theme", mode.name) }
        themeState.value = mode
    }

    var introSeen: Boolean
        get() = sp.getBoolean("introSeen", false)
        set(v) = sp.edit { putBoolean("introSeen", v) }

    /**
     * Copied, so callers never hold the set instance SharedPreferences returned.
     */
    val notifiedOverdue: Set<String>
        get() = sp.getStringSet("notified", emptySet())!!.toSet()

    // ── Language ──────────────────────────────────────────────────────────────

    private val languageState = MutableStateFlow(language(context))
    val language: StateFlow<Language?> = languageState

    /**
     * Written with commit so the value is on disk before returning, because the companion language
     * reader goes to storage directly, not through this flow.
     */
    fun setLanguage(to: Language?) {
        sp.edit(commit = true) { putString("language", to?.code) }
        languageState.value = to
    }

    // ── Reminders ─────────────────────────────────────────────────────────────

    private val noticeState = MutableStateFlow(
        NoticeSettings(
            off = sp.getStringSet("noticesOff", emptySet())!!
                .mapNotNull { name -> NoticeGroup.entries.firstOrNull { it.name == name } }
                .toSet(),
            lead = sp.getInt("noticeLead", 3),
            hour = sp.getInt("noticeHour", 8),
        ),
    )
    val notices: StateFlow<NoticeSettings> = noticeState

    fun setNotices(s: NoticeSettings) {
        sp.edit {
            putStringSet("noticesOff", s.off.map { it.name }.toSet())
            putInt("noticeLead", s.lead)
            putInt("noticeHour", s.hour)
        }
        noticeState.value = s
    }

    // ── Timer ─────────────────────────────────────────────────────────────────
    //
    // Stored as "orgId|projectId|taskId|startedAt", with an empty taskId for none.

    private val timerState = MutableStateFlow(
        sp.getString("timer", null)?.split('|')?.takeIf { it.size == 4 }
            ?.let { Timer(it[0], it[1], it[2].ifEmpty { null }, it[3].toLong()) },
    )
    val timer: StateFlow<Timer?> = timerState

    /**
     * A null timer stores null, which removes the key; on load, anything that does not split into
     * exactly four parts reads as no timer.
     */
    fun setTimer(t: Timer?) {
        sp.edit {
            putString("timer", t?.let { "${it.orgId}|${it.projectId}|${it.taskId ?: ""}|${it.startedAt}" })
        }
        timerState.value = t
    }

    var nameToSend: Boolean
        get() = sp.getBoolean("nameToSend", false)
        set(v) = sp.edit { putBoolean("nameToSend", v) }

    /** The sign-in secret, stored sealed by [box]; [SecretBox.seal] / [SecretBox.open] are the only way in or out. */
    var signInSecret: String?
        get() = sp.getString("signInSecret", null)?.let { box.open(it) }
        set(v) = sp.edit(commit = true) { putString("signInSecret", v?.let { box.seal(it) }) }

    private val lockState = MutableStateFlow(sp.getBoolean("appLock", false))
    val appLock: StateFlow<Boolean> = lockState

    fun setAppLock(on: Boolean) {
        sp.edit { putBoolean("appLock", on) }
        lockState.value = on
    }

    // ── Session / orgs ────────────────────────────────────────────────────────

    private val cloudState = MutableStateFlow(load())
    val cloud: StateFlow<Cloud> = cloudState

    /**
     * Synchronized so two read-modify-write changes cannot interleave and lose one. Storage is
     * committed before the new value is published, so observers never see state that is not yet on
     * disk.
     */
    @Synchronized
    fun updateCloud(change: (Cloud) -> Cloud) {
        val next = change(cloudState.value)
        sp.edit(commit = true) {
            putString(
                "session",
                next.session?.let { box.seal(Json.encodeToString(it)) },
            )
            putString("orgs", Json.encodeToString(next.orgs))
            putStringSet("pending", next.pending)
            putString("active", next.active)
            // The legacy single-org keys are dropped on every write, so load never rebuilds an
            // organisation from them once an orgs map exists.
            OLD_KEYS.forEach { remove(it) }
            putString("displayName", next.displayName)
            putBoolean("needsSignIn", next.needsSignIn)
            putLong("lastSync", next.lastSync)
            putString("problem", next.problem)
        }
        cloudState.value = next
    }

    /**
     * A legacy orgId "a" with no role or series stored becomes {"a": Access(OWNER, 1)}.
     */
    private fun load(): Cloud {
        val blob = sp.getString("session", null)
        val session = blob?.let { box.open(it) }?.let { json ->
            runCatching { Json.decodeFromString<Session>(json) }.getOrNull()
        }

        // Older installs stored a single organisation under orgId / role / series; it is carried
        // across when no "orgs" map has been stored yet.
        val legacy = sp.getString("orgId", null)?.let { id ->
            val role = runCatching { Role.valueOf(sp.getString("role", Role.OWNER.name)!!) }.getOrDefault(Role.OWNER)
            mapOf(id to Access(role, sp.getInt("series", 1)))
        }

        // An unreadable orgs map also falls back to the legacy entry, then to no organisations.
        val orgs = sp.getString("orgs", null)?.let {
            runCatching { Json.decodeFromString<Map<String, Access>>(it) }.getOrNull()
        } ?: legacy ?: emptyMap()

        // With no stored active organisation, the first one in the orgs map is chosen.
        return Cloud(
            session = session,
            orgs = orgs,
            pending = sp.getStringSet("pending", emptySet())!!.toSet(),
            active = sp.getString("active", null) ?: orgs.keys.firstOrNull(),
            displayName = sp.getString("displayName", "")!!,
            // A stored session that can no longer be opened or read means a fresh sign-in is needed.
            needsSignIn = sp.getBoolean("needsSignIn", false) || (blob != null && session == null),
            lastSync = sp.getLong("lastSync", 0L),
            problem = sp.getString("problem", "")!!,
        )
    }

    // ── Plan ──────────────────────────────────────────────────────────────────
    //
    // Per organisation.

    private val planState = MutableStateFlow(
        runCatching { Json.decodeFromString<Map<String, PlanInfo>>(sp.getString("plans", "{}")!!) }
            .getOrDefault(emptyMap()),
    )
    val plans: StateFlow<Map<String, PlanInfo>> = planState

    // Account-wide plan, used by [planOf] when an organisation has none of its own.
    private val packState = MutableStateFlow(
        sp.getString("packs", null)?.let {
            runCatching { Json.decodeFromString<PlanInfo>(it) }.getOrNull()
        },
    )
    val packs: StateFlow<PlanInfo?> = packState

    // When [packs] was last stored.
    val packsAt: Long get() = sp.getLong("packsAt", 0L)

    private fun setPacksAt(v: Long) = sp.edit { putLong("packsAt", v) }

    /**
     * The in-memory value changes first; the timestamp and the plan are stored in two separate
     * edits.
     */
    fun setPacks(p: PlanInfo) {
        packState.value = p
        setPacksAt(System.currentTimeMillis())
        sp.edit { putString("packs", Json.encodeToString(p)) }
    }

    // The organisation's own plan, or the account's packs when it has none.
    fun planOf(org: String): PlanInfo? = planState.value[org] ?: packState.value

    fun setActive(org: String) = updateCloud { it.copy(active = org) }

    /** Where the next incremental pull starts from, per organisation and table. */
    fun cursor(org: String, table: String): String? = sp.getString("cursor.$org.$table", null)

    fun setCursor(org: String, table: String, value: String?) =
        sp.edit { putString("cursor.$org.$table", value) }

    /**
     * Forget an organisation once it is left: its cursors, its plan, its entry in the orgs and
     * pending sets, and the active selection if it pointed there.
     */
    @Synchronized
    fun forget(org: String) {
        // The trailing dot in the prefix keeps org "a" from matching the cursors of org "ab".
        sp.edit(commit = true) {
            sp.all.keys.filter { it.startsWith("cursor.$org.") }.forEach { remove(it) }
        }
        setPlan(org, null)
        // Active becomes null in memory; because null removes the key, the next load picks the
        // first remaining organisation.
        updateCloud { it.copy(orgs = it.orgs - org, pending = it.pending - org, active = it.active.takeIf { a -> a != org }) }
    }

    /**
     * Synchronized for the same read-modify-write reason as updateCloud; a null plan removes the
     * organisation's entry.
     */
    @Synchronized
    fun setPlan(org: String, plan: PlanInfo?) {
        val next = if (plan == null) planState.value - org else planState.value + (org to plan)
        planState.value = next
        sp.edit { putString("plans", Json.encodeToString(next)) }
    }

    companion object {
        private val OLD_KEYS = listOf("orgId", "role", "series")

        /**
         * Usable without a Prefs instance, reading the same file and key that setLanguage writes.
         */
        fun language(context: Context): Language? = Language.of(
            context.getSharedPreferences("lanvera", Context.MODE_PRIVATE).getString("language", null),
        )
    }
}
