/*
 * Stores and reads `Client` rows in the SQLite table `clients` through Room, mapping each of the
 * 21 columns to a constructor argument of `Client` by position. Every call runs on the one
 * `RoomDatabase` passed in. Writes go through `performSuspending` with a transaction. One-shot
 * reads use it without a transaction, and `watchAll` wraps its query in `createFlow` so it re-runs
 * when the table changes. Booleans are stored as 1/0 integers and `dueDays` is the only column
 * written and read as nullable. The read methods share one column-to-field mapping, so a schema
 * change must be mirrored in all three of them and in both bind methods.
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
 * Silences compiler warnings raised by the double-underscore names, backticked identifiers and
 * unused lambda parameters used throughout this class.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "LocalVariableName", "MayBeConstant",
    "REDUNDANT_PROJECTION", "RemoveRedundantBackticks", "UNCHECKED_CAST",
    "UNUSED_ANONYMOUS_PARAMETER")
/**
 * Implements `ClientDao` against the database given here, which every query and write below uses.
 */
public class ClientDao_Impl(
  __db: RoomDatabase,
) : ClientDao {
  /**
   * Shared by every method: `performSuspending` and `createFlow` both take this database to get a
   * connection and to run transactions.
   */
  private val __db: RoomDatabase

  /**
   * Pairs the insert and update statements below. Room's upsert adapter tries the insert for each
   * row and, when that fails on a primary key or unique constraint, runs the update for that row
   * instead.
   */
  private val __upsertAdapterOfClient: EntityUpsertAdapter<Client>
  init {
    this.__db = __db
    this.__upsertAdapterOfClient = EntityUpsertAdapter<Client>(object : EntityInsertAdapter<Client>()
        {
      // A plain INSERT with no conflict clause, so an existing `id` raises a constraint error. The
      // upsert adapter relies on that error to switch to the UPDATE.
      protected override fun createQuery(): String =
          "INSERT INTO `clients` (`id`,`orgId`,`name`,`contactPerson`,`email`,`phone`,`address`,`taxId`,`currency`,`notes`,`person`,`shippingAddress`,`tags`,`dueDays`,`discountBp`,`logoData`,`archived`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter numbers 1 to 21 must follow the column order in the INSERT text exactly.
      // Swapping two of them would silently store values in the wrong columns when both are text.
      protected override fun bind(statement: SQLiteStatement, entity: Client) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.contactPerson)
        statement.bindText(5, entity.email)
        statement.bindText(6, entity.phone)
        statement.bindText(7, entity.address)
        statement.bindText(8, entity.taxId)
        statement.bindText(9, entity.currency)
        statement.bindText(10, entity.notes)
        // SQLite has no boolean type, so `true` is stored as 1 and `false` as 0. The readers turn
        // any nonzero value back into `true`.
        val _tmp: Int = if (entity.person) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindText(12, entity.shippingAddress)
        statement.bindText(13, entity.tags)
        // `dueDays` is bound as SQL NULL rather than 0 when absent, so a read can tell "not set"
        // from zero days.
        val _tmpDueDays: Int? = entity.dueDays
        if (_tmpDueDays == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpDueDays.toLong())
        }
        // The `Int` is widened to `Long` for binding; readers narrow it back with `toInt`, which
        // round-trips any value that started as an `Int`.
        statement.bindLong(15, entity.discountBp.toLong())
        statement.bindText(16, entity.logoData)
        val _tmp_1: Int = if (entity.archived) 1 else 0
        statement.bindLong(17, _tmp_1.toLong())
        // Both timestamps are `Long` values and are bound unchanged.
        statement.bindLong(18, entity.createdAt)
        statement.bindLong(19, entity.updatedAt)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(20, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.dirty) 1 else 0
        statement.bindLong(21, _tmp_3.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Client>() {
      // Rewrites all 21 columns, `id` included, for the row whose `id` matches the 22nd parameter.
      protected override fun createQuery(): String =
          "UPDATE `clients` SET `id` = ?,`orgId` = ?,`name` = ?,`contactPerson` = ?,`email` = ?,`phone` = ?,`address` = ?,`taxId` = ?,`currency` = ?,`notes` = ?,`person` = ?,`shippingAddress` = ?,`tags` = ?,`dueDays` = ?,`discountBp` = ?,`logoData` = ?,`archived` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Binds the same 21 values in the same order as the insert, then adds the key for the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: Client) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.contactPerson)
        statement.bindText(5, entity.email)
        statement.bindText(6, entity.phone)
        statement.bindText(7, entity.address)
        statement.bindText(8, entity.taxId)
        statement.bindText(9, entity.currency)
        statement.bindText(10, entity.notes)
        val _tmp: Int = if (entity.person) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindText(12, entity.shippingAddress)
        statement.bindText(13, entity.tags)
        val _tmpDueDays: Int? = entity.dueDays
        if (_tmpDueDays == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpDueDays.toLong())
        }
        statement.bindLong(15, entity.discountBp.toLong())
        statement.bindText(16, entity.logoData)
        val _tmp_1: Int = if (entity.archived) 1 else 0
        statement.bindLong(17, _tmp_1.toLong())
        statement.bindLong(18, entity.createdAt)
        statement.bindLong(19, entity.updatedAt)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(20, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.dirty) 1 else 0
        statement.bindLong(21, _tmp_3.toLong())
        // Parameter 22 is the same `entity.id` as parameter 1, so an update never changes a row's
        // key. It only overwrites the other columns of the row with that id.
        statement.bindText(22, entity.id)
      }
    })
  }

  /**
   * Writable and inside one transaction, so if any row in the list fails, the rows already written
   * in this call roll back with it. An empty list writes nothing.
   */
  public override suspend fun upsert(rows: List<Client>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfClient.upsert(_connection, rows)
  }

  /**
   * Returns every row of the organization whose `dirty` flag is 1. Soft-deleted rows are included,
   * because the query does not filter on `deleted`.
   */
  public override suspend fun dirty(org: String): List<Client> {
    val _sql: String = "SELECT * FROM clients WHERE dirty = 1 AND orgId = ?"
    // Read-only connection with no transaction. The statement is prepared and closed inside the
    // block, so it never outlives the connection.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // Column positions are looked up by name once, before the row loop. `SELECT *` column
        // order therefore does not matter, and a missing column throws here rather than misreading
        // data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfShippingAddress: Int = getColumnIndexOrThrow(_stmt, "shippingAddress")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfDueDays: Int = getColumnIndexOrThrow(_stmt, "dueDays")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfLogoData: Int = getColumnIndexOrThrow(_stmt, "logoData")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Stays empty when no row matches; the method then returns an empty list, not null.
        val _result: MutableList<Client> = mutableListOf()
        // `step` advances one row per call and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: Client
          val _tmpId: String
          // Text columns are read into non-null `String` fields; only `dueDays` gets a NULL check.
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
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpPerson: Boolean
          val _tmp: Int
          // Any nonzero integer reads as `true`. For example, a stored 1 gives `true` and a stored
          // 0 gives `false`.
          _tmp = _stmt.getLong(_columnIndexOfPerson).toInt()
          _tmpPerson = _tmp != 0
          val _tmpShippingAddress: String
          _tmpShippingAddress = _stmt.getText(_columnIndexOfShippingAddress)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpDueDays: Int?
          if (_stmt.isNull(_columnIndexOfDueDays)) {
            _tmpDueDays = null
          } else {
            _tmpDueDays = _stmt.getLong(_columnIndexOfDueDays).toInt()
          }
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpLogoData: String
          _tmpLogoData = _stmt.getText(_columnIndexOfLogoData)
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_1 != 0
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
          // Arguments are positional and must match the parameter order of `Client`'s constructor;
          // reordering either side breaks the mapping.
          _item = Client(_tmpId,_tmpOrgId,_tmpName,_tmpContactPerson,_tmpEmail,_tmpPhone,_tmpAddress,_tmpTaxId,_tmpCurrency,_tmpNotes,_tmpPerson,_tmpShippingAddress,_tmpTags,_tmpDueDays,_tmpDiscountBp,_tmpLogoData,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds one `?` per id. For example, three ids give `SELECT * FROM clients WHERE id IN
   * (?,?,?)`. An empty list gives `IN ()`, which SQLite accepts and which matches no rows.
   */
  public override suspend fun byIds(ids: List<String>): List<Client> {
    // The SQL text is assembled outside the connection block because the number of placeholders
    // depends on `ids.size`.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM clients WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Ids are bound from 1 upward in list order. A duplicate id just binds the same value
        // twice, and the matching row is still returned only once.
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfShippingAddress: Int = getColumnIndexOrThrow(_stmt, "shippingAddress")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfDueDays: Int = getColumnIndexOrThrow(_stmt, "dueDays")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfLogoData: Int = getColumnIndexOrThrow(_stmt, "logoData")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Client> = mutableListOf()
        // Rows come back in whatever order SQLite produces, not in the order of `ids`. Ids with no
        // stored row are simply absent from the result.
        while (_stmt.step()) {
          val _item_1: Client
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
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpPerson: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPerson).toInt()
          _tmpPerson = _tmp != 0
          val _tmpShippingAddress: String
          _tmpShippingAddress = _stmt.getText(_columnIndexOfShippingAddress)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpDueDays: Int?
          if (_stmt.isNull(_columnIndexOfDueDays)) {
            _tmpDueDays = null
          } else {
            _tmpDueDays = _stmt.getLong(_columnIndexOfDueDays).toInt()
          }
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpLogoData: String
          _tmpLogoData = _stmt.getText(_columnIndexOfLogoData)
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_1 != 0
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
          _item_1 = Client(_tmpId,_tmpOrgId,_tmpName,_tmpContactPerson,_tmpEmail,_tmpPhone,_tmpAddress,_tmpTaxId,_tmpCurrency,_tmpNotes,_tmpPerson,_tmpShippingAddress,_tmpTags,_tmpDueDays,_tmpDiscountBp,_tmpLogoData,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the current list for the organization and emits again after later writes to `clients`.
   * The flow is cold, so the query only runs while it is collected.
   */
  public override fun watchAll(org: String): Flow<List<Client>> {
    // Hides soft-deleted rows but keeps archived ones. `COLLATE NOCASE` sorts without regard to
    // ASCII case, so "apple" sorts before "Banana".
    val _sql: String =
        "SELECT * FROM clients WHERE deleted = 0 AND orgId = ? ORDER BY name COLLATE NOCASE"
    // The table list tells Room's invalidation tracker which table to watch. Any upsert or delete
    // on `clients` makes the query run again and emit a fresh list.
    return createFlow(__db, false, arrayOf("clients")) { _connection ->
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
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfShippingAddress: Int = getColumnIndexOrThrow(_stmt, "shippingAddress")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfDueDays: Int = getColumnIndexOrThrow(_stmt, "dueDays")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfLogoData: Int = getColumnIndexOrThrow(_stmt, "logoData")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Client> = mutableListOf()
        while (_stmt.step()) {
          val _item: Client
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
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpPerson: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPerson).toInt()
          _tmpPerson = _tmp != 0
          val _tmpShippingAddress: String
          _tmpShippingAddress = _stmt.getText(_columnIndexOfShippingAddress)
          val _tmpTags: String
          _tmpTags = _stmt.getText(_columnIndexOfTags)
          val _tmpDueDays: Int?
          if (_stmt.isNull(_columnIndexOfDueDays)) {
            _tmpDueDays = null
          } else {
            _tmpDueDays = _stmt.getLong(_columnIndexOfDueDays).toInt()
          }
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpLogoData: String
          _tmpLogoData = _stmt.getText(_columnIndexOfLogoData)
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_1 != 0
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
          _item = Client(_tmpId,_tmpOrgId,_tmpName,_tmpContactPerson,_tmpEmail,_tmpPhone,_tmpAddress,_tmpTaxId,_tmpCurrency,_tmpNotes,_tmpPerson,_tmpShippingAddress,_tmpTags,_tmpDueDays,_tmpDiscountBp,_tmpLogoData,_tmpArchived,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes rows physically, unlike the `deleted` flag that `watchAll` filters on. Placeholders
   * are built per id exactly as in `byIds`, and an empty list deletes nothing.
   */
  public override suspend fun hardDelete(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM clients WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Writable and transactional, so all listed rows are removed together or not at all.
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single `step` executes the DELETE, which returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the organization whatever its `deleted` or `dirty` flags are. That
   * includes dirty rows that `dirty` would otherwise still report.
   */
  public override suspend fun deleteAll(org: String): Unit {
    val _sql: String = "DELETE FROM clients WHERE orgId = ?"
    performSuspending(__db, false, true) { _connection ->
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
   * Returns no type converters, because every column maps directly to a `String`, `Int`, `Long` or
   * to a boolean handled inline as 1/0.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
