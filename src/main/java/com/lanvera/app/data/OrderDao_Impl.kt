/*
 * Stores and loads Order records in the orders table of a RoomDatabase and maps each of their 39
 * properties to a numbered SQL parameter or a named result column. One upsert adapter, built once
 * in init, binds an Order for an INSERT and for an UPDATE keyed by id. The read methods each
 * prepare a statement, bind their arguments, look up every column index by name, then step through
 * the rows and rebuild each Order positionally. Nested values pass through one shared Converters
 * instance, and OrderKind and OrderStatus are stored as their constant names. watchAll returns a
 * Flow that runs its query again whenever the orders table changes; the other methods run once
 * through performSuspending.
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

import com.lanvera.app.domain.AppliedTax
import com.lanvera.app.domain.LineItem
import com.lanvera.app.domain.OrderKind
import com.lanvera.app.domain.OrderStatus

import java.time.LocalDate

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "REDUNDANT_NULLABLE",
        "REMOVAL_OF_EXPERIMENTAL_ANNOTATION", "KotlinRedundantDiagnosticSuppress")
/**
 * Implements OrderDao on top of the given RoomDatabase. init stores the constructor argument in
 * __db, and every method opens its connection through that field, so one instance serves exactly
 * one database.
 */
public class OrderDao_Impl(
  __db: RoomDatabase,
) : OrderDao {
  private val __db: RoomDatabase

  /**
   * One Converters object is shared by the write adapter and by every read method. Snapshots,
   * items, taxes, dates and received counts are only restored intact if its writing functions
   * (client, business, items, taxes, date, counts) and its reading functions (toClient,
   * toBusiness, toItems, toTaxes, toDate, toCounts) produce and accept the same text.
   */
  private val __converters: Converters = Converters()

  /**
   * Holds the paired insert and update statements for Order. It is built once in init and reused
   * by every upsert call, so its SQL and bind code are fixed for the DAO's lifetime.
   */
  private val __upsertAdapterOfOrder: EntityUpsertAdapter<Order>
  init {
    this.__db = __db
    // EntityUpsertAdapter first tries the insert below for each entity. When that insert hits a
    // primary-key or unique constraint conflict, it runs the update below for the same entity
    // instead, so an Order whose id already exists is overwritten rather than duplicated.
    this.__upsertAdapterOfOrder = EntityUpsertAdapter<Order>(object : EntityInsertAdapter<Order>() {
      // The position of each column in this list is the parameter index that bind must use for it.
      // For example, `status` is the fourth column and is bound at index 4, and `dirty` is the
      // 39th and is bound at 39. Adding or moving a column means renumbering every later bind call
      // in both adapters.
      protected override fun createQuery(): String =
          "INSERT INTO `orders` (`id`,`orgId`,`kind`,`status`,`number`,`clientId`,`supplierId`,`partySnapshot`,`businessSnapshot`,`items`,`taxes`,`currency`,`madeOn`,`dueOn`,`discountBp`,`discountAmount`,`taxInclusive`,`shipping`,`subtotal`,`discountTotal`,`taxTotal`,`total`,`reference`,`reason`,`notes`,`terms`,`sourceId`,`sourceNumber`,`placeId`,`received`,`adjustmentId`,`doneOn`,`voidReason`,`createdByName`,`sentAt`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Writes one Order into the 39 placeholders. Nullable values become SQL NULL, strings and
      // converted objects become text, and numbers and flags become integers. The read methods
      // later rely on exactly these storage forms.
      protected override fun bind(statement: SQLiteStatement, entity: Order) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        // Kinds and statuses are stored as their constant names, for example "SALES_RETURN", so
        // they survive reordering of the enum constants but not renaming them.
        statement.bindText(3, __OrderKind_enumToString(entity.kind))
        statement.bindText(4, __OrderStatus_enumToString(entity.status))
        val _tmpNumber: String? = entity.number
        // Each nullable property goes through this pattern: SQL NULL when absent, text otherwise.
        // The read side checks isNull for the same columns before calling getText.
        if (_tmpNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNumber)
        }
        val _tmpClientId: String? = entity.clientId
        if (_tmpClientId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpClientId)
        }
        val _tmpSupplierId: String? = entity.supplierId
        if (_tmpSupplierId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSupplierId)
        }
        val _tmpPartySnapshot: ClientSnapshot? = entity.partySnapshot
        // The converter's result decides between NULL and text, so a snapshot the converter turns
        // into null is stored as NULL and comes back through toClient(null).
        val _tmp: String? = __converters.client(_tmpPartySnapshot)
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp)
        }
        val _tmpBusinessSnapshot: BusinessSnapshot? = entity.businessSnapshot
        val _tmp_1: String? = __converters.business(_tmpBusinessSnapshot)
        if (_tmp_1 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmp_1)
        }
        // items and taxes convert to non-null strings and are bound without a null branch. Every
        // row written here therefore has text in both columns, and the readers call getText on
        // them without an isNull check.
        val _tmp_2: String = __converters.items(entity.items)
        statement.bindText(10, _tmp_2)
        val _tmp_3: String = __converters.taxes(entity.taxes)
        statement.bindText(11, _tmp_3)
        statement.bindText(12, entity.currency)
        // madeOn is handed straight to the converter. Its String? result is still checked, because
        // a NULL stored here is later rejected by every reader with an IllegalStateException.
        val _tmp_4: String? = __converters.date(entity.madeOn)
        if (_tmp_4 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_4)
        }
        val _tmpDueOn: LocalDate? = entity.dueOn
        val _tmp_5: String? = __converters.date(_tmpDueOn)
        if (_tmp_5 == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmp_5)
        }
        // The Int discountBp is widened to Long for storage. The readers narrow it back with
        // toInt(), so any value written from an Int round-trips unchanged.
        statement.bindLong(15, entity.discountBp.toLong())
        statement.bindLong(16, entity.discountAmount)
        // SQLite has no boolean type, so taxInclusive is stored as 1 for true and 0 for false. The
        // same encoding is used for deleted and dirty at indexes 38 and 39.
        val _tmp_6: Int = if (entity.taxInclusive) 1 else 0
        statement.bindLong(17, _tmp_6.toLong())
        // Shipping and the four totals are stored as whole Long numbers, bound as they are with no
        // scaling or rounding.
        statement.bindLong(18, entity.shipping)
        statement.bindLong(19, entity.subtotal)
        statement.bindLong(20, entity.discountTotal)
        statement.bindLong(21, entity.taxTotal)
        statement.bindLong(22, entity.total)
        // reference, reason, notes and terms are non-null strings bound directly. The same holds
        // for sourceNumber, voidReason and createdByName further down. Readers call getText on
        // these columns without a null check.
        statement.bindText(23, entity.reference)
        statement.bindText(24, entity.reason)
        statement.bindText(25, entity.notes)
        statement.bindText(26, entity.terms)
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmpSourceId)
        }
        statement.bindText(28, entity.sourceNumber)
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpPlaceId)
        }
        // The received map is turned into one text value by counts and restored by toCounts. It is
        // always bound as text, never as NULL.
        val _tmp_7: String = __converters.counts(entity.received)
        statement.bindText(30, _tmp_7)
        val _tmpAdjustmentId: String? = entity.adjustmentId
        if (_tmpAdjustmentId == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmpAdjustmentId)
        }
        val _tmpDoneOn: LocalDate? = entity.doneOn
        val _tmp_8: String? = __converters.date(_tmpDoneOn)
        if (_tmp_8 == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmp_8)
        }
        statement.bindText(33, entity.voidReason)
        statement.bindText(34, entity.createdByName)
        // sentAt is the only nullable integer column. An Order without it stores NULL, and the
        // readers return null for it after an isNull check.
        val _tmpSentAt: Long? = entity.sentAt
        if (_tmpSentAt == null) {
          statement.bindNull(35)
        } else {
          statement.bindLong(35, _tmpSentAt)
        }
        // createdAt and updatedAt are always bound as Long values, whatever they contain.
        statement.bindLong(36, entity.createdAt)
        statement.bindLong(37, entity.updatedAt)
        val _tmp_9: Int = if (entity.deleted) 1 else 0
        statement.bindLong(38, _tmp_9.toLong())
        // The dirty flag is stored as 1 or 0. This encoding is what lets the dirty query below
        // match rows with `dirty = 1`.
        val _tmp_10: Int = if (entity.dirty) 1 else 0
        statement.bindLong(39, _tmp_10.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Order>() {
      // The SET list assigns all 39 columns, including id itself, and the trailing WHERE `id` = ?
      // is a 40th parameter. Because both id slots receive the same entity.id, the update rewrites
      // every other column of the matching row while leaving its key unchanged.
      protected override fun createQuery(): String =
          "UPDATE `orders` SET `id` = ?,`orgId` = ?,`kind` = ?,`status` = ?,`number` = ?,`clientId` = ?,`supplierId` = ?,`partySnapshot` = ?,`businessSnapshot` = ?,`items` = ?,`taxes` = ?,`currency` = ?,`madeOn` = ?,`dueOn` = ?,`discountBp` = ?,`discountAmount` = ?,`taxInclusive` = ?,`shipping` = ?,`subtotal` = ?,`discountTotal` = ?,`taxTotal` = ?,`total` = ?,`reference` = ?,`reason` = ?,`notes` = ?,`terms` = ?,`sourceId` = ?,`sourceNumber` = ?,`placeId` = ?,`received` = ?,`adjustmentId` = ?,`doneOn` = ?,`voidReason` = ?,`createdByName` = ?,`sentAt` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Parameters 1 to 39 are bound exactly as in the insert adapter, so the two bind functions
      // must be changed together. Only index 40, the WHERE key, is extra.
      protected override fun bind(statement: SQLiteStatement, entity: Order) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, __OrderKind_enumToString(entity.kind))
        statement.bindText(4, __OrderStatus_enumToString(entity.status))
        val _tmpNumber: String? = entity.number
        if (_tmpNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNumber)
        }
        val _tmpClientId: String? = entity.clientId
        if (_tmpClientId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpClientId)
        }
        val _tmpSupplierId: String? = entity.supplierId
        if (_tmpSupplierId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSupplierId)
        }
        val _tmpPartySnapshot: ClientSnapshot? = entity.partySnapshot
        val _tmp: String? = __converters.client(_tmpPartySnapshot)
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp)
        }
        val _tmpBusinessSnapshot: BusinessSnapshot? = entity.businessSnapshot
        val _tmp_1: String? = __converters.business(_tmpBusinessSnapshot)
        if (_tmp_1 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmp_1)
        }
        val _tmp_2: String = __converters.items(entity.items)
        statement.bindText(10, _tmp_2)
        val _tmp_3: String = __converters.taxes(entity.taxes)
        statement.bindText(11, _tmp_3)
        statement.bindText(12, entity.currency)
        val _tmp_4: String? = __converters.date(entity.madeOn)
        if (_tmp_4 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_4)
        }
        val _tmpDueOn: LocalDate? = entity.dueOn
        val _tmp_5: String? = __converters.date(_tmpDueOn)
        if (_tmp_5 == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmp_5)
        }
        statement.bindLong(15, entity.discountBp.toLong())
        statement.bindLong(16, entity.discountAmount)
        val _tmp_6: Int = if (entity.taxInclusive) 1 else 0
        statement.bindLong(17, _tmp_6.toLong())
        statement.bindLong(18, entity.shipping)
        statement.bindLong(19, entity.subtotal)
        statement.bindLong(20, entity.discountTotal)
        statement.bindLong(21, entity.taxTotal)
        statement.bindLong(22, entity.total)
        statement.bindText(23, entity.reference)
        statement.bindText(24, entity.reason)
        statement.bindText(25, entity.notes)
        statement.bindText(26, entity.terms)
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmpSourceId)
        }
        statement.bindText(28, entity.sourceNumber)
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpPlaceId)
        }
        val _tmp_7: String = __converters.counts(entity.received)
        statement.bindText(30, _tmp_7)
        val _tmpAdjustmentId: String? = entity.adjustmentId
        if (_tmpAdjustmentId == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmpAdjustmentId)
        }
        val _tmpDoneOn: LocalDate? = entity.doneOn
        val _tmp_8: String? = __converters.date(_tmpDoneOn)
        if (_tmp_8 == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmp_8)
        }
        statement.bindText(33, entity.voidReason)
        statement.bindText(34, entity.createdByName)
        val _tmpSentAt: Long? = entity.sentAt
        if (_tmpSentAt == null) {
          statement.bindNull(35)
        } else {
          statement.bindLong(35, _tmpSentAt)
        }
        statement.bindLong(36, entity.createdAt)
        statement.bindLong(37, entity.updatedAt)
        val _tmp_9: Int = if (entity.deleted) 1 else 0
        statement.bindLong(38, _tmp_9.toLong())
        val _tmp_10: Int = if (entity.dirty) 1 else 0
        statement.bindLong(39, _tmp_10.toLong())
        // Binds the id a second time for the WHERE clause. With id "A" the statement ends `WHERE
        // id = 'A'`, and it updates zero rows if no such row exists.
        statement.bindText(40, entity.id)
      }
    })
  }

  /**
   * Runs writable (readOnly false) and inside a transaction (true). All rows in the list are
   * therefore committed together, and an exception on any row leaves none of them written. An
   * empty list writes nothing.
   */
  public override suspend fun upsert(rows: List<Order>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfOrder.upsert(_connection, rows)
  }

  /**
   * Returns every Order of the given org whose dirty flag is set. There is no filter on deleted,
   * so soft-deleted rows with dirty set are included. The SQL has no ORDER BY, so the list order
   * is whatever SQLite returns.
   */
  public override suspend fun dirty(org: String): List<Order> {
    val _sql: String = "SELECT * FROM orders WHERE dirty = 1 AND orgId = ?"
    // Read-only and outside a transaction. The block's final expression, the built list, becomes
    // the method's return value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds the org at parameter 1, the only placeholder in this query.
        _stmt.bindText(_argIndex, org)
        // Indexes are looked up once by column name rather than by position, so the mapping below
        // does not depend on the column order of SELECT *. getColumnIndexOrThrow throws when the
        // named column is missing from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfPartySnapshot: Int = getColumnIndexOrThrow(_stmt, "partySnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfItems: Int = getColumnIndexOrThrow(_stmt, "items")
        val _columnIndexOfTaxes: Int = getColumnIndexOrThrow(_stmt, "taxes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfShipping: Int = getColumnIndexOrThrow(_stmt, "shipping")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDiscountTotal: Int = getColumnIndexOrThrow(_stmt, "discountTotal")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTerms: Int = getColumnIndexOrThrow(_stmt, "terms")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _columnIndexOfAdjustmentId: Int = getColumnIndexOrThrow(_stmt, "adjustmentId")
        val _columnIndexOfDoneOn: Int = getColumnIndexOrThrow(_stmt, "doneOn")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // The list starts empty and is returned empty when no row matches.
        val _result: MutableList<Order> = mutableListOf()
        // step() advances to the next row and returns false after the last one, so the loop body
        // runs once per row.
        while (_stmt.step()) {
          val _item: Order
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: OrderKind
          // Kind and status text goes through the string-to-enum functions below. Any stored value
          // outside the four known names throws IllegalArgumentException and aborts the whole
          // query.
          _tmpKind = __OrderKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpStatus: OrderStatus
          _tmpStatus = __OrderStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpClientId: String?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          }
          val _tmpSupplierId: String?
          if (_stmt.isNull(_columnIndexOfSupplierId)) {
            _tmpSupplierId = null
          } else {
            _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          }
          val _tmpPartySnapshot: ClientSnapshot?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfPartySnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfPartySnapshot)
          }
          // The raw text, or null for a NULL column, is handed to toClient, which alone decides
          // what snapshot comes back.
          _tmpPartySnapshot = __converters.toClient(_tmp)
          val _tmpBusinessSnapshot: BusinessSnapshot?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1)
          val _tmpItems: List<LineItem>
          val _tmp_2: String
          // items is read with getText and no null check. This matches the insert adapter, which
          // always writes text here.
          _tmp_2 = _stmt.getText(_columnIndexOfItems)
          _tmpItems = __converters.toItems(_tmp_2)
          val _tmpTaxes: List<AppliedTax>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfTaxes)
          _tmpTaxes = __converters.toTaxes(_tmp_3)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMadeOn)
          }
          // madeOn is required on Order. If the stored text is NULL, or the converter returns null
          // for it, error() throws IllegalStateException and the read of the whole list fails.
          val _tmp_5: LocalDate? = __converters.toDate(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMadeOn = _tmp_5
          }
          val _tmpDueOn: LocalDate?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = __converters.toDate(_tmp_6)
          val _tmpDiscountBp: Int
          // The stored Long is narrowed to Int, mirroring the widening done when writing
          // discountBp.
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpDiscountAmount: Long
          _tmpDiscountAmount = _stmt.getLong(_columnIndexOfDiscountAmount)
          val _tmpTaxInclusive: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          // Any non-zero integer counts as true. A stored 1 gives true, 0 gives false, and an
          // unexpected 2 would also give true.
          _tmpTaxInclusive = _tmp_7 != 0
          val _tmpShipping: Long
          _tmpShipping = _stmt.getLong(_columnIndexOfShipping)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpDiscountTotal: Long
          _tmpDiscountTotal = _stmt.getLong(_columnIndexOfDiscountTotal)
          val _tmpTaxTotal: Long
          _tmpTaxTotal = _stmt.getLong(_columnIndexOfTaxTotal)
          val _tmpTotal: Long
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTerms: String
          _tmpTerms = _stmt.getText(_columnIndexOfTerms)
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpPlaceId: String?
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _tmpPlaceId = null
          } else {
            _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          }
          val _tmpReceived: Map<String, Long>
          val _tmp_8: String
          _tmp_8 = _stmt.getText(_columnIndexOfReceived)
          // toCounts rebuilds the received map from its stored text. The column is read without an
          // isNull check, since writes always store text there.
          _tmpReceived = __converters.toCounts(_tmp_8)
          val _tmpAdjustmentId: String?
          if (_stmt.isNull(_columnIndexOfAdjustmentId)) {
            _tmpAdjustmentId = null
          } else {
            _tmpAdjustmentId = _stmt.getText(_columnIndexOfAdjustmentId)
          }
          val _tmpDoneOn: LocalDate?
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfDoneOn)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfDoneOn)
          }
          _tmpDoneOn = __converters.toDate(_tmp_9)
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpSentAt: Long?
          if (_stmt.isNull(_columnIndexOfSentAt)) {
            _tmpSentAt = null
          } else {
            // sentAt is read with getLong only when non-NULL. Otherwise it is null, never 0.
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_10 != 0
          val _tmpDirty: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfDirty).toInt()
          // dirty is decoded the same way as deleted and taxInclusive: non-zero means true.
          _tmpDirty = _tmp_11 != 0
          // Arguments are passed by position, in the same order as the column list in the insert
          // SQL. Reordering Order's constructor parameters without changing this call would put
          // values into the wrong properties, or fail to compile where the types differ.
          _item = Order(_tmpId,_tmpOrgId,_tmpKind,_tmpStatus,_tmpNumber,_tmpClientId,_tmpSupplierId,_tmpPartySnapshot,_tmpBusinessSnapshot,_tmpItems,_tmpTaxes,_tmpCurrency,_tmpMadeOn,_tmpDueOn,_tmpDiscountBp,_tmpDiscountAmount,_tmpTaxInclusive,_tmpShipping,_tmpSubtotal,_tmpDiscountTotal,_tmpTaxTotal,_tmpTotal,_tmpReference,_tmpReason,_tmpNotes,_tmpTerms,_tmpSourceId,_tmpSourceNumber,_tmpPlaceId,_tmpReceived,_tmpAdjustmentId,_tmpDoneOn,_tmpVoidReason,_tmpCreatedByName,_tmpSentAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when a converter, an enum
        // lookup or the madeOn check throws while the rows are mapped.
        _stmt.close()
      }
    }
  }

  /**
   * Loads the Orders whose id appears in ids, with no filter on deleted or status. Ids that match
   * no row are simply absent from the result. A duplicated id still matches its row only once. The
   * result follows SQLite's row order, not the order of ids.
   */
  public override suspend fun byIds(ids: List<String>): List<Order> {
    // The SQL text is assembled before a connection is taken, because the number of placeholders
    // depends on the size of the list.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM orders WHERE id IN (")
    val _inputSize: Int = ids.size
    // Appends one comma-separated "?" per id. Three ids give "SELECT * FROM orders WHERE id IN
    // (?,?,?)". An empty list adds no placeholders, leaving "IN ()", which SQLite treats as an
    // empty set that matches no rows.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Ids are bound in list order starting at index 1: for ids ["a", "b"], "a" goes to
        // parameter 1 and "b" to parameter 2, matching the placeholders appended above.
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column lookup and row mapping follow the same scheme as dirty. After binding, _argIndex
        // is one past the last id and is not used again.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfPartySnapshot: Int = getColumnIndexOrThrow(_stmt, "partySnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfItems: Int = getColumnIndexOrThrow(_stmt, "items")
        val _columnIndexOfTaxes: Int = getColumnIndexOrThrow(_stmt, "taxes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfShipping: Int = getColumnIndexOrThrow(_stmt, "shipping")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDiscountTotal: Int = getColumnIndexOrThrow(_stmt, "discountTotal")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTerms: Int = getColumnIndexOrThrow(_stmt, "terms")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _columnIndexOfAdjustmentId: Int = getColumnIndexOrThrow(_stmt, "adjustmentId")
        val _columnIndexOfDoneOn: Int = getColumnIndexOrThrow(_stmt, "doneOn")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Order> = mutableListOf()
        while (_stmt.step()) {
          // Named _item_1 because _item is already the loop variable of the binding loop above.
          // The row mapping itself is identical to dirty's.
          val _item_1: Order
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: OrderKind
          _tmpKind = __OrderKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpStatus: OrderStatus
          _tmpStatus = __OrderStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpClientId: String?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          }
          val _tmpSupplierId: String?
          if (_stmt.isNull(_columnIndexOfSupplierId)) {
            _tmpSupplierId = null
          } else {
            _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          }
          val _tmpPartySnapshot: ClientSnapshot?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfPartySnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfPartySnapshot)
          }
          _tmpPartySnapshot = __converters.toClient(_tmp)
          val _tmpBusinessSnapshot: BusinessSnapshot?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1)
          val _tmpItems: List<LineItem>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfItems)
          _tmpItems = __converters.toItems(_tmp_2)
          val _tmpTaxes: List<AppliedTax>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfTaxes)
          _tmpTaxes = __converters.toTaxes(_tmp_3)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMadeOn)
          }
          // As in dirty, a missing or unconvertible madeOn stops the whole batch with an
          // IllegalStateException instead of skipping the row.
          val _tmp_5: LocalDate? = __converters.toDate(_tmp_4)
          if (_tmp_5 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMadeOn = _tmp_5
          }
          val _tmpDueOn: LocalDate?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = __converters.toDate(_tmp_6)
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpDiscountAmount: Long
          _tmpDiscountAmount = _stmt.getLong(_columnIndexOfDiscountAmount)
          val _tmpTaxInclusive: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_7 != 0
          val _tmpShipping: Long
          _tmpShipping = _stmt.getLong(_columnIndexOfShipping)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpDiscountTotal: Long
          _tmpDiscountTotal = _stmt.getLong(_columnIndexOfDiscountTotal)
          val _tmpTaxTotal: Long
          _tmpTaxTotal = _stmt.getLong(_columnIndexOfTaxTotal)
          val _tmpTotal: Long
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTerms: String
          _tmpTerms = _stmt.getText(_columnIndexOfTerms)
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpPlaceId: String?
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _tmpPlaceId = null
          } else {
            _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          }
          val _tmpReceived: Map<String, Long>
          val _tmp_8: String
          _tmp_8 = _stmt.getText(_columnIndexOfReceived)
          _tmpReceived = __converters.toCounts(_tmp_8)
          val _tmpAdjustmentId: String?
          if (_stmt.isNull(_columnIndexOfAdjustmentId)) {
            _tmpAdjustmentId = null
          } else {
            _tmpAdjustmentId = _stmt.getText(_columnIndexOfAdjustmentId)
          }
          val _tmpDoneOn: LocalDate?
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfDoneOn)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfDoneOn)
          }
          _tmpDoneOn = __converters.toDate(_tmp_9)
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpSentAt: Long?
          if (_stmt.isNull(_columnIndexOfSentAt)) {
            _tmpSentAt = null
          } else {
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_10 != 0
          val _tmpDirty: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_11 != 0
          // Same positional constructor call as in dirty. A change to Order's parameters has to be
          // repeated in every read method.
          _item_1 = Order(_tmpId,_tmpOrgId,_tmpKind,_tmpStatus,_tmpNumber,_tmpClientId,_tmpSupplierId,_tmpPartySnapshot,_tmpBusinessSnapshot,_tmpItems,_tmpTaxes,_tmpCurrency,_tmpMadeOn,_tmpDueOn,_tmpDiscountBp,_tmpDiscountAmount,_tmpTaxInclusive,_tmpShipping,_tmpSubtotal,_tmpDiscountTotal,_tmpTaxTotal,_tmpTotal,_tmpReference,_tmpReason,_tmpNotes,_tmpTerms,_tmpSourceId,_tmpSourceNumber,_tmpPlaceId,_tmpReceived,_tmpAdjustmentId,_tmpDoneOn,_tmpVoidReason,_tmpCreatedByName,_tmpSentAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        // Closed in finally so that a failing row does not leak the prepared statement.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow of the org's Orders that are not soft-deleted. createFlow registers interest in
   * the "orders" table and runs the block again after each change to that table, emitting a
   * freshly built list every time. The false argument means each run happens outside a
   * transaction.
   */
  public override fun watchAll(org: String): Flow<List<Order>> {
    // Newest madeOn first. madeOn is compared as the text the date converter writes, and orders
    // with equal madeOn text fall back to createdAt, largest first.
    val _sql: String =
        "SELECT * FROM orders WHERE deleted = 0 AND orgId = ? ORDER BY madeOn DESC, createdAt DESC"
    return createFlow(__db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Each run of the block prepares, binds and closes its own statement, so no statement is
        // shared between emissions.
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfPartySnapshot: Int = getColumnIndexOrThrow(_stmt, "partySnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfItems: Int = getColumnIndexOrThrow(_stmt, "items")
        val _columnIndexOfTaxes: Int = getColumnIndexOrThrow(_stmt, "taxes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfShipping: Int = getColumnIndexOrThrow(_stmt, "shipping")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDiscountTotal: Int = getColumnIndexOrThrow(_stmt, "discountTotal")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTerms: Int = getColumnIndexOrThrow(_stmt, "terms")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _columnIndexOfAdjustmentId: Int = getColumnIndexOrThrow(_stmt, "adjustmentId")
        val _columnIndexOfDoneOn: Int = getColumnIndexOrThrow(_stmt, "doneOn")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Every emission gets a new list, so collectors never see one list mutated between
        // emissions.
        val _result: MutableList<Order> = mutableListOf()
        while (_stmt.step()) {
          val _item: Order
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: OrderKind
          // An unknown kind or status text throws inside the Flow. The exception reaches the
          // collector and ends collection, unlike the one-shot methods where it only fails that
          // call.
          _tmpKind = __OrderKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpStatus: OrderStatus
          _tmpStatus = __OrderStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpClientId: String?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          }
          val _tmpSupplierId: String?
          if (_stmt.isNull(_columnIndexOfSupplierId)) {
            _tmpSupplierId = null
          } else {
            _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          }
          val _tmpPartySnapshot: ClientSnapshot?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfPartySnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfPartySnapshot)
          }
          _tmpPartySnapshot = __converters.toClient(_tmp)
          val _tmpBusinessSnapshot: BusinessSnapshot?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1)
          val _tmpItems: List<LineItem>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfItems)
          _tmpItems = __converters.toItems(_tmp_2)
          val _tmpTaxes: List<AppliedTax>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfTaxes)
          _tmpTaxes = __converters.toTaxes(_tmp_3)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMadeOn)
          }
          val _tmp_5: LocalDate? = __converters.toDate(_tmp_4)
          if (_tmp_5 == null) {
            // A row with a missing madeOn makes this emission fail in the same way, ending the
            // Flow for its collector.
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMadeOn = _tmp_5
          }
          val _tmpDueOn: LocalDate?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = __converters.toDate(_tmp_6)
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpDiscountAmount: Long
          _tmpDiscountAmount = _stmt.getLong(_columnIndexOfDiscountAmount)
          val _tmpTaxInclusive: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_7 != 0
          val _tmpShipping: Long
          _tmpShipping = _stmt.getLong(_columnIndexOfShipping)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpDiscountTotal: Long
          _tmpDiscountTotal = _stmt.getLong(_columnIndexOfDiscountTotal)
          val _tmpTaxTotal: Long
          _tmpTaxTotal = _stmt.getLong(_columnIndexOfTaxTotal)
          val _tmpTotal: Long
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTerms: String
          _tmpTerms = _stmt.getText(_columnIndexOfTerms)
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpPlaceId: String?
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _tmpPlaceId = null
          } else {
            _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          }
          val _tmpReceived: Map<String, Long>
          val _tmp_8: String
          _tmp_8 = _stmt.getText(_columnIndexOfReceived)
          _tmpReceived = __converters.toCounts(_tmp_8)
          val _tmpAdjustmentId: String?
          if (_stmt.isNull(_columnIndexOfAdjustmentId)) {
            _tmpAdjustmentId = null
          } else {
            _tmpAdjustmentId = _stmt.getText(_columnIndexOfAdjustmentId)
          }
          val _tmpDoneOn: LocalDate?
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfDoneOn)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfDoneOn)
          }
          _tmpDoneOn = __converters.toDate(_tmp_9)
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpSentAt: Long?
          if (_stmt.isNull(_columnIndexOfSentAt)) {
            _tmpSentAt = null
          } else {
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_10 != 0
          val _tmpDirty: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_11 != 0
          // The same column-to-constructor mapping as the one-shot readers.
          _item = Order(_tmpId,_tmpOrgId,_tmpKind,_tmpStatus,_tmpNumber,_tmpClientId,_tmpSupplierId,_tmpPartySnapshot,_tmpBusinessSnapshot,_tmpItems,_tmpTaxes,_tmpCurrency,_tmpMadeOn,_tmpDueOn,_tmpDiscountBp,_tmpDiscountAmount,_tmpTaxInclusive,_tmpShipping,_tmpSubtotal,_tmpDiscountTotal,_tmpTaxTotal,_tmpTotal,_tmpReference,_tmpReason,_tmpNotes,_tmpTerms,_tmpSourceId,_tmpSourceNumber,_tmpPlaceId,_tmpReceived,_tmpAdjustmentId,_tmpDoneOn,_tmpVoidReason,_tmpCreatedByName,_tmpSentAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        // Released at the end of every run, including runs that throw while mapping.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number text of every row of the given org and kind. Rows with NULL number are
   * excluded in SQL, and there is no filter on deleted or status, so void and soft-deleted rows
   * count too. The order of the list is not specified by the query.
   */
  public override suspend fun numbers(org: String, kind: OrderKind): List<String> {
    val _sql: String =
        "SELECT number FROM orders WHERE orgId = ? AND kind = ? AND number IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Here _argIndex is declared inside the try and set explicitly to 1 and then 2, the two
      // placeholders for orgId and kind.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        _argIndex = 2
        // kind is bound by the same name mapping used for writes, so it compares equal to what the
        // adapter stored. For example, PURCHASE_ORDER binds "PURCHASE_ORDER".
        _stmt.bindText(_argIndex, __OrderKind_enumToString(kind))
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is the only selected column, number. getText is called without an isNull
          // check because the WHERE clause already excludes NULL numbers.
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
   * Returns the Orders whose sourceId equals source, that are not soft-deleted, and whose status
   * is OPEN or DONE. DRAFT and VOID rows are left out.
   */
  public override suspend fun from(source: String): List<Order> {
    // The literals 'OPEN' and 'DONE' must equal the text written by __OrderStatus_enumToString.
    // Renaming those enum constants would silently make this query match nothing.
    val _sql: String =
        "SELECT * FROM orders WHERE sourceId = ? AND deleted = 0 AND status IN ('OPEN', 'DONE')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // source is bound as text at parameter 1. Rows whose sourceId is NULL never match
        // `sourceId = ?`, whatever is bound.
        _stmt.bindText(_argIndex, source)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfPartySnapshot: Int = getColumnIndexOrThrow(_stmt, "partySnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfItems: Int = getColumnIndexOrThrow(_stmt, "items")
        val _columnIndexOfTaxes: Int = getColumnIndexOrThrow(_stmt, "taxes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfMadeOn: Int = getColumnIndexOrThrow(_stmt, "madeOn")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfShipping: Int = getColumnIndexOrThrow(_stmt, "shipping")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDiscountTotal: Int = getColumnIndexOrThrow(_stmt, "discountTotal")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTerms: Int = getColumnIndexOrThrow(_stmt, "terms")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfSourceNumber: Int = getColumnIndexOrThrow(_stmt, "sourceNumber")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _columnIndexOfAdjustmentId: Int = getColumnIndexOrThrow(_stmt, "adjustmentId")
        val _columnIndexOfDoneOn: Int = getColumnIndexOrThrow(_stmt, "doneOn")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Order> = mutableListOf()
        while (_stmt.step()) {
          val _item: Order
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpKind: OrderKind
          _tmpKind = __OrderKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpStatus: OrderStatus
          // Statuses are still decoded for each row even though the SQL only admits OPEN and DONE,
          // so the Order carries the actual stored value.
          _tmpStatus = __OrderStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpNumber: String?
          if (_stmt.isNull(_columnIndexOfNumber)) {
            _tmpNumber = null
          } else {
            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          }
          val _tmpClientId: String?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          }
          val _tmpSupplierId: String?
          if (_stmt.isNull(_columnIndexOfSupplierId)) {
            _tmpSupplierId = null
          } else {
            _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          }
          val _tmpPartySnapshot: ClientSnapshot?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfPartySnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfPartySnapshot)
          }
          _tmpPartySnapshot = __converters.toClient(_tmp)
          val _tmpBusinessSnapshot: BusinessSnapshot?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1)
          val _tmpItems: List<LineItem>
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfItems)
          _tmpItems = __converters.toItems(_tmp_2)
          val _tmpTaxes: List<AppliedTax>
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfTaxes)
          _tmpTaxes = __converters.toTaxes(_tmp_3)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpMadeOn: LocalDate
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfMadeOn)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfMadeOn)
          }
          val _tmp_5: LocalDate? = __converters.toDate(_tmp_4)
          if (_tmp_5 == null) {
            // As in the other readers, a row with no usable madeOn aborts the whole lookup.
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpMadeOn = _tmp_5
          }
          val _tmpDueOn: LocalDate?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = __converters.toDate(_tmp_6)
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpDiscountAmount: Long
          _tmpDiscountAmount = _stmt.getLong(_columnIndexOfDiscountAmount)
          val _tmpTaxInclusive: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_7 != 0
          val _tmpShipping: Long
          _tmpShipping = _stmt.getLong(_columnIndexOfShipping)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpDiscountTotal: Long
          _tmpDiscountTotal = _stmt.getLong(_columnIndexOfDiscountTotal)
          val _tmpTaxTotal: Long
          _tmpTaxTotal = _stmt.getLong(_columnIndexOfTaxTotal)
          val _tmpTotal: Long
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTerms: String
          _tmpTerms = _stmt.getText(_columnIndexOfTerms)
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSourceNumber: String
          _tmpSourceNumber = _stmt.getText(_columnIndexOfSourceNumber)
          val _tmpPlaceId: String?
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _tmpPlaceId = null
          } else {
            _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          }
          val _tmpReceived: Map<String, Long>
          val _tmp_8: String
          _tmp_8 = _stmt.getText(_columnIndexOfReceived)
          _tmpReceived = __converters.toCounts(_tmp_8)
          val _tmpAdjustmentId: String?
          if (_stmt.isNull(_columnIndexOfAdjustmentId)) {
            _tmpAdjustmentId = null
          } else {
            _tmpAdjustmentId = _stmt.getText(_columnIndexOfAdjustmentId)
          }
          val _tmpDoneOn: LocalDate?
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfDoneOn)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfDoneOn)
          }
          _tmpDoneOn = __converters.toDate(_tmp_9)
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpSentAt: Long?
          if (_stmt.isNull(_columnIndexOfSentAt)) {
            _tmpSentAt = null
          } else {
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_10: Int
          _tmp_10 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_10 != 0
          val _tmpDirty: Boolean
          val _tmp_11: Int
          _tmp_11 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_11 != 0
          // Same positional mapping into Order as the other row readers.
          _item = Order(_tmpId,_tmpOrgId,_tmpKind,_tmpStatus,_tmpNumber,_tmpClientId,_tmpSupplierId,_tmpPartySnapshot,_tmpBusinessSnapshot,_tmpItems,_tmpTaxes,_tmpCurrency,_tmpMadeOn,_tmpDueOn,_tmpDiscountBp,_tmpDiscountAmount,_tmpTaxInclusive,_tmpShipping,_tmpSubtotal,_tmpDiscountTotal,_tmpTaxTotal,_tmpTotal,_tmpReference,_tmpReason,_tmpNotes,_tmpTerms,_tmpSourceId,_tmpSourceNumber,_tmpPlaceId,_tmpReceived,_tmpAdjustmentId,_tmpDoneOn,_tmpVoidReason,_tmpCreatedByName,_tmpSentAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally like every other statement here.
        _stmt.close()
      }
    }
  }

  /**
   * Permanently removes the rows whose id is in ids, as opposed to marking them through the
   * deleted flag. It is writable and runs in a transaction. An empty list builds "IN ()" and
   * deletes nothing, and ids that match no row are ignored.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM orders WHERE id IN (")
    val _inputSize: Int = ids.size
    // One placeholder per id, built the same way as in byIds. Two ids give "DELETE FROM orders
    // WHERE id IN (?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step() executes the DELETE. Its boolean result is discarded, and the method
        // reports no count of removed rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of the org, including soft-deleted and dirty ones. It runs writable and in a
   * transaction, and an org with no rows is simply a no-op.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM orders WHERE orgId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // One step() runs the DELETE. The bound org is the statement's only parameter.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An exhaustive when with no else branch: adding a constant to OrderKind stops compilation until
   * a branch for it is added here. The stored names must match the strings accepted by
   * __OrderKind_stringToEnum.
   */
  private fun __OrderKind_enumToString(_value: OrderKind): String = when (_value) {
    OrderKind.SALES_ORDER -> "SALES_ORDER"
    OrderKind.PURCHASE_ORDER -> "PURCHASE_ORDER"
    OrderKind.SALES_RETURN -> "SALES_RETURN"
    OrderKind.PURCHASE_RETURN -> "PURCHASE_RETURN"
  }

  /**
   * Maps each status to the exact text stored in the status column and used by the literals in
   * from(). Like the kind mapping, it must grow together with OrderStatus.
   */
  private fun __OrderStatus_enumToString(_value: OrderStatus): String = when (_value) {
    OrderStatus.DRAFT -> "DRAFT"
    OrderStatus.OPEN -> "OPEN"
    OrderStatus.DONE -> "DONE"
    OrderStatus.VOID -> "VOID"
  }

  /**
   * The reverse mapping is case-sensitive and exact: "sales_order" or a renamed constant falls to
   * else and throws IllegalArgumentException, which fails the read that met it.
   */
  private fun __OrderKind_stringToEnum(_value: String): OrderKind = when (_value) {
    "SALES_ORDER" -> OrderKind.SALES_ORDER
    "PURCHASE_ORDER" -> OrderKind.PURCHASE_ORDER
    "SALES_RETURN" -> OrderKind.SALES_RETURN
    "PURCHASE_RETURN" -> OrderKind.PURCHASE_RETURN
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Accepts only the four names that __OrderStatus_enumToString writes. Any other text stored in
   * the column makes every read that reaches that row throw.
   */
  private fun __OrderStatus_stringToEnum(_value: String): OrderStatus = when (_value) {
    "DRAFT" -> OrderStatus.DRAFT
    "OPEN" -> OrderStatus.OPEN
    "DONE" -> OrderStatus.DONE
    "VOID" -> OrderStatus.VOID
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Returns an empty list, so the database is asked to supply no converter instances for this
     * DAO. The DAO creates its own Converters in the __converters field instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
