/*
 * Stores and queries notice rows in the notices SQLite table through Room, turning each Notice
 * into a 14-column row and back. The insert adapter and every read path share one mapping: kind is
 * stored as its constant name, date goes through Converters, and read and posted become 1 or 0.
 * Reads are either Flows that re-run when the notices table changes or one-shot suspend queries.
 * Writes run through performSuspending inside a transaction. Status updates only ever set read and
 * posted to 1, and rows leave the table only through prune or deleteAll.
 */
package com.lanvera.app.`data`

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * LocalVariableName silences naming warnings for the underscore-prefixed locals used throughout
 * the class.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class NoticeDao_Impl(
  __db: RoomDatabase,
) : NoticeDao {
    /**
     * The database that every query and write runs against; it is assigned once in init from the
     * constructor argument of the same name.
     */
    private val __db: RoomDatabase

    /**
     * One Converters instance shared by the insert adapter and all read paths for the date column,
     * so a date written by add is read back through the matching toDate.
     */
    private val __converters: Converters = Converters()

    init {
        this.__db = __db
    }

    /**
     * Binds one Notice per row to the 14 placeholders. With OR IGNORE, a row that would break a
     * uniqueness constraint on notices is skipped rather than failing the batch. Re-adding an
     * existing notice therefore leaves the stored copy, including its read and posted flags,
     * unchanged.
     */
    private val __insertAdapterOfNotice: EntityInsertAdapter<Notice> = object : EntityInsertAdapter<Notice>() {
        protected override fun createQuery(): String = "INSERT OR IGNORE INTO `notices` (`id`,`orgId`,`kind`,`who`,`number`,`amount`,`owed`,`currency`,`date`,`message`,`route`,`at`,`read`,`posted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Placeholder indexes are 1-based and must match the column list in createQuery position
        // by position; moving a column in one without the other writes values into the wrong
        // columns.
        protected override fun bind(statement: SQLiteStatement, entity: Notice) {
            statement.bindText(1, entity.id)
            statement.bindText(2, entity.orgId)
            // kind is stored as the constant's name, the same text __NoticeKind_stringToEnum
            // expects when reading.
            statement.bindText(3, __NoticeKind_enumToString(entity.kind))
            statement.bindText(4, entity.who)
            statement.bindText(5, entity.number)
            statement.bindLong(6, entity.amount)
            statement.bindLong(7, entity.owed)
            statement.bindText(8, entity.currency)
            // A null converted date is bound as SQL NULL explicitly, since bindText accepts only a
            // non-null String.
            val _tmpDate: String? = __converters.date(entity.date)
            if (_tmpDate == null) {
              statement.bindNull(9)
            } else {
              statement.bindText(9, _tmpDate)
            }
            statement.bindText(10, entity.message)
            statement.bindText(11, entity.route)
            statement.bindLong(12, entity.at)
            // Booleans become 1 for true and 0 for false; the posted = 0 AND read = 0 filters
            // below depend on this encoding.
            val _tmp: Int = if (entity.read) 1 else 0
            statement.bindLong(13, _tmp.toLong())
            val _tmp_1: Int = if (entity.posted) 1 else 0
            statement.bindLong(14, _tmp_1.toLong())
        }
    }

    /**
     * Inserts the whole list in one write transaction, so a failing statement rolls back the rows
     * already inserted in that call. An empty list writes nothing.
     */
    public override suspend fun add(rows: List<Notice>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfNotice.insert(_connection, rows)
    }

    /**
     * Emits the 200 most recent notices by at, newest first, whatever their read or posted state,
     * and emits again each time the notices table is changed.
     */
    public override fun watch(): Flow<List<Notice>> {
        val _sql: String = "SELECT * FROM notices ORDER BY at DESC LIMIT 200"
        // createFlow watches only the notices table; on each change the block below re-runs the
        // full query and emits a new list.
        return createFlow(__db, false, arrayOf("notices")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The try/finally closes the prepared statement even when a column lookup or enum
            // conversion throws.
            try {
                // Indexes are looked up by name once per run, so the column order SELECT * returns
                // does not matter; a missing column throws before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfWho: Int = getColumnIndexOrThrow(_stmt, "who")
                val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
                val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfOwed: Int = getColumnIndexOrThrow(_stmt, "owed")
                val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
                val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
                val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
                val _columnIndexOfRead: Int = getColumnIndexOrThrow(_stmt, "read")
                val _columnIndexOfPosted: Int = getColumnIndexOrThrow(_stmt, "posted")
                // Rows are appended in cursor order, so the list keeps the query's ORDER BY; with
                // no matching rows the result is an empty list.
                val _result: MutableList<Notice> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Notice
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpOrgId: String
                    _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
                    val _tmpKind: NoticeKind
                    // Text that matches no NoticeKind name throws here, which aborts the whole
                    // query rather than skipping the row.
                    _tmpKind = __NoticeKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
                    val _tmpWho: String
                    _tmpWho = _stmt.getText(_columnIndexOfWho)
                    val _tmpNumber: String
                    _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                    val _tmpAmount: Long
                    _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
                    val _tmpOwed: Long
                    _tmpOwed = _stmt.getLong(_columnIndexOfOwed)
                    val _tmpCurrency: String
                    _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
                    val _tmpDate: LocalDate?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfDate)) {
                      _tmp = null
                    } else {
                      _tmp = _stmt.getText(_columnIndexOfDate)
                    }
                    _tmpDate = __converters.toDate(_tmp)
                    val _tmpMessage: String
                    _tmpMessage = _stmt.getText(_columnIndexOfMessage)
                    val _tmpRoute: String
                    _tmpRoute = _stmt.getText(_columnIndexOfRoute)
                    val _tmpAt: Long
                    _tmpAt = _stmt.getLong(_columnIndexOfAt)
                    val _tmpRead: Boolean
                    val _tmp_1: Int
                    // The stored integer reads back as true for any nonzero value and as false
                    // only for 0.
                    _tmp_1 = _stmt.getLong(_columnIndexOfRead).toInt()
                    _tmpRead = _tmp_1 != 0
                    val _tmpPosted: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfPosted).toInt()
                    _tmpPosted = _tmp_2 != 0
                    // Arguments follow the Notice constructor order, the same order the insert
                    // adapter binds.
                    _item = Notice(_tmpId,_tmpOrgId,_tmpKind,_tmpWho,_tmpNumber,_tmpAmount,_tmpOwed,_tmpCurrency,_tmpDate,_tmpMessage,_tmpRoute,_tmpAt,_tmpRead,_tmpPosted)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs the same query as fresh, but as a Flow. It emits every notice that is neither posted
     * nor read, newest first, with no row limit, and re-emits whenever notices changes. A row
     * drops out once posted, read, readAll or settle sets either flag.
     */
    public override fun watchNew(): Flow<List<Notice>> {
        val _sql: String = "SELECT * FROM notices WHERE posted = 0 AND read = 0 ORDER BY at DESC"
        // Reading and mapping below repeat watch step for step; a change to the column mapping has
        // to be made in all four reading methods.
        return createFlow(__db, false, arrayOf("notices")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfWho: Int = getColumnIndexOrThrow(_stmt, "who")
                val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
                val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfOwed: Int = getColumnIndexOrThrow(_stmt, "owed")
                val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
                val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
                val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
                val _columnIndexOfRead: Int = getColumnIndexOrThrow(_stmt, "read")
                val _columnIndexOfPosted: Int = getColumnIndexOrThrow(_stmt, "posted")
                val _result: MutableList<Notice> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Notice
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpOrgId: String
                    _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
                    val _tmpKind: NoticeKind
                    _tmpKind = __NoticeKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
                    val _tmpWho: String
                    _tmpWho = _stmt.getText(_columnIndexOfWho)
                    val _tmpNumber: String
                    _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                    val _tmpAmount: Long
                    _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
                    val _tmpOwed: Long
                    _tmpOwed = _stmt.getLong(_columnIndexOfOwed)
                    val _tmpCurrency: String
                    _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
                    val _tmpDate: LocalDate?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfDate)) {
                      _tmp = null
                    } else {
                      _tmp = _stmt.getText(_columnIndexOfDate)
                    }
                    _tmpDate = __converters.toDate(_tmp)
                    val _tmpMessage: String
                    _tmpMessage = _stmt.getText(_columnIndexOfMessage)
                    val _tmpRoute: String
                    _tmpRoute = _stmt.getText(_columnIndexOfRoute)
                    val _tmpAt: Long
                    _tmpAt = _stmt.getLong(_columnIndexOfAt)
                    val _tmpRead: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfRead).toInt()
                    _tmpRead = _tmp_1 != 0
                    val _tmpPosted: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfPosted).toInt()
                    _tmpPosted = _tmp_2 != 0
                    _item = Notice(_tmpId,_tmpOrgId,_tmpKind,_tmpWho,_tmpNumber,_tmpAmount,_tmpOwed,_tmpCurrency,_tmpDate,_tmpMessage,_tmpRoute,_tmpAt,_tmpRead,_tmpPosted)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Takes a one-shot snapshot, at call time, of the unposted and unread notices, newest first.
     * Unlike watchNew, it returns once and does not follow later changes.
     */
    public override suspend fun fresh(): List<Notice> {
        val _sql: String = "SELECT * FROM notices WHERE posted = 0 AND read = 0 ORDER BY at DESC"
        // Runs as a read-only call outside a transaction, matching the true and false flags, since
        // no row is changed.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfWho: Int = getColumnIndexOrThrow(_stmt, "who")
                val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
                val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfOwed: Int = getColumnIndexOrThrow(_stmt, "owed")
                val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
                val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
                val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
                val _columnIndexOfRead: Int = getColumnIndexOrThrow(_stmt, "read")
                val _columnIndexOfPosted: Int = getColumnIndexOrThrow(_stmt, "posted")
                val _result: MutableList<Notice> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Notice
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpOrgId: String
                    _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
                    val _tmpKind: NoticeKind
                    _tmpKind = __NoticeKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
                    val _tmpWho: String
                    _tmpWho = _stmt.getText(_columnIndexOfWho)
                    val _tmpNumber: String
                    _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                    val _tmpAmount: Long
                    _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
                    val _tmpOwed: Long
                    _tmpOwed = _stmt.getLong(_columnIndexOfOwed)
                    val _tmpCurrency: String
                    _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
                    val _tmpDate: LocalDate?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfDate)) {
                      _tmp = null
                    } else {
                      _tmp = _stmt.getText(_columnIndexOfDate)
                    }
                    _tmpDate = __converters.toDate(_tmp)
                    val _tmpMessage: String
                    _tmpMessage = _stmt.getText(_columnIndexOfMessage)
                    val _tmpRoute: String
                    _tmpRoute = _stmt.getText(_columnIndexOfRoute)
                    val _tmpAt: Long
                    _tmpAt = _stmt.getLong(_columnIndexOfAt)
                    val _tmpRead: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfRead).toInt()
                    _tmpRead = _tmp_1 != 0
                    val _tmpPosted: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfPosted).toInt()
                    _tmpPosted = _tmp_2 != 0
                    _item = Notice(_tmpId,_tmpOrgId,_tmpKind,_tmpWho,_tmpNumber,_tmpAmount,_tmpOwed,_tmpCurrency,_tmpDate,_tmpMessage,_tmpRoute,_tmpAt,_tmpRead,_tmpPosted)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every notice with read = 0, including ones already posted. The order is undefined
     * because the query has no ORDER BY.
     */
    public override suspend fun unread(): List<Notice> {
        val _sql: String = "SELECT * FROM notices WHERE read = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
                val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfWho: Int = getColumnIndexOrThrow(_stmt, "who")
                val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
                val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
                val _columnIndexOfOwed: Int = getColumnIndexOrThrow(_stmt, "owed")
                val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
                val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
                val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
                val _columnIndexOfRead: Int = getColumnIndexOrThrow(_stmt, "read")
                val _columnIndexOfPosted: Int = getColumnIndexOrThrow(_stmt, "posted")
                val _result: MutableList<Notice> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Notice
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpOrgId: String
                    _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
                    val _tmpKind: NoticeKind
                    _tmpKind = __NoticeKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
                    val _tmpWho: String
                    _tmpWho = _stmt.getText(_columnIndexOfWho)
                    val _tmpNumber: String
                    _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                    val _tmpAmount: Long
                    _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
                    val _tmpOwed: Long
                    _tmpOwed = _stmt.getLong(_columnIndexOfOwed)
                    val _tmpCurrency: String
                    _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
                    val _tmpDate: LocalDate?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfDate)) {
                      _tmp = null
                    } else {
                      _tmp = _stmt.getText(_columnIndexOfDate)
                    }
                    _tmpDate = __converters.toDate(_tmp)
                    val _tmpMessage: String
                    _tmpMessage = _stmt.getText(_columnIndexOfMessage)
                    val _tmpRoute: String
                    _tmpRoute = _stmt.getText(_columnIndexOfRoute)
                    val _tmpAt: Long
                    _tmpAt = _stmt.getLong(_columnIndexOfAt)
                    val _tmpRead: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfRead).toInt()
                    _tmpRead = _tmp_1 != 0
                    val _tmpPosted: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt.getLong(_columnIndexOfPosted).toInt()
                    _tmpPosted = _tmp_2 != 0
                    _item = Notice(_tmpId,_tmpOrgId,_tmpKind,_tmpWho,_tmpNumber,_tmpAmount,_tmpOwed,_tmpCurrency,_tmpDate,_tmpMessage,_tmpRoute,_tmpAt,_tmpRead,_tmpPosted)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets only posted and leaves read at 0, so these rows leave watchNew and fresh but still
     * appear in unread.
     */
    public override suspend fun posted(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("UPDATE notices SET posted = 1 WHERE id IN (")
        val _inputSize: Int = ids.size
        // Adds one placeholder per id separated by commas; for example, three ids give the text IN
        // (?,?,?).
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // Placeholders are filled 1-based in list order; a duplicate id just repeats a value
            // in the IN list and has no further effect.
            var _argIndex: Int = 1
            try {
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A single step runs the UPDATE; ids with no matching row are passed over without
                // error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets both flags for one id, so the notice leaves watchNew, fresh and unread; an id that
     * matches no row changes nothing.
     */
    public override suspend fun read(id: String) {
        val _sql: String = "UPDATE notices SET read = 1, posted = 1 WHERE id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Applies to every row of every orgId, because the UPDATE has no WHERE clause.
     */
    public override suspend fun readAll() {
        val _sql: String = "UPDATE notices SET read = 1, posted = 1"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets read and posted on all notices whose route equals the given text, which can cover
     * several notices in one call.
     */
    public override suspend fun settle(route: String) {
        val _sql: String = "UPDATE notices SET read = 1, posted = 1 WHERE route = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, route)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes notices whose at is strictly below before. With before = 1000, a row at 999 is
     * removed and a row at 1000 is kept. before must use the same unit as the at values stored by
     * add.
     */
    public override suspend fun prune(before: Long) {
        val _sql: String = "DELETE FROM notices WHERE at < ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindLong(_argIndex, before)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every notice of one orgId regardless of its read or posted state; rows of other orgs
     * are untouched.
     */
    public override suspend fun deleteAll(org: String) {
        val _sql: String = "DELETE FROM notices WHERE orgId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(_argIndex, org)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * An exhaustive when with no else, so adding a NoticeKind constant fails compilation here
     * until it gets a branch. The text chosen for the new constant must also be added to
     * __NoticeKind_stringToEnum.
     */
    private fun __NoticeKind_enumToString(_value: NoticeKind): String = when (_value) {
        NoticeKind.DUE_SOON -> "DUE_SOON"
        NoticeKind.DUE_TODAY -> "DUE_TODAY"
        NoticeKind.OVERDUE -> "OVERDUE"
        NoticeKind.LATE -> "LATE"
        NoticeKind.QUOTE_ENDING -> "QUOTE_ENDING"
        NoticeKind.DRAFT_READY -> "DRAFT_READY"
        NoticeKind.TEAM -> "TEAM"
        NoticeKind.PAID -> "PAID"
        NoticeKind.WEEK -> "WEEK"
        NoticeKind.ACCOUNT -> "ACCOUNT"
        NoticeKind.LOW_STOCK -> "LOW_STOCK"
        NoticeKind.TASK_DUE -> "TASK_DUE"
    }

    /**
     * Inverse of __NoticeKind_enumToString. The match is case-sensitive, so overdue in lower case
     * does not map to OVERDUE. Such text throws IllegalArgumentException out of whichever read is
     * running.
     */
    private fun __NoticeKind_stringToEnum(_value: String): NoticeKind = when (_value) {
        "DUE_SOON" -> NoticeKind.DUE_SOON
        "DUE_TODAY" -> NoticeKind.DUE_TODAY
        "OVERDUE" -> NoticeKind.OVERDUE
        "LATE" -> NoticeKind.LATE
        "QUOTE_ENDING" -> NoticeKind.QUOTE_ENDING
        "DRAFT_READY" -> NoticeKind.DRAFT_READY
        "TEAM" -> NoticeKind.TEAM
        "PAID" -> NoticeKind.PAID
        "WEEK" -> NoticeKind.WEEK
        "ACCOUNT" -> NoticeKind.ACCOUNT
        "LOW_STOCK" -> NoticeKind.LOW_STOCK
        "TASK_DUE" -> NoticeKind.TASK_DUE
        else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
    }

    public companion object {
        /**
         * Reports an empty list; the only converter the code above uses is the Converters instance
         * it creates itself as __converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
