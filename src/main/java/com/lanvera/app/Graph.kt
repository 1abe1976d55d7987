package com.lanvera.app

import android.content.Context
import com.lanvera.app.data.AppDatabase
import com.lanvera.app.data.KeystoreBox
import com.lanvera.app.data.Prefs
import com.lanvera.app.data.Repository
import com.lanvera.app.data.SecretBox
import com.lanvera.app.sync.GoogleSignIn
import com.lanvera.app.sync.SupabaseApi
import com.lanvera.app.sync.SyncEngine
import com.lanvera.app.sync.SyncWorker
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject

// Holds the app's database, cloud api, prefs, sync engine and repository.
class Graph(
    context: Context,
    box: SecretBox = KeystoreBox(),
    db: AppDatabase = AppDatabase.open(context),
    api: SupabaseApi = SupabaseApi("https://project.supabase.example", "YOUR_SUPABASE_PUBLISHABLE_KEY"),
    today: () -> LocalDate = { LocalDate.now() },
) {
    val db: AppDatabase = db
    // A SupervisorJob keeps one failed child coroutine from cancelling the rest of the scope.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val api: SupabaseApi = api
    val prefs = Prefs(context, box)
    val sync = SyncEngine(db, prefs, api)
    val google = GoogleSignIn(scope, api, prefs, sync)

    // Volatile so a write from one thread is seen at once by reads on another.
    @Volatile
    var visible = false
    var unlocked = false
    var leftAt = 0L

    val target = MutableStateFlow<Target?>(null)

    // after a change, asks for a sync while the cloud is online
    private val changed = {
        if (prefs.cloud.value.online) SyncWorker.request(context)
    }
    // Declared after changed, since property initializers run top to bottom and repo takes changed
    // when it is built.
    val repo = Repository(db, prefs, scope, today = today, onChanged = changed)

    fun go(business: String?, route: String) {
        // A null business keeps the current active one, and setActive runs only when the business
        // actually differs.
        if (business != null && business != prefs.cloud.value.active) {
            prefs.setActive(business)
        }
        target.value = Target(business, route)
    }

    /** Calls the cloud function [rpc] with the signed-in account's token. */
    suspend fun ask(rpc: String, args: JsonObjectBuilder.() -> Unit = {}): JsonElement =
        sync.withToken { api.rpc(it, rpc, buildJsonObject(args)) }

    fun rename(name: String) {
        prefs.updateCloud { it.copy(displayName = name) }
        // while signed in, the new name is marked to be sent and a sync is asked for
        if (prefs.cloud.value.session != null) {
            prefs.nameToSend = true
            changed()
        }
    }
}
