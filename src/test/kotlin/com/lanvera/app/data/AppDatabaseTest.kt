/*
 * Builds the real AppDatabase in memory under Robolectric, then writes rows through its DAOs and
 * reads them back. The first test checks that clients and suppliers round-trip. The second checks
 * documents, including their lines and taxes and the newest-first order. The third checks the
 * stock level sums.
 */
package com.lanvera.app.data

import android.app.Application
import androidx.room.Room
import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.MoveKind
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The real AppDatabase (its checked-in Room code) in memory: schema check on open, rows in and out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDatabaseTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty database
     * of its own.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()

    @After fun close() = db.close()

    @Test fun clientsAndSuppliersComeBackWithEveryField() = runBlocking {
        val c = Client("c1", "org", "Ama Mensah", email = "ama@example.com", dueDays = 14, tags = "vip", dirty = true)
        val s = Supplier("s1", "org", "Kofi Farms", phone = "024", archived = true, dirty = true)
        db.clients().upsert(listOf(c))
        // Both rows are marked dirty, and the supplier is also archived, so the dirty queries
        // below must still return an archived supplier.
        db.suppliers().upsert(listOf(s))
        assertEquals(listOf(c), db.clients().watchAll("org").first())
        assertEquals(listOf(c), db.clients().dirty("org"))
        assertEquals(listOf(s), db.suppliers().dirty("org"))
    }

    @Test fun documentKeepsLinesTaxesSnapshotsAndDateOrder() = runBlocking {
        val old = Document(
            "d1", "org", DocType.INVOICE, currency = "GHS",
            issueDate = LocalDate.of(2024, 12, 31), dueDate = LocalDate.of(2025, 1, 30),
            clientSnapshot = Client("c1", "org", "Ama").snapshot(),
            items = listOf(LineItem("l1", name = "Design", quantityMilli = 2500, unitPrice = 4000, discountBp = 1000)),
            taxes = listOf(AppliedTax("t1", "VAT", 1500), AppliedTax("t2", "Levy", 250, compound = true)),
        ).withTotals()
        // new differs from old only in id, number, issue date and items, so the order check rests
        // on the dates alone: 2025-01-02 must come before 2024-12-31.
        val new = old.copy(id = "d2", number = "INV-0002", issueDate = LocalDate.of(2025, 1, 2), items = emptyList())
        db.documents().upsert(listOf(old, new))
        // withTotals runs before the upsert, so the stored row, with its items, taxes and client
        // snapshot, must come back equal to the object that was written.
        assertEquals(listOf(old), db.documents().byIds(listOf("d1")))
        // Dates are stored as text; newest first must still hold across a year's end.
        assertEquals(listOf("d2", "d1"), db.documents().watchAll("org").first().map { it.id })
        assertEquals(listOf("INV-0002"), db.documents().numbers("org", DocType.INVOICE))
    }

    @Test fun stockLevelsSumPerPlaceAndAcrossPlaces() = runBlocking {
        db.places().upsert(listOf(Place("p2", "org", "Shop"), Place("p1", "org", "Back room")))
        val day = LocalDate.of(2025, 3, 1)
        db.moves().upsert(listOf(
            StockMove("m1", "org", "rice", "p1", MoveKind.OPENING, 5000, day),
            StockMove("m2", "org", "rice", "p1", MoveKind.SALE, -1500, day),
            StockMove("m3", "org", "rice", "p2", MoveKind.TRANSFER, 200, day),
            StockMove("m4", "org", "rice", "p2", MoveKind.LOST, -100, day, deleted = true),
        ))
        // For place p1, 5000 minus 1500 leaves 3500.
        assertEquals(3500L, db.moves().level("rice", "p1"))
        // A null place sums across all places: 5000 − 1500 + 200 = 3700. The deleted m4 is left
        // out, since including it would give 3600.
        assertEquals(3700L, db.moves().level("rice", null))
        assertEquals(setOf(Level("rice", "p1", 3500), Level("rice", "p2", 200)), db.moves().watchLevels("org").first().toSet())
        // Shop was inserted first, so this expected order only holds if the query sorts by name.
        assertEquals(listOf("Back room", "Shop"), db.places().watchAll("org").first().map { it.name })
    }
}
