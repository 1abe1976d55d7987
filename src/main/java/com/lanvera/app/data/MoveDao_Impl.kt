/*
 * Stores and reads stock movement rows in the `stock_moves` SQLite table through a Room database,
 * turning each row into a StockMove and back. Writes go through one upsert adapter built in the
 * init block, which pairs an INSERT with an UPDATE keyed on `id`. Reads bind parameters into a
 * prepared statement, look up column indexes, and build objects column by column. The `kind`
 * column holds the MoveKind constant's name and `movedOn` passes through Converters, so the write
 * and read mappings must stay in step. Suspend methods run through performSuspending, while the
 * watch methods return Flows that re-run their query whenever `stock_moves` is invalidated.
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

import com.lanvera.app.domain.MoveKind

import java.time.LocalDate

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements MoveDao over the RoomDatabase passed in. Every method prepares its own statement and
 * closes it in a finally block, so an exception while binding or reading rows still releases the
 * statement.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "CONFLICTING_OVERLOADS"])
class MoveDao_Impl(
  __db: RoomDatabase,
) : MoveDao {
  /**
   * Database that every query, transaction and observed Flow in this class runs against; it is
   * assigned once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Converts `movedOn` between LocalDate and the text stored in the column, with `date` used on
   * writes and `toDate` on reads. It is built here with its no-argument constructor, which is why
   * getRequiredConverters below can return an empty list.
   */
  private val __converters: Converters = Converters()

  /**
   * Room's upsert adapter tries the insert first and, when the insert hits a uniqueness conflict,
   * runs the update instead. One call therefore handles both new and existing ids.
   */
  private val __upsertAdapterOfStockMove: EntityUpsertAdapter<StockMove>
  init {
    this.__db = __db
    // Insert half of the upsert: plain INSERT with no conflict clause, so an existing id raises
    // the conflict that switches the adapter to the update half.
    this.__upsertAdapterOfStockMove = EntityUpsertAdapter<StockMove>(object : EntityInsertAdapter<StockMove>() {
      // The fifteen placeholders follow the column list in order, and bind below must fill index 1
      // with `id` through index 15 with `dirty`; reordering either side shifts every value into
      // the wrong column.
      protected override fun createQuery(): String = "INSERT INTO `stock_moves` (`id`,`orgId`,`itemId`,`placeId`,`kind`,`quantityMilli`,`movedOn`,`sourceId`,`sourceNumber`,`note`,`createdByName`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StockMove) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.itemId)
        statement.bindText(4, entity.placeId)
        // The enum is stored as its constant name, for example MoveKind.SENT_BACK becomes
        // "SENT_BACK", and __MoveKind_stringToEnum reverses it on every read.
        statement.bindText(5, __MoveKind_enumToString(entity.kind))
        statement.bindLong(6, entity.quantityMilli)
        // When the converter returns null for the date, the column is bound to SQL NULL rather
        // than to text.
        val _tmp: String? = __converters.date(entity.movedOn)
        if (_tmp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp)
        }
        // sourceId is the only nullable field bound directly; a null goes in as SQL NULL, which
        // the `of` query can never match because `sourceId = ?` is not true for NULL.
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSourceId)
        }
        statement.bindText(9, entity.sourceNumber)
        statement.bindText(10, entity.note)
        statement.bindText(11, entity.createdByName)
        statement.bindLong(12, entity.createdAt)
        statement.bindLong(13, entity.updatedAt)
        // Booleans are written as 1 or 0, which is what the `deleted = 0` and `dirty = 1` filters
        // in the queries below compare against.
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<StockMove>() {
      // Update half of the upsert: it rewrites all fifteen columns, `id` included, and the
      // sixteenth parameter selects the row by its current `id`.
      protected override fun createQuery(): String = "UPDATE `stock_moves` SET `id` = ?,`orgId` = ?,`itemId` = ?,`placeId` = ?,`kind` = ?,`quantityMilli` = ?,`movedOn` = ?,`sourceId` = ?,`sourceNumber` = ?,`note` = ?,`createdByName` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Same bindings as the insert, in the same order, plus the key for the WHERE clause at index
      // 16.
      protected override fun bind(statement: SQLiteStatement, entity: StockMove) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.itemId)
        statement.bindText(4, entity.placeId)
        statement.bindText(5, __MoveKind_enumToString(entity.kind))
        statement.bindLong(6, entity.quantityMilli)
        val _tmp: String? = __converters.date(entity.movedOn)
        if (_tmp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp)
        }
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSourceId)
        }
        statement.bindText(9, entity.sourceNumber)
        statement.bindText(10, entity.note)
        statement.bindText(11, entity.createdByName)
        statement.bindLong(12, entity.createdAt)
        statement.bindLong(13, entity.updatedAt)
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(14, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        // Binding the same `id` here as at index 1 means the SET clause writes the key back
        // unchanged, so the row keeps its identity.
        statement.bindText(16, entity.id)
      }
    })
  }

  /**
   * Runs with read-only false and in-transaction true, so every row in the list is written inside
   * one transaction; an exception on any row propagates out of the transaction instead of being
   * swallowed. Each row is upserted on its own, so a list can mix new and existing ids.
   */
  public override suspend fun upsert(rows: List<StockMove>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfStockMove.upsert(_connection, rows)
  }

  /**
   * Returns every row of the organisation whose `dirty` flag is 1. There is no `deleted` filter,
   * so rows marked deleted are returned too, with `deleted` set to true.
   */
  public override suspend fun dirty(org: String): List<StockMove> {
    val _sql: String = "SELECT * FROM stock_moves WHERE dirty = 1 AND orgId = ?"
    // Read-only, without a transaction: a single SELECT needs no write lock.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // Column positions are looked up by name once per query, and the lookup throws if a column
        // is absent. With `SELECT *` this decouples the reading code from the table's physical
        // column order.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfQuantityMilli: Int = getColumnIndexOrThrow(_stmt, "quantityMilli")
        val _columnIndexOfMovedOn: Int = getColumnIndexOrThrow(_stmt, "movedOn")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<StockMove> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, so an empty
        // match yields an empty list rather than null.
        while (_stmt.step()) {
          val _item: StockMove
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpKind: MoveKind
          // Stored text that is not one of the eleven known names throws IllegalArgumentException,
          // which aborts the whole query, not just that row.
          _tmpKind = __MoveKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpQuantityMilli: Long
          _tmpQuantityMilli = _stmt.getLong(_columnIndexOfQuantityMilli)
          val _tmpMovedOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfMovedOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfMovedOn)
          }
          // If the converter gives no date, error() throws IllegalStateException, so one row
          // without a readable date fails the entire read.
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMovedOn = _tmp_1
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          // Any non-zero stored integer reads as true: 1 becomes true, 0 becomes false.
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_3 != 0
          // Arguments are positional, so their order has to match the StockMove constructor's
          // parameter order.
          _item = StockMove(_tmpId,_tmpOrgId,_tmpItemId,_tmpPlaceId,_tmpKind,_tmpQuantityMilli,_tmpMovedOn,_tmpSourceId,_tmpSourceNumber,_tmpNote,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // The list is the lambda's value and becomes the value returned by performSuspending.
        _result
      } finally {
        // Runs whether the loop finishes or a conversion throws, so the statement is never left
        // open.
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the rows whose `id` is in the given list, with no `deleted` filter. Ids with no row
   * are simply absent from the result. A duplicated id still matches its row once, and result
   * order follows SQLite rather than the order of `ids`.
   */
  public override suspend fun byIds(ids: List<String>): List<StockMove> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM stock_moves WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one comma-separated `?` per id, so three ids produce `IN (?,?,?)`. The SQL text depends
    // on the list size and is built before the connection is taken.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds ids in list order starting at index 1, matching the placeholders just appended one
        // for one.
        for (_item_1: String in ids) {
          _stmt.bindText(_argIndex, _item_1)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfQuantityMilli: Int = getColumnIndexOrThrow(_stmt, "quantityMilli")
        val _columnIndexOfMovedOn: Int = getColumnIndexOrThrow(_stmt, "movedOn")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<StockMove> = mutableListOf()
        while (_stmt.step()) {
          val _item_2: StockMove
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpKind: MoveKind
          _tmpKind = __MoveKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpQuantityMilli: Long
          _tmpQuantityMilli = _stmt.getLong(_columnIndexOfQuantityMilli)
          val _tmpMovedOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfMovedOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfMovedOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMovedOn = _tmp_1
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_3 != 0
          _item_2 = StockMove(_tmpId,_tmpOrgId,_tmpItemId,_tmpPlaceId,_tmpKind,_tmpQuantityMilli,_tmpMovedOn,_tmpSourceId,_tmpSourceNumber,_tmpNote,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_2)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes the organisation's non-deleted moves, newest `movedOn` first with `createdAt`
   * breaking ties between moves on the same date. The list is capped at 300 rows, so older moves
   * drop off as new ones arrive.
   */
  public override fun watchRecent(org: String): Flow<List<StockMove>> {
    val _sql: String = "SELECT * FROM stock_moves WHERE deleted = 0 AND orgId = ? ORDER BY movedOn DESC, createdAt DESC LIMIT 300"
    // The second argument, false, means no transaction. The table array names `stock_moves` as the
    // one invalidation source, so any write to that table makes the Flow run this block again and
    // emit a fresh list.
    return createFlow(__db, false, arrayOf("stock_moves")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfQuantityMilli: Int = getColumnIndexOrThrow(_stmt, "quantityMilli")
        val _columnIndexOfMovedOn: Int = getColumnIndexOrThrow(_stmt, "movedOn")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<StockMove> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMove
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpKind: MoveKind
          _tmpKind = __MoveKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpQuantityMilli: Long
          _tmpQuantityMilli = _stmt.getLong(_columnIndexOfQuantityMilli)
          val _tmpMovedOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfMovedOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfMovedOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMovedOn = _tmp_1
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_3 != 0
          _item = StockMove(_tmpId,_tmpOrgId,_tmpItemId,_tmpPlaceId,_tmpKind,_tmpQuantityMilli,_tmpMovedOn,_tmpSourceId,_tmpSourceNumber,_tmpNote,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes every non-deleted move of one item, across all organisations and places, in the same
   * newest-first order as watchRecent but with no row limit.
   */
  public override fun watchItem(item: String): Flow<List<StockMove>> {
    val _sql: String = "SELECT * FROM stock_moves WHERE deleted = 0 AND itemId = ? ORDER BY movedOn DESC, createdAt DESC"
    // Re-queries on any change to `stock_moves`, including changes to other items, so the Flow can
    // re-emit a list identical to the previous one.
    return createFlow(__db, false, arrayOf("stock_moves")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, item)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfQuantityMilli: Int = getColumnIndexOrThrow(_stmt, "quantityMilli")
        val _columnIndexOfMovedOn: Int = getColumnIndexOrThrow(_stmt, "movedOn")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<StockMove> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: StockMove
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpKind: MoveKind
          _tmpKind = __MoveKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpQuantityMilli: Long
          _tmpQuantityMilli = _stmt.getLong(_columnIndexOfQuantityMilli)
          val _tmpMovedOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfMovedOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfMovedOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMovedOn = _tmp_1
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_3 != 0
          _item_1 = StockMove(_tmpId,_tmpOrgId,_tmpItemId,_tmpPlaceId,_tmpKind,_tmpQuantityMilli,_tmpMovedOn,_tmpSourceId,_tmpSourceNumber,_tmpNote,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes the current quantity per item and place for one organisation by summing the signed
   * `quantityMilli` of non-deleted moves in each (itemId, placeId) group. For example, moves of
   * +5000 and -2000 for the same item and place give one Level with 3000. A pair whose moves are
   * all deleted has no row at all, rather than a zero row.
   */
  public override fun watchLevels(org: String): Flow<List<Level>> {
    val _sql: String = "SELECT itemId, placeId, SUM(quantityMilli) AS quantityMilli FROM stock_moves WHERE deleted = 0 AND orgId = ? GROUP BY itemId, placeId"
    return createFlow(__db, false, arrayOf("stock_moves")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // Columns are read by fixed position 0, 1 and 2, matching the order in the SELECT list;
        // changing that list's order without these values would mix up the fields.
        val _columnIndexOfItemId: Int = 0
        val _columnIndexOfPlaceId: Int = 1
        val _columnIndexOfQuantityMilli: Int = 2
        val _result: MutableList<Level> = mutableListOf()
        while (_stmt.step()) {
          val _item: Level
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpQuantityMilli: Long
          // Each group holds at least one row and `quantityMilli` is always bound as a number, so
          // the sum read here is a real total, not NULL.
          _tmpQuantityMilli = _stmt.getLong(_columnIndexOfQuantityMilli)
          _item = Level(_tmpItemId,_tmpPlaceId,_tmpQuantityMilli)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the signed total of an item's non-deleted moves. A null place sums across all places;
   * otherwise only that place counts. With +4000 at place A and -1000 at place B, level(item,
   * null) is 3000 and level(item, "A") is 4000.
   */
  public override suspend fun level(item: String, place: String?): Long {
    // `(? IS NULL OR placeId = ?)` turns the place filter off when the parameter is NULL. COALESCE
    // turns the NULL that SUM gives over zero rows into 0, so an item with no moves reads as 0.
    val _sql: String = "SELECT COALESCE(SUM(quantityMilli), 0) FROM stock_moves WHERE deleted = 0 AND itemId = ? AND (? IS NULL OR placeId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, item)
        // The place appears twice in the SQL, so the same value is bound to parameter 2, for the
        // IS NULL test, and to parameter 3, for the comparison; both must be bound the same way or
        // the filter breaks.
        _argIndex = 2
        if (place == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, place)
        }
        _argIndex = 3
        if (place == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, place)
        }
        val _result: Long
        // An aggregate without GROUP BY yields exactly one row, so the else branch is only a
        // fallback that also reports 0.
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the non-deleted moves that carry the given sourceId. Moves whose sourceId is NULL never
   * match, because comparing NULL with `=` is not true.
   */
  public override suspend fun of(source: String): List<StockMove> {
    val _sql: String = "SELECT * FROM stock_moves WHERE deleted = 0 AND sourceId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, source)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfQuantityMilli: Int = getColumnIndexOrThrow(_stmt, "quantityMilli")
        val _columnIndexOfMovedOn: Int = getColumnIndexOrThrow(_stmt, "movedOn")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<StockMove> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMove
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpPlaceId: String
          _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          val _tmpKind: MoveKind
          _tmpKind = __MoveKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpQuantityMilli: Long
          _tmpQuantityMilli = _stmt.getLong(_columnIndexOfQuantityMilli)
          val _tmpMovedOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfMovedOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfMovedOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMovedOn = _tmp_1
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_3 != 0
          _item = StockMove(_tmpId,_tmpOrgId,_tmpItemId,_tmpPlaceId,_tmpKind,_tmpQuantityMilli,_tmpMovedOn,_tmpSourceId,_tmpSourceNumber,_tmpNote,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the `id` of the most recently created non-deleted move of the item with a positive
   * quantity, or null when there is none. Ordering is by `createdAt`, not by `movedOn`, so a move
   * entered later with an earlier date still wins.
   */
  public override suspend fun lastIn(item: String): String? {
    val _sql: String = "SELECT id FROM stock_moves WHERE deleted = 0 AND itemId = ? AND quantityMilli > 0 ORDER BY createdAt DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, item)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Physically removes the listed rows whatever their `deleted` or `dirty` flags, inside a write
   * transaction. Ids with no row are ignored by the DELETE.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM stock_moves WHERE id IN (")
    val _inputSize: Int = ids.size
    // One placeholder per id, built the same way as in byIds, so two ids give `IN (?,?)`.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A DELETE produces no rows, so one step() executes it completely.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the organisation inside a write transaction, including rows still flagged
   * dirty and rows already marked deleted.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM stock_moves WHERE orgId = ?"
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
   * Exhaustive `when` over MoveKind with no else branch, so adding a constant to MoveKind stops
   * this file from compiling until a branch is added here and in __MoveKind_stringToEnum.
   */
  private fun __MoveKind_enumToString(_value: MoveKind): String = when (_value) {
    MoveKind.OPENING -> "OPENING"
    MoveKind.COUNT -> "COUNT"
    MoveKind.SALE -> "SALE"
    MoveKind.RETURNED -> "RETURNED"
    MoveKind.RECEIVED -> "RECEIVED"
    MoveKind.SENT_BACK -> "SENT_BACK"
    MoveKind.TRANSFER -> "TRANSFER"
    MoveKind.LOST -> "LOST"
    MoveKind.USED -> "USED"
    MoveKind.OTHER -> "OTHER"
    MoveKind.UNDONE -> "UNDONE"
  }

  /**
   * Exact, case-sensitive inverse of __MoveKind_enumToString: "SALE" maps to MoveKind.SALE, while
   * "sale" or any unlisted text throws IllegalArgumentException.
   */
  private fun __MoveKind_stringToEnum(_value: String): MoveKind = when (_value) {
    "OPENING" -> MoveKind.OPENING
    "COUNT" -> MoveKind.COUNT
    "SALE" -> MoveKind.SALE
    "RETURNED" -> MoveKind.RETURNED
    "RECEIVED" -> MoveKind.RECEIVED
    "SENT_BACK" -> MoveKind.SENT_BACK
    "TRANSFER" -> MoveKind.TRANSFER
    "LOST" -> MoveKind.LOST
    "USED" -> MoveKind.USED
    "OTHER" -> MoveKind.OTHER
    "UNDONE" -> MoveKind.UNDONE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * The empty list tells the database that this DAO needs no type converter instances supplied
   * from outside, since Converters is constructed in the field above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
