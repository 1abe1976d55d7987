/*
 * Maps the `payments` table to `Payment` objects for Room and implements each `PaymentDao` query
 * over one `RoomDatabase`. Writes go through a shared upsert adapter that binds all 24 columns in
 * a fixed order, and the update path adds the row id as a 25th argument. Every read prepares a
 * statement, binds its arguments, finds columns by name, builds one `Payment` per row, and closes
 * the statement in `finally`. A shared `Converters` instance turns the two snapshot columns and
 * the date column to and from text, and two private `when` mappers turn `Method` to and from its
 * stored name.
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

/**
 * Each method runs its SQL inside Room's `performSuspending` or `createFlow`, so callers never
 * handle a connection or statement themselves. The one `converters` instance is used by both the
 * write binders and the read loops, so a value it writes must be something it can read back.
 */
@Suppress("UNCHECKED_CAST")
public class PaymentDao_Impl(
  __db: RoomDatabase,
) : PaymentDao {
  /**
   * Used by both directions: the `client`, `business` and `date` calls produce text when binding,
   * and `toClient`, `toBusiness` and `toDate` rebuild objects when reading. Changing one side
   * without the other breaks the round trip for existing rows.
   */
  private val converters: Converters = Converters()

  /**
   * The database that every `performSuspending` and `createFlow` call in this class runs against.
   */
  private val db: RoomDatabase = __db

  /**
   * Room's upsert adapter runs the insert first. If the insert hits a primary-key or unique
   * conflict, it runs the update instead, so calling `upsert` again with an existing id rewrites
   * that row in place.
   */
  private val __upsertAdapterOfPayment: EntityUpsertAdapter<Payment> = EntityUpsertAdapter<Payment>(
      object : EntityInsertAdapter<Payment>() {
          // The column list and the 24 `?` placeholders must stay in step with the `bind` indices
          // below. Adding a column means adding it here, in `bind`, in the UPDATE statement and in
          // all three read loops.
          protected override fun createQuery(): String = "INSERT INTO `payments` (`id`,`orgId`,`number`,`documentId`,`clientId`,`clientSnapshot`,`businessSnapshot`,`invoiceNumber`,`invoiceTotal`,`balanceAfter`,`description`,`amount`,`currency`,`method`,`reference`,`notes`,`paidOn`,`voided`,`voidReason`,`receivedBy`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
          // Binds by 1-based position, in the same order as the column list above. For example,
          // `amount` is the 12th column, so it goes to index 12.
          protected override fun bind(statement: SQLiteStatement, entity: Payment) {
              statement.bindText(1, entity.id)
              statement.bindText(2, entity.orgId)
              statement.bindText(3, entity.number)
              // `documentId` is the only plain nullable column, so a payment with no document is
              // stored as SQL NULL rather than as text.
              val _tmpDocumentId: String? = entity.documentId
              if (_tmpDocumentId == null) {
                  statement.bindNull(4)
              } else {
                  statement.bindText(4, _tmpDocumentId)
              }
              statement.bindText(5, entity.clientId)
              // The converter result may be null. A null is stored as SQL NULL, but the read loops
              // reject a null snapshot with `error(...)`, so such a row can be written and later
              // cannot be read.
              val _tmp: String? = this@PaymentDao_Impl.converters.client(entity.clientSnapshot)
              if (_tmp == null) {
                  statement.bindNull(6)
              } else {
                  statement.bindText(6, _tmp)
              }
              val _tmp_1: String? = this@PaymentDao_Impl.converters.business(entity.businessSnapshot)
              if (_tmp_1 == null) {
                  statement.bindNull(7)
              } else {
                  statement.bindText(7, _tmp_1)
              }
              statement.bindText(8, entity.invoiceNumber)
              statement.bindLong(9, entity.invoiceTotal)
              statement.bindLong(10, entity.balanceAfter)
              statement.bindText(11, entity.description)
              statement.bindLong(12, entity.amount)
              statement.bindText(13, entity.currency)
              // Stores the enum name as text, for example `Method.CARD` becomes "CARD".
              // `__Method_stringToEnum` must accept every string this produces.
              statement.bindText(14, __Method_enumToString(entity.method))
              statement.bindText(15, entity.reference)
              statement.bindText(16, entity.notes)
              // `paidOn` is stored as the converter's text. The `ORDER BY paidOn` in `watchAll`
              // compares that text, not a date value.
              val _tmp_2: String? = this@PaymentDao_Impl.converters.date(entity.paidOn)
              if (_tmp_2 == null) {
                  statement.bindNull(17)
              } else {
                  statement.bindText(17, _tmp_2)
              }
              // SQLite has no boolean type, so flags are stored as 1 or 0. The reads treat any
              // nonzero value as true.
              val _tmp_3: Int = if (entity.voided) 1 else 0
              statement.bindLong(18, _tmp_3.toLong())
              statement.bindText(19, entity.voidReason)
              statement.bindText(20, entity.receivedBy)
              statement.bindLong(21, entity.createdAt)
              statement.bindLong(22, entity.updatedAt)
              val _tmp_4: Int = if (entity.deleted) 1 else 0
              statement.bindLong(23, _tmp_4.toLong())
              val _tmp_5: Int = if (entity.dirty) 1 else 0
              statement.bindLong(24, _tmp_5.toLong())
          }
      },
      object : EntityDeleteOrUpdateAdapter<Payment>() {
          // Sets all 24 columns, including `id` itself, and matches the row through the 25th
          // placeholder, `WHERE id = ?`.
          protected override fun createQuery(): String = "UPDATE `payments` SET `id` = ?,`orgId` = ?,`number` = ?,`documentId` = ?,`clientId` = ?,`clientSnapshot` = ?,`businessSnapshot` = ?,`invoiceNumber` = ?,`invoiceTotal` = ?,`balanceAfter` = ?,`description` = ?,`amount` = ?,`currency` = ?,`method` = ?,`reference` = ?,`notes` = ?,`paidOn` = ?,`voided` = ?,`voidReason` = ?,`receivedBy` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"
          // Indices 1 to 24 repeat the insert binding exactly; only index 25 is new.
          protected override fun bind(statement: SQLiteStatement, entity: Payment) {
              statement.bindText(1, entity.id)
              statement.bindText(2, entity.orgId)
              statement.bindText(3, entity.number)
              val _tmpDocumentId: String? = entity.documentId
              if (_tmpDocumentId == null) {
                  statement.bindNull(4)
              } else {
                  statement.bindText(4, _tmpDocumentId)
              }
              statement.bindText(5, entity.clientId)
              val _tmp: String? = this@PaymentDao_Impl.converters.client(entity.clientSnapshot)
              if (_tmp == null) {
                  statement.bindNull(6)
              } else {
                  statement.bindText(6, _tmp)
              }
              val _tmp_1: String? = this@PaymentDao_Impl.converters.business(entity.businessSnapshot)
              if (_tmp_1 == null) {
                  statement.bindNull(7)
              } else {
                  statement.bindText(7, _tmp_1)
              }
              statement.bindText(8, entity.invoiceNumber)
              statement.bindLong(9, entity.invoiceTotal)
              statement.bindLong(10, entity.balanceAfter)
              statement.bindText(11, entity.description)
              statement.bindLong(12, entity.amount)
              statement.bindText(13, entity.currency)
              statement.bindText(14, __Method_enumToString(entity.method))
              statement.bindText(15, entity.reference)
              statement.bindText(16, entity.notes)
              val _tmp_2: String? = this@PaymentDao_Impl.converters.date(entity.paidOn)
              if (_tmp_2 == null) {
                  statement.bindNull(17)
              } else {
                  statement.bindText(17, _tmp_2)
              }
              val _tmp_3: Int = if (entity.voided) 1 else 0
              statement.bindLong(18, _tmp_3.toLong())
              statement.bindText(19, entity.voidReason)
              statement.bindText(20, entity.receivedBy)
              statement.bindLong(21, entity.createdAt)
              statement.bindLong(22, entity.updatedAt)
              val _tmp_4: Int = if (entity.deleted) 1 else 0
              statement.bindLong(23, _tmp_4.toLong())
              val _tmp_5: Int = if (entity.dirty) 1 else 0
              statement.bindLong(24, _tmp_5.toLong())
              // The WHERE argument is the same id bound at index 1, so the update targets the row
              // whose key equals the entity's current id.
              statement.bindText(25, entity.id)
          }
      }
  )

  /**
   * The read-only flag is false and the transaction flag is true, so the whole list is written in
   * one transaction. If any row fails, none of the list is kept. An empty list writes nothing.
   */
  public override suspend fun upsert(rows: List<Payment>): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfPayment.upsert(_connection, rows)
  }

  /**
   * Returns every row in the org whose `dirty` flag is 1, including soft-deleted rows, since the
   * query does not filter on `deleted`.
   */
  public override suspend fun dirty(org: String): List<Payment> {
    val _sql: String = "SELECT * FROM payments WHERE dirty = 1 AND orgId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The `finally` closes the prepared statement on every path, including when a row throws
      // from `error(...)` or from an unknown `method` value.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // Columns are looked up by name, so the order of columns in `SELECT *` does not matter. A
        // missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceTotal: Int = getColumnIndexOrThrow(_stmt, "invoiceTotal")
        val _columnIndexOfBalanceAfter: Int = getColumnIndexOrThrow(_stmt, "balanceAfter")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfPaidOn: Int = getColumnIndexOrThrow(_stmt, "paidOn")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfReceivedBy: Int = getColumnIndexOrThrow(_stmt, "receivedBy")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // An org with no matching rows gives an empty list, not null.
        val _result: MutableList<Payment> = mutableListOf()
        // `step()` moves to the next row and returns false after the last one, so the loop runs
        // once per matching row.
        while (_stmt.step()) {
          val _item: Payment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          // Checking `isNull` before `getText` keeps a NULL `documentId` as Kotlin null instead of
          // reading it as text.
          val _tmpDocumentId: String?
          if (_stmt.isNull(_columnIndexOfDocumentId)) {
            _tmpDocumentId = null
          } else {
            _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          }
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientSnapshot: ClientSnapshot
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          // A NULL column passes null to `toClient`. If the converter returns null, the whole read
          // fails, because `Payment` needs a non-null snapshot.
          val _tmp_1: ClientSnapshot? = this@PaymentDao_Impl.converters.toClient(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'com.lanvera.app.`data`.ClientSnapshot', but it was NULL.")
          } else {
            _tmpClientSnapshot = _tmp_1
          }
          val _tmpBusinessSnapshot: BusinessSnapshot
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          val _tmp_3: BusinessSnapshot? = this@PaymentDao_Impl.converters.toBusiness(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'com.lanvera.app.`data`.BusinessSnapshot', but it was NULL.")
          } else {
            _tmpBusinessSnapshot = _tmp_3
          }
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceTotal: Long
          _tmpInvoiceTotal = _stmt.getLong(_columnIndexOfInvoiceTotal)
          val _tmpBalanceAfter: Long
          _tmpBalanceAfter = _stmt.getLong(_columnIndexOfBalanceAfter)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMethod: Method
          // An unrecognised stored string throws `IllegalArgumentException` and aborts the whole
          // query, not just this row.
          _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpPaidOn: LocalDate
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfPaidOn)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfPaidOn)
          }
          // `paidOn` must convert to a non-null `LocalDate`. A NULL column, or text the converter
          // maps to null, stops the read with `error(...)`.
          val _tmp_5: LocalDate? = this@PaymentDao_Impl.converters.toDate(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPaidOn = _tmp_5
          }
          val _tmpVoided: Boolean
          val _tmp_6: Int
          // Reads the stored integer and converts it to a boolean: 0 is false and any other value
          // is true, so a stored 2 also reads as true.
          _tmp_6 = _stmt.getLong(_columnIndexOfVoided).toInt()
          _tmpVoided = _tmp_6 != 0
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpReceivedBy: String
          _tmpReceivedBy = _stmt.getText(_columnIndexOfReceivedBy)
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
          // Arguments are passed by position, so their order must match the `Payment`
          // constructor's parameter order exactly.
          _item = Payment(_tmpId,_tmpOrgId,_tmpNumber,_tmpDocumentId,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpInvoiceNumber,_tmpInvoiceTotal,_tmpBalanceAfter,_tmpDescription,_tmpAmount,_tmpCurrency,_tmpMethod,_tmpReference,_tmpNotes,_tmpPaidOn,_tmpVoided,_tmpVoidReason,_tmpReceivedBy,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads rows by primary key, regardless of org, `deleted` or `dirty`.
   */
  public override suspend fun byIds(ids: List<String>): List<Payment> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM payments WHERE id IN (")
    val _inputSize: Int = ids.size
    // Writes one `?` per id. For example, three ids give `SELECT * FROM payments WHERE id IN
    // (?,?,?)`.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids to indices 1, 2, 3 and so on, in list order, matching the placeholders
        // written above.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceTotal: Int = getColumnIndexOrThrow(_stmt, "invoiceTotal")
        val _columnIndexOfBalanceAfter: Int = getColumnIndexOrThrow(_stmt, "balanceAfter")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfPaidOn: Int = getColumnIndexOrThrow(_stmt, "paidOn")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfReceivedBy: Int = getColumnIndexOrThrow(_stmt, "receivedBy")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Payment> = mutableListOf()
        // The query has no ORDER BY, so rows come back in SQLite's own order rather than the order
        // of `ids`. An id listed twice still yields its row once, and ids with no row are left
        // out.
        while (_stmt.step()) {
          val _item_1: Payment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpDocumentId: String?
          if (_stmt.isNull(_columnIndexOfDocumentId)) {
            _tmpDocumentId = null
          } else {
            _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          }
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientSnapshot: ClientSnapshot
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          val _tmp_1: ClientSnapshot? = this@PaymentDao_Impl.converters.toClient(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'com.lanvera.app.`data`.ClientSnapshot', but it was NULL.")
          } else {
            _tmpClientSnapshot = _tmp_1
          }
          val _tmpBusinessSnapshot: BusinessSnapshot
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          val _tmp_3: BusinessSnapshot? = this@PaymentDao_Impl.converters.toBusiness(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'com.lanvera.app.`data`.BusinessSnapshot', but it was NULL.")
          } else {
            _tmpBusinessSnapshot = _tmp_3
          }
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceTotal: Long
          _tmpInvoiceTotal = _stmt.getLong(_columnIndexOfInvoiceTotal)
          val _tmpBalanceAfter: Long
          _tmpBalanceAfter = _stmt.getLong(_columnIndexOfBalanceAfter)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMethod: Method
          _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpPaidOn: LocalDate
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfPaidOn)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfPaidOn)
          }
          val _tmp_5: LocalDate? = this@PaymentDao_Impl.converters.toDate(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPaidOn = _tmp_5
          }
          val _tmpVoided: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfVoided).toInt()
          _tmpVoided = _tmp_6 != 0
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpReceivedBy: String
          _tmpReceivedBy = _stmt.getText(_columnIndexOfReceivedBy)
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
          _item_1 = Payment(_tmpId,_tmpOrgId,_tmpNumber,_tmpDocumentId,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpInvoiceNumber,_tmpInvoiceTotal,_tmpBalanceAfter,_tmpDescription,_tmpAmount,_tmpCurrency,_tmpMethod,_tmpReference,_tmpNotes,_tmpPaidOn,_tmpVoided,_tmpVoidReason,_tmpReceivedBy,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams the org's rows that are not soft-deleted, newest payment date first, with `createdAt`
   * breaking ties.
   */
  public override fun watchAll(org: String): Flow<List<Payment>> {
    // Both sort keys are descending. For example, two payments on the same `paidOn` appear with
    // the larger `createdAt` first.
    val _sql: String = "SELECT * FROM payments WHERE deleted = 0 AND orgId = ? ORDER BY paidOn DESC, createdAt DESC"
    // The flow watches the `payments` table and runs this block again after each write to it,
    // emitting a fresh full list each time. The `false` means the query does not run in a
    // transaction.
    return createFlow(db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceTotal: Int = getColumnIndexOrThrow(_stmt, "invoiceTotal")
        val _columnIndexOfBalanceAfter: Int = getColumnIndexOrThrow(_stmt, "balanceAfter")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfPaidOn: Int = getColumnIndexOrThrow(_stmt, "paidOn")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfReceivedBy: Int = getColumnIndexOrThrow(_stmt, "receivedBy")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Payment> = mutableListOf()
        while (_stmt.step()) {
          val _item: Payment
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpNumber: String
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpDocumentId: String?
          if (_stmt.isNull(_columnIndexOfDocumentId)) {
            _tmpDocumentId = null
          } else {
            _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          }
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientSnapshot: ClientSnapshot
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          val _tmp_1: ClientSnapshot? = this@PaymentDao_Impl.converters.toClient(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'com.lanvera.app.`data`.ClientSnapshot', but it was NULL.")
          } else {
            _tmpClientSnapshot = _tmp_1
          }
          val _tmpBusinessSnapshot: BusinessSnapshot
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          val _tmp_3: BusinessSnapshot? = this@PaymentDao_Impl.converters.toBusiness(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'com.lanvera.app.`data`.BusinessSnapshot', but it was NULL.")
          } else {
            _tmpBusinessSnapshot = _tmp_3
          }
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceTotal: Long
          _tmpInvoiceTotal = _stmt.getLong(_columnIndexOfInvoiceTotal)
          val _tmpBalanceAfter: Long
          _tmpBalanceAfter = _stmt.getLong(_columnIndexOfBalanceAfter)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMethod: Method
          _tmpMethod = __Method_stringToEnum(_stmt.getText(_columnIndexOfMethod))
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpPaidOn: LocalDate
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfPaidOn)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfPaidOn)
          }
          val _tmp_5: LocalDate? = this@PaymentDao_Impl.converters.toDate(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPaidOn = _tmp_5
          }
          val _tmpVoided: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfVoided).toInt()
          _tmpVoided = _tmp_6 != 0
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpReceivedBy: String
          _tmpReceivedBy = _stmt.getText(_columnIndexOfReceivedBy)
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
          _item = Payment(_tmpId,_tmpOrgId,_tmpNumber,_tmpDocumentId,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpInvoiceNumber,_tmpInvoiceTotal,_tmpBalanceAfter,_tmpDescription,_tmpAmount,_tmpCurrency,_tmpMethod,_tmpReference,_tmpNotes,_tmpPaidOn,_tmpVoided,_tmpVoidReason,_tmpReceivedBy,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the `number` of every row in the org, including deleted and voided rows.
   */
  public override suspend fun numbers(org: String): List<String> {
    val _sql: String = "SELECT number FROM payments WHERE orgId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Only one column is selected, so index 0 is `number` and no name lookup is needed.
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
   * Sums the `amount` of the live payments linked to one document.
   */
  public override suspend fun paid(documentId: String): Long {
    // Voided and soft-deleted payments are excluded. `COALESCE` turns the NULL that `SUM` gives
    // for no rows into 0. For example, amounts 500, 300 (voided) and 200 give 700, and a document
    // with no payments gives 0.
    val _sql: String = "SELECT COALESCE(SUM(amount), 0) FROM payments WHERE documentId = ? AND voided = 0 AND deleted = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, documentId)
        val _result: Long
        // An aggregate query always returns one row, so the 0L fallback only applies if no row
        // comes back at all.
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
   * Removes the rows outright rather than setting `deleted`. It runs in a transaction, with
   * placeholders built the same way as in `byIds`.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM payments WHERE id IN (")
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
        // A single `step()` executes the DELETE. Ids with no matching row are simply skipped.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in the org, including dirty ones, in one statement inside a transaction.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM payments WHERE orgId = ?"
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

  /**
   * The `when` covers all six `Method` constants with no `else`, so adding a constant to `Method`
   * stops this from compiling until a branch is added here.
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
   * Matching is exact and case-sensitive. "CARD" maps to `Method.CARD`, but "card" or any other
   * text throws.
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
   * Returns an empty list, so this DAO declares no converter classes that must be supplied from
   * outside; it creates its own `Converters` instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
