// A stand-in for the hosted cloud backend that sync/SupabaseApi calls (auth, tables, rpc
// functions, the plan function), for the tests and the start run. It runs in memory on 127.0.0.1:
// rows are stored and read back, tokens, codes and invites are made and checked. Google's consent
// page answers at once; plans answer FREE and unpaid, checkout never pays, and a trial is refused.
// Only test code may set a plan paid ([setPlanPaid]).
package com.lanvera.app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

class CloudStandIn : AutoCloseable {
    val key = "stand-in-key"
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Seconds an access token lives; tests shorten it to make the app refresh. */
    var tokenLife = 3600L
    /** The Google account the consent page signs in as. */
    var googleEmail = "sam.google@example.com"
    var googleName = "Sam Google"

    private class User(val id: String, val email: String, var password: String?, var confirmed: Boolean, var name: String = "") {
        val joined: String = OffsetDateTime.now(ZoneOffset.UTC).toString()
    }
    private class Grant(val userId: String, val session: String, val until: Long)
    private class Invite(val org: String, val role: String, val until: Long, var used: Boolean = false)
    private class Refusal(val status: Int, val body: JsonObject) : Exception()

    private val random = SecureRandom()
    private val users = mutableMapOf<String, User>()
    private val access = mutableMapOf<String, Grant>()
    private val refresh = mutableMapOf<String, Grant>()
    private val mailbox = mutableMapOf<String, String>()        // "email|type" -> code
    private val consents = mutableMapOf<String, String>()       // one-time Google code -> PKCE challenge
    private val tables = mutableMapOf<String, MutableMap<String, JsonObject>>()
    private val invites = mutableMapOf<String, Invite>()
    private val devices = mutableMapOf<String, MutableMap<String, Int>>()   // org -> device -> series
    private val paid = mutableMapOf<String, Pair<String, String>>()         // org -> plan, paid until
    private val accounts = mutableMapOf<String, JsonObject>()               // org -> payment account
    private val admins = mutableSetOf<String>()                             // user ids of the console's admins
    private val adminLog = mutableListOf<JsonObject>()                      // what was done to accounts, newest last
    private var lastStamp = Instant.EPOCH

    init {
        // Daemon threads: a run that forgets close() still ends.
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "cloud-stand-in").apply { isDaemon = true } }
        server.createContext("/") { ex -> answer(ex) }
        server.start()
    }

    override fun close() = server.stop(0)

    // ---- what test code may look at or set ----

    /** The last code mailed to [email] (sign-up confirmation or recovery). */
    @Synchronized fun code(email: String, type: String = "signup"): String? = mailbox["${email.lowercase()}|$type"]

    /** The rows the server holds in [table]. */
    @Synchronized fun rows(table: String): List<JsonObject> = tables[table].orEmpty().values.toList()

    /** Test code only: the organisation pays for [plan] until [until]. */
    @Synchronized fun setPlanPaid(org: String, plan: String, until: OffsetDateTime) {
        paid[org] = plan to until.toString()
        log("set_plan", null, buildJsonObject { put("org", org); put("plan", plan); put("paid_until", until.toString()) })
    }

    /** Test code only: the account of [email] may open the admin console. */
    @Synchronized fun makeAdmin(email: String) {
        val u = byEmail(email) ?: throw IllegalArgumentException("No account $email")
        admins += u.id
        log("grant_admin", u.email, JsonObject(emptyMap()))
    }

    private fun log(action: String, email: String?, detail: JsonObject) {
        adminLog += buildJsonObject { put("at", stamp()); put("action", action); put("email", email); put("detail", detail) }
    }

    // ---- http ----

    private fun answer(ex: HttpExchange) {
        val (status, body, location) = try {
            synchronized(this) { route(ex) }
        } catch (r: Refusal) {
            Triple(r.status, r.body.toString(), null)
        } catch (e: Exception) {
            Triple(500, buildJsonObject { put("message", e.toString()) }.toString(), null)
        }
        ex.responseHeaders.add("Content-Type", if (body.startsWith("<")) "text/html" else "application/json")
        if (location != null) {
            ex.responseHeaders.add("Location", location)
            ex.sendResponseHeaders(status, -1)
        } else {
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }

    private class Call(
        val method: String,
        val path: String,
        val query: List<Pair<String, String>>,
        val body: JsonElement?,
        val bearer: String?,
        val prefer: String,
    ) {
        fun q(name: String) = query.firstOrNull { it.first == name }?.second
    }

    private fun route(ex: HttpExchange): Triple<Int, String, String?> {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
        val text = ex.requestBody.readBytes().decodeToString()
        val call = Call(
            ex.requestMethod, ex.requestURI.path, query,
            if (text.isBlank()) null else Json.parseToJsonElement(text),
            ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer "),
            ex.requestHeaders.getFirst("Prefer").orEmpty(),
        )
        // The browser pages carry no api key.
        if (call.path == "/auth/v1/authorize") return authorize(call)
        if (call.path.startsWith("/functions/v1/i/checkout/")) {
            return Triple(200, "<html><body>This checkout takes no payment.</body></html>", null)
        }
        if (ex.requestHeaders.getFirst("apikey") != key) throw Refusal(401, buildJsonObject { put("message", "Invalid API key") })
        val reply: JsonElement = when {
            call.path.startsWith("/auth/v1/") -> auth(call, call.path.removePrefix("/auth/v1/"))
            call.path == "/rest/v1/rpc/packs" -> planInfo(null, null)
            call.path.startsWith("/rest/v1/rpc/") -> rpc(who(call), call.path.removePrefix("/rest/v1/rpc/"), call.body as? JsonObject ?: JsonObject(emptyMap()))
            call.path.startsWith("/rest/v1/") -> table(who(call), call.path.removePrefix("/rest/v1/"), call)
            call.path == "/functions/v1/i/plan" -> checkout(who(call), call.body as JsonObject)
            else -> throw Refusal(404, buildJsonObject { put("message", "No route ${call.path}") })
        }
        return Triple(200, reply.toString(), null)
    }

    // ---- auth ----

    private fun authError(status: Int, code: String, msg: String) =
        Refusal(status, buildJsonObject { put("code", status); put("error_code", code); put("msg", msg) })

    private fun secret(bytes: Int = 24) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))

    private fun userJson(u: User) = buildJsonObject {
        put("id", u.id)
        put("email", u.email)
        put("aud", "authenticated")
        put("user_metadata", buildJsonObject { if (u.name.isNotEmpty()) put("full_name", u.name) })
    }

    /** A new session for [u], or a renewed one when [session] is given. */
    private fun session(u: User, session: String = UUID.randomUUID().toString()): JsonObject {
        // The access token is a random string here, not the signed JWT the real auth service
        // issues, so a client cannot read claims or an expiry from it; its life is known only from
        // expires_in and checked in who.
        val at = secret()
        val rt = secret()
        access[at] = Grant(u.id, session, System.currentTimeMillis() + tokenLife * 1000)
        refresh[rt] = Grant(u.id, session, Long.MAX_VALUE)
        return buildJsonObject {
            put("access_token", at)
            put("token_type", "bearer")
            put("expires_in", tokenLife)
            put("refresh_token", rt)
            put("user", userJson(u))
        }
    }

    private fun byEmail(email: String) = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun mail(email: String, type: String) {
        mailbox["${email.lowercase()}|$type"] = (0 until 6).joinToString("") { random.nextInt(10).toString() }
    }

    private fun who(call: Call): User {
        val grant = call.bearer?.let { access[it] }
            ?: throw Refusal(401, buildJsonObject { put("code", "PGRST301"); put("message", "No valid token") })
        if (grant.until < System.currentTimeMillis()) throw Refusal(401, buildJsonObject { put("code", "PGRST301"); put("message", "JWT expired") })
        return users[grant.userId] ?: throw Refusal(401, buildJsonObject { put("message", "User not found") })
    }

    private fun JsonElement?.str(name: String): String? = ((this as? JsonObject)?.get(name) as? JsonPrimitive)?.contentOrNull

    private fun auth(call: Call, path: String): JsonElement {
        val b = call.body
        return when (path) {
            "settings" -> buildJsonObject {
                put("external", buildJsonObject { put("email", true); put("google", true) })
                put("disable_signup", false)
            }
            "signup" -> {
                val email = b.str("email").orEmpty().trim()
                val password = b.str("password").orEmpty()
                if ('@' !in email) throw authError(400, "validation_failed", "Unable to validate email address")
                if (password.length < 6) throw authError(422, "weak_password", "Password should be at least 6 characters")
                val known = byEmail(email)
                if (known?.confirmed == true) throw authError(422, "user_already_exists", "User already registered")
                val u = known ?: User(UUID.randomUUID().toString(), email, password, false).also { users[it.id] = it }
                u.password = password
                // Confirmation by the mailed code: no session yet.
                mail(email, "signup")
                userJson(u)
            }
            "token" -> when (call.q("grant_type")) {
                "password" -> {
                    val u = byEmail(b.str("email").orEmpty())
                    if (u == null || u.password == null || u.password != b.str("password")) {
                        throw authError(400, "invalid_credentials", "Invalid login credentials")
                    }
                    if (!u.confirmed) throw authError(400, "email_not_confirmed", "Email not confirmed")
                    session(u)
                }
                "refresh_token" -> {
                    val old = refresh.remove(b.str("refresh_token").orEmpty())
                    val u = old?.let { users[it.userId] }
                        ?: throw authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                    session(u, old.session)
                }
                "pkce" -> {
                    val challenge = consents.remove(b.str("auth_code").orEmpty())
                        ?: throw authError(404, "flow_state_not_found", "invalid flow state, no valid flow state found")
                    val digest = MessageDigest.getInstance("SHA-256").digest(b.str("code_verifier").orEmpty().toByteArray())
                    if (Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != challenge) {
                        throw authError(400, "bad_code_verifier", "code challenge does not match previously saved code verifier")
                    }
                    val u = byEmail(googleEmail)
                        ?: User(UUID.randomUUID().toString(), googleEmail, null, true, googleName).also { users[it.id] = it }
                    session(u)
                }
                else -> throw authError(400, "validation_failed", "Unsupported grant type")
            }
            "verify" -> {
                val email = b.str("email").orEmpty()
                val type = b.str("type").orEmpty()
                val slot = "${email.lowercase()}|$type"
                if (mailbox[slot] == null || mailbox[slot] != b.str("token")) {
                    throw authError(403, "otp_expired", "Token has expired or is invalid")
                }
                mailbox.remove(slot)
                val u = byEmail(email)!!
                u.confirmed = true
                session(u)
            }
            "recover" -> {
                // Answers the same whether or not the address is known.
                byEmail(b.str("email").orEmpty())?.let { mail(it.email, "recovery") }
                JsonObject(emptyMap())
            }
            "user" -> {
                val u = who(call)
                if (call.method == "PUT") {
                    val pw = b.str("password").orEmpty()
                    if (pw.length < 6) throw authError(422, "weak_password", "Password should be at least 6 characters")
                    u.password = pw
                }
                userJson(u)
            }
            "logout" -> {
                val grant = access[call.bearer] ?: throw authError(401, "bad_jwt", "Invalid token")
                val gone: (Grant) -> Boolean = if (call.q("scope") == "global") { g -> g.userId == grant.userId }
                    else { g -> g.session == grant.session }
                access.values.removeIf(gone)
                refresh.values.removeIf(gone)
                JsonNull
            }
            else -> throw authError(404, "not_found", "No auth route $path")
        }
    }

    /** Google's consent page, answered at once with the redirect back into the app. */
    private fun authorize(call: Call): Triple<Int, String, String?> {
        val back = call.q("redirect_to")
        val challenge = call.q("code_challenge")
        if (call.q("provider") != "google" || back.isNullOrEmpty() || challenge.isNullOrEmpty() ||
            !call.q("code_challenge_method").equals("S256", ignoreCase = true)
        ) throw authError(400, "validation_failed", "Bad authorize request")
        val code = UUID.randomUUID().toString()
        consents[code] = challenge
        return Triple(302, "", "$back?code=$code")
    }

    // ---- rpc ----

    private fun role(org: String?, u: User): String? = tables["members"]?.get("$org|${u.id}").str("role")

    private fun need(ok: Boolean, why: String = "permission denied") {
        if (!ok) throw Refusal(403, buildJsonObject { put("code", "42501"); put("message", why) })
    }

    private fun canWrite(org: String?, u: User) = role(org, u).let { it != null && it != "VIEWER" }
    private fun canManage(org: String?, u: User) = role(org, u) in listOf("OWNER", "ADMIN")

    private fun addMember(org: String, u: User, role: String, name: String) {
        tables.getOrPut("members") { mutableMapOf() }["$org|${u.id}"] = buildJsonObject {
            put("org_id", org); put("user_id", u.id); put("display_name", name.ifBlank { u.name })
            put("email", u.email); put("role", role); put("joined_at", stamp())
        }
    }

    private fun rpc(u: User, name: String, a: JsonObject): JsonElement {
        val org = a.str("p_org")
        return when (name) {
            "create_org" -> {
                val id = a.str("p_id")!!
                if (tables["organizations"]?.containsKey(id) == true) {
                    need(role(id, u) == "OWNER", "duplicate key value violates unique constraint")
                } else {
                    tables.getOrPut("organizations") { mutableMapOf() }[id] =
                        buildJsonObject { put("id", id); put("name", a.str("p_name").orEmpty()); put("synced_at", stamp()) }
                    addMember(id, u, "OWNER", a.str("p_display_name").orEmpty())
                }
                JsonPrimitive(id)
            }
            "register_device" -> {
                need(role(org, u) != null)
                val seen = devices.getOrPut(org!!) { mutableMapOf() }
                JsonPrimitive(seen.getOrPut(a.str("p_device_id")!!) { seen.size + 1 })
            }
            "create_invite" -> {
                need(canManage(org, u))
                val r = a.str("p_role")
                need(r in listOf("ADMIN", "STAFF", "SALES", "ACCOUNTANT", "VIEWER"), "unknown role")
                val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
                val code = (0 until 10).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
                invites[code] = Invite(org!!, r!!, System.currentTimeMillis() + 7 * 86_400_000L)
                JsonPrimitive(code)
            }
            "join_org" -> {
                val code = a.str("p_code").orEmpty().uppercase().filter { it.isLetterOrDigit() }
                val invite = invites[code]?.takeIf { !it.used && it.until > System.currentTimeMillis() }
                    ?: throw Refusal(400, buildJsonObject { put("code", "P0001"); put("message", "That invite code is not valid or has expired.") })
                invite.used = true
                if (role(invite.org, u) == null) addMember(invite.org, u, invite.role, a.str("p_display_name").orEmpty())
                JsonPrimitive(invite.org)
            }
            "set_my_name" -> {
                u.name = a.str("p_name").orEmpty()
                tables["members"]?.entries?.filter { it.value.str("user_id") == u.id }?.forEach { (k, row) ->
                    tables["members"]!![k] = JsonObject(row + ("display_name" to JsonPrimitive(u.name)))
                }
                JsonNull
            }
            "my_plan" -> { need(role(org, u) != null); planInfo(org, u) }
            "set_member_role" -> {
                // Only the owner gives roles; the owner's own place is never given or taken.
                need(role(org, u) == "OWNER")
                val r = a.str("p_role")
                need(r in listOf("ADMIN", "STAFF", "SALES", "ACCOUNTANT", "VIEWER"), "unknown role")
                val key = "$org|${a.str("p_user")}"
                val member = tables["members"]?.get(key) ?: throw Refusal(404, buildJsonObject { put("message", "No such member") })
                need(member.str("role") != "OWNER", "the owner's role cannot change")
                tables["members"]!![key] = JsonObject(member + ("role" to JsonPrimitive(r)))
                JsonNull
            }
            "remove_member" -> {
                // Owners remove anyone but an owner; admins only plain members; nobody removes themselves here.
                val key = "$org|${a.str("p_user")}"
                val member = tables["members"]?.get(key) ?: throw Refusal(404, buildJsonObject { put("message", "No such member") })
                val theirs = member.str("role")
                need(canManage(org, u) && a.str("p_user") != u.id && theirs != "OWNER" && (role(org, u) == "OWNER" || theirs != "ADMIN"))
                tables["members"]!!.remove(key)
                JsonNull
            }
            "admin_overview" -> { need(u.id in admins); overview() }
            "start_trial" -> throw Refusal(400, buildJsonObject { put("code", "P0001"); put("message", "No trial is available.") })
            "create_share" -> {
                need(canWrite(org, u))
                val days = a["p_days"]?.let { (it as JsonPrimitive).intOrNull } ?: 0
                need(days > 0 && !a.str("p_pdf").isNullOrEmpty(), "a share needs a file and a lifetime")
                val id = UUID.randomUUID().toString()
                tables.getOrPut("shares") { mutableMapOf() }[id] = buildJsonObject {
                    put("id", id); put("org_id", org); put("document_id", a.str("p_document")); put("payment_id", a.str("p_payment"))
                    put("hash", a.str("p_hash")); put("name", a.str("p_name"))
                    put("expires_at", OffsetDateTime.now(ZoneOffset.UTC).plusDays(days.toLong()).toString())
                    put("revoked_at", null); put("views", 0); put("first_viewed_at", null); put("last_viewed_at", null)
                    put("created_at", stamp())
                }
                JsonPrimitive(id)
            }
            "revoke_share" -> {
                val share = tables["shares"]?.get(a.str("p_id")) ?: throw Refusal(404, buildJsonObject { put("message", "No such share") })
                need(canWrite(share.str("org_id"), u))
                tables["shares"]!![share.str("id")!!] = JsonObject(share + ("revoked_at" to JsonPrimitive(stamp())))
                JsonNull
            }
            "payment_account" -> { need(role(org, u) != null); accounts[org] ?: JsonNull }
            "set_payment_account" -> {
                need(canManage(org, u))
                need(!a.str("p_secret").isNullOrBlank() && !a.str("p_hook_secret").isNullOrBlank(), "both secrets are needed")
                // The secrets are kept server-side; only the provider is told back.
                accounts[org!!] = buildJsonObject { put("provider", a.str("p_provider")); put("created_at", stamp()) }
                accounts[org]!!
            }
            "remove_payment_account" -> { need(canManage(org, u)); accounts.remove(org); JsonNull }
            "delete_org" -> { need(role(org, u) == "OWNER"); dropOrg(org!!); JsonNull }
            "delete_account" -> {
                tables["members"].orEmpty().values.filter { it.str("user_id") == u.id }.forEach { m ->
                    if (m.str("role") == "OWNER") dropOrg(m.str("org_id")!!)
                    else tables["members"]!!.remove("${m.str("org_id")}|${u.id}")
                }
                access.values.removeIf { it.userId == u.id }
                refresh.values.removeIf { it.userId == u.id }
                users.remove(u.id)
                JsonNull
            }
            else -> throw Refusal(404, buildJsonObject { put("code", "PGRST202"); put("message", "Could not find the function $name") })
        }
    }

    private fun dropOrg(org: String) {
        tables.values.forEach { rows -> rows.values.removeIf { it.str("org_id") == org } }
        tables["organizations"]?.remove(org)
        invites.values.removeIf { it.org == org }
        devices.remove(org); paid.remove(org); accounts.remove(org)
    }

    // ---- plans ----

    private fun rules(paid: Boolean) = buildJsonObject {
        put("projects", paid); put("inventory", paid); put("full_reports", paid); put("branding", paid)
        put("designs", if (paid) -1 else 0)
    }

    private val catalogue = buildJsonArray {
        add(buildJsonObject { put("id", "FREE"); put("name", "Free"); put("for_sale", false); put("rules", rules(false)) })
        add(buildJsonObject {
            put("id", "PLUS"); put("name", "Plus"); put("for_sale", true); put("rules", rules(true))
            put("prices", buildJsonArray {
                for ((period, amount) in listOf("MONTH" to 900, "YEAR" to 9000)) {
                    add(buildJsonObject { put("currency", "USD"); put("period", period); put("amount", amount) })
                }
            })
        })
    }

    /** The organisation's plan: FREE unless test code set it paid. */
    private fun planInfo(org: String?, u: User?): JsonObject {
        val p = org?.let { paid[it] }
        return buildJsonObject {
            put("plan", p?.first ?: "FREE")
            put("mine", u != null && role(org, u) == "OWNER")
            put("admin", u != null && u.id in admins)
            put("enforced", true)
            put("rules", rules(p != null))
            put("paid_until", p?.second)
            put("grace_days", 3)
            put("used", buildJsonObject {
                for (t in listOf("clients", "documents", "services")) put(t, tables[t].orEmpty().values.count { it.str("org_id") == org })
            })
            put("plans", catalogue)
        }
    }

    /** The admin console: settings, totals, prices, every account and the log, newest first. */
    private fun overview(): JsonObject {
        val members = tables["members"].orEmpty().values
        fun owned(u: User) = members.filter { it.str("user_id") == u.id && it.str("role") == "OWNER" }.mapNotNull { it.str("org_id") }
        fun count(table: String, orgs: List<String>, type: String? = null) = tables[table].orEmpty().values
            .count { it.str("org_id") in orgs && (type == null || it.str("type") == type) }
        return buildJsonObject {
            put("settings", buildJsonObject {
                put("enforce", true); put("selling", true); put("mail_ready", true); put("trial_days", 0); put("grace_days", 3)
            })
            put("totals", buildJsonObject {
                put("accounts", users.size); put("businesses", tables["organizations"].orEmpty().size)
                put("documents", tables["documents"].orEmpty().size); put("payments", tables["payments"].orEmpty().size)
            })
            put("prices", buildJsonArray {
                for (plan in catalogue) for (p in ((plan as JsonObject)["prices"] as? JsonArray).orEmpty()) add(buildJsonObject {
                    put("plan_id", plan.str("id")); put("currency", p.str("currency")); put("period", p.str("period"))
                    put("amount", (p as JsonObject)["amount"]!!)
                })
            })
            put("accounts", buildJsonArray {
                for (u in users.values) {
                    val orgs = owned(u)
                    val best = orgs.mapNotNull { paid[it] }.firstOrNull()
                    add(buildJsonObject {
                        put("id", u.id); put("email", u.email); put("joined", u.joined)
                        put("plan", best?.first ?: "FREE"); put("paid_until", best?.second)
                        put("businesses", orgs.size); put("invoices", count("documents", orgs, "INVOICE")); put("receipts", count("payments", orgs))
                    })
                }
            })
            put("log", JsonArray(adminLog.reversed()))
        }
    }

    /** A checkout link for a plan on sale; the page behind it never takes a payment. */
    private fun checkout(u: User, a: JsonObject): JsonElement {
        val plan = catalogue.firstOrNull { it.str("id") == a.str("plan") && it.str("for_sale") == "true" }
            ?: throw Refusal(400, buildJsonObject { put("message", "No such plan") })
        val price = ((plan as JsonObject)["prices"] as JsonArray).firstOrNull { it.str("period") == a.str("period") && it.str("currency") == a.str("currency") }
        if (price == null) throw Refusal(400, buildJsonObject { put("message", "No such price") })
        return buildJsonObject { put("url", "$url/functions/v1/i/checkout/${u.id}-${UUID.randomUUID()}") }
    }

    // ---- tables ----

    private val synced = listOf(
        "organizations", "taxes", "services", "clients", "suppliers", "places", "projects", "documents", "payments",
        "adjustments", "expenses", "orders", "tasks", "time_entries", "stock_moves", "recurring", "activity",
    )

    /** Microsecond UTC time, later than every stamp before it. */
    private fun stamp(): String {
        val now = Instant.now().truncatedTo(ChronoUnit.MICROS)
        lastStamp = if (now > lastStamp) now else lastStamp.plus(1, ChronoUnit.MICROS)
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx").format(lastStamp.atOffset(ZoneOffset.UTC))
    }

    private fun orgOf(table: String, row: JsonObject) = row.str(if (table == "organizations") "id" else "org_id")

    private fun table(u: User, name: String, call: Call): JsonElement {
        if (name !in synced && name !in listOf("members", "shares", "payment_intents")) {
            throw Refusal(404, buildJsonObject { put("code", "42P01"); put("message", "relation \"$name\" does not exist") })
        }
        val rows = tables.getOrPut(name) { mutableMapOf() }
        val refused = Refusal(403, buildJsonObject { put("code", "42501"); put("message", "new row violates row-level security policy for table \"$name\"") })
        return when (call.method) {
            "GET" -> read(u, name, rows.values, call)
            "POST" -> {
                if (name !in synced) throw refused
                if (call.q("on_conflict") != "id") throw Refusal(400, buildJsonObject { put("message", "on_conflict must name the key") })
                // PostgREST upserts only when Prefer asks for resolution=merge-duplicates and
                // otherwise answers a duplicate id with a 409 conflict; here every POST without
                // ignore-duplicates merges into the stored row. on_conflict must also name id
                // here, where PostgREST falls back to the primary key when it is left out.
                val ignore = "resolution=ignore-duplicates" in call.prefer
                val batch = (call.body as JsonArray).map { it as JsonObject }
                // Every row is checked before any is stored, as in one statement.
                for (row in batch) {
                    val old = rows[row.str("id")]
                    if (!canWrite(orgOf(name, row), u) || (old != null && orgOf(name, old) != orgOf(name, row))) throw refused
                    // Tasks and time belong to a project the cloud already holds.
                    val project = row.str("project_id")
                    if (name in listOf("tasks", "time_entries") && project != null &&
                        tables["projects"]?.get(project)?.str("org_id") != orgOf(name, row)
                    ) throw Refusal(409, buildJsonObject {
                        put("code", "23503"); put("message", "insert or update on table \"$name\" violates foreign key constraint")
                    })
                }
                // One statement, one transaction time for all its rows.
                val at = JsonPrimitive(stamp())
                // The stored rows come back with 200 whatever Prefer says; PostgREST answers an
                // insert with 201 and an empty body unless return=representation is asked for.
                JsonArray(batch.mapNotNull { row ->
                    val id = row.str("id")!!
                    val old = rows[id]
                    if (old != null && ignore) return@mapNotNull null
                    JsonObject(old.orEmpty() + row + ("synced_at" to at)).also { rows[id] = it }
                })
            }
            "PATCH" -> {
                // PATCH also returns the changed rows with 200 here, where PostgREST gives 204 and
                // no body unless return=representation is asked for.
                if (name !in synced) throw refused
                val change = call.body as JsonObject
                val hit = rows.values.filter { matches(it, call) && role(orgOf(name, it), u) != null }
                for (row in hit) if (!(if (name == "organizations") canManage(row.str("id"), u) else canWrite(orgOf(name, row), u))) throw refused
                val at = JsonPrimitive(stamp())
                JsonArray(hit.map { row ->
                    JsonObject(row + change + ("synced_at" to at)).also { rows[row.str("id")!!] = it }
                })
            }
            else -> throw Refusal(405, buildJsonObject { put("message", "Method not allowed") })
        }
    }

    /** PostgREST's read: row security, filters, order, limit and select. */
    private fun read(u: User, name: String, rows: Collection<JsonObject>, call: Call): JsonArray {
        // Only asc and desc are read: a term such as created_at.desc.nullslast sorts ascending
        // here because it does not end in .desc, and the nullsfirst and nullslast modifiers
        // PostgREST accepts are ignored.
        val order = call.q("order")?.split(',')?.map { it.substringBefore('.') to it.endsWith(".desc") }.orEmpty()
        val picked = rows.filter { row ->
            (if (name == "members") role(row.str("org_id"), u) != null else role(orgOf(name, row), u) != null) && matches(row, call)
        }.sortedWith { a, b ->
            order.asSequence().map { (col, desc) -> compare(a[col], b[col]).let { if (desc) -it else it } }.firstOrNull { it != 0 } ?: 0
        }.take(call.q("limit")?.toInt() ?: Int.MAX_VALUE)
        // select only keeps the listed keys; PostgREST's renaming, casts and embedded resources
        // are not understood, so such a column is simply left out.
        val select = call.q("select")?.takeIf { it != "*" }?.split(',')
        return JsonArray(picked.map { row -> if (select == null) row else JsonObject(row.filterKeys { it in select }) })
    }

    private fun matches(row: JsonObject, call: Call): Boolean = call.query.all { (k, v) ->
        when (k) {
            "select", "order", "limit", "on_conflict" -> true
            "or" -> group(v, all = false)(row)
            "and" -> group(v, all = true)(row)
            else -> condition("$k.$v")(row)
        }
    }

    /** A PostgREST logic tree such as `(a.gt.1,and(b.eq.2,c.gt.3))`. */
    private fun group(text: String, all: Boolean): (JsonObject) -> Boolean {
        val parts = mutableListOf<String>()
        var depth = 0
        var quoted = false
        val part = StringBuilder()
        for (c in text.substring(1, text.length - 1)) {
            if (c == '"') quoted = !quoted
            if (!quoted && c == '(') depth++
            if (!quoted && c == ')') depth--
            if (!quoted && depth == 0 && c == ',') { parts += part.toString(); part.clear() } else part.append(c)
        }
        parts += part.toString()
        val tests = parts.map {
            when {
                it.startsWith("and(") -> group(it.removePrefix("and"), true)
                it.startsWith("or(") -> group(it.removePrefix("or"), false)
                else -> condition(it)
            }
        }
        return { row -> if (all) tests.all { it(row) } else tests.any { it(row) } }
    }

    /** One `column.op.value` test. */
    private fun condition(text: String): (JsonObject) -> Boolean {
        val col = text.substringBefore('.')
        val op = text.substringAfter('.').substringBefore('.')
        val value = text.substringAfter('.').substringAfter('.').removeSurrounding("\"")
        return { row ->
            val have = row[col]
            // Only these seven operators are known, where PostgREST also has in, like, ilike and
            // others; any query parameter not handled in matches, offset included, is read as a
            // filter and fails here. is compares null-ness only, so is.true matches any non-null
            // value. neq lets rows whose column is null pass, which SQL comparison in PostgREST
            // would leave out.
            when (op) {
                "is" -> (have == null || have is JsonNull) == (value == "null")
                "eq" -> compare(have, JsonPrimitive(value)) == 0 && have !is JsonNull && have != null
                "neq" -> compare(have, JsonPrimitive(value)) != 0
                "gt" -> have != null && have !is JsonNull && compare(have, JsonPrimitive(value)) > 0
                "gte" -> have != null && have !is JsonNull && compare(have, JsonPrimitive(value)) >= 0
                "lt" -> have != null && have !is JsonNull && compare(have, JsonPrimitive(value)) < 0
                "lte" -> have != null && have !is JsonNull && compare(have, JsonPrimitive(value)) <= 0
                else -> throw Refusal(400, buildJsonObject { put("message", "Unknown operator $op") })
            }
        }
    }

    /** Times compare as instants, numbers as numbers, anything else as text; nulls last. */
    private fun compare(a: JsonElement?, b: JsonElement?): Int {
        // Types are guessed from each pair of values, where Postgres compares by the column's
        // declared type: the texts 10 and 9 order as numbers here, 9 before 10, but in a text
        // column Postgres puts 10 before 9.
        val x = (a as? JsonPrimitive)?.contentOrNull
        val y = (b as? JsonPrimitive)?.contentOrNull
        if (x == null || y == null) return if (x == y) 0 else if (x == null) 1 else -1
        val tx = runCatching { OffsetDateTime.parse(x).toInstant() }.getOrNull()
        val ty = runCatching { OffsetDateTime.parse(y).toInstant() }.getOrNull()
        if (tx != null && ty != null) return tx.compareTo(ty)
        val nx = x.toBigDecimalOrNull()
        val ny = y.toBigDecimalOrNull()
        if (nx != null && ny != null) return nx.compareTo(ny)
        return x.compareTo(y)
    }
}
