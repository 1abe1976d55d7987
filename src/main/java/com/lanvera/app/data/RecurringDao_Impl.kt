/*
 * Stores and reads rows of the `recurring` table as Recurring objects through Room's SQLite
 * statement API. Each read method prepares one statement, binds its arguments, finds column
 * positions by name and turns every result row into a Recurring, using the same date conversion,
 * Frequency mapping and 0/1 boolean decoding each time. Writes go through the shared upsert
 * adapter or through DELETE statements built in the method. The one Converters instance and the
 * two Frequency mapping functions serve both the write binding and the row decoding, so the text a
 * write stores is the text a read parses back. Every statement is closed in a finally block, and
 * all work runs inside performSuspending or createFlow on the RoomDatabase given to the
 * constructor.
 */
package com.lanvera.app.`data`

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.lanvera.app.domain.Frequency
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements RecurringDao by running hand-written SQL against the `recurring` table of the
 * supplied database. It keeps no cached rows; every call queries the database again.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class RecurringDao_Impl(
  __db: RoomDatabase,
) : RecurringDao {
  /**
   * Connection source for every method; performSuspending and createFlow take their connections
   * from here.
   */
  private val __db: RoomDatabase

  /**
   * One Converters instance shared by the upsert binding and all row decoding. Its date() turns a
   * LocalDate into nullable text, and toDate() turns nullable text back into a nullable LocalDate.
   */
  private val __converters: Converters = Converters()

  /**
   * Built once in init and reused by every upsert call. It pairs an INSERT adapter with an
   * UPDATE-by-id adapter, so the insert and update paths bind the same thirteen columns in the
   * same order.
   */
  private val __upsertAdapterOfRecurring: EntityUpsertAdapter<Recurring>

  init {
    this.__db = __db
    // The first adapter is the insert half of the upsert. The second adapter is the update half,
    // which Room runs when the insert hits a uniqueness conflict on a row.
    this.__upsertAdapterOfRecurring = EntityUpsertAdapter<Recurring>(object : EntityInsertAdapter<Recurring>() {
      // The column list order must match the bind indexes 1 to 13 below. Adding or reordering a
      // column means changing both places.
      protected override fun createQuery(): String =
          "INSERT INTO `recurring` (`id`,`orgId`,`clientId`,`sourceDocumentId`,`frequency`,`startDate`,`nextDate`,`endDate`,`active`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds indexes from 1, the SQLite convention: four text ids, the frequency name, three
      // dates, then flags and timestamps. The id fields and frequency are bound as non-null text.
      protected override fun bind(statement: SQLiteStatement, entity: Recurring) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.clientId)
        statement.bindText(4, entity.sourceDocumentId)
        // Stores the enum as its constant name, for example MONTHLY becomes the text "MONTHLY",
        // which __Frequency_stringToEnum reads back on load.
        statement.bindText(5, __Frequency_enumToString(entity.frequency))
        // A null result from the converter binds SQL NULL and is not stored as text. The three
        // date columns all follow this same pattern.
        val _tmp: String? = __converters.date(entity.startDate)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp)
        }
        val _tmp_1: String? = __converters.date(entity.nextDate)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp_1)
        }
        // endDate is the only date property typed as nullable, so a Recurring with no end date
        // stores NULL in column 8.
        val _tmpEndDate: LocalDate? = entity.endDate
        val _tmp_2: String? = __converters.date(_tmpEndDate)
        if (_tmp_2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_2)
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. active, deleted and
        // dirty all use this encoding.
        val _tmp_3: Int = if (entity.active) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        // createdAt and updatedAt are bound as raw Long values with no conversion, and they are
        // read back the same way.
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
        val _tmp_4: Int = if (entity.deleted) 1 else 0
        statement.bindLong(12, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.dirty) 1 else 0
        statement.bindLong(13, _tmp_5.toLong())
      }
    }
    , object : EntityDeleteOrUpdateAdapter<Recurring>() {
      // Rewrites every column, including id itself, for the row whose id matches. This makes the
      // update a full replacement of the stored row.
      protected override fun createQuery(): String =
          "UPDATE `recurring` SET `id` = ?,`orgId` = ?,`clientId` = ?,`sourceDocumentId` = ?,`frequency` = ?,`startDate` = ?,`nextDate` = ?,`endDate` = ?,`active` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Binds the same thirteen values as the insert adapter. It then adds index 14 for the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: Recurring) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.clientId)
        statement.bindText(4, entity.sourceDocumentId)
        statement.bindText(5, __Frequency_enumToString(entity.frequency))
        val _tmp: String? = __converters.date(entity.startDate)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp)
        }
        val _tmp_1: String? = __converters.date(entity.nextDate)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp_1)
        }
        val _tmpEndDate: LocalDate? = entity.endDate
        val _tmp_2: String? = __converters.date(_tmpEndDate)
        if (_tmp_2 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_2)
        }
        val _tmp_3: Int = if (entity.active) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        statement.bindLong(10, entity.createdAt)
        statement.bindLong(11, entity.updatedAt)
        val _tmp_4: Int = if (entity.deleted) 1 else 0
        statement.bindLong(12, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.dirty) 1 else 0
        statement.bindLong(13, _tmp_5.toLong())
        // The fourteenth placeholder is the WHERE `id` = ? key. If it is left unbound, the update
        // matches no row.
        statement.bindText(14, entity.id)
      }
    }
    )
  }

  /**
   * Runs as a writable transaction (read-only false, transaction true), so all rows in the list
   * are inserted or updated together. The adapter tries to insert each row and falls back to the
   * update statement when a row already exists.
   */
  public override suspend fun upsert(rows: List<Recurring>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfRecurring.upsert(_connection, rows)
  }

  /**
   * Returns rows of one org whose dirty flag is 1. There is no deleted filter, so soft-deleted
   * rows that are still dirty are included.
   */
  public override suspend fun dirty(org: String): List<Recurring> {
    val _sql: String = "SELECT * FROM recurring WHERE dirty = 1 AND orgId = ?"
    // Read-only and outside a transaction: the arguments are read-only true, transaction false.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the statement even when a row fails to decode and the loop throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // Column positions are looked up by name once, before stepping. A missing column throws
        // here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSourceDocumentId: Int = getColumnIndexOrThrow(_stmt, "sourceDocumentId")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfNextDate: Int = getColumnIndexOrThrow(_stmt, "nextDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Stays empty when no row matches, so callers get an empty list, not null.
        val _result: MutableList<Recurring> = mutableListOf()
        // step() moves to the next result row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: Recurring
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpSourceDocumentId: String
          _tmpSourceDocumentId = _stmt.getText(_columnIndexOfSourceDocumentId)
          val _tmpFrequency: Frequency
          // An unknown frequency text makes __Frequency_stringToEnum throw, which aborts the whole
          // query and not just this row.
          _tmpFrequency = __Frequency_stringToEnum(_stmt.getText(_columnIndexOfFrequency))
          val _tmpStartDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartDate)
          }
          // A NULL column is passed to the converter as null. startDate is required, so a null
          // result from toDate raises an IllegalStateException.
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartDate = _tmp_1
          }
          val _tmpNextDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfNextDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfNextDate)
          }
          val _tmp_3: LocalDate? = __converters.toDate(_tmp_2)
          if (_tmp_3 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpNextDate = _tmp_3
          }
          val _tmpEndDate: LocalDate?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfEndDate)
          }
          // endDate may stay null: a NULL column or a null conversion yields a Recurring with no
          // end date, with no exception.
          _tmpEndDate = __converters.toDate(_tmp_4)
          val _tmpActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActive).toInt()
          // Any non-zero stored value reads as true. For example, a stored 2 still gives active =
          // true.
          _tmpActive = _tmp_5 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_6 != 0
          val _tmpDirty: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_7 != 0
          // Arguments follow the Recurring constructor's positional order, the same order as the
          // columns in the INSERT statement.
          _item = Recurring(_tmpId,_tmpOrgId,_tmpClientId,_tmpSourceDocumentId,_tmpFrequency,_tmpStartDate,_tmpNextDate,_tmpEndDate,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing releases the prepared statement. The result list was already fully built from
        // it.
        _stmt.close()
      }
    }
  }

  /**
   * Fetches rows whose id is in the given list. There is no org, deleted or dirty filter, and ids
   * with no row are simply absent from the result.
   */
  public override suspend fun byIds(ids: List<String>): List<Recurring> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM recurring WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one comma-separated "?" per id. For example, three ids give "IN (?,?,?)", so the SQL
    // text varies with the list size.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The SQL is built outside the connection block, because the placeholder count depends only on
    // ids.size.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds each id in list order to indexes 1..n, matching the placeholders appended above. A
        // duplicate id just binds twice and still matches the row once.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSourceDocumentId: Int = getColumnIndexOrThrow(_stmt, "sourceDocumentId")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfNextDate: Int = getColumnIndexOrThrow(_stmt, "nextDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Recurring> = mutableListOf()
        // The loop variable is named _item_1 because _item is already used by the bind loop above.
        while (_stmt.step()) {
          val _item_1: Recurring
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpSourceDocumentId: String
          _tmpSourceDocumentId = _stmt.getText(_columnIndexOfSourceDocumentId)
          val _tmpFrequency: Frequency
          _tmpFrequency = __Frequency_stringToEnum(_stmt.getText(_columnIndexOfFrequency))
          val _tmpStartDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartDate)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartDate = _tmp_1
          }
          val _tmpNextDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfNextDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfNextDate)
          }
          val _tmp_3: LocalDate? = __converters.toDate(_tmp_2)
          if (_tmp_3 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpNextDate = _tmp_3
          }
          val _tmpEndDate: LocalDate?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfEndDate)
          }
          _tmpEndDate = __converters.toDate(_tmp_4)
          val _tmpActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_5 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_6 != 0
          val _tmpDirty: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_7 != 0
          _item_1 = Recurring(_tmpId,_tmpOrgId,_tmpClientId,_tmpSourceDocumentId,_tmpFrequency,_tmpStartDate,_tmpNextDate,_tmpEndDate,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        // Rows come back in SQLite's own order. The query has no ORDER BY, so the order may differ
        // from the input list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that emits the org's non-deleted rows, then runs the query again and emits anew
   * whenever Room sees a change to the `recurring` table.
   */
  public override fun watchAll(org: String): Flow<List<Recurring>> {
    // Sorted by nextDate ascending, as the stored date values compare in SQLite. Inactive rows are
    // included because only deleted is filtered.
    val _sql: String = "SELECT * FROM recurring WHERE deleted = 0 AND orgId = ? ORDER BY nextDate"
    // The table name array tells Room which table invalidations trigger a new query. The false
    // argument means the query does not run in a transaction.
    return createFlow(__db, false, arrayOf("recurring")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSourceDocumentId: Int = getColumnIndexOrThrow(_stmt, "sourceDocumentId")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfNextDate: Int = getColumnIndexOrThrow(_stmt, "nextDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Recurring> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recurring
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpSourceDocumentId: String
          _tmpSourceDocumentId = _stmt.getText(_columnIndexOfSourceDocumentId)
          val _tmpFrequency: Frequency
          _tmpFrequency = __Frequency_stringToEnum(_stmt.getText(_columnIndexOfFrequency))
          val _tmpStartDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartDate)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartDate = _tmp_1
          }
          val _tmpNextDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfNextDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfNextDate)
          }
          val _tmp_3: LocalDate? = __converters.toDate(_tmp_2)
          if (_tmp_3 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpNextDate = _tmp_3
          }
          val _tmpEndDate: LocalDate?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfEndDate)
          }
          _tmpEndDate = __converters.toDate(_tmp_4)
          val _tmpActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_5 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_6 != 0
          val _tmpDirty: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_7 != 0
          _item = Recurring(_tmpId,_tmpOrgId,_tmpClientId,_tmpSourceDocumentId,_tmpFrequency,_tmpStartDate,_tmpNextDate,_tmpEndDate,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds rows due on or before today across all orgs, since there is no orgId filter. A row
   * qualifies only when it is active and not deleted.
   */
  public override suspend fun due(today: LocalDate): List<Recurring> {
    // The comparison runs on stored nextDate values against today converted by the same
    // Converters.date. Dates therefore compare in whatever text form that converter writes.
    val _sql: String = "SELECT * FROM recurring WHERE deleted = 0 AND active = 1 AND nextDate <= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // If the converter returns null for today, NULL is bound. In SQL, nextDate <= NULL is
        // never true, so the query returns no rows.
        val _tmp: String? = __converters.date(today)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSourceDocumentId: Int = getColumnIndexOrThrow(_stmt, "sourceDocumentId")
        val _columnIndexOfFrequency: Int = getColumnIndexOrThrow(_stmt, "frequency")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfNextDate: Int = getColumnIndexOrThrow(_stmt, "nextDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Recurring> = mutableListOf()
        while (_stmt.step()) {
          val _item: Recurring
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpSourceDocumentId: String
          _tmpSourceDocumentId = _stmt.getText(_columnIndexOfSourceDocumentId)
          val _tmpFrequency: Frequency
          _tmpFrequency = __Frequency_stringToEnum(_stmt.getText(_columnIndexOfFrequency))
          val _tmpStartDate: LocalDate
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartDate)
          }
          val _tmp_2: LocalDate? = __converters.toDate(_tmp_1)
          if (_tmp_2 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartDate = _tmp_2
          }
          val _tmpNextDate: LocalDate
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfNextDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfNextDate)
          }
          val _tmp_4: LocalDate? = __converters.toDate(_tmp_3)
          if (_tmp_4 == null) {
            throw IllegalStateException("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpNextDate = _tmp_4
          }
          val _tmpEndDate: LocalDate?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfEndDate)
          }
          _tmpEndDate = __converters.toDate(_tmp_5)
          val _tmpActive: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_6 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_7 != 0
          val _tmpDirty: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_8 != 0
          _item = Recurring(_tmpId,_tmpOrgId,_tmpClientId,_tmpSourceDocumentId,_tmpFrequency,_tmpStartDate,_tmpNextDate,_tmpEndDate,_tmpActive,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Physically removes the rows with the given ids, whatever their deleted, dirty or org values.
   * Ids with no row are ignored.
   */
  public override suspend fun hardDelete(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM recurring WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs as a writable transaction, so the delete either completes for all listed ids or is
    // rolled back on failure.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step() runs the DELETE. The boolean it returns is discarded because the statement
        // yields no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the org, including active, dirty and soft-deleted ones, in one statement
   * inside a write transaction.
   */
  public override suspend fun deleteAll(org: String): Unit {
    val _sql: String = "DELETE FROM recurring WHERE orgId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // Executes the DELETE. Deleting from an org with no rows is not an error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exhaustive over the four Frequency values, so adding a constant to the enum makes this when
   * fail to compile until a branch is added.
   */
  private fun __Frequency_enumToString(_value: Frequency): String = when (_value) {
    Frequency.WEEKLY -> "WEEKLY"
    Frequency.MONTHLY -> "MONTHLY"
    Frequency.QUARTERLY -> "QUARTERLY"
    Frequency.YEARLY -> "YEARLY"
  }

  /**
   * The inverse of __Frequency_enumToString. The match is exact and case-sensitive, so "monthly"
   * or any other text throws IllegalArgumentException.
   */
  private fun __Frequency_stringToEnum(_value: String): Frequency = when (_value) {
    "WEEKLY" -> Frequency.WEEKLY
    "MONTHLY" -> Frequency.MONTHLY
    "QUARTERLY" -> Frequency.QUARTERLY
    "YEARLY" -> Frequency.YEARLY
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Returns an empty list: this class creates its own Converters instance in a field, so the
     * database does not need to supply any converter objects.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
