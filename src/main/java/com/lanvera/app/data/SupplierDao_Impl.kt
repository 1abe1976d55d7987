/*
 * Stores and reads supplier rows in the `suppliers` SQLite table through Room. All writes from
 * `upsert` go through one adapter built in `init`: it inserts each row, and when the insert hits a
 * unique-constraint conflict it updates the row with the same id instead. Each read prepares a
 * statement on the connection that `performSuspending` hands in, binds the org or id arguments,
 * steps through the rows and builds a `Supplier` column by column. The three Booleans are stored
 * as integers 1 and 0 and read back with any nonzero value meaning true. `watchAll` instead
 * returns a Flow that runs its query again whenever the table changes.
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

@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "REDUNDANT_PROJECTION", "RemoveRedundantBackticks", "UNCHECKED_CAST",
    "UNUSED_ANONYMOUS_PARAMETER")
/**
 * Takes the database that every query here runs against; `init` stores it before building the
 * adapter that uses it.
 */
public class SupplierDao_Impl(
  __db: RoomDatabase,
) : SupplierDao {
  private val __db: RoomDatabase

  /**
   * Built once in `init` and reused by every `upsert` call.
   */
  private val __upsertAdapterOfSupplier: EntityUpsertAdapter<Supplier>
  init {
    this.__db = __db
    this.__upsertAdapterOfSupplier = EntityUpsertAdapter<Supplier>(object : EntityInsertAdapter<Supplier>()
        {
      // Fourteen placeholders, in the same order as the column list; `bind` below must fill
      // positions 1 to 14 in exactly that order.
      protected override fun createQuery(): String =
          "INSERT INTO `suppliers` (`id`,`orgId`,`name`,`contactPerson`,`email`,`phone`,`address`,`taxId`,`notes`,`archived`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions are 1-based and follow the column list. Booleans are bound as integers, so
      // `archived = true` binds 1 at position 10, and false binds 0.
      protected override fun bind(statement: SQLiteStatement, entity: Supplier) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.contactPerson)
        statement.bindText(5, entity.email)
        statement.bindText(6, entity.phone)
        statement.bindText(7, entity.address)
        statement.bindText(8, entity.taxId)
        statement.bindText(9, entity.notes)
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Supplier>() {
      // This is the fallback when the insert conflicts. It rewrites every column, including `id`,
      // and picks the row by the 15th argument.
      protected override fun createQuery(): String =
          "UPDATE `suppliers` SET `id` = ?,`orgId` = ?,`name` = ?,`contactPerson` = ?,`email` = ?,`phone` = ?,`address` = ?,`taxId` = ?,`notes` = ?,`archived` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Supplier) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.contactPerson)
        statement.bindText(5, entity.email)
        statement.bindText(6, entity.phone)
        statement.bindText(7, entity.address)
        statement.bindText(8, entity.taxId)
        statement.bindText(9, entity.notes)
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(14, _tmp_2.toLong())
        // The 15th argument is the id again, for the WHERE clause, so the update lands on the row
        // whose id matches and sets `id` to the value it already has.
        statement.bindText(15, entity.id)
      }
    })
  }

  /**
   * The arguments mean a write connection, not read-only, inside a transaction. The whole list
   * therefore commits together, and an exception on a later row rolls back the rows written before
   * it.
   */
  public override suspend fun upsert(rows: List<Supplier>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfSupplier.upsert(_connection, rows)
  }

  /**
   * Builds the IN list with one placeholder per id, so 3 ids give `IN (?,?,?)`. Rows come back in
   * whatever order SQLite yields them, not in the order of `ids`. An id that appears twice in the
   * list still matches its row only once.
   */
  public override suspend fun byIds(ids: List<String>): List<Supplier> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM suppliers WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binds the ids in list order to match the placeholders, starting from 1.
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column positions are looked up by name once, before the loop, so the code does not
        // depend on the table's column order. A missing column throws here, before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Supplier> = mutableListOf()
        // `step()` moves to the next row and returns false once no rows remain. If nothing
        // matches, the result is an empty list.
        while (_stmt.step()) {
          val _item_1: Supplier
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpContactPerson: String
          _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpTaxId: String
          _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpArchived: Boolean
          val _tmp: Int
          // The stored integer is read as a Long, narrowed to Int and compared with 0, so 0 gives
          // false and any other value gives true.
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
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
          // The constructor arguments follow the table's column order; this call has to change
          // whenever `Supplier`'s parameter order does.
          _item_1 = Supplier(_tmpId,_tmpOrgId,_tmpName,_tmpContactPerson,_tmpEmail,_tmpPhone,_tmpAddress,_tmpTaxId,_tmpNotes,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        // Closing in `finally` releases the statement even when a bind or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the org, whatever its `deleted`, `archived` or `dirty` flags. It runs as
   * a write inside a transaction.
   */
  public override suspend fun deleteAll(org: String): Unit {
    val _sql: String = "DELETE FROM suppliers WHERE orgId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // A DELETE returns no rows, so a single step runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters only on `dirty = 1` and the org, so the result also includes rows whose `deleted` flag
   * is set.
   */
  public override suspend fun dirty(org: String): List<Supplier> {
    val _sql: String = "SELECT * FROM suppliers WHERE dirty = 1 AND orgId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The org is the only placeholder, at position 1.
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Supplier> = mutableListOf()
        // Each row is built exactly as in `byIds`; the two must stay in step with the column list.
        while (_stmt.step()) {
          val _item: Supplier
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpContactPerson: String
          _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpTaxId: String
          _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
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
          _item = Supplier(_tmpId,_tmpOrgId,_tmpName,_tmpContactPerson,_tmpEmail,_tmpPhone,_tmpAddress,_tmpTaxId,_tmpNotes,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the listed rows outright, unlike the `deleted` flag, which keeps a row in the table.
   * Three ids give `IN (?,?,?)`.
   */
  public override suspend fun hardDelete(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM suppliers WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds ids in list order, starting at 1, to match the placeholders built above.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step runs the whole DELETE, covering every listed id in a single statement.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Leaves out rows with `deleted = 1` but keeps archived ones, sorted by `name`.
   */
  public override fun watchAll(org: String): Flow<List<Supplier>> {
    val _sql: String =
        "SELECT * FROM suppliers WHERE deleted = 0 AND orgId = ? ORDER BY name"
    // The Flow watches the `suppliers` table and runs the block again after each change to it,
    // emitting a fresh list every time. `false` means the query does not run in a transaction.
    return createFlow(__db, false, arrayOf("suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Supplier> = mutableListOf()
        // A new list is built on every run of the query, so each emission is a separate list.
        while (_stmt.step()) {
          val _item: Supplier
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpContactPerson: String
          _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpTaxId: String
          _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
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
          _item = Supplier(_tmpId,_tmpOrgId,_tmpName,_tmpContactPerson,_tmpEmail,_tmpPhone,_tmpAddress,_tmpTaxId,_tmpNotes,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exposed so Room can ask which type converters this class needs.
   */
  public companion object {
    /**
     * Every column maps to String, Long or a Boolean stored as an integer, so no converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
