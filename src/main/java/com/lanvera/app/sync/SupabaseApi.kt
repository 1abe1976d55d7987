/*
 * Talks to a Supabase project over plain HTTP. Auth calls (sign-up, sign-in, refresh, Google PKCE,
 * codes, recovery, sign-out) and data calls (RPC, filtered reads, upsert, patch, cursor paging)
 * all go through the private `call`, which adds the `apikey` header, an optional bearer token and
 * `Prefer` header, runs on the IO dispatcher and parses the reply. A failed status becomes an
 * ApiException carrying the text from `errorText` and GoTrue's `error_code` from `idOf`. Auth
 * replies are turned into a Session by `session`, and `needSession` treats a missing one as an
 * error. Typed reads decode with `cloudJson`.
 */
package com.lanvera.app.sync

import com.lanvera.app.data.Session
import com.lanvera.app.domain.t
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Rows and replies as the cloud writes them: snake_case keys, every field sent, unknown keys skipped. */
@OptIn(ExperimentalSerializationApi::class)
val cloudJson = Json {
    // Maps a property such as `expiresAt` to the key `expires_at` both ways, so camelCase data
    // classes read the snake_case columns named in the select lists below.
    namingStrategy = JsonNamingStrategy.SnakeCase
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * Supabase client over raw HTTP (OkHttp), covering GoTrue (auth), PostgREST (data) and Edge
 * Functions. Every call returns a decoded [JsonElement] or throws [ApiException].
 */
class SupabaseApi(private val baseUrl: String, private val key: String) {
    /**
     * One client per instance is reused for every request. A connect over 15 s or a read stall
     * over 40 s makes `execute` throw an IOException, which passes through `call` as it is.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .build()
    private val jsonType = "application/json".toMediaType()

    /**
     * Non-GET methods always send a JSON body, `{}` when none is given, since OkHttp refuses a
     * null body for POST, PUT and PATCH. GET sends none, and query pairs are percent-encoded by
     * the URL builder.
     */
    private suspend fun call(
        method: String,
        path: String,
        query: List<Pair<String, String>> = emptyList(),
        body: JsonElement? = null,
        token: String? = null,
        prefer: String? = null,
    ): JsonElement = withContext(Dispatchers.IO) {
        // trimEnd keeps a base ending in `/` from doubling the slash before the path. toHttpUrl
        // throws IllegalArgumentException if the result is not a valid http or https URL.
        val b = (baseUrl.trimEnd('/') + path).toHttpUrl().newBuilder()
        query.forEach { (k, v) -> b.addQueryParameter(k, v) }
        val url = b.build()
        val req = Request.Builder()
            .url(url)
            .header("apikey", key)
            .apply {
                if (token != null) header("Authorization", "Bearer $token")
                if (prefer != null) header("Prefer", prefer)
            }
            .method(
                method,
                if (method == "GET") null else (body ?: JsonObject(emptyMap())).toString().toRequestBody(jsonType),
            )
            .build()

        // `use` closes the response on every path, including the throw for an error status.
        http.newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            // An empty body, or one that is not valid JSON, becomes JsonNull rather than an
            // exception. On success the caller then gets JsonNull; on failure errorText falls back
            // to the status-code text.
            val el = if (text.isBlank()) JsonNull else runCatching { Json.parseToJsonElement(text) }.getOrDefault(JsonNull)
            if (!resp.isSuccessful) {
                // Any non-2xx status throws. For example, a 400 with
                // `{"error_code":"invalid_credentials"}` gives code 400, the wrong-password text
                // and id `invalid_credentials`.
                throw ApiException(resp.code, errorText(el, resp.code), idOf(el))
            }
            return@withContext el
        }
    }

    /** The stable error id, if GoTrue sent one — so we can branch on it instead of its wording. */
    private fun idOf(e: JsonElement): String? =
        ((e as? JsonObject)?.get("error_code") as? JsonPrimitive)?.contentOrNull

    /**
     * Reads the service's error into plain words: a known `error_code` gets its own text, otherwise
     * the server's message (`msg`, `message`, `error_description` or `error`) is translated, and
     * failing that the status code is shown.
     */
    private fun errorText(e: JsonElement, code: Int): String {
        val o = e as? JsonObject
        // The first of these keys holding a non-null primitive wins, so `msg` beats `message` when
        // both are present.
        val raw = listOf("msg", "message", "error_description", "error")
            .firstNotNullOfOrNull { (o?.get(it) as? JsonPrimitive)?.contentOrNull }

        // Known ids get fixed wording first. Any other id, or none, passes the server's raw
        // message to t. Only when no message key exists is the generic text used, with the status
        // code filled into {0}.
        return when (idOf(e)) {
            "over_email_send_rate_limit" ->
                t("Too many emails were sent. Wait an hour, then try again.")
            "invalid_credentials" ->
                t("The email or password is not right.")
            "user_already_exists" ->
                t("There is already an account for this email. Sign in instead.")
            "otp_expired" ->
                t("That code is wrong or has expired.")
            "email_not_confirmed" ->
                t("Confirm your email first. Enter the code we sent you.")
            else -> raw?.let { t(it) }
                ?: t("The server could not complete this (error {0}). Try again.", code)
        }
    }

    /**
     * Returns null when the reply is not an object or has no `access_token`. Once a token is
     * present, `user`, `user.id` and `refresh_token` are read with getValue and content, so a
     * reply missing them throws instead of giving null.
     */
    private fun session(e: JsonElement): Session? {
        val o = e as? JsonObject ?: return null
        val at = o["access_token"]?.jsonPrimitive?.contentOrNull ?: return null
        val user = o.getValue("user").jsonObject
        // Lifetime defaults to 3600 s when absent or not a number. expiresAt is absolute epoch
        // milliseconds, e.g. expires_in 3600 read at now gives now + 3,600,000.
        val expiresIn = o["expires_in"]?.jsonPrimitive?.longOrNull ?: 3600L
        return Session(
            userId = user.getValue("id").jsonPrimitive.content,
            email = user["email"]?.jsonPrimitive?.contentOrNull.orEmpty(),
            accessToken = at,
            refreshToken = o.getValue("refresh_token").jsonPrimitive.content,
            expiresAt = System.currentTimeMillis() + expiresIn * 1000,
            // The name the identity provider already knows, taken from `user_metadata`.
            name = ((user["user_metadata"] as? JsonObject)?.let { meta ->
                listOf("full_name", "name")
                    .firstNotNullOfOrNull { (meta[it] as? JsonPrimitive)?.contentOrNull }
            } ?: "")
                .trim()
                .take(80),
        )
    }

    /**
     * A successful reply that holds no session is reported as status 500 with no error id.
     */
    private fun needSession(e: JsonElement): Session =
        session(e) ?: throw ApiException(500, t("Sign-in did not complete. Try again."))

    // ---- auth ----

    /** null when the response carries no session; otherwise signed in straight away. */
    suspend fun signUp(email: String, password: String): Session? =
        session(
            call(
                "POST",
                "/auth/v1/signup",
                body = buildJsonObject {
                    // When the reply lacks `access_token`, session() yields null here instead of
                    // throwing, leaving the caller to confirm the account, for example through
                    // verifyCode.
                    put("email", email)
                    put("password", password)
                },
            ),
        )

    /**
     * Uses the same token endpoint as refresh and finishGoogle; only the grant_type query value
     * and the body fields differ.
     */
    suspend fun signIn(email: String, password: String): Session =
        needSession(
            call(
                "POST",
                "/auth/v1/token",
                listOf("grant_type" to "password"),
                buildJsonObject { put("email", email); put("password", password) },
            ),
        )

    /**
     * Returns a new Session built from the reply, with whatever refresh token it holds and an
     * expiresAt recomputed from its expires_in.
     */
    suspend fun refresh(refreshToken: String): Session =
        needSession(
            call(
                "POST",
                "/auth/v1/token",
                listOf("grant_type" to "refresh_token"),
                buildJsonObject { put("refresh_token", refreshToken) },
            ),
        )

    /** Whether Google is enabled as an external provider in this project's Auth settings. */
    suspend fun googleReady(): Boolean {
        // Sent without a token. Only a `google` value that reads as boolean true counts; a missing
        // `external` or `google` gives false. A JsonNull reply makes res.jsonObject throw.
        val res = call("GET", "/auth/v1/settings")
        return (res.jsonObject["external"] as? JsonObject)?.get("google")?.jsonPrimitive?.booleanOrNull == true
    }

    /** The address of GoTrue's Google sign-in page, with the PKCE challenge attached. */
    fun googlePage(back: String, challenge: String): String =
        (baseUrl.trimEnd('/') + "/auth/v1/authorize").toHttpUrl().newBuilder()
            .addQueryParameter("provider", "google")
            .addQueryParameter("redirect_to", back)
            .addQueryParameter("code_challenge", challenge)
            .addQueryParameter("code_challenge_method", "S256")
            .build()
            .toString()

    /** Spends the one-time code, together with the PKCE verifier, for a session. */
    suspend fun finishGoogle(code: String, secret: String): Session =
        needSession(
            call(
                "POST",
                "/auth/v1/token",
                listOf("grant_type" to "pkce"),
                buildJsonObject { put("auth_code", code); put("code_verifier", secret) },
            ),
        )

    /**
     * The code is trimmed so pasted spaces or newlines do not fail the check. `type` is passed
     * through unchanged.
     */
    suspend fun verifyCode(email: String, code: String, type: String): Session =
        needSession(
            call(
                "POST",
                "/auth/v1/verify",
                body = buildJsonObject { put("email", email); put("token", code.trim()); put("type", type) },
            ),
        )

    /** Asks the server to send a password-recovery email. */
    suspend fun sendRecovery(email: String) {
        // The reply body is discarded; only a failing status surfaces, as ApiException.
        call("POST", "/auth/v1/recover", body = buildJsonObject { put("email", email) })
    }

    /** Sets the password on the account the token belongs to. */
    suspend fun setPassword(token: String, password: String) {
        // The account is picked by the bearer token alone, so a valid access token is required.
        call("PUT", "/auth/v1/user", body = buildJsonObject { put("password", password) }, token = token)
    }

    suspend fun signOut(token: String, everywhere: Boolean = false) {
        // `local` ends only the session of this token and `global` every session of the user; the
        // default is local.
        call("POST", "/auth/v1/logout", listOf("scope" to if (everywhere) "global" else "local"), token = token)
    }

    // ---- data ----

    /** Calls a PostgreSQL function. */
    suspend fun rpc(token: String, name: String, args: JsonObject = JsonObject(emptyMap())): JsonElement =
        call("POST", "/rest/v1/rpc/$name", body = args, token = token)

    /** Read without a session. */
    suspend fun packs(): JsonElement = call("POST", "/rest/v1/rpc/packs", body = JsonObject(emptyMap()))

    /**
     * Filters on a caller-chosen column equal to id and returns at most the 20 newest shares. The
     * column name is sent as a query key, so it must be a real column of `shares`.
     */
    suspend fun shares(token: String, column: String, id: String): List<Share> {
        val res = call(
            "GET",
            "/rest/v1/shares",
            listOf(
                "select" to "id,expires_at,revoked_at,views,first_viewed_at,last_viewed_at,created_at",
                column to "eq.$id",
                "order" to "created_at.desc",
                "limit" to "20",
            ),
            token = token,
        )
        // Throws if the reply is not an array or a row lacks a field Share needs without a
        // default. Extra columns are skipped by ignoreUnknownKeys.
        return cloudJson.decodeFromJsonElement(ListSerializer(Share.serializer()), res)
    }

    /**
     * Same shape as shares: up to 10 payment intents for one document, newest first.
     */
    suspend fun intents(token: String, documentId: String): List<OnlinePayment> {
        val res = call(
            "GET",
            "/rest/v1/payment_intents",
            listOf(
                "select" to "id,amount,currency,status,created_at",
                "document_id" to "eq.$documentId",
                "order" to "created_at.desc",
                "limit" to "10",
            ),
            token = token,
        )
        return cloudJson.decodeFromJsonElement(ListSerializer(OnlinePayment.serializer()), res)
    }

    /**
     * Base address of the `i` edge function; buyPlan posts to its `/plan` route.
     */
    val publicPage: String get() = baseUrl.trimEnd('/') + "/functions/v1/i"

    /**
     * Returns the `url` string from the function's reply. A reply without `url` throws
     * NoSuchElementException rather than ApiException.
     */
    suspend fun buyPlan(token: String, plan: String, period: String, currency: String): String =
        call(
            "POST",
            "/functions/v1/i/plan",
            body = buildJsonObject { put("plan", plan); put("period", period); put("currency", currency) },
            token = token,
        ).jsonObject.getValue("url").jsonPrimitive.content

    /** Team members, optionally filtered by team and by user. */
    suspend fun members(token: String, orgId: String? = null, userId: String? = null): List<Member> {
        // With both ids null, every row the token may read comes back, earliest join first. Giving
        // both narrows the result to one user's membership in one team.
        val q = buildList {
            add("select" to "*")
            add("order" to "joined_at.asc")
            orgId?.let { add("org_id" to "eq.$it") }
            userId?.let { add("user_id" to "eq.$it") }
        }
        return cloudJson.decodeFromJsonElement(ListSerializer(Member.serializer()), call("GET", "/rest/v1/members", q, token = token))
    }

    /** Inserts rows, merging into or ignoring those that already exist. */
    suspend fun upsert(
        token: String,
        table: String,
        rows: JsonArray,
        ignoreExisting: Boolean,
    ): JsonArray {
        // on_conflict=id makes PostgREST match existing rows by id, so `merge` overwrites their
        // columns and `ignore` leaves them untouched.
        val q = listOf("on_conflict" to "id")
        val res = call(
            "POST",
            "/rest/v1/$table",
            q,
            rows,
            token,
            "resolution=" + (if (ignoreExisting) "ignore" else "merge") + "-duplicates,return=representation",
        )
        // return=representation asks for the written rows back; a reply that is not an array
        // yields an empty array.
        return res as? JsonArray ?: JsonArray(emptyList())
    }

    /**
     * Updates only the row whose id equals id. An empty returned array means no row matched the
     * filter.
     */
    suspend fun patch(token: String, table: String, id: String, row: JsonObject): JsonArray {
        val res = call(
            "PATCH",
            "/rest/v1/$table",
            listOf("id" to "eq.$id"),
            row,
            token,
            "return=representation",
        )
        return res as? JsonArray ?: JsonArray(emptyList())
    }

    /** Pulls a page of rows past the [after] cursor. */
    suspend fun page(
        token: String,
        table: String,
        orgColumn: String,
        orgId: String,
        after: Pair<String, String>?,
        limit: Int,
    ): List<JsonObject> {
        // Rows come sorted by (synced_at, id), so the last row of one page can serve as the next
        // cursor. The id tie-break keeps rows that share a synced_at from being skipped or
        // repeated between pages.
        val q = buildList {
            add("select" to "*")
            add(orgColumn to "eq.$orgId")
            add("order" to "synced_at.asc,id.asc")
            add("limit" to limit.toString())
            if (after != null) {
                // The cursor is a (synced_at, id) pair.
                val (t, id) = after
                // For after = (T, "abc") this sends
                // or=(synced_at.gt."T",and(synced_at.eq."T",id.gt.abc)). The timestamp is
                // double-quoted and the id is not.
                add("or" to "(synced_at.gt.\"$t\",and(synced_at.eq.\"$t" + "\",id.gt." + id + "))")
            }
        }
        val res = call("GET", "/rest/v1/$table", q, token = token)
        // Throws if the reply is not an array of objects. A page with no rows returns an empty
        // list.
        return res.jsonArray.map { it.jsonObject }
    }
}
