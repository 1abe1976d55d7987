/*
 * Stores and reads time entries in the `time_entries` SQLite table through Room, turning
 * `TimeEntry` objects into bound statement arguments and result rows back into `TimeEntry`
 * objects. Every operation runs on the one `RoomDatabase` passed to the constructor. Writes go
 * through `performSuspending` in a write transaction, one-shot reads go through it read-only, and
 * `watchAll` goes through `createFlow` so it queries again after changes to the table. The one
 * `Converters` instance turns `workedOn` into text when writing and parses it back when reading.
 * The SELECT methods all use the same column-by-column mapping from a row to a `TimeEntry`.
 */
package com.lanvera.app.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class TimeDao_Impl(
  __db: RoomDatabase,
) : TimeDao {
  /**
   * Assigned once in `init` and never reassigned. Every query in the class runs against this
   * database.
   */
  private val __db: RoomDatabase

  /**
   * One converter instance serves both directions: `date()` gives the text bound for `workedOn`,
   * and `toDate()` gives the `LocalDate` built from that text when reading.
   */
  private val __converters: Converters = Converters()

  /**
   * Built in `init` from an insert adapter and an update adapter. `upsert` is its only user.
   */
  private val __upsertAdapterOfTimeEntry: EntityUpsertAdapter<TimeEntry>

  init {
    this.__db = __db
    // Room's upsert adapter tries the INSERT first and runs the UPDATE for a row only when the
    // insert hits a unique-key conflict, so existing ids are overwritten rather than rejected.
    this.__upsertAdapterOfTimeEntry = EntityUpsertAdapter<TimeEntry>(object : EntityInsertAdapter<TimeEntry>() {
      // Column order here fixes placeholder positions 1 to 14, and `bind` below must use exactly
      // the same positions.
      protected override fun createQuery(): String =
          "INSERT INTO `time_entries` (`id`,`orgId`,`projectId`,`taskId`,`person`,`minutes`,`workedOn`,`note`,`billable`,`documentId`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The nullable properties `taskId`, `workedOn` text and `documentId` are bound as SQL NULL
      // when absent. The other text columns are bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: TimeEntry) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.projectId)
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTaskId)
        }
        statement.bindText(5, entity.person)
        // `minutes` is widened from Int to Long because integer binding takes a Long. The read
        // path narrows it back with `toInt()`.
        statement.bindLong(6, entity.minutes.toLong())
        // A null result from the converter is stored as NULL. The read path then raises an error
        // for that row, because `workedOn` must come back non-null.
        val _tmpWorkedOnText: String? = __converters.date(entity.workedOn)
        if (_tmpWorkedOnText == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpWorkedOnText)
        }
        statement.bindText(8, entity.note)
        // Booleans are stored as integers, for example billable true gives 1 and false gives 0.
        // The read path treats any nonzero value as true.
        val _tmp: Int = if (entity.billable) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpDocumentId: String? = entity.documentId
        if (_tmpDocumentId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDocumentId)
        }
        // Timestamps are stored as plain Longs with no conversion.
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<TimeEntry>() {
      // All 14 columns are rewritten, including `id`, and the 15th placeholder in the WHERE clause
      // picks the row. `id` is set to the value it already has.
      protected override fun createQuery(): String =
          "UPDATE `time_entries` SET `id` = ?,`orgId` = ?,`projectId` = ?,`taskId` = ?,`person` = ?,`minutes` = ?,`workedOn` = ?,`note` = ?,`billable` = ?,`documentId` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Positions 1 to 14 repeat the insert binding exactly. A change to one `bind` must be copied
      // to the other, or upserted and updated rows will differ.
      protected override fun bind(statement: SQLiteStatement, entity: TimeEntry) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.projectId)
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTaskId)
        }
        statement.bindText(5, entity.person)
        statement.bindLong(6, entity.minutes.toLong())
        val _tmpWorkedOnText: String? = __converters.date(entity.workedOn)
        if (_tmpWorkedOnText == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpWorkedOnText)
        }
        statement.bindText(8, entity.note)
        val _tmp: Int = if (entity.billable) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpDocumentId: String? = entity.documentId
        if (_tmpDocumentId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDocumentId)
        }
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        // The same id fills the WHERE placeholder, so the UPDATE targets the row whose insert
        // conflicted.
        statement.bindText(15, entity.id)
      }
    })
  }

  /**
   * Runs writable and in a transaction, so all rows in the list are applied together. If one row
   * throws, the exception leaves the transaction and none of the list is kept.
   */
  public override suspend fun upsert(rows: List<TimeEntry>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfTimeEntry.upsert(_connection, rows)
  }

  /**
   * Returns the entries flagged `dirty = 1` for one org. There is no `deleted` filter, so
   * soft-deleted dirty rows are included. The query runs read-only and outside a transaction.
   */
  public override suspend fun dirty(org: String): List<TimeEntry> {
    val _sql: String = "SELECT * FROM time_entries WHERE dirty = 1 AND orgId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The org is bound to the only placeholder, at index 1.
        _stmt.bindText(_argIndex, org)
        // Column positions are looked up by name once, before the loop, because `SELECT *` does
        // not fix the order in code. A missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfMinutes: Int = getColumnIndexOrThrow(_stmt, "minutes")
        val _columnIndexOfWorkedOn: Int = getColumnIndexOrThrow(_stmt, "workedOn")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfBillable: Int = getColumnIndexOrThrow(_stmt, "billable")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<TimeEntry> = mutableListOf()
        // `step()` returns true for each row and false at the end, so a query with no matches
        // returns an empty list.
        while (_stmt.step()) {
          val _item: TimeEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpMinutes: Int
          // Read as Long and narrowed to Int, which mirrors the widening done on write.
          _tmpMinutes = _stmt.getLong(_columnIndexOfMinutes).toInt()
          val _tmpWorkedOnText: String?
          if (_stmt.isNull(_columnIndexOfWorkedOn)) {
            _tmpWorkedOnText = null
          } else {
            _tmpWorkedOnText = _stmt.getText(_columnIndexOfWorkedOn)
          }
          // A NULL column, or text the converter maps to null, stops the whole read with an
          // IllegalStateException. No partial list is returned.
          val _workedOnDate: LocalDate? = __converters.toDate(_tmpWorkedOnText)
          if (_workedOnDate == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpBillable: Boolean
          val _tmp: Int
          // Any nonzero integer becomes true, for example 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfBillable).toInt()
          _tmpBillable = _tmp != 0
          val _tmpDocumentId: String?
          if (_stmt.isNull(_columnIndexOfDocumentId)) {
            _tmpDocumentId = null
          } else {
            _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpDirty: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_2 != 0
          // Arguments are positional, so their order must match the `TimeEntry` constructor
          // parameters.
          _item = TimeEntry(_tmpId,_tmpOrgId,_tmpProjectId,_tmpTaskId,_tmpPerson,_tmpMinutes,_workedOnDate,_tmpNote,_tmpBillable,_tmpDocumentId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches entries by id with one placeholder per id, for example three ids give `IN (?,?,?)`.
   * Ids with no row are simply absent from the result. Repeated ids still match each row once.
   * With no ORDER BY, the result order need not follow `ids`.
   */
  public override suspend fun byIds(ids: List<String>): List<TimeEntry> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM time_entries WHERE id IN (")
    val _inputSize: Int = ids.size
    // Writes comma-separated `?` marks, one for each element counted in `_inputSize`.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Ids are bound in list order from index 1, so the Nth id fills the Nth placeholder.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The mapping from here to the end of the loop is the same as in `dirty`, and the two must
        // be kept in step.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfMinutes: Int = getColumnIndexOrThrow(_stmt, "minutes")
        val _columnIndexOfWorkedOn: Int = getColumnIndexOrThrow(_stmt, "workedOn")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfBillable: Int = getColumnIndexOrThrow(_stmt, "billable")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<TimeEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TimeEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpMinutes: Int
          _tmpMinutes = _stmt.getLong(_columnIndexOfMinutes).toInt()
          val _tmpWorkedOnText: String?
          if (_stmt.isNull(_columnIndexOfWorkedOn)) {
            _tmpWorkedOnText = null
          } else {
            _tmpWorkedOnText = _stmt.getText(_columnIndexOfWorkedOn)
          }
          val _workedOnDate: LocalDate? = __converters.toDate(_tmpWorkedOnText)
          if (_workedOnDate == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpBillable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBillable).toInt()
          _tmpBillable = _tmp != 0
          val _tmpDocumentId: String?
          if (_stmt.isNull(_columnIndexOfDocumentId)) {
            _tmpDocumentId = null
          } else {
            _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpDirty: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_2 != 0
          _item_1 = TimeEntry(_tmpId,_tmpOrgId,_tmpProjectId,_tmpTaskId,_tmpPerson,_tmpMinutes,_workedOnDate,_tmpNote,_tmpBillable,_tmpDocumentId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a live list of the org's entries that are not soft-deleted, ordered by `workedOn`
   * descending with `createdAt` descending as the tiebreak. Entries on the same day appear
   * newest-created first.
   */
  public override fun watchAll(org: String): Flow<List<TimeEntry>> {
    val _sql: String = "SELECT * FROM time_entries WHERE deleted = 0 AND orgId = ? ORDER BY workedOn DESC, createdAt DESC"
    // `false` means the query does not run in a transaction. The table list makes the flow run the
    // query again and emit a new list after writes to `time_entries`, such as `upsert` or
    // `hardDelete`.
    return createFlow(__db, false, arrayOf("time_entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // The row mapping is shared with `dirty`, so a `workedOn` that maps to null makes the
        // query throw inside the flow.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfMinutes: Int = getColumnIndexOrThrow(_stmt, "minutes")
        val _columnIndexOfWorkedOn: Int = getColumnIndexOrThrow(_stmt, "workedOn")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfBillable: Int = getColumnIndexOrThrow(_stmt, "billable")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<TimeEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: TimeEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpMinutes: Int
          _tmpMinutes = _stmt.getLong(_columnIndexOfMinutes).toInt()
          val _tmpWorkedOnText: String?
          if (_stmt.isNull(_columnIndexOfWorkedOn)) {
            _tmpWorkedOnText = null
          } else {
            _tmpWorkedOnText = _stmt.getText(_columnIndexOfWorkedOn)
          }
          val _workedOnDate: LocalDate? = __converters.toDate(_tmpWorkedOnText)
          if (_workedOnDate == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpBillable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfBillable).toInt()
          _tmpBillable = _tmp != 0
          val _tmpDocumentId: String?
          if (_stmt.isNull(_columnIndexOfDocumentId)) {
            _tmpDocumentId = null
          } else {
            _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpDirty: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_2 != 0
          _item = TimeEntry(_tmpId,_tmpOrgId,_tmpProjectId,_tmpTaskId,_tmpPerson,_tmpMinutes,_workedOnDate,_tmpNote,_tmpBillable,_tmpDocumentId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes rows outright by id, unlike the `deleted` flag that `watchAll` filters on. It runs in
   * a write transaction, and ids with no row are ignored.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM time_entries WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binding starts at 1 and follows list order, as in `byIds`.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single `step()` runs the DELETE, which returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the org whatever its `deleted` or `dirty` flags are, so dirty entries
   * that `dirty()` would return are lost too.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM time_entries WHERE orgId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // One step executes the whole DELETE.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no required converter classes. The `Converters` instance used above is created
   * directly in the field initializer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
