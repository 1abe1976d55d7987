package com.lanvera.app.sync

import android.content.ContextWrapper
import android.content.SharedPreferences
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lanvera.app.Graph
import com.lanvera.app.StubCloudApp
import com.lanvera.app.data.AppDatabase
import com.lanvera.app.data.Business
import com.lanvera.app.data.newId
import com.lanvera.app.domain.Role
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertNull

// Shared steps of the cloud tests: accounts, a second phone, a business put online.

internal val app: StubCloudApp get() = ApplicationProvider.getApplicationContext()
internal val cloud get() = StubCloudApp.cloud
internal const val PASSWORD = "pass-word-1"

internal fun newEmail(who: String) = "$who.${UUID.randomUUID().toString().take(8)}@example.com"

internal fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull

/** Signs [email] up on [g], confirms it with the mailed code and opens the account. */
internal suspend fun signUp(g: Graph, email: String = newEmail("user"), password: String = PASSWORD) {
    assertNull(g.api.signUp(email, password))
    g.sync.open(g.api.verifyCode(email, cloud.code(email)!!, "signup"))
}

/** Another phone with the same app: its own prefs file and database. */
internal fun secondPhone(): Graph {
    val own = object : ContextWrapper(app) {
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
            super.getSharedPreferences("other-$name", mode)
    }
    return Graph(own, db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build(), api = SupabaseApi(cloud.url, cloud.key))
}

/** The app's own graph, signed up, with a business put online. */
internal suspend fun ownerWithBusiness(): Pair<Graph, Business> {
    val g = app.graph
    signUp(g, newEmail("owner"))
    val biz = Business(id = newId(), name = "Corner Shop")
    g.repo.saveBusiness(biz)
    g.prefs.setActive(biz.id)
    g.sync.publish(biz, "Ana")
    return g to biz
}

/** A second phone whose new account joined [biz] with an invite for [role]. */
internal suspend fun invited(owner: Graph, biz: Business, role: Role): Graph {
    assertNull(owner.sync.inviteMember(biz, role, biz.name))
    val phone = secondPhone()
    signUp(phone, newEmail("member"))
    // Codes are shown in groups of five.
    phone.sync.joinWithCode(owner.sync.lastInviteCode.chunked(5).joinToString("-"), "Ben")
    return phone
}
