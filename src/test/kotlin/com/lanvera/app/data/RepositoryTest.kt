/*
 * Drives a Repository and its work helper against a new in-memory Room database, with Robolectric
 * supplying the Android context. Each test builds its records through the same helpers (setUp,
 * draft, issued, goods), calls the public jobs, and then checks results either directly or by
 * waiting on the ledger and list flows, which update on a background scope. The day and changes
 * fields reach the Repository through its constructor lambdas, so a test can move the clock or
 * count change notifications. The tests under Rules expect a RuleException and compare its
 * message.
 */
package com.lanvera.app.data

import android.app.Application
import androidx.room.Room
import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.Display
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.Frequency
import com.lanvera.app.domain.ItemKind
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.Method
import com.lanvera.app.domain.MoveKind
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus
import com.lanvera.app.domain.Role
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The bookkeeping jobs through the real Repository and Work on an in-memory AppDatabase. */
// A plain Application: this branch builds data/ and domain/ only, not LanveraApp.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoryTest {
    // Prefs seals the session with a SecretBox; no secret is used here, so nothing is hidden.
    private object Plain : SecretBox {
        /**
         * A null text seals to an empty string, and open returns whatever it is given, so the
         * stored session reads back as written.
         */
        override fun seal(text: String?) = text.orEmpty()
        override fun open(sealed: String?) = sealed
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for every test, so each test starts with an empty database of its
     * own.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    private val prefs = Prefs(context, Plain)
    /**
     * The SupervisorJob keeps one failed child, such as a ledger watcher, from cancelling the
     * rest. close cancels the whole scope before it closes the database.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The today lambda reads this var on every call, so assigning it mid-test moves the
     * Repository's clock, as the weekly summary test does.
     */
    private var day = LocalDate.of(2026, 3, 10)
    /**
     * onChanged bumps this counter, so a test can compare it before and after a call to see
     * whether any change went through.
     */
    private var changes = 0
    private val repo = Repository(db, prefs, scope, today = { day }, onChanged = { changes++ })
    private val work = repo.work
    private val org = "biz-1"

    @After fun close() {
        // Cancel first so that no background collector touches the database after it is closed.
        scope.cancel()
        db.close()
    }

    /**
     * If a flow wait never sees its condition, the timeout fails the test after twenty seconds
     * instead of hanging the run.
     */
    private fun run(block: suspend () -> Unit) = runBlocking { withTimeout(20_000) { block() } }

    /**
     * Expects block to throw a RuleException and returns its message. If block finishes, fail
     * throws an AssertionError, which this catch does not take, so the test fails.
     */
    private fun refused(block: suspend () -> Unit): String = try {
        run(block)
        fail("The rule let it pass")
        ""
    } catch (e: RuleException) {
        e.message.orEmpty()
    }

    // Only test code sets a paid plan, through Prefs' own plan storage.
    private fun paidPlan() = prefs.setPlan(org, PlanInfo(plan = "GROWTH", rules = buildJsonObject {
        // Both keys are switched on. The gating test shows what is refused without this call.
        put("projects", true)
        put("inventory", true)
    }))

    /**
     * Every caller gets a business with id org and one client. The client is returned so its id
     * can be used.
     */
    private suspend fun setUp(): Client {
        repo.saveBusiness(Business(id = org, name = "Ama's Shop"))
        val c = Client(newId(), org, "Kofi Mensah", email = "kofi@example.com")
        repo.saveClient(c)
        return c
    }

    private suspend fun draft(type: DocType = DocType.INVOICE, due: LocalDate? = null): Document {
        val c = setUp()
        // There is one line of quantityMilli 2000 (two units) at 5000, so the total is 10_000, as
        // the issuing test asserts. A given due date replaces the one newDocument set.
        val d = repo.newDocument(type, c).let { d ->
            d.copy(items = listOf(LineItem(newId(), name = "Design", quantityMilli = 2000, unitPrice = 5000)),
                dueDate = due ?: d.dueDate)
        }
        repo.saveDraft(d)
        return d
    }

    private suspend fun issued(type: DocType = DocType.INVOICE, due: LocalDate? = null): Document {
        val d = draft(type, due)
        // The document is read back because the number, the status and the client snapshot are on
        // the stored row, not on the draft value d.
        repo.issue(d.id)
        return repo.document(d.id)!!
    }

    // The ledger joins each table's flow, and each catches up on its own: a row may show a new payment on a
    // document read before it was issued, so callers wait for the state they expect.
    private suspend fun row(id: String, test: (DocRow) -> Boolean = { true }): DocRow =
        repo.ledger.first { l -> l.documents.any { it.doc.id == id && test(it) } }.documents.first { it.doc.id == id }

    private suspend fun goods(name: String = "Rice"): Service {
        // The item is a GOOD with trackStock on, so moves, transfers and counts apply to it.
        val s = Service(newId(), org, name, kind = ItemKind.GOOD, trackStock = true)
        repo.saveService(s)
        return s
    }

    @Test fun businessIsSavedAndReadBack() = run {
        // The name is saved with its surrounding spaces trimmed, as the next assertion shows.
        repo.saveBusiness(Business(id = org, name = "  Ama's Shop ", currency = "GHS"))
        assertEquals("Ama's Shop", repo.business.first()!!.name)
        assertEquals(org, repo.currentBusiness().id)
        assertTrue(changes > 0)
    }

    @Test fun clientIsAdded() = run {
        val c = setUp()
        // clients is a flow. first with isNotEmpty waits for the write to reach it.
        assertEquals(listOf("Kofi Mensah"), repo.clients.first { it.isNotEmpty() }.map { it.name })
        assertEquals(c.id, repo.clients.first().single().id)
    }

    @Test fun issuingGivesTheNextNumberAndFreezesTheClient() = run {
        val first = issued()
        assertEquals("INV-0001", first.number)
        assertEquals(DocStatus.ISSUED, first.status)
        assertEquals("Kofi Mensah", first.clientSnapshot!!.name)
        assertEquals(10_000L, first.total)
        // The second draft is made with a null client and then given the first one's client id and
        // items. It takes the next number in the same series.
        val second = repo.newDocument(DocType.INVOICE, null).copy(clientId = first.clientId, items = first.items)
        repo.saveDraft(second)
        repo.issue(second.id)
        assertEquals("INV-0002", repo.document(second.id)!!.number)
        assertEquals(Display.UNPAID, row(first.id) { it.display == Display.UNPAID }.display)
    }

    @Test fun paymentIsRecordedAndVoided() = run {
        val d = issued()
        // 10_000 - 4_000 leaves 6_000, both on the receipt and as the row's balance once the row
        // shows PART_PAID.
        val p = repo.pay(d.id, 4_000, Method.CASH, day)
        assertEquals("RCT-0001", p.number)
        assertEquals(6_000L, p.balanceAfter)
        assertEquals(6_000L, row(d.id) { it.display == Display.PART_PAID }.balance)
        // Voiding puts the 4_000 back, so paid returns to 0 and the balance to the full 10_000.
        repo.voidPayment(p.id, "Cheque bounced")
        assertEquals(10_000L, row(d.id) { it.paid == 0L }.balance)
    }

    @Test fun creditNoteLowersWhatIsOwed() = run {
        val d = issued()
        repo.pay(d.id, 6_000, Method.MOBILE_MONEY, day)
        // 6_000 paid plus a 4_000 credit covers the 10_000 total, so the balance is 0 and the row
        // shows PAID.
        val a = repo.adjust(d.id, AdjustKind.CREDIT, 4_000, note = "Agreed discount")
        assertEquals("CN-0001", a.number)
        val r = row(d.id) { it.display == Display.PAID }
        assertEquals(0L, r.balance)
        assertEquals(listOf(a.id), repo.ledger.value.adjustments.map { it.id })
    }

    @Test fun quoteIsAcceptedOrDeclined() = run {
        val yes = issued(DocType.QUOTE)
        assertEquals("QUO-0001", yes.number)
        // The accepted quote and the declined one are both issued in the QUO series, and each gets
        // its own answer.
        repo.answerQuote(yes.id, true)
        val no = repo.newDocument(DocType.QUOTE, null).copy(clientId = yes.clientId, items = yes.items)
        repo.saveDraft(no)
        repo.issue(no.id)
        repo.answerQuote(no.id, false)
        assertEquals(Display.ACCEPTED, row(yes.id) { it.display == Display.ACCEPTED }.display)
        assertEquals(Display.DECLINED, row(no.id) { it.display == Display.DECLINED }.display)
    }

    @Test fun repeatedInvoiceMakesADraftWhenRun() = run {
        val d = issued()
        // A schedule that starts on day has day as its first nextDate, so it is due at once.
        repo.repeatInvoice(d.id, Frequency.MONTHLY, day)
        val r = repo.recurring.first { it.isNotEmpty() }.single()
        assertEquals(day, r.nextDate)
        // runNow makes a draft with the same client and total and moves nextDate on by one month.
        val made = repo.runNow(r)
        assertEquals(DocStatus.DRAFT, made.status)
        assertEquals(d.clientId, made.clientId)
        assertEquals(10_000L, row(made.id).doc.total)
        // Waits until the stored schedule has moved off day.
        assertEquals(day.plusMonths(1), repo.recurring.first { it.single().nextDate != day }.single().nextDate)
    }

    @Test fun projectTimeIsBilled() = run {
        val c = setUp()
        paidPlan()
        val p = Project(newId(), org, "Website", clientId = c.id, startOn = day, currency = "GHS", rate = 6_000)
        work.saveProject(p)
        val task = Task(newId(), org, p.id, "Layout")
        work.saveTask(task)
        // Billing turns 90 minutes into 1_500 thousandths (1.5 units), and 1.5 units at the rate
        // of 6_000 give a line of 9_000.
        work.saveTime(TimeEntry(newId(), org, p.id, task.id, minutes = 90, workedOn = day))
        val invoice = work.billTime(p.id)
        val line = invoice.items.single()
        assertEquals("Layout", line.name)
        assertEquals(1_500L, line.quantityMilli)
        assertEquals(9_000L, repo.document(invoice.id)!!.total)
        // The time entry now points at the invoice, so a second billing finds nothing left to
        // charge.
        assertEquals(invoice.id, db.times().watchAll(org).first().single().documentId)
        assertEquals("There are no hours left to charge.", refused { work.billTime(p.id) })
    }

    @Test fun stockIsMovedTransferredAndCounted() = run {
        setUp()
        paidPlan()
        val rice = goods()
        work.savePlace(Place("store-2", org, "Warehouse"))
        // Quantities are in thousandths. After 5_000 is received at org and 2_000 is moved to
        // store-2, the levels are 3_000 and 2_000.
        work.move(rice, org, MoveKind.RECEIVED, 5_000)
        work.transfer(org, "store-2", mapOf(rice to 2_000L), "Restock")
        assertEquals(3_000L, db.moves().level(rice.id, org))
        assertEquals(2_000L, db.moves().level(rice.id, "store-2"))
        // A count sets store-2's level to 1_500 instead of adding to it. A null place sums every
        // place: 3_000 + 1_500 = 4_500.
        work.count(rice, "store-2", 1_500)
        assertEquals(1_500L, db.moves().level(rice.id, "store-2"))
        assertEquals(4_500L, db.moves().level(rice.id, null))
    }

    @Test fun purchaseOrderIsConfirmedAndReceived() = run {
        setUp()
        paidPlan()
        val rice = goods()
        val s = Supplier(newId(), org, "Grain Ltd")
        work.saveSupplier(s)
        val line = LineItem(newId(), rice.id, "Rice", quantityMilli = 4_000, unitPrice = 1_000)
        val o = work.newOrder(OrderKind.PURCHASE_ORDER, s.id).copy(items = listOf(line))
        work.saveOrder(o)
        assertEquals("PO-0001", work.confirm(o.id).number)
        // Receiving the full 4_000 of the line closes the order as DONE on day and adds the stock.
        work.receive(o.id, mapOf(line.id to 4_000L), null, day)
        val done = work.order(o.id)!!
        assertEquals(OrderStatus.DONE, done.status)
        assertEquals(day, done.doneOn)
        assertEquals(4_000L, db.moves().level(rice.id, null))
    }

    @Test fun expenseIsKept() = run {
        setUp()
        // The display name set on the account is stamped on the expense as createdByName.
        prefs.updateCloud { it.copy(displayName = "Ama") }
        repo.saveExpense(Expense(newId(), org, day, category = "Fuel", amount = 2_500, currency = "GHS"))
        val e = repo.ledger.first { it.expenses.isNotEmpty() }.expenses.single()
        assertEquals(2_500L, e.amount)
        assertEquals("Ama", e.createdByName)
    }

    @Test fun invoiceDueTomorrowGivesADueSoonNoticeUnlessItsGroupIsOff() = run {
        issued(due = day.plusDays(1))
        // With the DUE group off, the pass makes no notice. Once the group is back on, the next
        // pass makes exactly one.
        prefs.setNotices(NoticeSettings(off = setOf(NoticeGroup.DUE)))
        repo.checkReminders()
        assertEquals(emptyList<Notice>(), db.notices().unread())
        prefs.setNotices(NoticeSettings())
        repo.checkReminders()
        val n = db.notices().unread().single()
        assertEquals(NoticeKind.DUE_SOON, n.kind)
        // title takes the day, so its wording is relative to that day.
        assertEquals("INV-0001 is due tomorrow", n.title(day))
    }

    @Test fun aMondayPassGivesOneWeeklySummaryUnlessItsGroupIsOff() = run {
        val d = issued()
        repo.pay(d.id, 2_000, Method.CASH, day)
        // Two payments are made, 2_000 on day and 1_000 two days earlier, and then the clock moves
        // on.
        repo.pay(d.id, 1_000, Method.CASH, day.minusDays(2))
        day = LocalDate.of(2026, 3, 16)
        prefs.setNotices(NoticeSettings(off = setOf(NoticeGroup.WEEK)))
        repo.checkReminders()
        assertEquals(emptyList<Notice>(), db.notices().unread().filter { it.kind == NoticeKind.WEEK })
        prefs.setNotices(NoticeSettings())
        repo.checkReminders()
        // Even after two passes with the group on, exactly one WEEK notice exists, so a pass does
        // not repeat a summary that is already made.
        repo.checkReminders()
        // Only the payment within the seven days before Monday came in that week; both leave the rest owed.
        val n = db.notices().unread().single { it.kind == NoticeKind.WEEK }
        assertEquals(2_000L, n.amount)
        // owed is 10_000 - 3_000 = 7_000.
        assertEquals(d.total - 3_000, n.owed)
    }

    @Test fun dueRepeatInvoiceIsMadeByTheReminderPass() = run {
        val d = issued()
        repo.repeatInvoice(d.id, Frequency.WEEKLY, day)
        // A weekly schedule that starts on day is due at once, so the reminder pass makes the
        // draft itself and leaves a DRAFT_READY notice.
        repo.checkReminders()
        val ready = db.notices().unread().single { it.kind == NoticeKind.DRAFT_READY }
        // The notice's route is document/ followed by the new draft's id.
        assertEquals(DocStatus.DRAFT, repo.document(ready.route.removePrefix("document/"))!!.status)
        // The schedule's next run is now one week on.
        assertEquals(day.plusWeeks(1), db.recurring().due(day.plusWeeks(1)).single().nextDate)
    }

    // ─── Rules ───

    @Test fun packsGateProjectsAndStock() = run {
        val c = setUp()
        val p = Project(newId(), org, "Website", clientId = c.id, startOn = day, currency = "GHS")
        // There is no paidPlan here, so both gated jobs are refused with their pack messages and
        // leave no project and no stock behind.
        assertEquals("Projects come with the Growth and Scale packs.", refused { work.saveProject(p) })
        val rice = goods()
        assertEquals("Stock comes with the Growth and Scale packs.", refused { work.move(rice, org, MoveKind.RECEIVED, 1_000) })
        assertEquals(0L, db.moves().level(rice.id, null))
        assertTrue(db.projects().byIds(listOf(p.id)).isEmpty())
    }

    @Test fun aViewerIsRefusedEveryChange() = run {
        val d = issued()
        val p = repo.pay(d.id, 1_000, Method.CASH, day)
        // The role is changed to VIEWER only after the invoice and the payment exist.
        prefs.updateCloud { it.copy(orgs = mapOf(org to Access(Role.VIEWER))) }
        val before = changes
        refused { repo.saveBusiness(Business(id = org, name = "Renamed")) }
        refused { repo.saveDraft(repo.newDocument(DocType.INVOICE, null)) }
        refused { repo.voidPayment(p.id, "Wrong") }
        refused { repo.adjust(d.id, AdjustKind.CREDIT, 500, note = "Discount") }
        refused { repo.saveExpense(Expense(newId(), org, day, amount = 100, currency = "GHS")) }
        // No refusal raised changes, and the stored business and payment are as they were.
        assertEquals(before, changes)
        assertEquals("Ama's Shop", repo.currentBusiness().name)
        assertTrue(!db.payments().byIds(listOf(p.id)).single().voided)
    }

    @Test fun stockRulesRefuseImpossibleMoves() = run {
        setUp()
        paidPlan()
        val rice = goods()
        val warehouse = Place("store-2", org, "Warehouse")
        work.savePlace(warehouse)
        work.move(rice, org, MoveKind.RECEIVED, 1_000)
        // Only 1_000 (1 unit) is at org, so moving 2_000 is refused. A transfer with the same
        // place on both sides is refused too.
        assertEquals("There are only 1 of Rice there.", refused { work.transfer(org, "store-2", mapOf(rice to 2_000L), "") })
        assertEquals("Choose two different places.", refused { work.transfer(org, org, mapOf(rice to 500L), "") })
        work.transfer(org, "store-2", mapOf(rice to 500L), "")
        // After the 500 move, the warehouse holds stock, so archiving it is refused and both
        // levels stay at 500.
        assertEquals("Move its stock to another place first.", refused { work.savePlace(warehouse.copy(archived = true)) })
        assertEquals(500L, db.moves().level(rice.id, org))
        assertEquals(500L, db.moves().level(rice.id, "store-2"))
    }

    @Test fun documentsKeepTheirOrder() = run {
        val d = issued()
        val p = repo.pay(d.id, 1_000, Method.CASH, day)
        // A document with payments cannot be voided, and a void needs a non-blank reason. An
        // issued document cannot be saved as a draft or deleted, and a client name that matches an
        // existing one apart from case is refused.
        assertEquals("Void its payments first.", refused { repo.voidDocument(d.id, "Mistake") })
        assertEquals("Say why.", refused { repo.voidPayment(p.id, "  ") })
        assertEquals("This document is issued and can no longer be edited.", refused { repo.saveDraft(d.copy(notes = "changed")) })
        assertEquals("Only a draft can be deleted.", refused { repo.deleteDraft(d.id) })
        assertEquals("Kofi Mensah is already in your clients.", refused { repo.saveClient(Client(newId(), org, "kofi mensah")) })
        // The payment has to be voided first; only then can the document be voided.
        repo.voidPayment(p.id, "Entered twice")
        repo.voidDocument(d.id, "Mistake")
        assertEquals(Display.VOID, row(d.id) { it.display == Display.VOID }.display)
    }

    // A sheet open on a document must not lose it when a sync or a setting changes the account.
    @Test fun theLedgerStaysLoadedWhenTheAccountChanges() = run {
        val d = issued()
        // Waits until the ledger holds the document, so every later emission should also be
        // loaded.
        row(d.id)
        val seen = mutableListOf<Boolean>()
        // The collector runs on the test scope, so it keeps collecting while this coroutine is
        // delayed.
        val watch = scope.launch { repo.ledger.collect { seen += it.loaded } }
        prefs.updateCloud { it.copy(displayName = "Ana") }
        // This gives the account change time to pass through the ledger. seen must then hold only
        // true, with no false from a reload.
        delay(500)
        watch.cancel()
        assertEquals(listOf(true), seen.distinct())
    }
}
