/*
 * Persists Tax rows in the SQLite table taxes through a RoomDatabase and returns them either as
 * one-shot lists or as a live Flow. Every query prepares a statement on the connection handed in
 * by performSuspending or createFlow, binds arguments from index 1, reads columns by name into Tax
 * objects and closes the statement in a finally block. Writes pass true as the third argument to
 * performSuspending, so they run inside a transaction, while reads pass true as the read-only flag
 * instead. Booleans are stored as 1 or 0, and Int fields are widened to Long on write and narrowed
 * back on read.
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
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The only state is the database and one upsert adapter, both set once in init; no statement is
 * cached, so each call prepares and closes its own.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class TaxDao_Impl(
  __db: RoomDatabase,
) : TaxDao {
  /**
   * Every statement runs on a connection obtained from this database through performSuspending or
   * createFlow.
   */
  private val db: RoomDatabase

  /**
   * Pairs an INSERT with an UPDATE by id; the library's upsert tries the insert for each row and
   * falls back to the update when the insert hits a unique-key conflict, so an existing row is
   * overwritten rather than duplicated.
   */
  private val __upsertAdapterOfTax: EntityUpsertAdapter<Tax>
  init {
    this.db = __db
    this.__upsertAdapterOfTax = EntityUpsertAdapter<Tax>(object : EntityInsertAdapter<Tax>() {
      // Ten placeholders in the column order that bind fills below, so reordering either side
      // shifts values into the wrong columns.
      protected override fun createQuery(): String = "INSERT INTO `taxes` (`id`,`orgId`,`name`,`rateBp`,`compound`,`enabledByDefault`,`sortOrder`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Boolean fields become 1 or 0; for example compound true and deleted false bind 1 at index
      // 5 and 0 at index 9.
      protected override fun bind(statement: SQLiteStatement, entity: Tax) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.rateBp.toLong())
        val _tmp: Int = if (entity.compound) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.enabledByDefault) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindLong(7, entity.sortOrder.toLong())
        // updatedAt is already a Long and is bound as is, unlike the Int fields above that go
        // through toLong.
        statement.bindLong(8, entity.updatedAt)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.dirty) 1 else 0
        statement.bindLong(10, _tmp_3.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Tax>() {
      // Every column, including id, is rewritten, and the eleventh placeholder selects the row to
      // change.
      protected override fun createQuery(): String = "UPDATE `taxes` SET `id` = ?,`orgId` = ?,`name` = ?,`rateBp` = ?,`compound` = ?,`enabledByDefault` = ?,`sortOrder` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Tax) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.rateBp.toLong())
        val _tmp: Int = if (entity.compound) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.enabledByDefault) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindLong(7, entity.sortOrder.toLong())
        statement.bindLong(8, entity.updatedAt)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.dirty) 1 else 0
        statement.bindLong(10, _tmp_3.toLong())
        // Index 11 repeats the id for the WHERE clause; since SET also writes the same id, the key
        // of the row never changes.
        statement.bindText(11, entity.id)
      }
    })
  }

  /**
   * Runs the adapter inside one write transaction, so if any row throws, the rows written before
   * it in the same call are rolled back; an empty list writes nothing.
   */
  public override suspend fun upsert(rows: List<Tax>): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfTax.upsert(_connection, rows)
  }

  /**
   * Returns rows of the org whose dirty flag is 1, including soft-deleted ones because deleted is
   * not filtered; row order is whatever SQLite returns.
   */
  public override suspend fun dirty(org: String): List<Tax> {
    val _sql: String = "SELECT * FROM taxes WHERE dirty = 1 AND orgId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite placeholders are numbered from 1, so the single org argument goes to index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // Indices are resolved by name once before the loop; getColumnIndexOrThrow throws if a
        // column is absent from the result, so a renamed column fails here instead of reading a
        // wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRateBp: Int = getColumnIndexOrThrow(_stmt, "rateBp")
        val _columnIndexOfCompound: Int = getColumnIndexOrThrow(_stmt, "compound")
        val _columnIndexOfEnabledByDefault: Int = getColumnIndexOrThrow(_stmt, "enabledByDefault")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Tax> = mutableListOf()
        // step advances one row per call and returns false when rows run out; with no matches the
        // loop never runs and an empty list comes back.
        while (_stmt.step()) {
          val _item: Tax
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRateBp: Int
          // toInt keeps only the low 32 bits, so a stored value outside the Int range would come
          // back changed.
          _tmpRateBp = _stmt.getLong(_columnIndexOfRateBp).toInt()
          val _tmpCompound: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompound).toInt()
          // Any non-zero integer reads as true, not just 1.
          _tmpCompound = _tmp != 0
          val _tmpEnabledByDefault: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabledByDefault).toInt()
          _tmpEnabledByDefault = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          // Arguments go in positionally, in the same order the columns are listed in the insert
          // statement.
          _item = Tax(_tmpId,_tmpOrgId,_tmpName,_tmpRateBp,_tmpCompound,_tmpEnabledByDefault,_tmpSortOrder,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding, column lookup or row
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows matching any of the given ids regardless of org or deleted flag; a repeated id
   * still yields its row once, because IN only tests membership.
   */
  public override suspend fun byIds(ids: List<String>): List<Tax> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM taxes WHERE id IN (")
    val _inputSize: Int = ids.size
    // Appends one comma-separated placeholder per id, so three ids give IN (?,?,?); the SQL text
    // therefore changes with the list size.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids bind in list order to indices 1 through n, matching the placeholders appended above.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRateBp: Int = getColumnIndexOrThrow(_stmt, "rateBp")
        val _columnIndexOfCompound: Int = getColumnIndexOrThrow(_stmt, "compound")
        val _columnIndexOfEnabledByDefault: Int = getColumnIndexOrThrow(_stmt, "enabledByDefault")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Tax> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Tax
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRateBp: Int
          _tmpRateBp = _stmt.getLong(_columnIndexOfRateBp).toInt()
          val _tmpCompound: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompound).toInt()
          _tmpCompound = _tmp != 0
          val _tmpEnabledByDefault: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabledByDefault).toInt()
          _tmpEnabledByDefault = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item_1 = Tax(_tmpId,_tmpOrgId,_tmpName,_tmpRateBp,_tmpCompound,_tmpEnabledByDefault,_tmpSortOrder,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not a suspend function: createFlow reruns the query and emits a fresh list each time the taxes
   * table named in the array is invalidated, and its false argument means a run is not wrapped in
   * a transaction.
   */
  public override fun watchAll(org: String): Flow<List<Tax>> {
    // Hides soft-deleted rows and sorts by sortOrder, breaking ties by name; all uses the same
    // SQL, so both give the same order.
    val _sql: String = "SELECT * FROM taxes WHERE deleted = 0 AND orgId = ? ORDER BY sortOrder, name"
    return createFlow(db, false, arrayOf("taxes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRateBp: Int = getColumnIndexOrThrow(_stmt, "rateBp")
        val _columnIndexOfCompound: Int = getColumnIndexOrThrow(_stmt, "compound")
        val _columnIndexOfEnabledByDefault: Int = getColumnIndexOrThrow(_stmt, "enabledByDefault")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Tax> = mutableListOf()
        while (_stmt.step()) {
          val _item: Tax
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRateBp: Int
          _tmpRateBp = _stmt.getLong(_columnIndexOfRateBp).toInt()
          val _tmpCompound: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompound).toInt()
          _tmpCompound = _tmp != 0
          val _tmpEnabledByDefault: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabledByDefault).toInt()
          _tmpEnabledByDefault = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = Tax(_tmpId,_tmpOrgId,_tmpName,_tmpRateBp,_tmpCompound,_tmpEnabledByDefault,_tmpSortOrder,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same filtered, sorted list that watchAll emits.
   */
  public override suspend fun all(org: String): List<Tax> {
    val _sql: String = "SELECT * FROM taxes WHERE deleted = 0 AND orgId = ? ORDER BY sortOrder, name"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRateBp: Int = getColumnIndexOrThrow(_stmt, "rateBp")
        val _columnIndexOfCompound: Int = getColumnIndexOrThrow(_stmt, "compound")
        val _columnIndexOfEnabledByDefault: Int = getColumnIndexOrThrow(_stmt, "enabledByDefault")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Tax> = mutableListOf()
        while (_stmt.step()) {
          val _item: Tax
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpRateBp: Int
          _tmpRateBp = _stmt.getLong(_columnIndexOfRateBp).toInt()
          val _tmpCompound: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompound).toInt()
          _tmpCompound = _tmp != 0
          val _tmpEnabledByDefault: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEnabledByDefault).toInt()
          _tmpEnabledByDefault = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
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
          _item = Tax(_tmpId,_tmpOrgId,_tmpName,_tmpRateBp,_tmpCompound,_tmpEnabledByDefault,_tmpSortOrder,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes rows physically, unlike the deleted flag that the listing queries filter on; it runs
   * in a write transaction and ignores org.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM taxes WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the DELETE; it yields no rows, so the result of step is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of the org in one statement, whether dirty, deleted or neither.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM taxes WHERE orgId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every Tax column is bound and read with plain text and integer
     * calls, without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
