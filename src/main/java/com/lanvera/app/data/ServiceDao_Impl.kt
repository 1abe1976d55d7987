/*
 * Stores and reads `Service` rows in the Room `services` table, always scoped either to one
 * organization id or to an explicit list of row ids. Every write goes through one upsert adapter
 * built in `init`, which pairs an 18-column INSERT with an UPDATE keyed on `id`. Each read
 * prepares its SQL, binds the org or ids, looks up column positions by name and turns every result
 * row into a `Service`. All reads and writes map columns the same way: booleans as 0/1 integers,
 * `ItemKind` as its constant name, and `lowMilli` as a nullable integer. Each statement is closed
 * in a `finally` block, so a failed bind or mapping does not leave it open.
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
import com.lanvera.app.domain.ItemKind
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_NULLABLE")
public class ServiceDao_Impl(
  __db: RoomDatabase,
) : ServiceDao {
  /**
   * Database that every query and write in this class runs against; assigned once in `init` and
   * never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Combined insert-or-update writer for `Service`; only `upsert` uses it.
   */
  private val __upsertAdapterOfService: EntityUpsertAdapter<Service>
  init {
    this.__db = __db
    // Room's upsert adapter runs the insert first and, when a row hits a unique-constraint
    // conflict, runs the update statement for that row instead.
    this.__upsertAdapterOfService = EntityUpsertAdapter<Service>(object : EntityInsertAdapter<Service>() {
      // Column order here fixes the placeholder numbers, so the bind indexes 1 to 18 below must
      // follow it exactly.
      protected override fun createQuery(): String =
          "INSERT INTO `services` (`id`,`orgId`,`name`,`description`,`category`,`unit`,`price`,`taxable`,`cost`,`kind`,`code`,`trackStock`,`lowMilli`,`archived`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills the 18 INSERT placeholders from one entity; each Boolean is written as an integer,
      // so `taxable = true` is bound as 1 and `false` as 0.
      protected override fun bind(statement: SQLiteStatement, entity: Service) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.category)
        statement.bindText(6, entity.unit)
        statement.bindLong(7, entity.price)
        val _tmp: Int = if (entity.taxable) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.cost)
        // The kind is stored as its constant name text, so reading it back depends on
        // `__ItemKind_stringToEnum` knowing that exact text.
        statement.bindText(10, __ItemKind_enumToString(entity.kind))
        statement.bindText(11, entity.code)
        val _tmp_1: Int = if (entity.trackStock) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        // `lowMilli` is the only nullable field; null is bound as SQL NULL rather than 0, so
        // readers can tell "no threshold" apart from a threshold of zero.
        val _tmpLowMilli: Long? = entity.lowMilli
        if (_tmpLowMilli == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpLowMilli)
        }
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
        val _tmp_3: Int = if (entity.deleted) 1 else 0
        statement.bindLong(17, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.dirty) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
      }
    }
    , object : EntityDeleteOrUpdateAdapter<Service>() {
      // The UPDATE rewrites all 18 columns, `id` included, and uses a 19th placeholder for the
      // `WHERE id = ?` match.
      protected override fun createQuery(): String =
          "UPDATE `services` SET `id` = ?,`orgId` = ?,`name` = ?,`description` = ?,`category` = ?,`unit` = ?,`price` = ?,`taxable` = ?,`cost` = ?,`kind` = ?,`code` = ?,`trackStock` = ?,`lowMilli` = ?,`archived` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Binds the same 18 values in the same order as the insert, then adds the key for the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: Service) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.category)
        statement.bindText(6, entity.unit)
        statement.bindLong(7, entity.price)
        val _tmp: Int = if (entity.taxable) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.cost)
        statement.bindText(10, __ItemKind_enumToString(entity.kind))
        statement.bindText(11, entity.code)
        val _tmp_1: Int = if (entity.trackStock) 1 else 0
        statement.bindLong(12, _tmp_1.toLong())
        val _tmpLowMilli: Long? = entity.lowMilli
        if (_tmpLowMilli == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpLowMilli)
        }
        val _tmp_2: Int = if (entity.archived) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
        val _tmp_3: Int = if (entity.deleted) 1 else 0
        statement.bindLong(17, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.dirty) 1 else 0
        statement.bindLong(18, _tmp_4.toLong())
        // Placeholder 19 gets the same id as placeholder 1, so the update finds the conflicting
        // row and leaves its key unchanged.
        statement.bindText(19, entity.id)
      }
    }
    )
  }

  /**
   * Runs as a writable transaction, so a failure part way through the list rolls back the rows
   * already written in this call.
   */
  public override suspend fun upsert(rows: List<Service>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfService.upsert(_connection, rows)
  }

  /**
   * Returns every row of the org with `dirty = 1`, whether or not it is flagged deleted or
   * archived; with no ORDER BY, the row order is whatever SQLite returns.
   */
  public override suspend fun dirty(org: String): List<Service> {
    val _sql: String = "SELECT * FROM services WHERE dirty = 1 AND orgId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The query has a single placeholder, so only index 1 is ever bound.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // Column positions are resolved by name once, before the loop; if any column is missing,
        // this throws before a row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfTaxable: Int = getColumnIndexOrThrow(_stmt, "taxable")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfTrackStock: Int = getColumnIndexOrThrow(_stmt, "trackStock")
        val _columnIndexOfLowMilli: Int = getColumnIndexOrThrow(_stmt, "lowMilli")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Service> = mutableListOf()
        // Each `step()` that returns true exposes one row; a query with no matches skips the loop
        // and returns an empty list.
        while (_stmt.step()) {
          val _item: Service
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpTaxable: Boolean
          val _tmp: Int
          // A Boolean column is read as an integer and any nonzero value counts as true, so stored
          // 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfTaxable).toInt()
          _tmpTaxable = _tmp != 0
          val _tmpCost: Long
          _tmpCost = _stmt.getLong(_columnIndexOfCost)
          val _tmpKind: ItemKind
          // Text other than "SERVICE" or "GOOD" throws here, which aborts the whole query rather
          // than skipping the row.
          _tmpKind = __ItemKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpTrackStock: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTrackStock).toInt()
          _tmpTrackStock = _tmp_1 != 0
          val _tmpLowMilli: Long?
          if (_stmt.isNull(_columnIndexOfLowMilli)) {
            _tmpLowMilli = null
          } else {
            _tmpLowMilli = _stmt.getLong(_columnIndexOfLowMilli)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_3 != 0
          val _tmpDirty: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_4 != 0
          // Constructor arguments are positional and follow the table's column order; reordering
          // the `Service` fields would silently swap values here.
          _item = Service(_tmpId,_tmpOrgId,_tmpName,_tmpDescription,_tmpCategory,_tmpUnit,_tmpPrice,_tmpTaxable,_tmpCost,_tmpKind,_tmpCode,_tmpTrackStock,_tmpLowMilli,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // The block's last expression becomes the value returned by `performSuspending`.
        _result
      } finally {
        // Closing in `finally` releases the statement on both success and exception.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up rows by id. Ids with no row are simply absent from the result, a repeated id still
   * matches its row only once, and results come back in database order, not in the order of `ids`.
   */
  public override suspend fun byIds(ids: List<String>): List<Service> {
    // The SQL is built per call because the number of placeholders depends on the list size; three
    // ids give `id IN (?,?,?)`.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM services WHERE id IN (")
    val _inputSize: Int = ids.size
    // Writes one comma-separated `?` per id between the parentheses opened above.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order from index 1, matching the placeholders one to one.
        for (item: String in ids) {
          _stmt.bindText(_argIndex, item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfTaxable: Int = getColumnIndexOrThrow(_stmt, "taxable")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfTrackStock: Int = getColumnIndexOrThrow(_stmt, "trackStock")
        val _columnIndexOfLowMilli: Int = getColumnIndexOrThrow(_stmt, "lowMilli")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Service> = mutableListOf()
        while (_stmt.step()) {
          // Row mapping is the same as in `dirty`, including the throw on unknown kind text and
          // the NULL check for `lowMilli`.
          val _item_1: Service
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpTaxable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfTaxable).toInt()
          _tmpTaxable = _tmp != 0
          val _tmpCost: Long
          _tmpCost = _stmt.getLong(_columnIndexOfCost)
          val _tmpKind: ItemKind
          _tmpKind = __ItemKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpTrackStock: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTrackStock).toInt()
          _tmpTrackStock = _tmp_1 != 0
          val _tmpLowMilli: Long?
          if (_stmt.isNull(_columnIndexOfLowMilli)) {
            _tmpLowMilli = null
          } else {
            _tmpLowMilli = _stmt.getLong(_columnIndexOfLowMilli)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_3 != 0
          val _tmpDirty: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_4 != 0
          _item_1 = Service(_tmpId,_tmpOrgId,_tmpName,_tmpDescription,_tmpCategory,_tmpUnit,_tmpPrice,_tmpTaxable,_tmpCost,_tmpKind,_tmpCode,_tmpTrackStock,_tmpLowMilli,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the org's rows not flagged deleted, archived ones included, sorted by category and then
   * name with case ignored, so "apple" sorts before "Banana".
   */
  public override fun watchAll(org: String): Flow<List<Service>> {
    val _sql: String =
        "SELECT * FROM services WHERE deleted = 0 AND orgId = ? ORDER BY category COLLATE NOCASE, name COLLATE NOCASE"
    // The flow re-runs this query whenever Room reports a change to the `services` table, and
    // emits the full, freshly mapped list each time.
    return createFlow(__db, false, arrayOf("services")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Only the org placeholder exists, so the index stays 1.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfTaxable: Int = getColumnIndexOrThrow(_stmt, "taxable")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfTrackStock: Int = getColumnIndexOrThrow(_stmt, "trackStock")
        val _columnIndexOfLowMilli: Int = getColumnIndexOrThrow(_stmt, "lowMilli")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // A new list is built on every re-run, so earlier emissions are never changed afterwards.
        val _result: MutableList<Service> = mutableListOf()
        while (_stmt.step()) {
          val _item: Service
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnit: String
          _tmpUnit = _stmt.getText(_columnIndexOfUnit)
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpTaxable: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfTaxable).toInt()
          _tmpTaxable = _tmp != 0
          val _tmpCost: Long
          _tmpCost = _stmt.getLong(_columnIndexOfCost)
          val _tmpKind: ItemKind
          _tmpKind = __ItemKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpTrackStock: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTrackStock).toInt()
          _tmpTrackStock = _tmp_1 != 0
          val _tmpLowMilli: Long?
          if (_stmt.isNull(_columnIndexOfLowMilli)) {
            _tmpLowMilli = null
          } else {
            _tmpLowMilli = _stmt.getLong(_columnIndexOfLowMilli)
          }
          val _tmpArchived: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_2 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_3 != 0
          val _tmpDirty: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_4 != 0
          _item = Service(_tmpId,_tmpOrgId,_tmpName,_tmpDescription,_tmpCategory,_tmpUnit,_tmpPrice,_tmpTaxable,_tmpCost,_tmpKind,_tmpCode,_tmpTrackStock,_tmpLowMilli,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Physically removes the listed rows whatever their `deleted` or `dirty` flags; ids with no
   * matching row are ignored.
   */
  public override suspend fun hardDelete(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM services WHERE id IN (")
    val _inputSize: Int = ids.size
    // One placeholder per id, the same way `byIds` builds its IN list.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs as a writable transaction, like `upsert`.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (item: String in ids) {
          _stmt.bindText(_argIndex, item)
          _argIndex++
        }
        // A single step executes the DELETE; it returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the org, including rows still marked dirty, so unsynced changes for that
   * org are lost.
   */
  public override suspend fun deleteAll(org: String): Unit {
    val _sql: String = "DELETE FROM services WHERE orgId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // One step runs the whole DELETE for the bound org.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The `when` has no else branch, so adding an `ItemKind` constant stops compilation here until
   * it is given a stored name.
   */
  private fun __ItemKind_enumToString(_value: ItemKind): String {
    return when (_value) {
      ItemKind.SERVICE -> "SERVICE"
      ItemKind.GOOD -> "GOOD"
    }
  }

  /**
   * Matching is exact and case-sensitive, so "service" in lower case throws instead of mapping to
   * `SERVICE`.
   */
  private fun __ItemKind_stringToEnum(_value: String): ItemKind {
    return when (_value) {
      "SERVICE" -> ItemKind.SERVICE
      "GOOD" -> ItemKind.GOOD
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }
  }

  /**
   * Room asks for this list to find the type converters this DAO needs; it is empty because every
   * column is mapped in place above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
