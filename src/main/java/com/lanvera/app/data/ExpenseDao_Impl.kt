/*
 * Stores and loads Expense rows in the `expenses` table through the Room runtime and the SQLite
 * driver statement API. Every write of whole rows goes through one upsert adapter, which tries an
 * INSERT and falls back to an UPDATE keyed by id. The three readers (dirty, byIds, watchAll) share
 * the same per-row decode, so a change to the column layout has to be made in the insert binding,
 * the update binding and all three decode loops. The shared Converters instance turns spentOn into
 * text and back, two private functions map Method to its constant name, and the booleans are
 * stored as 1 or 0. Writes run in a transaction on a writable connection. The one-shot reads run
 * read-only, and the Flow from watchAll re-runs its query whenever the `expenses` table changes.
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
import com.lanvera.app.domain.Method
import java.time.LocalDate
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ExpenseDao_Impl(
  __db: RoomDatabase,
) : ExpenseDao {
  /**
   * Every statement in this class runs on connections taken from this database. Writes made here
   * therefore reach the table-change tracking that wakes the Flow returned by watchAll.
   */
  private val __db: RoomDatabase

  /**
   * The upsert adapter pairs an INSERT adapter with an UPDATE adapter. When the insert of a row
   * hits a uniqueness conflict, that row is written with the UPDATE instead.
   */
  private val __upsertAdapterOfExpense: EntityUpsertAdapter<Expense>

  /**
   * One Converters instance is shared by the write bindings and the read loops, so spentOn is
   * encoded and decoded by the same pair of functions.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    // The insert half and the update half bind the same 18 values in the same order. Both must be
    // kept in step with the column list of the INSERT statement.
    this.__upsertAdapterOfExpense = EntityUpsertAdapter<Expense>(object : EntityInsertAdapter<Expense>() {
      // The parameter positions 1 to 18 follow this column list exactly. Inserting a column here
      // means renumbering every bind call below it.
      protected override fun createQuery(): String =
          "INSERT INTO `expenses` (`id`,`orgId`,`spentOn`,`category`,`supplier`,`description`,`amount`,`taxAmount`,`currency`,`method`,`reference`,`projectId`,`orderId`,`createdByName`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Expense) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        // When the converter returns null, the column is bound as NULL. The read loops, however,
        // reject a null spentOn with an error.
        val _tmp: String? = __converters.date(entity.spentOn)
        if (_tmp == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmp)
        }
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.supplier)
        statement.bindText(6, entity.description)
        // Amounts are stored as whole Long values, exactly as held on the entity. No scaling or
        // rounding happens in this class.
        statement.bindLong(7, entity.amount)
        statement.bindLong(8, entity.taxAmount)
        statement.bindText(9, entity.currency)
        // The enum is stored as its constant name, for example Method.CARD as "CARD", so renaming
        // a constant changes what is written.
        statement.bindText(10, __Method_enumToString(entity.method))
        statement.bindText(11, entity.reference)
        // The projectId and orderId fields are optional. A null value is bound as SQL NULL rather
        // than as text.
        val _tmpProjectId: String? = entity.projectId
        if (_tmpProjectId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpProjectId)
        }
        val _tmpOrderId: String? = entity.orderId
        if (_tmpOrderId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpOrderId)
        }
        statement.bindText(14, entity.createdByName)
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
        // Each Boolean is written as the integer 1 or 0. The readers treat any nonzero value as
        // true.
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(17, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(18, _tmp_2.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Expense>() {
      // This statement rewrites all 18 columns, including id, for the row matched by the 19th
      // parameter.
      protected override fun createQuery(): String =
          "UPDATE `expenses` SET `id` = ?,`orgId` = ?,`spentOn` = ?,`category` = ?,`supplier` = ?,`description` = ?,`amount` = ?,`taxAmount` = ?,`currency` = ?,`method` = ?,`reference` = ?,`projectId` = ?,`orderId` = ?,`createdByName` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Expense) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        val _tmp: String? = __converters.date(entity.spentOn)
        if (_tmp == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmp)
        }
        statement.bindText(4, entity.category)
        statement.bindText(5, entity.supplier)
        statement.bindText(6, entity.description)
        statement.bindLong(7, entity.amount)
        statement.bindLong(8, entity.taxAmount)
        statement.bindText(9, entity.currency)
        statement.bindText(10, __Method_enumToString(entity.method))
        statement.bindText(11, entity.reference)
        val _tmpProjectId: String? = entity.projectId
        if (_tmpProjectId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpProjectId)
        }
        val _tmpOrderId: String? = entity.orderId
        if (_tmpOrderId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpOrderId)
        }
        statement.bindText(14, entity.createdByName)
        statement.bindLong(15, entity.createdAt)
        statement.bindLong(16, entity.updatedAt)
        val _tmp_1: Int = if (entity.deleted) 1 else 0
        statement.bindLong(17, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.dirty) 1 else 0
        statement.bindLong(18, _tmp_2.toLong())
        // Parameter 19 is the WHERE key. It is the same id as parameter 1, so an update never
        // moves a row to another id.
        statement.bindText(19, entity.id)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction. An exception from any row rolls back the
   * whole list, and an empty list writes nothing.
   */
  public override suspend fun upsert(rows: List<Expense>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfExpense.upsert(_connection, rows)
  }

  /**
   * Returns every row of the organisation whose dirty flag is set, including rows already marked
   * deleted, since the query does not filter on `deleted`. The rows come back in no particular
   * order.
   */
  public override suspend fun dirty(org: String): List<Expense> {
    val _sql: String = "SELECT * FROM expenses WHERE dirty = 1 AND orgId = ?"
    // The second argument opens a read-only connection and the third asks for no transaction,
    // which is enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // Column positions are looked up once, before the loop, so each row is read by index. A
        // column missing from the result throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfSpentOn: Int = getColumnIndexOrThrow(_stmt, "spentOn")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Expense> = mutableListOf()
        // Each step advances to the next result row and returns false once the rows run out. A
        // query with no matches gives an empty list.
        while (_stmt.step()) {
          val _item: Expense
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpSpentOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSpentOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSpentOn)
          }
          // A NULL spentOn, or one the converter cannot turn into a date, reaches error(). That
          // throws an IllegalStateException and aborts the whole call, not just the row.
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpSpentOn = _tmp_1
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpTaxAmount: Long
          _tmpTaxAmount = _stmt.getLong(_columnIndexOfTaxAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMethod: Method
          // Text that does not match a Method constant throws an IllegalArgumentException, which
          // fails the entire read.
          _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          }
          val _tmpOrderId: String?
          if (_stmt.isNull(_columnIndexOfOrderId)) {
            _tmpOrderId = null
          } else {
            _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          }
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_2: Int
          // Any nonzero integer decodes as true. For example, a stored 2 reads as deleted = true,
          // and only 0 reads as false.
          _tmp_2 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_2 != 0
          val _tmpDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_3 != 0
          _item = Expense(_tmpId,_tmpOrgId,_tmpSpentOn,_tmpCategory,_tmpSupplier,_tmpDescription,_tmpAmount,_tmpTaxAmount,_tmpCurrency,_tmpMethod,_tmpReference,_tmpProjectId,_tmpOrderId,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // The list is returned from inside the try block. The finally block still closes the
        // statement, whether the loop ends normally or throws.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the rows whose id appears in the list. Ids that are not found are simply absent from
   * the result, and a duplicated id still yields its row only once. The result has no guaranteed
   * order.
   */
  public override suspend fun byIds(ids: List<String>): List<Expense> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM expenses WHERE id IN (")
    val _inputSize: Int = ids.size
    // One placeholder is added for each id. For example, ["a","b"] gives "IN (?,?)", and an empty
    // list adds no placeholders and binds nothing.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Positions are numbered from 1 in list order, which matches the placeholders appended
        // above.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfSpentOn: Int = getColumnIndexOrThrow(_stmt, "spentOn")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Expense> = mutableListOf()
        // The loop variable is named _item_1 so that it does not clash with the _item used by the
        // binding loop above.
        while (_stmt.step()) {
          val _item_1: Expense
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpSpentOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSpentOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSpentOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpSpentOn = _tmp_1
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpTaxAmount: Long
          _tmpTaxAmount = _stmt.getLong(_columnIndexOfTaxAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMethod: Method
          _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          }
          val _tmpOrderId: String?
          if (_stmt.isNull(_columnIndexOfOrderId)) {
            _tmpOrderId = null
          } else {
            _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          }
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
          _item_1 = Expense(_tmpId,_tmpOrgId,_tmpSpentOn,_tmpCategory,_tmpSupplier,_tmpDescription,_tmpAmount,_tmpTaxAmount,_tmpCurrency,_tmpMethod,_tmpReference,_tmpProjectId,_tmpOrderId,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun watchAll(org: String): Flow<List<Expense>> {
    // The newest spentOn comes first, and createdAt breaks ties between equal dates. Because the
    // sort compares the stored converted text, the order follows the format that Converters.date
    // produces.
    val _sql: String =
        "SELECT * FROM expenses WHERE deleted = 0 AND orgId = ? ORDER BY spentOn DESC, createdAt DESC"
    // The query runs when the Flow is collected and again after any write to `expenses`, including
    // writes for other organisations. Rows marked deleted are left out of every emission.
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfSpentOn: Int = getColumnIndexOrThrow(_stmt, "spentOn")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSupplier: Int = getColumnIndexOrThrow(_stmt, "supplier")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Expense> = mutableListOf()
        while (_stmt.step()) {
          val _item: Expense
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpSpentOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSpentOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSpentOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpSpentOn = _tmp_1
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSupplier: String
          _tmpSupplier = _stmt.getText(_columnIndexOfSupplier)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpTaxAmount: Long
          _tmpTaxAmount = _stmt.getLong(_columnIndexOfTaxAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMethod: Method
          _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          }
          val _tmpOrderId: String?
          if (_stmt.isNull(_columnIndexOfOrderId)) {
            _tmpOrderId = null
          } else {
            _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          }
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
          _item = Expense(_tmpId,_tmpOrgId,_tmpSpentOn,_tmpCategory,_tmpSupplier,_tmpDescription,_tmpAmount,_tmpTaxAmount,_tmpCurrency,_tmpMethod,_tmpReference,_tmpProjectId,_tmpOrderId,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the rows outright instead of setting `deleted`. The ids are bound exactly as byIds
   * binds them.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM expenses WHERE id IN (")
    val _inputSize: Int = ids.size
    // An empty id list adds no placeholders, so the DELETE matches no rows.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step runs the DELETE. The statement returns no rows, so its result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the organisation, including rows whose dirty flag is still set.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM expenses WHERE orgId = ?"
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
   * This `when` is an expression over the enum, so adding a Method constant stops this file from
   * compiling until a name is added for it here.
   */
  private fun __Method_enumToString(_value: Method): String = when (_value) {
    Method.CASH -> "CASH"

    Method.MOBILE_MONEY -> "MOBILE_MONEY"

    Method.BANK_TRANSFER -> "BANK_TRANSFER"

    Method.CARD -> "CARD"

    Method.CHEQUE -> "CHEQUE"

    Method.OTHER -> "OTHER"

  }

  /**
   * This mapping must mirror __Method_enumToString. A stored name with no matching branch throws
   * instead of falling back to OTHER.
   */
  private fun __Method_stringToEnum(_value: String): Method = when (_value) {
    "CASH" -> Method.CASH

    "MOBILE_MONEY" -> Method.MOBILE_MONEY

    "BANK_TRANSFER" -> Method.BANK_TRANSFER

    "CARD" -> Method.CARD

    "CHEQUE" -> Method.CHEQUE

    "OTHER" -> Method.OTHER

    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reports no converters that must be supplied from outside, because this class creates its own
   * Converters instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
