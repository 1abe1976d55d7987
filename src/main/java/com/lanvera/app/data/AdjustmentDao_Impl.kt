/*
 * Stores and loads Adjustment rows in the adjustments table through Room's connection API, scoped
 * by org, by document or by a list of ids. Writes go through one upsert adapter that binds all 23
 * columns in a fixed order, first as an INSERT and, on a unique-key conflict, as an UPDATE keyed
 * on id. Reads prepare a statement, bind arguments by 1-based position, look up column indexes
 * once by name, then step through the rows and build an Adjustment from each. Enum columns are
 * stored as constant names through private when-mappers, while the two snapshots and madeOn pass
 * through one shared Converters instance. Every query runs inside performSuspending or createFlow,
 * and every statement prepared here is closed in a finally block.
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

import com.lanvera.app.domain.AdjustKind
import com.lanvera.app.domain.Method

import java.time.LocalDate

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements AdjustmentDao over the given RoomDatabase. Its only state is the database, the
 * converter and the upsert adapter, all set once at construction. The suppression covers unchecked
 * casts and the underscore-prefixed local names used throughout.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AdjustmentDao_Impl(
  __db: RoomDatabase,
) : AdjustmentDao {
  /**
   * Every method routes its work through this database. It is assigned in init from the
   * constructor parameter of the same name, which shadows it.
   */
  private val __db: RoomDatabase

  /**
   * One Converters instance is shared by both binders and all four full-row readers. A change to
   * the string forms it produces therefore changes both what is written and what is parsed back,
   * so old rows must still parse.
   */
  private val __converters: Converters = Converters()

  /**
   * The upsert method is the only user of this adapter. It pairs the insert adapter below with the
   * update adapter that follows it.
   */
  private val __upsertAdapterOfAdjustment: EntityUpsertAdapter<Adjustment>

  init {
    // The explicit this is needed because the constructor parameter hides the property inside
    // init.
    this.__db = __db
    this.__upsertAdapterOfAdjustment = EntityUpsertAdapter<Adjustment>(object :
        EntityInsertAdapter<Adjustment>() {
      // The query has 23 placeholders in column order, and bind must fill positions 1 to 23 in
      // exactly that order. Adding a column means editing this query, the UPDATE query, both
      // binders and every reader below.
      protected override fun createQuery(): String =
          "INSERT INTO `adjustments` (`id`,`orgId`,`kind`,`number`,`documentId`,`clientId`,`clientSnapshot`,`businessSnapshot`,`invoiceNumber`,`amount`,`taxAmount`,`currency`,`madeOn`,`reason`,`method`,`reference`,`voided`,`voidReason`,`createdByName`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Adjustment) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        // Kind is never null here and is written as its constant name, for example
        // AdjustKind.REFUND becomes "REFUND". The reader maps that text back with
        // __AdjustKind_stringToEnum.
        statement.bindText(3, __AdjustKind_enumToString(entity.kind))
        statement.bindText(4, entity.number)
        statement.bindText(5, entity.documentId)
        statement.bindText(6, entity.clientId)
        // When the converter returns null the column gets SQL NULL rather than text. The readers
        // turn such a NULL into an IllegalStateException, because Adjustment requires a non-null
        // snapshot.
        val _tmp: String? = __converters.client(entity.clientSnapshot)
        if (_tmp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp)
        }
        // The business snapshot follows the same rule as the client snapshot at position 7, but
        // goes through the business converter.
        val _tmp_1: String? = __converters.business(entity.businessSnapshot)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        statement.bindText(9, entity.invoiceNumber)
        // Amount and taxAmount are bound as 64-bit integers, unchanged from the entity.
        statement.bindLong(10, entity.amount)
        statement.bindLong(11, entity.taxAmount)
        statement.bindText(12, entity.currency)
        // madeOn is stored as whatever string the date converter produces. The ORDER BY in
        // watchAll compares that stored text, not a date value.
        val _tmp_2: String? = __converters.date(entity.madeOn)
        if (_tmp_2 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_2)
        }
        statement.bindText(14, entity.reason)
        // Method is the one nullable enum. Null binds NULL, and the readers turn NULL back into
        // null; otherwise the name is stored, for example Method.MOBILE_MONEY becomes
        // "MOBILE_MONEY".
        val _tmp_3: Method? = entity.method
        if (_tmp_3 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, __Method_enumToString(_tmp_3))
        }
        statement.bindText(16, entity.reference)
        // Booleans are stored as 1 or 0, here and at positions 22 and 23. The readers treat any
        // nonzero value as true.
        statement.bindLong(17, if (entity.voided) 1L else 0L)
        statement.bindText(18, entity.voidReason)
        statement.bindText(19, entity.createdByName)
        statement.bindLong(20, entity.createdAt)
        statement.bindLong(21, entity.updatedAt)
        statement.bindLong(22, if (entity.deleted) 1L else 0L)
        statement.bindLong(23, if (entity.dirty) 1L else 0L)
      }
    }, object : EntityDeleteOrUpdateAdapter<Adjustment>() {
      // The UPDATE rewrites every column, id included, and selects the target row by id through a
      // 24th placeholder.
      protected override fun createQuery(): String =
          "UPDATE `adjustments` SET `id` = ?,`orgId` = ?,`kind` = ?,`number` = ?,`documentId` = ?,`clientId` = ?,`clientSnapshot` = ?,`businessSnapshot` = ?,`invoiceNumber` = ?,`amount` = ?,`taxAmount` = ?,`currency` = ?,`madeOn` = ?,`reason` = ?,`method` = ?,`reference` = ?,`voided` = ?,`voidReason` = ?,`createdByName` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Positions 1 to 23 repeat the insert binder exactly, so the SET list and the values stay
      // aligned column by column.
      protected override fun bind(statement: SQLiteStatement, entity: Adjustment) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, __AdjustKind_enumToString(entity.kind))
        statement.bindText(4, entity.number)
        statement.bindText(5, entity.documentId)
        statement.bindText(6, entity.clientId)
        val _tmp: String? = __converters.client(entity.clientSnapshot)
        if (_tmp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp)
        }
        val _tmp_1: String? = __converters.business(entity.businessSnapshot)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        statement.bindText(9, entity.invoiceNumber)
        statement.bindLong(10, entity.amount)
        statement.bindLong(11, entity.taxAmount)
        statement.bindText(12, entity.currency)
        val _tmp_2: String? = __converters.date(entity.madeOn)
        if (_tmp_2 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_2)
        }
        statement.bindText(14, entity.reason)
        val _tmp_3: Method? = entity.method
        if (_tmp_3 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, __Method_enumToString(_tmp_3))
        }
        statement.bindText(16, entity.reference)
        statement.bindLong(17, if (entity.voided) 1L else 0L)
        statement.bindText(18, entity.voidReason)
        statement.bindText(19, entity.createdByName)
        statement.bindLong(20, entity.createdAt)
        statement.bindLong(21, entity.updatedAt)
        statement.bindLong(22, if (entity.deleted) 1L else 0L)
        statement.bindLong(23, if (entity.dirty) 1L else 0L)
        // Position 24 is the WHERE id. It gets the same value as position 1, so the id never
        // changes and the stored row is replaced as a whole by the entity's fields.
        statement.bindText(24, entity.id)
      }
    })
  }

  /**
   * Runs writable (isReadOnly false) and inside a transaction (inTransaction true). A failure on
   * any row rolls back the rows already written in the same call, so the list is saved all or
   * nothing.
   */
  public override suspend fun upsert(rows: List<Adjustment>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfAdjustment.upsert(_connection, rows)
  }

  /**
   * Returns every row for the org whose dirty flag is 1. It applies no deleted or voided filter,
   * so soft-deleted and voided rows are included. There is no ORDER BY, so the row order is
   * whatever SQLite yields.
   */
  public override suspend fun dirty(org: String): List<Adjustment> {
    val _sql: String = "SELECT * FROM adjustments WHERE dirty = 1 AND orgId = ?"
    // Read-only and without a transaction, since this is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try wraps everything after prepare, so the finally below closes the statement even
      // when binding or mapping throws.
      try {
        var _argIndex: Int = 1
        // The org goes to position 1, the only placeholder in the query.
        _stmt.bindText(_argIndex, org)
        // Indexes are looked up by name once, before any row is read, because SELECT * makes
        // column positions follow the table definition. A missing column throws here, before any
        // row is built.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // When no row matches, the loop never runs and an empty list is returned, never null.
        val _result: MutableList<Adjustment> = mutableListOf()
        // step advances one row per call and returns false after the last one.
        while (_stmt.step()) {
          val _item: Adjustment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: AdjustKind
          // Text that matches no AdjustKind name throws IllegalArgumentException, which aborts the
          // whole read. The caller gets no partial list.
          _tmpKind = __AdjustKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientSnapshot: ClientSnapshot
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          // If toClient returns null, error throws IllegalStateException with this message and the
          // whole query fails. The same applies to the business snapshot and to madeOn just below.
          _tmpClientSnapshot = __converters.toClient(_tmp) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.ClientSnapshot', but it was NULL.")
          val _tmpBusinessSnapshot: BusinessSnapshot
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.BusinessSnapshot', but it was NULL.")
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpTaxAmount: Long
          _tmpTaxAmount = _stmt.getLong(_columnIndexOfTaxAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMadeOn)
          }
          // Adjustment needs a non-null LocalDate, so the nullable result of toDate is forced the
          // same way as the snapshots.
          _tmpMadeOn = __converters.toDate(_tmp_2) ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpMethod: Method?
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null
          } else {
            // The Method mapper runs only for non-NULL text, so a NULL method column becomes null
            // instead of throwing.
            _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          }
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpVoided: Boolean
          val _tmp_3: Int
          // Reads the stored integer and compares it with 0. For example, 1 gives true, 0 gives
          // false, and any other nonzero value also gives true.
          _tmp_3 = _stmt.getLong(_columnIndexOfVoided).toInt()
          _tmpVoided = _tmp_3 != 0
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          val _tmpDirty: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_5 != 0
          // The constructor arguments are positional, in column order. Many neighbours share a
          // type, such as the String fields, so reordering Adjustment's parameters would still
          // compile but put values in the wrong fields.
          _item = Adjustment(_tmpId,_tmpOrgId,_tmpKind,_tmpNumber,_tmpDocumentId,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpInvoiceNumber,_tmpAmount,_tmpTaxAmount,_tmpCurrency,_tmpMadeOn,_tmpReason,_tmpMethod,_tmpReference,_tmpVoided,_tmpVoidReason,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // The filled list is the value of the lambda, and performSuspending returns it.
        _result
      } finally {
        // The statement is released on both the normal path and the exception path.
        _stmt.close()
      }
    }
  }

  /**
   * Rows come back in SQLite's order, not in the order of ids. An id with no stored row is simply
   * absent, and a repeated id still yields its row once.
   */
  public override suspend fun byIds(ids: List<String>): List<Adjustment> {
    // The SQL is built on every call, because the number of placeholders depends on the list size.
    // For example, three ids give "SELECT * FROM adjustments WHERE id IN (?,?,?)".
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM adjustments WHERE id IN (")
    val _inputSize: Int = ids.size
    // An empty list leaves "IN ()", which SQLite accepts and which matches no row.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Each id is bound at the next position in list order, matching the placeholders one to
        // one. For example, ["a","b"] binds "a" at 1 and "b" at 2.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Rows are mapped exactly as in dirty. Any column change must be made in all four full-row
        // readers: dirty, byIds, watchAll and of.
        val _result: MutableList<Adjustment> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Adjustment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: AdjustKind
          _tmpKind = __AdjustKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientSnapshot: ClientSnapshot
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          _tmpClientSnapshot = __converters.toClient(_tmp) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.ClientSnapshot', but it was NULL.")
          val _tmpBusinessSnapshot: BusinessSnapshot
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.BusinessSnapshot', but it was NULL.")
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpTaxAmount: Long
          _tmpTaxAmount = _stmt.getLong(_columnIndexOfTaxAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMadeOn)
          }
          _tmpMadeOn = __converters.toDate(_tmp_2) ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpMethod: Method?
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null
          } else {
            _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          }
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpVoided: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfVoided).toInt()
          _tmpVoided = _tmp_3 != 0
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          val _tmpDirty: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_5 != 0
          _item_1 = Adjustment(_tmpId,_tmpOrgId,_tmpKind,_tmpNumber,_tmpDocumentId,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpInvoiceNumber,_tmpAmount,_tmpTaxAmount,_tmpCurrency,_tmpMadeOn,_tmpReason,_tmpMethod,_tmpReference,_tmpVoided,_tmpVoidReason,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow rather than a list. createFlow re-runs the query whenever the adjustments table
   * is invalidated, for example after upsert, hardDelete or deleteAll, and emits the full new list
   * each time. Deleted rows are hidden, but voided rows are kept, unlike in of.
   */
  public override fun watchAll(org: String): Flow<List<Adjustment>> {
    // Sorting is by madeOn, newest first, with createdAt breaking ties. For example, two rows on
    // the same madeOn with createdAt 200 and 100 come out as 200, then 100.
    val _sql: String = "SELECT * FROM adjustments WHERE deleted = 0 AND orgId = ? ORDER BY madeOn DESC, createdAt DESC"
    // The second argument runs the query outside a transaction, and the table array names what is
    // watched. The lambda runs once per emission, so a fresh statement is prepared and closed for
    // each emission.
    return createFlow(__db, false, arrayOf("adjustments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The org is bound once per run of the lambda, so every emission is scoped to the same
        // org.
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Adjustment> = mutableListOf()
        // Each emission is a complete, freshly built list. Any mapping failure inside this loop
        // surfaces as an error in the Flow.
        while (_stmt.step()) {
          val _item: Adjustment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: AdjustKind
          _tmpKind = __AdjustKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientSnapshot: ClientSnapshot
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          // A NULL or unconvertible client snapshot in any row fails the whole emission, not just
          // that row.
          _tmpClientSnapshot = __converters.toClient(_tmp) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.ClientSnapshot', but it was NULL.")
          val _tmpBusinessSnapshot: BusinessSnapshot
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.BusinessSnapshot', but it was NULL.")
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpTaxAmount: Long
          _tmpTaxAmount = _stmt.getLong(_columnIndexOfTaxAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMadeOn)
          }
          _tmpMadeOn = __converters.toDate(_tmp_2) ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpMethod: Method?
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null
          } else {
            _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          }
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpVoided: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfVoided).toInt()
          _tmpVoided = _tmp_3 != 0
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          val _tmpDirty: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_5 != 0
          _item = Adjustment(_tmpId,_tmpOrgId,_tmpKind,_tmpNumber,_tmpDocumentId,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpInvoiceNumber,_tmpAmount,_tmpTaxAmount,_tmpCurrency,_tmpMadeOn,_tmpReason,_tmpMethod,_tmpReference,_tmpVoided,_tmpVoidReason,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of every row for the org and kind, with no deleted or voided filter, in
   * whatever order SQLite yields. Kind is bound as its constant name, so it matches only rows
   * stored the same way.
   */
  public override suspend fun numbers(org: String, kind: AdjustKind): List<String> {
    val _sql: String = "SELECT number FROM adjustments WHERE orgId = ? AND kind = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // The second placeholder takes the kind, set explicitly to position 2.
        _argIndex = 2
        _stmt.bindText(_argIndex, __AdjustKind_enumToString(kind))
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Only one column is selected, so it is read at index 0. Binding positions start at 1,
          // but result columns start at 0.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rows attached to one document that are neither voided nor deleted. It does not
   * filter by org, so the document id alone decides which rows match.
   */
  public override suspend fun of(documentId: String): List<Adjustment> {
    val _sql: String = "SELECT * FROM adjustments WHERE documentId = ? AND voided = 0 AND deleted = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The document id is the only bound value, at position 1.
        _stmt.bindText(_argIndex, documentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Adjustment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Adjustment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: AdjustKind
          _tmpKind = __AdjustKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientSnapshot: ClientSnapshot
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          // A row that passes the filters still throws here if its client snapshot converts to
          // null.
          _tmpClientSnapshot = __converters.toClient(_tmp) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.ClientSnapshot', but it was NULL.")
          val _tmpBusinessSnapshot: BusinessSnapshot
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1) ?: error("Expected NON-NULL 'com.lanvera.app.`data`.BusinessSnapshot', but it was NULL.")
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpTaxAmount: Long
          _tmpTaxAmount = _stmt.getLong(_columnIndexOfTaxAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMadeOn)
          }
          _tmpMadeOn = __converters.toDate(_tmp_2) ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpMethod: Method?
          if (_stmt.isNull(_columnIndexOfMethod)) {
            _tmpMethod = null
          } else {
            _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          }
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpVoided: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfVoided).toInt()
          _tmpVoided = _tmp_3 != 0
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_4 != 0
          val _tmpDirty: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_5 != 0
          _item = Adjustment(_tmpId,_tmpOrgId,_tmpKind,_tmpNumber,_tmpDocumentId,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpInvoiceNumber,_tmpAmount,_tmpTaxAmount,_tmpCurrency,_tmpMadeOn,_tmpReason,_tmpMethod,_tmpReference,_tmpVoided,_tmpVoidReason,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes rows outright, unlike the deleted flag that the readers filter on. Ids with no stored
   * row are ignored.
   */
  public override suspend fun hardDelete(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM adjustments WHERE id IN (")
    val _inputSize: Int = ids.size
    // The placeholders are built as in byIds, so an empty list yields "IN ()" and deletes nothing.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs writable and inside a transaction, so the DELETE is applied as one unit.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the DELETE. Its boolean result is discarded, and the method
        // returns Unit.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row for the org, including rows still flagged dirty that dirty() would otherwise
   * have returned.
   */
  public override suspend fun deleteAll(org: String): Unit {
    val _sql: String = "DELETE FROM adjustments WHERE orgId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // One step runs the whole DELETE, whatever the number of rows it removes.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when has no else, so adding an AdjustKind constant breaks compilation until it is mapped
   * here. __AdjustKind_stringToEnum has an else and needs a matching entry, or rows with the new
   * kind throw when read.
   */
  private fun __AdjustKind_enumToString(_value: AdjustKind): String {
    val _name: String = when (_value) {
      AdjustKind.CREDIT -> "CREDIT"
      AdjustKind.DEBIT -> "DEBIT"
      AdjustKind.REFUND -> "REFUND"
      AdjustKind.WITHHELD -> "WITHHELD"
    }
    return _name
  }

  /**
   * Stored text must stay stable. If a constant is renamed and mapped to its new name, existing
   * rows still hold the old text and __Method_stringToEnum throws on them.
   */
  private fun __Method_enumToString(_value: Method): String {
    val _name: String = when (_value) {
      Method.CASH -> "CASH"
      Method.MOBILE_MONEY -> "MOBILE_MONEY"
      Method.BANK_TRANSFER -> "BANK_TRANSFER"
      Method.CARD -> "CARD"
      Method.CHEQUE -> "CHEQUE"
      Method.OTHER -> "OTHER"
    }
    return _name
  }

  /**
   * Matching is exact and case-sensitive. For example, "CREDIT" maps to AdjustKind.CREDIT, while
   * "credit" throws IllegalArgumentException.
   */
  private fun __AdjustKind_stringToEnum(_value: String): AdjustKind = when (_value) {
    "CREDIT" -> AdjustKind.CREDIT
    "DEBIT" -> AdjustKind.DEBIT
    "REFUND" -> AdjustKind.REFUND
    "WITHHELD" -> AdjustKind.WITHHELD
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Only the readers call this, and only for a non-NULL method column. Any text that is not one of
   * the six names throws IllegalArgumentException.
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
   * The companion object holds only the converter list below.
   */
  public companion object {
    /**
     * Reports no converter classes that must be supplied from outside. The Converters this class
     * uses is created in its own field initializer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
