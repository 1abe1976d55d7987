/*
 * Implements DocumentDao over a Room database, storing each Document as one row of the documents
 * table and rebuilding Documents from rows. Writes go through one upsert adapter, whose insert and
 * update statements bind the same 38 fields in column order; the update binds id a second time for
 * its WHERE clause. The three readers (dirty, byIds, watchAll) follow the same steps. Each looks
 * up every column by name, steps through the rows, and converts text, integers and NULLs back into
 * Kotlin values with the shared Converters instance and the enum helpers at the end of the class.
 * Suspending methods run through performSuspending, while watchAll returns a Flow that re-queries
 * whenever the documents table changes.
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
import com.lanvera.app.domain.DocStatus
import com.lanvera.app.domain.DocType
import com.lanvera.app.domain.LineItem
import java.time.LocalDate
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Holds only the database, one Converters object and one upsert adapter. Each method prepares,
 * binds and closes its own statement, so calls share no per-query state.
 */
class DocumentDao_Impl(
    __db: RoomDatabase,
) : DocumentDao {
  /**
   * Assigned once in init from the constructor parameter. Every performSuspending and createFlow
   * call passes this same database.
   */
  private val db: RoomDatabase

  /**
   * One Converters instance serves both the bind code and the read code, so text written by a
   * to-text function is read back by its partner (client/toClient, business/toBusiness,
   * items/toItems, taxes/toTaxes, date/toDate). It is created here, and getRequiredConverters at
   * the end of the class returns an empty list.
   */
  private val __converters: Converters = Converters()

  /**
   * Pairs an insert statement with an update statement for Document. An upsert tries the insert
   * for each row and falls back to the update when the insert hits a uniqueness conflict, so an
   * existing id is overwritten in place instead of failing.
   */
  private val __upsertAdapterOfDocument: EntityUpsertAdapter<Document>
  /**
   * Sets db before the adapter is built. Both are vals, so this block is their only assignment.
   */
  init {
    this.db = __db
    // The first object is the insert half of the upsert; the second object, further down, is the
    // update half.
    this.__upsertAdapterOfDocument = EntityUpsertAdapter<Document>(object : EntityInsertAdapter<Document>() {
      // Names 38 columns and has 38 placeholders. Bind below must fill index n with the n-th
      // column of this list, so adding or reordering a column means changing this text and every
      // bind index together, in both adapters.
      protected override fun createQuery(): String =
          "INSERT INTO `documents` (`id`,`orgId`,`type`,`status`,`number`,`clientId`,`clientSnapshot`,`businessSnapshot`,`items`,`taxes`,`currency`,`issueDate`,`dueDate`,`discountBp`,`discountAmount`,`subtotal`,`discountTotal`,`taxTotal`,`total`,`poNumber`,`notes`,`terms`,`proforma`,`taxInclusive`,`shipping`,`fee`,`feeName`,`rateMicro`,`voidReason`,`projectId`,`placeId`,`sourceId`,`createdByName`,`sentAt`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds every Document field by position. Nullable fields get an explicit null check because
      // bindText and bindLong take non-null values; non-null fields are bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: Document) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        // Enums are stored as the names produced by the enumToString helpers, and the readers turn
        // them back with the matching stringToEnum helper. Both sides must agree on the spelling.
        statement.bindText(3, __DocType_enumToString(entity.type))
        statement.bindText(4, __DocStatus_enumToString(entity.status))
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
        // Snapshots pass through the converter first. Whenever the converter returns null, column
        // 7 (or 8 for the business snapshot) gets SQL NULL, and the readers hand that null back to
        // toClient or toBusiness.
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
        // The items and taxes converters return non-null text, so these two columns always receive
        // a string. This matches the readers, which call getText on them with no isNull check.
        val _tmp_2: String = __converters.items(entity.items)
        statement.bindText(9, _tmp_2)
        val _tmp_3: String = __converters.taxes(entity.taxes)
        statement.bindText(10, _tmp_3)
        statement.bindText(11, entity.currency)
        // Both dates use the same date converter. Every reader throws on a NULL in either date
        // column, so issueDate and dueDate must always convert to text that toDate can turn back
        // into a LocalDate.
        val _tmp_4: String? = __converters.date(entity.issueDate)
        if (_tmp_4 == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp_4)
        }
        val _tmp_5: String? = __converters.date(entity.dueDate)
        if (_tmp_5 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_5)
        }
        // discountBp is an Int widened to Long for binding. Readers narrow it with toInt, which is
        // lossless for any value written from an Int here.
        statement.bindLong(14, entity.discountBp.toLong())
        // The money fields from discountAmount through total are stored as the Long values the
        // entity carries. This class does no scaling, rounding or recomputing of totals.
        statement.bindLong(15, entity.discountAmount)
        statement.bindLong(16, entity.subtotal)
        statement.bindLong(17, entity.discountTotal)
        statement.bindLong(18, entity.taxTotal)
        statement.bindLong(19, entity.total)
        // poNumber, notes, terms, feeName, voidReason and createdByName are non-null strings bound
        // as they are. The readers call getText on them without an isNull check.
        statement.bindText(20, entity.poNumber)
        statement.bindText(21, entity.notes)
        statement.bindText(22, entity.terms)
        // Booleans are stored as 1 for true and 0 for false. Readers treat any non-zero value as
        // true.
        val _tmp_6: Int = if (entity.proforma) 1 else 0
        statement.bindLong(23, _tmp_6.toLong())
        val _tmp_7: Int = if (entity.taxInclusive) 1 else 0
        statement.bindLong(24, _tmp_7.toLong())
        statement.bindLong(25, entity.shipping)
        statement.bindLong(26, entity.fee)
        statement.bindText(27, entity.feeName)
        // rateMicro and sentAt are the only nullable numbers. Null is stored as SQL NULL rather
        // than 0, so readers can tell a missing value from zero.
        val _tmpRateMicro: Long? = entity.rateMicro
        if (_tmpRateMicro == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpRateMicro)
        }
        statement.bindText(29, entity.voidReason)
        val _tmpProjectId: String? = entity.projectId
        if (_tmpProjectId == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmpProjectId)
        }
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmpPlaceId)
        }
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmpSourceId)
        }
        statement.bindText(33, entity.createdByName)
        val _tmpSentAt: Long? = entity.sentAt
        if (_tmpSentAt == null) {
          statement.bindNull(34)
        } else {
          statement.bindLong(34, _tmpSentAt)
        }
        // createdAt and updatedAt are written exactly as given. Nothing in this class sets or
        // bumps timestamps, so callers must update them before saving.
        statement.bindLong(35, entity.createdAt)
        statement.bindLong(36, entity.updatedAt)
        // deleted and dirty are written as the entity carries them. watchAll keeps only deleted =
        // 0 and dirty() keeps only dirty = 1, so callers must set these flags before upserting for
        // those queries to see the row correctly.
        val _tmp_8: Int = if (entity.deleted) 1 else 0
        statement.bindLong(37, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.dirty) 1 else 0
        statement.bindLong(38, _tmp_9.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Document>() {
      // The update half sets all 38 columns, id included, and matches the row by id in the WHERE
      // clause, which makes 39 placeholders in total.
      protected override fun createQuery(): String =
          "UPDATE `documents` SET `id` = ?,`orgId` = ?,`type` = ?,`status` = ?,`number` = ?,`clientId` = ?,`clientSnapshot` = ?,`businessSnapshot` = ?,`items` = ?,`taxes` = ?,`currency` = ?,`issueDate` = ?,`dueDate` = ?,`discountBp` = ?,`discountAmount` = ?,`subtotal` = ?,`discountTotal` = ?,`taxTotal` = ?,`total` = ?,`poNumber` = ?,`notes` = ?,`terms` = ?,`proforma` = ?,`taxInclusive` = ?,`shipping` = ?,`fee` = ?,`feeName` = ?,`rateMicro` = ?,`voidReason` = ?,`projectId` = ?,`placeId` = ?,`sourceId` = ?,`createdByName` = ?,`sentAt` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Indices 1 to 38 mirror the insert's bind exactly. A change to either bind must be copied
      // to the other, or the update will write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Document) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, __DocType_enumToString(entity.type))
        statement.bindText(4, __DocStatus_enumToString(entity.status))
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
        val _tmp_2: String = __converters.items(entity.items)
        statement.bindText(9, _tmp_2)
        val _tmp_3: String = __converters.taxes(entity.taxes)
        statement.bindText(10, _tmp_3)
        statement.bindText(11, entity.currency)
        val _tmp_4: String? = __converters.date(entity.issueDate)
        if (_tmp_4 == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp_4)
        }
        val _tmp_5: String? = __converters.date(entity.dueDate)
        if (_tmp_5 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_5)
        }
        statement.bindLong(14, entity.discountBp.toLong())
        statement.bindLong(15, entity.discountAmount)
        statement.bindLong(16, entity.subtotal)
        statement.bindLong(17, entity.discountTotal)
        statement.bindLong(18, entity.taxTotal)
        statement.bindLong(19, entity.total)
        statement.bindText(20, entity.poNumber)
        statement.bindText(21, entity.notes)
        statement.bindText(22, entity.terms)
        val _tmp_6: Int = if (entity.proforma) 1 else 0
        statement.bindLong(23, _tmp_6.toLong())
        val _tmp_7: Int = if (entity.taxInclusive) 1 else 0
        statement.bindLong(24, _tmp_7.toLong())
        statement.bindLong(25, entity.shipping)
        statement.bindLong(26, entity.fee)
        statement.bindText(27, entity.feeName)
        val _tmpRateMicro: Long? = entity.rateMicro
        if (_tmpRateMicro == null) {
          statement.bindNull(28)
        } else {
          statement.bindLong(28, _tmpRateMicro)
        }
        statement.bindText(29, entity.voidReason)
        val _tmpProjectId: String? = entity.projectId
        if (_tmpProjectId == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, _tmpProjectId)
        }
        val _tmpPlaceId: String? = entity.placeId
        if (_tmpPlaceId == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, _tmpPlaceId)
        }
        val _tmpSourceId: String? = entity.sourceId
        if (_tmpSourceId == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmpSourceId)
        }
        statement.bindText(33, entity.createdByName)
        val _tmpSentAt: Long? = entity.sentAt
        if (_tmpSentAt == null) {
          statement.bindNull(34)
        } else {
          statement.bindLong(34, _tmpSentAt)
        }
        statement.bindLong(35, entity.createdAt)
        statement.bindLong(36, entity.updatedAt)
        val _tmp_8: Int = if (entity.deleted) 1 else 0
        statement.bindLong(37, _tmp_8.toLong())
        val _tmp_9: Int = if (entity.dirty) 1 else 0
        statement.bindLong(38, _tmp_9.toLong())
        // Index 39 fills WHERE id = ?. Because the same id is also bound at index 1, an update
        // never changes a row's key: saving a Document with id A rewrites the row whose id is A
        // and leaves its id as A.
        statement.bindText(39, entity.id)
      }
    })
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction, so if any row throws, the rows
   * already written in this call are rolled back. Rows are handled in list order. With [A v1, A
   * v2], the first inserts A and the second hits the conflict and updates it, so the table ends
   * with v2. An empty list runs no statement.
   */
  public override suspend fun upsert(rows: List<Document>): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfDocument.upsert(_connection, rows)
  }

  /**
   * Returns every row of the organisation whose dirty column is 1, soft-deleted rows included
   * because deleted is not filtered. There is no ORDER BY, so the order is whatever SQLite
   * returns.
   */
  public override suspend fun dirty(org: String): List<Document> {
    val _sql: String = "SELECT * FROM documents WHERE dirty = 1 AND orgId = ?"
    // Read-only and outside a transaction; the single SELECT is its own unit of work.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement whether the mapping finishes or throws, for example
      // on an unknown enum name or a NULL date.
      try {
        var _argIndex: Int = 1
        // org fills the only placeholder. SQLite parameter indices start at 1.
        _stmt.bindText(_argIndex, org)
        // SELECT * returns columns in table order, so each index is found by name once, before the
        // loop. getColumnIndexOrThrow fails at once if a column the Document needs is missing from
        // the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfItems: Int = getColumnIndexOrThrow(_stmt, "items")
        val _columnIndexOfTaxes: Int = getColumnIndexOrThrow(_stmt, "taxes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfIssueDate: Int = getColumnIndexOrThrow(_stmt, "issueDate")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDiscountTotal: Int = getColumnIndexOrThrow(_stmt, "discountTotal")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfPoNumber: Int = getColumnIndexOrThrow(_stmt, "poNumber")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTerms: Int = getColumnIndexOrThrow(_stmt, "terms")
        val _columnIndexOfProforma: Int = getColumnIndexOrThrow(_stmt, "proforma")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfShipping: Int = getColumnIndexOrThrow(_stmt, "shipping")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfFeeName: Int = getColumnIndexOrThrow(_stmt, "feeName")
        val _columnIndexOfRateMicro: Int = getColumnIndexOrThrow(_stmt, "rateMicro")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Starts empty, so when no row matches, the method returns an empty list rather than null.
        val _result: MutableList<Document> = mutableListOf()
        // step returns true while a row is positioned and false once the result is used up.
        while (_stmt.step()) {
          val _item: Document
          val _tmpId: String
          // Result column indices are 0-based here, unlike the 1-based bind indices.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpType: DocType
          // An enum name the helper does not know throws IllegalArgumentException. That ends the
          // whole query, so the caller gets no partial list.
          _tmpType = __DocType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpStatus: DocStatus
          _tmpStatus = __DocStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          // Each nullable column is tested with isNull before it is read, so NULL becomes Kotlin
          // null and not an empty string or zero.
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
          // Snapshot text is read raw first and then given to the converter, which receives null
          // when the column is NULL. What it returns for null is up to Converters.
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          val _tmpClientSnapshot: ClientSnapshot?
          _tmpClientSnapshot = __converters.toClient(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          val _tmpBusinessSnapshot: BusinessSnapshot?
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1)
          // Read with no null check; a NULL here would not match the always-bound string from the
          // write path.
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfItems)
          val _tmpItems: List<LineItem>
          _tmpItems = __converters.toItems(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfTaxes)
          val _tmpTaxes: List<AppliedTax>
          _tmpTaxes = __converters.toTaxes(_tmp_3)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfIssueDate)
          }
          // The Document field is non-null. If the column is NULL or toDate returns null, error
          // throws IllegalStateException and aborts the read. For example, one row with a NULL
          // issueDate makes dirty(org) fail for all of its rows.
          val _tmpIssueDate: LocalDate
          val _tmp_5: LocalDate?
          _tmp_5 = __converters.toDate(_tmp_4)
          if (_tmp_5 != null) {
            _tmpIssueDate = _tmp_5
          } else {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfDueDate)
          }
          // Same rule as issueDate: dueDate must convert to a non-null LocalDate or the query
          // throws.
          val _tmpDueDate: LocalDate
          val _tmp_7: LocalDate?
          _tmp_7 = __converters.toDate(_tmp_6)
          if (_tmp_7 != null) {
            _tmpDueDate = _tmp_7
          } else {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          // Stored as a Long and narrowed to Int, the reverse of the widening in bind.
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpDiscountAmount: Long
          _tmpDiscountAmount = _stmt.getLong(_columnIndexOfDiscountAmount)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpDiscountTotal: Long
          _tmpDiscountTotal = _stmt.getLong(_columnIndexOfDiscountTotal)
          val _tmpTaxTotal: Long
          _tmpTaxTotal = _stmt.getLong(_columnIndexOfTaxTotal)
          val _tmpTotal: Long
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
          val _tmpPoNumber: String
          _tmpPoNumber = _stmt.getText(_columnIndexOfPoNumber)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTerms: String
          _tmpTerms = _stmt.getText(_columnIndexOfTerms)
          // A stored 1 gives true and 0 gives false; a stored 2 would also give true because only
          // zero counts as false.
          val _tmpProforma: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfProforma).toInt()
          _tmpProforma = _tmp_8 != 0
          val _tmpTaxInclusive: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_9 != 0
          val _tmpShipping: Long
          _tmpShipping = _stmt.getLong(_columnIndexOfShipping)
          val _tmpFee: Long
          _tmpFee = _stmt.getLong(_columnIndexOfFee)
          val _tmpFeeName: String
          _tmpFeeName = _stmt.getText(_columnIndexOfFeeName)
          // NULL stays null here, which is distinct from a stored 0.
          val _tmpRateMicro: Long?
          if (_stmt.isNull(_columnIndexOfRateMicro)) {
            _tmpRateMicro = null
          } else {
            _tmpRateMicro = _stmt.getLong(_columnIndexOfRateMicro)
          }
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          }
          val _tmpPlaceId: String?
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _tmpPlaceId = null
          } else {
            _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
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
          // Arguments are positional and must follow the Document constructor's parameter order.
          // Swapping two fields of the same type would still compile and put values in the wrong
          // properties.
          _item = Document(_tmpId,_tmpOrgId,_tmpType,_tmpStatus,_tmpNumber,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpItems,_tmpTaxes,_tmpCurrency,_tmpIssueDate,_tmpDueDate,_tmpDiscountBp,_tmpDiscountAmount,_tmpSubtotal,_tmpDiscountTotal,_tmpTaxTotal,_tmpTotal,_tmpPoNumber,_tmpNotes,_tmpTerms,_tmpProforma,_tmpTaxInclusive,_tmpShipping,_tmpFee,_tmpFeeName,_tmpRateMicro,_tmpVoidReason,_tmpProjectId,_tmpPlaceId,_tmpSourceId,_tmpCreatedByName,_tmpSentAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // The list is the block's value, which performSuspending returns as the method's result.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the rows whose id appears in ids, soft-deleted rows included. The SQL is built per
   * call because the number of placeholders depends on the list size, which must stay within
   * SQLite's limit on bound parameters.
   */
  public override suspend fun byIds(ids: List<String>): List<Document> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM documents WHERE id IN (")
    val _inputSize: Int = ids.size
    // appendPlaceholders writes one ? per element, separated by commas. For three ids the query
    // becomes SELECT * FROM documents WHERE id IN (?,?,?). For an empty list it becomes IN (),
    // which SQLite accepts and which matches no row.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Read-only and outside a transaction, like dirty.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids in list order, one per placeholder, starting at 1. A duplicate id is bound
        // twice, but each matching row is still returned once. Rows come back in SQLite's order,
        // not in the order of ids, so callers needing a match should key by id.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // From here the mapping is the same as in dirty, column for column. A schema change must
        // be applied to all three readers and both binds.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfItems: Int = getColumnIndexOrThrow(_stmt, "items")
        val _columnIndexOfTaxes: Int = getColumnIndexOrThrow(_stmt, "taxes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfIssueDate: Int = getColumnIndexOrThrow(_stmt, "issueDate")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDiscountTotal: Int = getColumnIndexOrThrow(_stmt, "discountTotal")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfPoNumber: Int = getColumnIndexOrThrow(_stmt, "poNumber")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTerms: Int = getColumnIndexOrThrow(_stmt, "terms")
        val _columnIndexOfProforma: Int = getColumnIndexOrThrow(_stmt, "proforma")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfShipping: Int = getColumnIndexOrThrow(_stmt, "shipping")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfFeeName: Int = getColumnIndexOrThrow(_stmt, "feeName")
        val _columnIndexOfRateMicro: Int = getColumnIndexOrThrow(_stmt, "rateMicro")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Document> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Document
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpType: DocType
          // Same failure rule as in dirty: unknown enum text or a NULL date throws, and no partial
          // list is returned.
          _tmpType = __DocType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpStatus: DocStatus
          _tmpStatus = __DocStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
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
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          val _tmpClientSnapshot: ClientSnapshot?
          _tmpClientSnapshot = __converters.toClient(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          val _tmpBusinessSnapshot: BusinessSnapshot?
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfItems)
          val _tmpItems: List<LineItem>
          _tmpItems = __converters.toItems(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfTaxes)
          val _tmpTaxes: List<AppliedTax>
          _tmpTaxes = __converters.toTaxes(_tmp_3)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfIssueDate)
          }
          val _tmpIssueDate: LocalDate
          val _tmp_5: LocalDate?
          _tmp_5 = __converters.toDate(_tmp_4)
          if (_tmp_5 != null) {
            _tmpIssueDate = _tmp_5
          } else {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpDueDate: LocalDate
          val _tmp_7: LocalDate?
          _tmp_7 = __converters.toDate(_tmp_6)
          if (_tmp_7 != null) {
            _tmpDueDate = _tmp_7
          } else {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpDiscountAmount: Long
          _tmpDiscountAmount = _stmt.getLong(_columnIndexOfDiscountAmount)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpDiscountTotal: Long
          _tmpDiscountTotal = _stmt.getLong(_columnIndexOfDiscountTotal)
          val _tmpTaxTotal: Long
          _tmpTaxTotal = _stmt.getLong(_columnIndexOfTaxTotal)
          val _tmpTotal: Long
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
          val _tmpPoNumber: String
          _tmpPoNumber = _stmt.getText(_columnIndexOfPoNumber)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTerms: String
          _tmpTerms = _stmt.getText(_columnIndexOfTerms)
          val _tmpProforma: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfProforma).toInt()
          _tmpProforma = _tmp_8 != 0
          val _tmpTaxInclusive: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_9 != 0
          val _tmpShipping: Long
          _tmpShipping = _stmt.getLong(_columnIndexOfShipping)
          val _tmpFee: Long
          _tmpFee = _stmt.getLong(_columnIndexOfFee)
          val _tmpFeeName: String
          _tmpFeeName = _stmt.getText(_columnIndexOfFeeName)
          val _tmpRateMicro: Long?
          if (_stmt.isNull(_columnIndexOfRateMicro)) {
            _tmpRateMicro = null
          } else {
            _tmpRateMicro = _stmt.getLong(_columnIndexOfRateMicro)
          }
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          }
          val _tmpPlaceId: String?
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _tmpPlaceId = null
          } else {
            _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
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
          // Built in the same constructor order as in dirty.
          _item_1 = Document(_tmpId,_tmpOrgId,_tmpType,_tmpStatus,_tmpNumber,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpItems,_tmpTaxes,_tmpCurrency,_tmpIssueDate,_tmpDueDate,_tmpDiscountBp,_tmpDiscountAmount,_tmpSubtotal,_tmpDiscountTotal,_tmpTaxTotal,_tmpTotal,_tmpPoNumber,_tmpNotes,_tmpTerms,_tmpProforma,_tmpTaxInclusive,_tmpShipping,_tmpFee,_tmpFeeName,_tmpRateMicro,_tmpVoidReason,_tmpProjectId,_tmpPlaceId,_tmpSourceId,_tmpCreatedByName,_tmpSentAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes the live documents of one organisation. createFlow runs the query when the flow is
   * collected and again whenever Room reports a change to the documents table, emitting a complete
   * new list each time.
   */
  public override fun watchAll(org: String): Flow<List<Document>> {
    // Soft-deleted rows are left out. Rows are sorted by the stored issueDate text, descending,
    // then by createdAt descending. Two documents with the same issueDate therefore list createdAt
    // 200 before createdAt 100.
    val _sql: String =
        "SELECT * FROM documents WHERE deleted = 0 AND orgId = ? ORDER BY issueDate DESC, createdAt DESC"
    // false means no transaction is used. The array names the only table whose changes trigger a
    // re-query, so writes to other tables do not cause a new emission.
    return createFlow(db, false, arrayOf("documents")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // org is captured by the lambda and bound again on every re-run, so every emission is for
        // the same organisation.
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientSnapshot: Int = getColumnIndexOrThrow(_stmt, "clientSnapshot")
        val _columnIndexOfBusinessSnapshot: Int = getColumnIndexOrThrow(_stmt, "businessSnapshot")
        val _columnIndexOfItems: Int = getColumnIndexOrThrow(_stmt, "items")
        val _columnIndexOfTaxes: Int = getColumnIndexOrThrow(_stmt, "taxes")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfIssueDate: Int = getColumnIndexOrThrow(_stmt, "issueDate")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfDiscountBp: Int = getColumnIndexOrThrow(_stmt, "discountBp")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfDiscountTotal: Int = getColumnIndexOrThrow(_stmt, "discountTotal")
        val _columnIndexOfTaxTotal: Int = getColumnIndexOrThrow(_stmt, "taxTotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfPoNumber: Int = getColumnIndexOrThrow(_stmt, "poNumber")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfTerms: Int = getColumnIndexOrThrow(_stmt, "terms")
        val _columnIndexOfProforma: Int = getColumnIndexOrThrow(_stmt, "proforma")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfShipping: Int = getColumnIndexOrThrow(_stmt, "shipping")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfFeeName: Int = getColumnIndexOrThrow(_stmt, "feeName")
        val _columnIndexOfRateMicro: Int = getColumnIndexOrThrow(_stmt, "rateMicro")
        val _columnIndexOfVoidReason: Int = getColumnIndexOrThrow(_stmt, "voidReason")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfPlaceId: Int = getColumnIndexOrThrow(_stmt, "placeId")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Document> = mutableListOf()
        // Every emission rebuilds each Document from its row; nothing is kept between runs.
        while (_stmt.step()) {
          val _item: Document
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpType: DocType
          // A bad enum name or date throws inside the flow. That ends the flow for the collector
          // unless it is caught further downstream.
          _tmpType = __DocType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpStatus: DocStatus
          _tmpStatus = __DocStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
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
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfClientSnapshot)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfClientSnapshot)
          }
          val _tmpClientSnapshot: ClientSnapshot?
          _tmpClientSnapshot = __converters.toClient(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfBusinessSnapshot)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfBusinessSnapshot)
          }
          val _tmpBusinessSnapshot: BusinessSnapshot?
          _tmpBusinessSnapshot = __converters.toBusiness(_tmp_1)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfItems)
          val _tmpItems: List<LineItem>
          _tmpItems = __converters.toItems(_tmp_2)
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfTaxes)
          val _tmpTaxes: List<AppliedTax>
          _tmpTaxes = __converters.toTaxes(_tmp_3)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfIssueDate)
          }
          val _tmpIssueDate: LocalDate
          val _tmp_5: LocalDate?
          _tmp_5 = __converters.toDate(_tmp_4)
          if (_tmp_5 != null) {
            _tmpIssueDate = _tmp_5
          } else {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpDueDate: LocalDate
          val _tmp_7: LocalDate?
          _tmp_7 = __converters.toDate(_tmp_6)
          if (_tmp_7 != null) {
            _tmpDueDate = _tmp_7
          } else {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          }
          val _tmpDiscountBp: Int
          _tmpDiscountBp = _stmt.getLong(_columnIndexOfDiscountBp).toInt()
          val _tmpDiscountAmount: Long
          _tmpDiscountAmount = _stmt.getLong(_columnIndexOfDiscountAmount)
          val _tmpSubtotal: Long
          _tmpSubtotal = _stmt.getLong(_columnIndexOfSubtotal)
          val _tmpDiscountTotal: Long
          _tmpDiscountTotal = _stmt.getLong(_columnIndexOfDiscountTotal)
          val _tmpTaxTotal: Long
          _tmpTaxTotal = _stmt.getLong(_columnIndexOfTaxTotal)
          val _tmpTotal: Long
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
          val _tmpPoNumber: String
          _tmpPoNumber = _stmt.getText(_columnIndexOfPoNumber)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpTerms: String
          _tmpTerms = _stmt.getText(_columnIndexOfTerms)
          val _tmpProforma: Boolean
          val _tmp_8: Int
          _tmp_8 = _stmt.getLong(_columnIndexOfProforma).toInt()
          _tmpProforma = _tmp_8 != 0
          val _tmpTaxInclusive: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_9 != 0
          val _tmpShipping: Long
          _tmpShipping = _stmt.getLong(_columnIndexOfShipping)
          val _tmpFee: Long
          _tmpFee = _stmt.getLong(_columnIndexOfFee)
          val _tmpFeeName: String
          _tmpFeeName = _stmt.getText(_columnIndexOfFeeName)
          val _tmpRateMicro: Long?
          if (_stmt.isNull(_columnIndexOfRateMicro)) {
            _tmpRateMicro = null
          } else {
            _tmpRateMicro = _stmt.getLong(_columnIndexOfRateMicro)
          }
          val _tmpVoidReason: String
          _tmpVoidReason = _stmt.getText(_columnIndexOfVoidReason)
          val _tmpProjectId: String?
          if (_stmt.isNull(_columnIndexOfProjectId)) {
            _tmpProjectId = null
          } else {
            _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          }
          val _tmpPlaceId: String?
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _tmpPlaceId = null
          } else {
            _tmpPlaceId = _stmt.getText(_columnIndexOfPlaceId)
          }
          val _tmpSourceId: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSourceId = null
          } else {
            _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          }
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
          _item = Document(_tmpId,_tmpOrgId,_tmpType,_tmpStatus,_tmpNumber,_tmpClientId,_tmpClientSnapshot,_tmpBusinessSnapshot,_tmpItems,_tmpTaxes,_tmpCurrency,_tmpIssueDate,_tmpDueDate,_tmpDiscountBp,_tmpDiscountAmount,_tmpSubtotal,_tmpDiscountTotal,_tmpTaxTotal,_tmpTotal,_tmpPoNumber,_tmpNotes,_tmpTerms,_tmpProforma,_tmpTaxInclusive,_tmpShipping,_tmpFee,_tmpFeeName,_tmpRateMicro,_tmpVoidReason,_tmpProjectId,_tmpPlaceId,_tmpSourceId,_tmpCreatedByName,_tmpSentAt,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the existing numbers for one organisation and document type, soft-deleted rows included
   * because deleted is not filtered. Rows with a NULL number are skipped, so every returned string
   * is non-null.
   */
  public override suspend fun numbers(org: String, type: DocType): List<String> {
    val _sql: String =
        "SELECT number FROM documents WHERE orgId = ? AND type = ? AND number IS NOT NULL"
    // Read-only and outside a transaction.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // The type is bound by the same stored name that the write path uses, so it compares equal
        // to the text in the type column.
        _argIndex = 2
        _stmt.bindText(_argIndex, __DocType_enumToString(type))
        // Duplicates are kept: two documents sharing a number return it twice. The order is
        // whatever SQLite returns.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is number, the only selected column, so no lookup by name is needed.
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
   * Removes rows outright, unlike the deleted flag that the other queries filter on. The IN list
   * is built the same way as in byIds, so an empty list deletes nothing, and ids with no row are
   * ignored.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM documents WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs as a write inside a transaction; one statement removes all matched ids together.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // One step executes the DELETE; its Boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of the organisation regardless of its deleted or dirty flags, including rows
   * still marked dirty.
   */
  public override suspend fun deleteAll(org: String): Unit {
    val _sql: String = "DELETE FROM documents WHERE orgId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // One step executes the statement, and finally closes it even if the step throws.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives the text stored in the type column for each DocType. The when has no else, so adding a
   * DocType constant will not compile until it is handled here.
   */
  private fun __DocType_enumToString(_value: DocType): String = when (_value) {
    DocType.INVOICE -> "INVOICE"
    DocType.QUOTE -> "QUOTE"
  }

  /**
   * Gives the text stored in the status column. Like the DocType helper, it is exhaustive, so a
   * new DocStatus constant must be added here before the code compiles.
   */
  private fun __DocStatus_enumToString(_value: DocStatus): String = when (_value) {
    DocStatus.DRAFT -> "DRAFT"
    DocStatus.ISSUED -> "ISSUED"
    DocStatus.ACCEPTED -> "ACCEPTED"
    DocStatus.DECLINED -> "DECLINED"
    DocStatus.VOID -> "VOID"
  }

  /**
   * Reverses __DocType_enumToString with exact, case-sensitive matching, so "invoice" throws. This
   * when has an else branch, so a new DocType compiles without being added here, but rows stored
   * with its name would then throw on every read.
   */
  private fun __DocType_stringToEnum(_value: String): DocType = when (_value) {
    "INVOICE" -> DocType.INVOICE
    "QUOTE" -> DocType.QUOTE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reverses __DocStatus_enumToString. Any other text, including different letter case, throws
   * IllegalArgumentException, so a new DocStatus needs a branch here as well as in the writer.
   */
  private fun __DocStatus_stringToEnum(_value: String): DocStatus = when (_value) {
    "DRAFT" -> DocStatus.DRAFT
    "ISSUED" -> DocStatus.ISSUED
    "ACCEPTED" -> DocStatus.ACCEPTED
    "DECLINED" -> DocStatus.DECLINED
    "VOID" -> DocStatus.VOID
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * getRequiredConverters returns an empty list because this class creates its Converters instance
   * itself instead of receiving it from outside.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
