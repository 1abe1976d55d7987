/*
 * Stores Business records in the organizations table through a RoomDatabase, with each of the 37
 * properties in its own column. Writes go through upsert, hardDelete and deleteAll, and each one
 * runs inside a write transaction. Reads come from dirty, byIds and all as one-shot suspending
 * queries, and from watchAll as a Flow that queries again whenever the organizations table
 * changes. Booleans are stored as the integers 0 or 1, and the four enum types are stored as their
 * constant names; private helpers do the conversion and are shared by the bind and read paths.
 * Every reader rebuilds rows with the same positional Business constructor call, so the column
 * list, the bind order and that call must stay in step.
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
import com.lanvera.app.domain.DateStyle
import com.lanvera.app.domain.NumberStyle
import com.lanvera.app.domain.Sells
import com.lanvera.app.domain.Template
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements BusinessDao on top of the RoomDatabase passed in. Its only other field is the upsert
 * adapter, which is built once in init and reused by every upsert call.
 */
public class BusinessDao_Impl(
  private val __db: RoomDatabase,
) : BusinessDao {
  /**
   * Pairs an insert statement with an update statement. Room's upsert tries the insert for each
   * row first. When the insert fails on a unique or primary-key conflict, it runs the update for
   * that same row instead.
   */
  private val __upsertAdapterOfBusiness: EntityUpsertAdapter<Business>
  init {
    // This is the insert half. Its createQuery and bind must agree on all 37 columns, in the same
    // order, so that each bound index lands in the intended column.
    this.__upsertAdapterOfBusiness = EntityUpsertAdapter<Business>(object : EntityInsertAdapter<Business>() {
      // The INSERT has no OR clause, so a conflicting row raises a constraint error instead of
      // replacing data. That error is what lets the upsert adapter switch to the update statement
      // below.
      protected override fun createQuery(): String = "INSERT INTO `organizations` (`id`,`name`,`email`,`phone`,`address`,`website`,`taxId`,`currency`,`brandColor`,`accentColor`,`gradient`,`sells`,`template`,`invoicePrefix`,`receiptPrefix`,`quotePrefix`,`dueDays`,`numberStyle`,`dateStyle`,`numberDigits`,`numberStart`,`paymentDetails`,`defaultNotes`,`defaultTerms`,`registrationNo`,`taxInclusive`,`verifyCode`,`emailReminders`,`remindBefore`,`remindAfter`,`logoData`,`signatureData`,`footerNote`,`socials`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each property by its 1-based placeholder position: index 1 is id and index 37 is
      // dirty, matching the column list above. Adding a column means changing the query, this
      // binder, the update binder and every reader.
      protected override fun bind(statement: SQLiteStatement, entity: Business) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.email)
        statement.bindText(4, entity.phone)
        statement.bindText(5, entity.address)
        statement.bindText(6, entity.website)
        statement.bindText(7, entity.taxId)
        statement.bindText(8, entity.currency)
        statement.bindText(9, entity.brandColor)
        statement.bindText(10, entity.accentColor)
        // SQLite has no boolean type, so flags are written as the integer 1 for true and 0 for
        // false. The readers turn them back into booleans with != 0.
        val _tmp: Int = if (entity.gradient) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        // Enums are stored as the text of their constant name. Renaming a constant in Sells, or in
        // any of the other three enums, leaves existing rows unreadable by the matching
        // stringToEnum helper, which throws on unknown text.
        statement.bindText(12, __Sells_enumToString(entity.sells))
        statement.bindText(13, __Template_enumToString(entity.template))
        statement.bindText(14, entity.invoicePrefix)
        statement.bindText(15, entity.receiptPrefix)
        statement.bindText(16, entity.quotePrefix)
        // Int properties such as dueDays are widened to Long for binding. The readers narrow them
        // back with toInt, which returns the same value for anything that started as an Int.
        statement.bindLong(17, entity.dueDays.toLong())
        statement.bindText(18, __NumberStyle_enumToString(entity.numberStyle))
        statement.bindText(19, __DateStyle_enumToString(entity.dateStyle))
        statement.bindLong(20, entity.numberDigits.toLong())
        statement.bindLong(21, entity.numberStart.toLong())
        statement.bindText(22, entity.paymentDetails)
        statement.bindText(23, entity.defaultNotes)
        statement.bindText(24, entity.defaultTerms)
        statement.bindText(25, entity.registrationNo)
        val _tmp_1: Int = if (entity.taxInclusive) 1 else 0
        statement.bindLong(26, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.verifyCode) 1 else 0
        statement.bindLong(27, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.emailReminders) 1 else 0
        statement.bindLong(28, _tmp_3.toLong())
        statement.bindLong(29, entity.remindBefore.toLong())
        statement.bindLong(30, entity.remindAfter.toLong())
        statement.bindText(31, entity.logoData)
        statement.bindText(32, entity.signatureData)
        statement.bindText(33, entity.footerNote)
        statement.bindText(34, entity.socials)
        // updatedAt is already a Long, so it is bound without conversion and keeps its full 64-bit
        // range.
        statement.bindLong(35, entity.updatedAt)
        val _tmp_4: Int = if (entity.deleted) 1 else 0
        statement.bindLong(36, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.dirty) 1 else 0
        statement.bindLong(37, _tmp_5.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Business>() {
      // The update sets all 37 columns, id included, and finds the existing row by id, so this
      // statement needs 38 bound values, one more than the insert. Setting id to the same value
      // used in the WHERE clause leaves the key unchanged.
      protected override fun createQuery(): String = "UPDATE `organizations` SET `id` = ?,`name` = ?,`email` = ?,`phone` = ?,`address` = ?,`website` = ?,`taxId` = ?,`currency` = ?,`brandColor` = ?,`accentColor` = ?,`gradient` = ?,`sells` = ?,`template` = ?,`invoicePrefix` = ?,`receiptPrefix` = ?,`quotePrefix` = ?,`dueDays` = ?,`numberStyle` = ?,`dateStyle` = ?,`numberDigits` = ?,`numberStart` = ?,`paymentDetails` = ?,`defaultNotes` = ?,`defaultTerms` = ?,`registrationNo` = ?,`taxInclusive` = ?,`verifyCode` = ?,`emailReminders` = ?,`remindBefore` = ?,`remindAfter` = ?,`logoData` = ?,`signatureData` = ?,`footerNote` = ?,`socials` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Positions 1 to 37 repeat the insert binder exactly. Any change to one binder must be
      // copied to the other, or the update will write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Business) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.email)
        statement.bindText(4, entity.phone)
        statement.bindText(5, entity.address)
        statement.bindText(6, entity.website)
        statement.bindText(7, entity.taxId)
        statement.bindText(8, entity.currency)
        statement.bindText(9, entity.brandColor)
        statement.bindText(10, entity.accentColor)
        val _tmp: Int = if (entity.gradient) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindText(12, __Sells_enumToString(entity.sells))
        statement.bindText(13, __Template_enumToString(entity.template))
        statement.bindText(14, entity.invoicePrefix)
        statement.bindText(15, entity.receiptPrefix)
        statement.bindText(16, entity.quotePrefix)
        statement.bindLong(17, entity.dueDays.toLong())
        statement.bindText(18, __NumberStyle_enumToString(entity.numberStyle))
        statement.bindText(19, __DateStyle_enumToString(entity.dateStyle))
        statement.bindLong(20, entity.numberDigits.toLong())
        statement.bindLong(21, entity.numberStart.toLong())
        statement.bindText(22, entity.paymentDetails)
        statement.bindText(23, entity.defaultNotes)
        statement.bindText(24, entity.defaultTerms)
        statement.bindText(25, entity.registrationNo)
        val _tmp_1: Int = if (entity.taxInclusive) 1 else 0
        statement.bindLong(26, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.verifyCode) 1 else 0
        statement.bindLong(27, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.emailReminders) 1 else 0
        statement.bindLong(28, _tmp_3.toLong())
        statement.bindLong(29, entity.remindBefore.toLong())
        statement.bindLong(30, entity.remindAfter.toLong())
        statement.bindText(31, entity.logoData)
        statement.bindText(32, entity.signatureData)
        statement.bindText(33, entity.footerNote)
        statement.bindText(34, entity.socials)
        statement.bindLong(35, entity.updatedAt)
        val _tmp_4: Int = if (entity.deleted) 1 else 0
        statement.bindLong(36, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.dirty) 1 else 0
        statement.bindLong(37, _tmp_5.toLong())
        // The 38th placeholder is the WHERE id = ? filter and takes the entity's own id. The
        // update therefore rewrites only the row whose id equals the entity's id, and changes
        // nothing if no such row exists.
        statement.bindText(38, entity.id)
      }
    })
  }

  /**
   * Writes all rows through the adapter inside one write transaction; the false, true arguments
   * ask for a writable connection and a transaction. If an exception escapes for any row, the rows
   * written earlier in the same call are rolled back. An empty list writes nothing.
   */
  public override suspend fun upsert(rows: List<Business>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBusiness.upsert(_connection, rows)
  }

  /**
   * Returns the stored rows for one id whose dirty column equals 1. The binders only ever write 0
   * or 1, so this matches exactly the rows last saved with dirty = true. The result is empty when
   * the id is absent or its row is clean.
   */
  public override suspend fun dirty(org: String): List<Business> {
    val _sql: String = "SELECT * FROM organizations WHERE dirty = 1 AND id = ?"
    // Runs read-only and outside a transaction (true, false), so Room may use a reader connection
    // instead of the writer.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder takes the id. _argIndex starts at 1 because SQLite parameter
        // indexes are 1-based.
        _stmt.bindText(_argIndex, org)
        // Column positions are looked up by name once, before stepping, and reused for every row.
        // The query is SELECT *, so if the table lacks any of these 37 names,
        // getColumnIndexOrThrow throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBrandColor: Int = getColumnIndexOrThrow(_stmt, "brandColor")
        val _columnIndexOfAccentColor: Int = getColumnIndexOrThrow(_stmt, "accentColor")
        val _columnIndexOfGradient: Int = getColumnIndexOrThrow(_stmt, "gradient")
        val _columnIndexOfSells: Int = getColumnIndexOrThrow(_stmt, "sells")
        val _columnIndexOfTemplate: Int = getColumnIndexOrThrow(_stmt, "template")
        val _columnIndexOfInvoicePrefix: Int = getColumnIndexOrThrow(_stmt, "invoicePrefix")
        val _columnIndexOfReceiptPrefix: Int = getColumnIndexOrThrow(_stmt, "receiptPrefix")
        val _columnIndexOfQuotePrefix: Int = getColumnIndexOrThrow(_stmt, "quotePrefix")
        val _columnIndexOfDueDays: Int = getColumnIndexOrThrow(_stmt, "dueDays")
        val _columnIndexOfNumberStyle: Int = getColumnIndexOrThrow(_stmt, "numberStyle")
        val _columnIndexOfDateStyle: Int = getColumnIndexOrThrow(_stmt, "dateStyle")
        val _columnIndexOfNumberDigits: Int = getColumnIndexOrThrow(_stmt, "numberDigits")
        val _columnIndexOfNumberStart: Int = getColumnIndexOrThrow(_stmt, "numberStart")
        val _columnIndexOfPaymentDetails: Int = getColumnIndexOrThrow(_stmt, "paymentDetails")
        val _columnIndexOfDefaultNotes: Int = getColumnIndexOrThrow(_stmt, "defaultNotes")
        val _columnIndexOfDefaultTerms: Int = getColumnIndexOrThrow(_stmt, "defaultTerms")
        val _columnIndexOfRegistrationNo: Int = getColumnIndexOrThrow(_stmt, "registrationNo")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfVerifyCode: Int = getColumnIndexOrThrow(_stmt, "verifyCode")
        val _columnIndexOfEmailReminders: Int = getColumnIndexOrThrow(_stmt, "emailReminders")
        val _columnIndexOfRemindBefore: Int = getColumnIndexOrThrow(_stmt, "remindBefore")
        val _columnIndexOfRemindAfter: Int = getColumnIndexOrThrow(_stmt, "remindAfter")
        val _columnIndexOfLogoData: Int = getColumnIndexOrThrow(_stmt, "logoData")
        val _columnIndexOfSignatureData: Int = getColumnIndexOrThrow(_stmt, "signatureData")
        val _columnIndexOfFooterNote: Int = getColumnIndexOrThrow(_stmt, "footerNote")
        val _columnIndexOfSocials: Int = getColumnIndexOrThrow(_stmt, "socials")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // The list starts empty, so a query that matches nothing returns an empty list rather than
        // null.
        val _result: MutableList<Business> = mutableListOf()
        // step() moves to the next result row and returns false once there are no more rows. Each
        // pass builds one Business from the current row.
        while (_stmt.step()) {
          val _item: Business
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpWebsite: String
          _tmpWebsite = _stmt.getText(_columnIndexOfWebsite)
          val _tmpTaxId: String
          _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBrandColor: String
          _tmpBrandColor = _stmt.getText(_columnIndexOfBrandColor)
          val _tmpAccentColor: String
          _tmpAccentColor = _stmt.getText(_columnIndexOfAccentColor)
          val _tmpGradient: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfGradient).toInt()
          // Any nonzero integer reads as true: a stored 2 would also give gradient = true, and
          // only 0 gives false.
          _tmpGradient = _tmp != 0
          val _tmpSells: Sells
          // Text that is not one of the three Sells names throws IllegalArgumentException here.
          // That aborts the whole query, and the rows already collected are discarded.
          _tmpSells = __Sells_stringToEnum(_stmt.getText(_columnIndexOfSells))
          val _tmpTemplate: Template
          _tmpTemplate = __Template_stringToEnum(_stmt.getText(_columnIndexOfTemplate))
          val _tmpInvoicePrefix: String
          _tmpInvoicePrefix = _stmt.getText(_columnIndexOfInvoicePrefix)
          val _tmpReceiptPrefix: String
          _tmpReceiptPrefix = _stmt.getText(_columnIndexOfReceiptPrefix)
          val _tmpQuotePrefix: String
          _tmpQuotePrefix = _stmt.getText(_columnIndexOfQuotePrefix)
          val _tmpDueDays: Int
          // dueDays, numberDigits, numberStart, remindBefore and remindAfter all come back through
          // getLong().toInt(), the reverse of the toLong() used when binding.
          _tmpDueDays = _stmt.getLong(_columnIndexOfDueDays).toInt()
          val _tmpNumberStyle: NumberStyle
          _tmpNumberStyle = __NumberStyle_stringToEnum(_stmt.getText(_columnIndexOfNumberStyle))
          val _tmpDateStyle: DateStyle
          _tmpDateStyle = __DateStyle_stringToEnum(_stmt.getText(_columnIndexOfDateStyle))
          val _tmpNumberDigits: Int
          _tmpNumberDigits = _stmt.getLong(_columnIndexOfNumberDigits).toInt()
          val _tmpNumberStart: Int
          _tmpNumberStart = _stmt.getLong(_columnIndexOfNumberStart).toInt()
          val _tmpPaymentDetails: String
          _tmpPaymentDetails = _stmt.getText(_columnIndexOfPaymentDetails)
          val _tmpDefaultNotes: String
          _tmpDefaultNotes = _stmt.getText(_columnIndexOfDefaultNotes)
          val _tmpDefaultTerms: String
          _tmpDefaultTerms = _stmt.getText(_columnIndexOfDefaultTerms)
          val _tmpRegistrationNo: String
          _tmpRegistrationNo = _stmt.getText(_columnIndexOfRegistrationNo)
          val _tmpTaxInclusive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_1 != 0
          val _tmpVerifyCode: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfVerifyCode).toInt()
          _tmpVerifyCode = _tmp_2 != 0
          val _tmpEmailReminders: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfEmailReminders).toInt()
          _tmpEmailReminders = _tmp_3 != 0
          val _tmpRemindBefore: Int
          _tmpRemindBefore = _stmt.getLong(_columnIndexOfRemindBefore).toInt()
          val _tmpRemindAfter: Int
          _tmpRemindAfter = _stmt.getLong(_columnIndexOfRemindAfter).toInt()
          val _tmpLogoData: String
          _tmpLogoData = _stmt.getText(_columnIndexOfLogoData)
          val _tmpSignatureData: String
          _tmpSignatureData = _stmt.getText(_columnIndexOfSignatureData)
          val _tmpFooterNote: String
          _tmpFooterNote = _stmt.getText(_columnIndexOfFooterNote)
          val _tmpSocials: String
          _tmpSocials = _stmt.getText(_columnIndexOfSocials)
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
          // Arguments are passed by position, in the same order as the columns named above.
          // Reordering the parameters of Business's constructor without updating this call would
          // silently swap values of the same type, such as name and email.
          _item = Business(_tmpId,_tmpName,_tmpEmail,_tmpPhone,_tmpAddress,_tmpWebsite,_tmpTaxId,_tmpCurrency,_tmpBrandColor,_tmpAccentColor,_tmpGradient,_tmpSells,_tmpTemplate,_tmpInvoicePrefix,_tmpReceiptPrefix,_tmpQuotePrefix,_tmpDueDays,_tmpNumberStyle,_tmpDateStyle,_tmpNumberDigits,_tmpNumberStart,_tmpPaymentDetails,_tmpDefaultNotes,_tmpDefaultTerms,_tmpRegistrationNo,_tmpTaxInclusive,_tmpVerifyCode,_tmpEmailReminders,_tmpRemindBefore,_tmpRemindAfter,_tmpLogoData,_tmpSignatureData,_tmpFooterNote,_tmpSocials,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // The list is the value of the try block and so becomes the value performSuspending
        // returns. The finally block still closes the statement first.
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or enum
        // conversion throws, so a failed read does not leave it open.
        _stmt.close()
      }
    }
  }

  /**
   * Fetches every row whose id is in ids, in whatever order SQLite returns them, because the query
   * has no ORDER BY. Ids that match nothing are skipped. A repeated id still yields its row only
   * once, because IN tests membership.
   */
  public override suspend fun byIds(ids: List<String>): List<Business> {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The SQL text is built before the database call because its placeholder count depends on the
    // size of the list.
    _stringBuilder.append("SELECT * FROM organizations WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one ? per id, separated by commas; for three ids the finished text ends in id IN
    // (?,?,?). With an empty list it ends in IN (), which SQLite accepts and which matches no
    // rows.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the ids in list order to placeholders 1, 2, 3 and so on, so _argIndex ends one
        // past the list size. The placeholder count built above equals ids.size, so every ? gets
        // exactly one value.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The column lookups come after binding here, unlike in dirty. Both steps need only the
        // prepared statement, not a stepped row, so this order does not change the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBrandColor: Int = getColumnIndexOrThrow(_stmt, "brandColor")
        val _columnIndexOfAccentColor: Int = getColumnIndexOrThrow(_stmt, "accentColor")
        val _columnIndexOfGradient: Int = getColumnIndexOrThrow(_stmt, "gradient")
        val _columnIndexOfSells: Int = getColumnIndexOrThrow(_stmt, "sells")
        val _columnIndexOfTemplate: Int = getColumnIndexOrThrow(_stmt, "template")
        val _columnIndexOfInvoicePrefix: Int = getColumnIndexOrThrow(_stmt, "invoicePrefix")
        val _columnIndexOfReceiptPrefix: Int = getColumnIndexOrThrow(_stmt, "receiptPrefix")
        val _columnIndexOfQuotePrefix: Int = getColumnIndexOrThrow(_stmt, "quotePrefix")
        val _columnIndexOfDueDays: Int = getColumnIndexOrThrow(_stmt, "dueDays")
        val _columnIndexOfNumberStyle: Int = getColumnIndexOrThrow(_stmt, "numberStyle")
        val _columnIndexOfDateStyle: Int = getColumnIndexOrThrow(_stmt, "dateStyle")
        val _columnIndexOfNumberDigits: Int = getColumnIndexOrThrow(_stmt, "numberDigits")
        val _columnIndexOfNumberStart: Int = getColumnIndexOrThrow(_stmt, "numberStart")
        val _columnIndexOfPaymentDetails: Int = getColumnIndexOrThrow(_stmt, "paymentDetails")
        val _columnIndexOfDefaultNotes: Int = getColumnIndexOrThrow(_stmt, "defaultNotes")
        val _columnIndexOfDefaultTerms: Int = getColumnIndexOrThrow(_stmt, "defaultTerms")
        val _columnIndexOfRegistrationNo: Int = getColumnIndexOrThrow(_stmt, "registrationNo")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfVerifyCode: Int = getColumnIndexOrThrow(_stmt, "verifyCode")
        val _columnIndexOfEmailReminders: Int = getColumnIndexOrThrow(_stmt, "emailReminders")
        val _columnIndexOfRemindBefore: Int = getColumnIndexOrThrow(_stmt, "remindBefore")
        val _columnIndexOfRemindAfter: Int = getColumnIndexOrThrow(_stmt, "remindAfter")
        val _columnIndexOfLogoData: Int = getColumnIndexOrThrow(_stmt, "logoData")
        val _columnIndexOfSignatureData: Int = getColumnIndexOrThrow(_stmt, "signatureData")
        val _columnIndexOfFooterNote: Int = getColumnIndexOrThrow(_stmt, "footerNote")
        val _columnIndexOfSocials: Int = getColumnIndexOrThrow(_stmt, "socials")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Business> = mutableListOf()
        // Named _item_1 because _item is already the loop variable of the binding loop above. The
        // row mapping itself is the same as in dirty.
        while (_stmt.step()) {
          val _item_1: Business
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpWebsite: String
          _tmpWebsite = _stmt.getText(_columnIndexOfWebsite)
          val _tmpTaxId: String
          _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBrandColor: String
          _tmpBrandColor = _stmt.getText(_columnIndexOfBrandColor)
          val _tmpAccentColor: String
          _tmpAccentColor = _stmt.getText(_columnIndexOfAccentColor)
          val _tmpGradient: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfGradient).toInt()
          _tmpGradient = _tmp != 0
          val _tmpSells: Sells
          _tmpSells = __Sells_stringToEnum(_stmt.getText(_columnIndexOfSells))
          val _tmpTemplate: Template
          _tmpTemplate = __Template_stringToEnum(_stmt.getText(_columnIndexOfTemplate))
          val _tmpInvoicePrefix: String
          _tmpInvoicePrefix = _stmt.getText(_columnIndexOfInvoicePrefix)
          val _tmpReceiptPrefix: String
          _tmpReceiptPrefix = _stmt.getText(_columnIndexOfReceiptPrefix)
          val _tmpQuotePrefix: String
          _tmpQuotePrefix = _stmt.getText(_columnIndexOfQuotePrefix)
          val _tmpDueDays: Int
          _tmpDueDays = _stmt.getLong(_columnIndexOfDueDays).toInt()
          val _tmpNumberStyle: NumberStyle
          _tmpNumberStyle = __NumberStyle_stringToEnum(_stmt.getText(_columnIndexOfNumberStyle))
          val _tmpDateStyle: DateStyle
          _tmpDateStyle = __DateStyle_stringToEnum(_stmt.getText(_columnIndexOfDateStyle))
          val _tmpNumberDigits: Int
          _tmpNumberDigits = _stmt.getLong(_columnIndexOfNumberDigits).toInt()
          val _tmpNumberStart: Int
          _tmpNumberStart = _stmt.getLong(_columnIndexOfNumberStart).toInt()
          val _tmpPaymentDetails: String
          _tmpPaymentDetails = _stmt.getText(_columnIndexOfPaymentDetails)
          val _tmpDefaultNotes: String
          _tmpDefaultNotes = _stmt.getText(_columnIndexOfDefaultNotes)
          val _tmpDefaultTerms: String
          _tmpDefaultTerms = _stmt.getText(_columnIndexOfDefaultTerms)
          val _tmpRegistrationNo: String
          _tmpRegistrationNo = _stmt.getText(_columnIndexOfRegistrationNo)
          val _tmpTaxInclusive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_1 != 0
          val _tmpVerifyCode: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfVerifyCode).toInt()
          _tmpVerifyCode = _tmp_2 != 0
          val _tmpEmailReminders: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfEmailReminders).toInt()
          _tmpEmailReminders = _tmp_3 != 0
          val _tmpRemindBefore: Int
          _tmpRemindBefore = _stmt.getLong(_columnIndexOfRemindBefore).toInt()
          val _tmpRemindAfter: Int
          _tmpRemindAfter = _stmt.getLong(_columnIndexOfRemindAfter).toInt()
          val _tmpLogoData: String
          _tmpLogoData = _stmt.getText(_columnIndexOfLogoData)
          val _tmpSignatureData: String
          _tmpSignatureData = _stmt.getText(_columnIndexOfSignatureData)
          val _tmpFooterNote: String
          _tmpFooterNote = _stmt.getText(_columnIndexOfFooterNote)
          val _tmpSocials: String
          _tmpSocials = _stmt.getText(_columnIndexOfSocials)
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
          // Uses the same positional Business call as dirty. All four readers must be changed
          // together when a column is added or reordered.
          _item_1 = Business(_tmpId,_tmpName,_tmpEmail,_tmpPhone,_tmpAddress,_tmpWebsite,_tmpTaxId,_tmpCurrency,_tmpBrandColor,_tmpAccentColor,_tmpGradient,_tmpSells,_tmpTemplate,_tmpInvoicePrefix,_tmpReceiptPrefix,_tmpQuotePrefix,_tmpDueDays,_tmpNumberStyle,_tmpDateStyle,_tmpNumberDigits,_tmpNumberStart,_tmpPaymentDetails,_tmpDefaultNotes,_tmpDefaultTerms,_tmpRegistrationNo,_tmpTaxInclusive,_tmpVerifyCode,_tmpEmailReminders,_tmpRemindBefore,_tmpRemindAfter,_tmpLogoData,_tmpSignatureData,_tmpFooterNote,_tmpSocials,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exposes all rows as a Flow. createFlow runs the query when the Flow is collected, and again
   * each time Room records a write to the organizations table, emitting a fresh list each time.
   * Rows marked deleted are included, because the query has no filter.
   */
  public override fun watchAll(): Flow<List<Business>> {
    // COLLATE NOCASE sorts names without regard to ASCII letter case, so apple comes before
    // Banana. Letters outside ASCII are compared exactly, and rows with equal names have no
    // defined order between them.
    val _sql: String = "SELECT * FROM organizations ORDER BY name COLLATE NOCASE"
    // The false argument means the repeated query is not wrapped in a transaction. The array lists
    // the only table whose changes trigger a new emission, so writes to any other table do not.
    return createFlow(__db, false, arrayOf("organizations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBrandColor: Int = getColumnIndexOrThrow(_stmt, "brandColor")
        val _columnIndexOfAccentColor: Int = getColumnIndexOrThrow(_stmt, "accentColor")
        val _columnIndexOfGradient: Int = getColumnIndexOrThrow(_stmt, "gradient")
        val _columnIndexOfSells: Int = getColumnIndexOrThrow(_stmt, "sells")
        val _columnIndexOfTemplate: Int = getColumnIndexOrThrow(_stmt, "template")
        val _columnIndexOfInvoicePrefix: Int = getColumnIndexOrThrow(_stmt, "invoicePrefix")
        val _columnIndexOfReceiptPrefix: Int = getColumnIndexOrThrow(_stmt, "receiptPrefix")
        val _columnIndexOfQuotePrefix: Int = getColumnIndexOrThrow(_stmt, "quotePrefix")
        val _columnIndexOfDueDays: Int = getColumnIndexOrThrow(_stmt, "dueDays")
        val _columnIndexOfNumberStyle: Int = getColumnIndexOrThrow(_stmt, "numberStyle")
        val _columnIndexOfDateStyle: Int = getColumnIndexOrThrow(_stmt, "dateStyle")
        val _columnIndexOfNumberDigits: Int = getColumnIndexOrThrow(_stmt, "numberDigits")
        val _columnIndexOfNumberStart: Int = getColumnIndexOrThrow(_stmt, "numberStart")
        val _columnIndexOfPaymentDetails: Int = getColumnIndexOrThrow(_stmt, "paymentDetails")
        val _columnIndexOfDefaultNotes: Int = getColumnIndexOrThrow(_stmt, "defaultNotes")
        val _columnIndexOfDefaultTerms: Int = getColumnIndexOrThrow(_stmt, "defaultTerms")
        val _columnIndexOfRegistrationNo: Int = getColumnIndexOrThrow(_stmt, "registrationNo")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfVerifyCode: Int = getColumnIndexOrThrow(_stmt, "verifyCode")
        val _columnIndexOfEmailReminders: Int = getColumnIndexOrThrow(_stmt, "emailReminders")
        val _columnIndexOfRemindBefore: Int = getColumnIndexOrThrow(_stmt, "remindBefore")
        val _columnIndexOfRemindAfter: Int = getColumnIndexOrThrow(_stmt, "remindAfter")
        val _columnIndexOfLogoData: Int = getColumnIndexOrThrow(_stmt, "logoData")
        val _columnIndexOfSignatureData: Int = getColumnIndexOrThrow(_stmt, "signatureData")
        val _columnIndexOfFooterNote: Int = getColumnIndexOrThrow(_stmt, "footerNote")
        val _columnIndexOfSocials: Int = getColumnIndexOrThrow(_stmt, "socials")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Business> = mutableListOf()
        // The full list is built before returning, so each emission is a complete snapshot of the
        // table at the moment of that query.
        while (_stmt.step()) {
          val _item: Business
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpWebsite: String
          _tmpWebsite = _stmt.getText(_columnIndexOfWebsite)
          val _tmpTaxId: String
          _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBrandColor: String
          _tmpBrandColor = _stmt.getText(_columnIndexOfBrandColor)
          val _tmpAccentColor: String
          _tmpAccentColor = _stmt.getText(_columnIndexOfAccentColor)
          val _tmpGradient: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfGradient).toInt()
          _tmpGradient = _tmp != 0
          val _tmpSells: Sells
          _tmpSells = __Sells_stringToEnum(_stmt.getText(_columnIndexOfSells))
          val _tmpTemplate: Template
          _tmpTemplate = __Template_stringToEnum(_stmt.getText(_columnIndexOfTemplate))
          val _tmpInvoicePrefix: String
          _tmpInvoicePrefix = _stmt.getText(_columnIndexOfInvoicePrefix)
          val _tmpReceiptPrefix: String
          _tmpReceiptPrefix = _stmt.getText(_columnIndexOfReceiptPrefix)
          val _tmpQuotePrefix: String
          _tmpQuotePrefix = _stmt.getText(_columnIndexOfQuotePrefix)
          val _tmpDueDays: Int
          _tmpDueDays = _stmt.getLong(_columnIndexOfDueDays).toInt()
          val _tmpNumberStyle: NumberStyle
          _tmpNumberStyle = __NumberStyle_stringToEnum(_stmt.getText(_columnIndexOfNumberStyle))
          val _tmpDateStyle: DateStyle
          _tmpDateStyle = __DateStyle_stringToEnum(_stmt.getText(_columnIndexOfDateStyle))
          val _tmpNumberDigits: Int
          _tmpNumberDigits = _stmt.getLong(_columnIndexOfNumberDigits).toInt()
          val _tmpNumberStart: Int
          _tmpNumberStart = _stmt.getLong(_columnIndexOfNumberStart).toInt()
          val _tmpPaymentDetails: String
          _tmpPaymentDetails = _stmt.getText(_columnIndexOfPaymentDetails)
          val _tmpDefaultNotes: String
          _tmpDefaultNotes = _stmt.getText(_columnIndexOfDefaultNotes)
          val _tmpDefaultTerms: String
          _tmpDefaultTerms = _stmt.getText(_columnIndexOfDefaultTerms)
          val _tmpRegistrationNo: String
          _tmpRegistrationNo = _stmt.getText(_columnIndexOfRegistrationNo)
          val _tmpTaxInclusive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_1 != 0
          val _tmpVerifyCode: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfVerifyCode).toInt()
          _tmpVerifyCode = _tmp_2 != 0
          val _tmpEmailReminders: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfEmailReminders).toInt()
          _tmpEmailReminders = _tmp_3 != 0
          val _tmpRemindBefore: Int
          _tmpRemindBefore = _stmt.getLong(_columnIndexOfRemindBefore).toInt()
          val _tmpRemindAfter: Int
          _tmpRemindAfter = _stmt.getLong(_columnIndexOfRemindAfter).toInt()
          val _tmpLogoData: String
          _tmpLogoData = _stmt.getText(_columnIndexOfLogoData)
          val _tmpSignatureData: String
          _tmpSignatureData = _stmt.getText(_columnIndexOfSignatureData)
          val _tmpFooterNote: String
          _tmpFooterNote = _stmt.getText(_columnIndexOfFooterNote)
          val _tmpSocials: String
          _tmpSocials = _stmt.getText(_columnIndexOfSocials)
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
          _item = Business(_tmpId,_tmpName,_tmpEmail,_tmpPhone,_tmpAddress,_tmpWebsite,_tmpTaxId,_tmpCurrency,_tmpBrandColor,_tmpAccentColor,_tmpGradient,_tmpSells,_tmpTemplate,_tmpInvoicePrefix,_tmpReceiptPrefix,_tmpQuotePrefix,_tmpDueDays,_tmpNumberStyle,_tmpDateStyle,_tmpNumberDigits,_tmpNumberStart,_tmpPaymentDetails,_tmpDefaultNotes,_tmpDefaultTerms,_tmpRegistrationNo,_tmpTaxInclusive,_tmpVerifyCode,_tmpEmailReminders,_tmpRemindBefore,_tmpRemindAfter,_tmpLogoData,_tmpSignatureData,_tmpFooterNote,_tmpSocials,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // This list becomes one emission of the Flow. Later table changes produce new lists
        // instead of changing this one.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the same rows in the same order as watchAll, but only once, as a suspending read on a
   * reader connection outside a transaction.
   */
  public override suspend fun all(): List<Business> {
    // Uses the same text as the watchAll query, so both give the same ordering. Keep the two
    // queries matching if the sort changes.
    val _sql: String = "SELECT * FROM organizations ORDER BY name COLLATE NOCASE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
        val _columnIndexOfTaxId: Int = getColumnIndexOrThrow(_stmt, "taxId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBrandColor: Int = getColumnIndexOrThrow(_stmt, "brandColor")
        val _columnIndexOfAccentColor: Int = getColumnIndexOrThrow(_stmt, "accentColor")
        val _columnIndexOfGradient: Int = getColumnIndexOrThrow(_stmt, "gradient")
        val _columnIndexOfSells: Int = getColumnIndexOrThrow(_stmt, "sells")
        val _columnIndexOfTemplate: Int = getColumnIndexOrThrow(_stmt, "template")
        val _columnIndexOfInvoicePrefix: Int = getColumnIndexOrThrow(_stmt, "invoicePrefix")
        val _columnIndexOfReceiptPrefix: Int = getColumnIndexOrThrow(_stmt, "receiptPrefix")
        val _columnIndexOfQuotePrefix: Int = getColumnIndexOrThrow(_stmt, "quotePrefix")
        val _columnIndexOfDueDays: Int = getColumnIndexOrThrow(_stmt, "dueDays")
        val _columnIndexOfNumberStyle: Int = getColumnIndexOrThrow(_stmt, "numberStyle")
        val _columnIndexOfDateStyle: Int = getColumnIndexOrThrow(_stmt, "dateStyle")
        val _columnIndexOfNumberDigits: Int = getColumnIndexOrThrow(_stmt, "numberDigits")
        val _columnIndexOfNumberStart: Int = getColumnIndexOrThrow(_stmt, "numberStart")
        val _columnIndexOfPaymentDetails: Int = getColumnIndexOrThrow(_stmt, "paymentDetails")
        val _columnIndexOfDefaultNotes: Int = getColumnIndexOrThrow(_stmt, "defaultNotes")
        val _columnIndexOfDefaultTerms: Int = getColumnIndexOrThrow(_stmt, "defaultTerms")
        val _columnIndexOfRegistrationNo: Int = getColumnIndexOrThrow(_stmt, "registrationNo")
        val _columnIndexOfTaxInclusive: Int = getColumnIndexOrThrow(_stmt, "taxInclusive")
        val _columnIndexOfVerifyCode: Int = getColumnIndexOrThrow(_stmt, "verifyCode")
        val _columnIndexOfEmailReminders: Int = getColumnIndexOrThrow(_stmt, "emailReminders")
        val _columnIndexOfRemindBefore: Int = getColumnIndexOrThrow(_stmt, "remindBefore")
        val _columnIndexOfRemindAfter: Int = getColumnIndexOrThrow(_stmt, "remindAfter")
        val _columnIndexOfLogoData: Int = getColumnIndexOrThrow(_stmt, "logoData")
        val _columnIndexOfSignatureData: Int = getColumnIndexOrThrow(_stmt, "signatureData")
        val _columnIndexOfFooterNote: Int = getColumnIndexOrThrow(_stmt, "footerNote")
        val _columnIndexOfSocials: Int = getColumnIndexOrThrow(_stmt, "socials")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Business> = mutableListOf()
        while (_stmt.step()) {
          val _item: Business
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpWebsite: String
          _tmpWebsite = _stmt.getText(_columnIndexOfWebsite)
          val _tmpTaxId: String
          _tmpTaxId = _stmt.getText(_columnIndexOfTaxId)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBrandColor: String
          _tmpBrandColor = _stmt.getText(_columnIndexOfBrandColor)
          val _tmpAccentColor: String
          _tmpAccentColor = _stmt.getText(_columnIndexOfAccentColor)
          val _tmpGradient: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfGradient).toInt()
          _tmpGradient = _tmp != 0
          val _tmpSells: Sells
          _tmpSells = __Sells_stringToEnum(_stmt.getText(_columnIndexOfSells))
          val _tmpTemplate: Template
          _tmpTemplate = __Template_stringToEnum(_stmt.getText(_columnIndexOfTemplate))
          val _tmpInvoicePrefix: String
          _tmpInvoicePrefix = _stmt.getText(_columnIndexOfInvoicePrefix)
          val _tmpReceiptPrefix: String
          _tmpReceiptPrefix = _stmt.getText(_columnIndexOfReceiptPrefix)
          val _tmpQuotePrefix: String
          _tmpQuotePrefix = _stmt.getText(_columnIndexOfQuotePrefix)
          val _tmpDueDays: Int
          _tmpDueDays = _stmt.getLong(_columnIndexOfDueDays).toInt()
          val _tmpNumberStyle: NumberStyle
          _tmpNumberStyle = __NumberStyle_stringToEnum(_stmt.getText(_columnIndexOfNumberStyle))
          val _tmpDateStyle: DateStyle
          _tmpDateStyle = __DateStyle_stringToEnum(_stmt.getText(_columnIndexOfDateStyle))
          val _tmpNumberDigits: Int
          _tmpNumberDigits = _stmt.getLong(_columnIndexOfNumberDigits).toInt()
          val _tmpNumberStart: Int
          _tmpNumberStart = _stmt.getLong(_columnIndexOfNumberStart).toInt()
          val _tmpPaymentDetails: String
          _tmpPaymentDetails = _stmt.getText(_columnIndexOfPaymentDetails)
          val _tmpDefaultNotes: String
          _tmpDefaultNotes = _stmt.getText(_columnIndexOfDefaultNotes)
          val _tmpDefaultTerms: String
          _tmpDefaultTerms = _stmt.getText(_columnIndexOfDefaultTerms)
          val _tmpRegistrationNo: String
          _tmpRegistrationNo = _stmt.getText(_columnIndexOfRegistrationNo)
          val _tmpTaxInclusive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTaxInclusive).toInt()
          _tmpTaxInclusive = _tmp_1 != 0
          val _tmpVerifyCode: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfVerifyCode).toInt()
          _tmpVerifyCode = _tmp_2 != 0
          val _tmpEmailReminders: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfEmailReminders).toInt()
          _tmpEmailReminders = _tmp_3 != 0
          val _tmpRemindBefore: Int
          _tmpRemindBefore = _stmt.getLong(_columnIndexOfRemindBefore).toInt()
          val _tmpRemindAfter: Int
          _tmpRemindAfter = _stmt.getLong(_columnIndexOfRemindAfter).toInt()
          val _tmpLogoData: String
          _tmpLogoData = _stmt.getText(_columnIndexOfLogoData)
          val _tmpSignatureData: String
          _tmpSignatureData = _stmt.getText(_columnIndexOfSignatureData)
          val _tmpFooterNote: String
          _tmpFooterNote = _stmt.getText(_columnIndexOfFooterNote)
          val _tmpSocials: String
          _tmpSocials = _stmt.getText(_columnIndexOfSocials)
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
          _item = Business(_tmpId,_tmpName,_tmpEmail,_tmpPhone,_tmpAddress,_tmpWebsite,_tmpTaxId,_tmpCurrency,_tmpBrandColor,_tmpAccentColor,_tmpGradient,_tmpSells,_tmpTemplate,_tmpInvoicePrefix,_tmpReceiptPrefix,_tmpQuotePrefix,_tmpDueDays,_tmpNumberStyle,_tmpDateStyle,_tmpNumberDigits,_tmpNumberStart,_tmpPaymentDetails,_tmpDefaultNotes,_tmpDefaultTerms,_tmpRegistrationNo,_tmpTaxInclusive,_tmpVerifyCode,_tmpEmailReminders,_tmpRemindBefore,_tmpRemindAfter,_tmpLogoData,_tmpSignatureData,_tmpFooterNote,_tmpSocials,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Permanently removes every row whose id is in ids, inside a write transaction. This is separate
   * from the deleted flag each Business carries: afterwards the rows are gone and no reader
   * returns them.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM organizations WHERE id IN (")
    val _inputSize: Int = ids.size
    // Builds placeholders the same way as byIds: two ids give DELETE FROM organizations WHERE id
    // IN (?,?). An empty list gives IN (), which deletes nothing.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The false, true arguments ask for a writable connection inside a transaction, the same
    // setting upsert uses.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A DELETE returns no rows, so one step() runs the whole statement. Its Boolean result is
        // not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the rows whose id column equals org, inside a write transaction. No other column is
   * checked, and an id with no matching row deletes nothing.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM organizations WHERE id = ?"
    // Uses a write connection inside a transaction, as hardDelete does.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // Runs the delete in a single step. The number of rows removed is not reported to the
        // caller.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when covers every Sells constant with no else branch, so adding a constant to Sells breaks
   * compilation here until it is given a stored name. The stored text equals the constant name,
   * which is what __Sells_stringToEnum expects.
   */
  private fun __Sells_enumToString(_value: Sells): String = when (_value) {
    Sells.SERVICES -> "SERVICES"
    Sells.GOODS -> "GOODS"
    Sells.BOTH -> "BOTH"
  }

  /**
   * Maps each of the 26 Template constants to text equal to its name. A new template must be added
   * here before the code compiles, and to __Template_stringToEnum before rows using it can be read
   * back.
   */
  private fun __Template_enumToString(_value: Template): String = when (_value) {
    Template.MODERN -> "MODERN"
    Template.MODERN_WAVE -> "MODERN_WAVE"
    Template.MODERN_SIDEBAR -> "MODERN_SIDEBAR"
    Template.MODERN_PRISM -> "MODERN_PRISM"
    Template.MODERN_CARDS -> "MODERN_CARDS"
    Template.CLASSIC -> "CLASSIC"
    Template.CLASSIC_FRAME -> "CLASSIC_FRAME"
    Template.CLASSIC_LEDGER -> "CLASSIC_LEDGER"
    Template.CLASSIC_RIBBON -> "CLASSIC_RIBBON"
    Template.CLASSIC_MONOGRAM -> "CLASSIC_MONOGRAM"
    Template.COMPACT -> "COMPACT"
    Template.COMPACT_SPLIT -> "COMPACT_SPLIT"
    Template.COMPACT_STRIPE -> "COMPACT_STRIPE"
    Template.COMPACT_TICKET -> "COMPACT_TICKET"
    Template.COMPACT_GRID -> "COMPACT_GRID"
    Template.PRO_CORNER -> "PRO_CORNER"
    Template.PRO_EDGE -> "PRO_EDGE"
    Template.PRO_ANGLE -> "PRO_ANGLE"
    Template.PRO_FLOAT -> "PRO_FLOAT"
    Template.PRO_SWOOSH -> "PRO_SWOOSH"
    Template.PRO_AURORA -> "PRO_AURORA"
    Template.PRO_SUMMIT -> "PRO_SUMMIT"
    Template.PRO_PETAL -> "PRO_PETAL"
    Template.PRO_FOLD -> "PRO_FOLD"
    Template.PRO_SWELL -> "PRO_SWELL"
    Template.PRO_BLOOM -> "PRO_BLOOM"
  }

  /**
   * Stores each of the six NumberStyle constants as its own name. Because the when has no else
   * branch, adding a constant without a stored name causes a compile error here.
   */
  private fun __NumberStyle_enumToString(_value: NumberStyle): String = when (_value) {
    NumberStyle.COMMA -> "COMMA"
    NumberStyle.DOT -> "DOT"
    NumberStyle.SPACE -> "SPACE"
    NumberStyle.APOSTROPHE -> "APOSTROPHE"
    NumberStyle.INDIAN -> "INDIAN"
    NumberStyle.PLAIN -> "PLAIN"
  }

  /**
   * Stores the eight DateStyle constants by name. Rows hold the name, not the position, so
   * reordering the constants in DateStyle leaves stored data valid, but renaming one does not.
   */
  private fun __DateStyle_enumToString(_value: DateStyle): String = when (_value) {
    DateStyle.SHORT_MONTH -> "SHORT_MONTH"
    DateStyle.LONG_MONTH -> "LONG_MONTH"
    DateStyle.MONTH_FIRST -> "MONTH_FIRST"
    DateStyle.DAY_SLASH -> "DAY_SLASH"
    DateStyle.MONTH_SLASH -> "MONTH_SLASH"
    DateStyle.DAY_DOT -> "DAY_DOT"
    DateStyle.DAY_DASH -> "DAY_DASH"
    DateStyle.YEAR_FIRST -> "YEAR_FIRST"
  }

  /**
   * Reverses __Sells_enumToString. Matching is exact and case-sensitive, so services, or SERVICES
   * with a trailing space, falls through to else and throws IllegalArgumentException, which aborts
   * the read that called it. Branch order does not matter, since each text matches only one
   * branch.
   */
  private fun __Sells_stringToEnum(_value: String): Sells = when (_value) {
    "SERVICES" -> Sells.SERVICES
    "BOTH" -> Sells.BOTH
    "GOODS" -> Sells.GOODS
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Recognises exactly the 26 names written by __Template_enumToString. Any other text, including
   * the name of a template that no longer exists, throws and fails the query that called it.
   */
  private fun __Template_stringToEnum(_value: String): Template = when (_value) {
    "MODERN" -> Template.MODERN
    "COMPACT_GRID" -> Template.COMPACT_GRID
    "PRO_ANGLE" -> Template.PRO_ANGLE
    "PRO_BLOOM" -> Template.PRO_BLOOM
    "PRO_FLOAT" -> Template.PRO_FLOAT
    "PRO_PETAL" -> Template.PRO_PETAL
    "PRO_SWELL" -> Template.PRO_SWELL
    "COMPACT_STRIPE" -> Template.COMPACT_STRIPE
    "COMPACT_TICKET" -> Template.COMPACT_TICKET
    "COMPACT_SPLIT" -> Template.COMPACT_SPLIT
    "CLASSIC_FRAME" -> Template.CLASSIC_FRAME
    "PRO_EDGE" -> Template.PRO_EDGE
    "PRO_FOLD" -> Template.PRO_FOLD
    "CLASSIC_LEDGER" -> Template.CLASSIC_LEDGER
    "PRO_AURORA" -> Template.PRO_AURORA
    "PRO_CORNER" -> Template.PRO_CORNER
    "CLASSIC_RIBBON" -> Template.CLASSIC_RIBBON
    "MODERN_WAVE" -> Template.MODERN_WAVE
    "PRO_SUMMIT" -> Template.PRO_SUMMIT
    "PRO_SWOOSH" -> Template.PRO_SWOOSH
    "MODERN_CARDS" -> Template.MODERN_CARDS
    "MODERN_PRISM" -> Template.MODERN_PRISM
    "MODERN_SIDEBAR" -> Template.MODERN_SIDEBAR
    "CLASSIC" -> Template.CLASSIC
    "COMPACT" -> Template.COMPACT
    "CLASSIC_MONOGRAM" -> Template.CLASSIC_MONOGRAM
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Applies the same exact-text rule to the six NumberStyle names. An unrecognised value throws
   * IllegalArgumentException, and the message includes the text that failed.
   */
  private fun __NumberStyle_stringToEnum(_value: String): NumberStyle = when (_value) {
    "INDIAN" -> NumberStyle.INDIAN
    "DOT" -> NumberStyle.DOT
    "COMMA" -> NumberStyle.COMMA
    "PLAIN" -> NumberStyle.PLAIN
    "SPACE" -> NumberStyle.SPACE
    "APOSTROPHE" -> NumberStyle.APOSTROPHE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Accepts the eight DateStyle names and nothing else: for example, LONG_MONTH returns
   * DateStyle.LONG_MONTH, while long_month throws.
   */
  private fun __DateStyle_stringToEnum(_value: String): DateStyle = when (_value) {
    "DAY_DOT" -> DateStyle.DAY_DOT
    "DAY_DASH" -> DateStyle.DAY_DASH
    "DAY_SLASH" -> DateStyle.DAY_SLASH
    "YEAR_FIRST" -> DateStyle.YEAR_FIRST
    "MONTH_FIRST" -> DateStyle.MONTH_FIRST
    "MONTH_SLASH" -> DateStyle.MONTH_SLASH
    "SHORT_MONTH" -> DateStyle.SHORT_MONTH
    "LONG_MONTH" -> DateStyle.LONG_MONTH
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Reports that this implementation needs no type converter classes, since the private helpers
     * and the inline code above already convert the enums and booleans.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
