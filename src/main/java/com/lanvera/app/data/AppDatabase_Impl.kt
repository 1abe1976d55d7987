/*
 * Implements the app's Room database: it supplies the SQL that builds eighteen tables and their
 * indexes, a check that compares each table on disk with the expected shape, the table list for
 * change tracking, the chain of automatic migrations up to version 6, and one lazily built DAO per
 * accessor. Room drives the open delegate: a new file gets createAllTables, an older file gets
 * onPreMigrate and the migration steps, and after migrating, onValidateSchema must pass before the
 * database is used. The DDL strings and the TableInfo expectations describe the same schema, so a
 * column, default or index changed in one must be changed in the other.
 */
package com.lanvera.app.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Silences three Kotlin warning categories for the whole class; this has no effect at run time.
 * The class extends AppDatabase and fills in every hook Room calls to create, migrate, validate,
 * observe and clear the database, plus the DAO accessors declared by the parent.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is wrapped in Kotlin's lazy, whose default mode is synchronized. The implementation
   * is therefore built at most once per database instance, on the first call of its accessor, even
   * when two threads ask at once. Passing this gives the DAO the database it runs its queries
   * through. All eighteen DAO fields below follow this pattern, and none is created in the
   * constructor, so opening the database does not build any DAO.
   */
  private val _businessDao: Lazy<BusinessDao> = lazy {
    BusinessDao_Impl(this)
  }

  private val _clientDao: Lazy<ClientDao> = lazy {
    ClientDao_Impl(this)
  }

  private val _serviceDao: Lazy<ServiceDao> = lazy {
    ServiceDao_Impl(this)
  }

  private val _taxDao: Lazy<TaxDao> = lazy {
    TaxDao_Impl(this)
  }

  private val _documentDao: Lazy<DocumentDao> = lazy {
    DocumentDao_Impl(this)
  }

  private val _paymentDao: Lazy<PaymentDao> = lazy {
    PaymentDao_Impl(this)
  }

  private val _adjustmentDao: Lazy<AdjustmentDao> = lazy {
    AdjustmentDao_Impl(this)
  }

  private val _expenseDao: Lazy<ExpenseDao> = lazy {
    ExpenseDao_Impl(this)
  }

  private val _recurringDao: Lazy<RecurringDao> = lazy {
    RecurringDao_Impl(this)
  }

  private val _activityDao: Lazy<ActivityDao> = lazy {
    ActivityDao_Impl(this)
  }

  private val _noticeDao: Lazy<NoticeDao> = lazy {
    NoticeDao_Impl(this)
  }

  private val _supplierDao: Lazy<SupplierDao> = lazy {
    SupplierDao_Impl(this)
  }

  private val _placeDao: Lazy<PlaceDao> = lazy {
    PlaceDao_Impl(this)
  }

  private val _projectDao: Lazy<ProjectDao> = lazy {
    ProjectDao_Impl(this)
  }

  private val _taskDao: Lazy<TaskDao> = lazy {
    TaskDao_Impl(this)
  }

  /**
   * This field backs times(), so the accessor name does not follow the type name; search by
   * TimeDao when tracing where it is used.
   */
  private val _timeDao: Lazy<TimeDao> = lazy {
    TimeDao_Impl(this)
  }

  private val _orderDao: Lazy<OrderDao> = lazy {
    OrderDao_Impl(this)
  }

  /**
   * This field backs moves(); like times(), the accessor is not named after the table it sits
   * beside in the schema, so look it up by MoveDao.
   */
  private val _moveDao: Lazy<MoveDao> = lazy {
    MoveDao_Impl(this)
  }

  /**
   * Builds the object Room consults whenever it opens the file. The constructor takes the schema
   * version and two identity hash strings. Room keeps an identity hash in room_master_table and
   * checks it against this delegate's hashes on later opens, so the hashes and the schema below
   * belong together. A fresh anonymous delegate is returned on each call, and it keeps no state of
   * its own between calls.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 6 must equal the end of the last step in createAutoMigrations (5 to 6). A file
    // stored at version 6 needs no step, an older one is stepped up to 6, and a file stored at a
    // higher version has no path among the migrations listed here.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6, "be00efea57a11351f6012c3f06b34037", "694dcaeb9314847efa250364e0f625c3") {
      // Runs against a new database and, when destructive fallback is used, right after
      // dropAllTables. Every statement uses IF NOT EXISTS, so on a file that already holds a table
      // with a different shape the old table is kept as it is, and the difference only shows up
      // later in onValidateSchema. No table declares a FOREIGN KEY, so the order of the CREATE
      // statements among themselves does not matter.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The organizations table has a TEXT key, no secondary index and no nullable column.
        // SQLite only lets ALTER TABLE ADD COLUMN add a NOT NULL column when it has a non-null
        // default, so the columns that carry DEFAULT clauses here, such as accentColor, sells,
        // numberDigits and remindAfter, are the kind a migration can add to a filled table.
        // Columns without a default must be given on every insert, and each default written here
        // must match the default text passed to TableInfo.Column for the same column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `organizations` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `address` TEXT NOT NULL, `website` TEXT NOT NULL, `taxId` TEXT NOT NULL, `currency` TEXT NOT NULL, `brandColor` TEXT NOT NULL, `accentColor` TEXT NOT NULL DEFAULT '#06C9C0', `gradient` INTEGER NOT NULL DEFAULT 0, `sells` TEXT NOT NULL DEFAULT 'BOTH', `template` TEXT NOT NULL, `invoicePrefix` TEXT NOT NULL, `receiptPrefix` TEXT NOT NULL, `quotePrefix` TEXT NOT NULL, `dueDays` INTEGER NOT NULL, `numberStyle` TEXT NOT NULL DEFAULT 'COMMA', `dateStyle` TEXT NOT NULL DEFAULT 'SHORT_MONTH', `numberDigits` INTEGER NOT NULL DEFAULT 4, `numberStart` INTEGER NOT NULL DEFAULT 1, `paymentDetails` TEXT NOT NULL, `defaultNotes` TEXT NOT NULL, `defaultTerms` TEXT NOT NULL, `registrationNo` TEXT NOT NULL DEFAULT '', `taxInclusive` INTEGER NOT NULL DEFAULT 0, `verifyCode` INTEGER NOT NULL DEFAULT 1, `emailReminders` INTEGER NOT NULL DEFAULT 0, `remindBefore` INTEGER NOT NULL DEFAULT 3, `remindAfter` INTEGER NOT NULL DEFAULT 7, `logoData` TEXT NOT NULL, `signatureData` TEXT NOT NULL, `footerNote` TEXT NOT NULL DEFAULT '', `socials` TEXT NOT NULL DEFAULT '', `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Because the key is TEXT rather than INTEGER PRIMARY KEY, each row keeps SQLite's hidden
        // rowid and the id must be provided by the inserting code; a second row with the same id
        // breaks the primary key constraint unless the insert uses a conflict strategy. dueDays is
        // the only nullable column in clients, while organizations.dueDays is NOT NULL, so code
        // reading a client must handle null there. person is an INTEGER with default 0 here,
        // unlike the TEXT person columns of tasks and time_entries.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `clients` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `contactPerson` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `address` TEXT NOT NULL, `taxId` TEXT NOT NULL, `currency` TEXT NOT NULL, `notes` TEXT NOT NULL, `person` INTEGER NOT NULL DEFAULT 0, `shippingAddress` TEXT NOT NULL DEFAULT '', `tags` TEXT NOT NULL DEFAULT '', `dueDays` INTEGER, `discountBp` INTEGER NOT NULL DEFAULT 0, `logoData` TEXT NOT NULL DEFAULT '', `archived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Indexing dirty lets queries that filter on that column use the index instead of scanning
        // the table. Twelve tables get an index of this same shape; organizations, taxes,
        // recurring, activity and places have a dirty column without an index, and notices has no
        // dirty column at all. The index must match the TableInfo.Index added for it in
        // onValidateSchema on uniqueness, columns and sort order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clients_dirty` ON `clients` (`dirty`)")
        // lowMilli is the only nullable column in services. cost, code and trackStock default to
        // 0, an empty string and 0, and kind defaults to 'SERVICE', so a row inserted without kind
        // reads back with that text rather than null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `services` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `category` TEXT NOT NULL, `unit` TEXT NOT NULL, `price` INTEGER NOT NULL, `taxable` INTEGER NOT NULL, `cost` INTEGER NOT NULL DEFAULT 0, `kind` TEXT NOT NULL DEFAULT 'SERVICE', `code` TEXT NOT NULL DEFAULT '', `trackStock` INTEGER NOT NULL DEFAULT 0, `lowMilli` INTEGER, `archived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_services_dirty` ON `services` (`dirty`)")
        // taxes has no DEFAULT clause, no nullable column and no index besides its key, so every
        // insert must supply all ten columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `taxes` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `rateBp` INTEGER NOT NULL, `compound` INTEGER NOT NULL, `enabledByDefault` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // documents has nine nullable columns: number, clientId, both snapshots, rateMicro,
        // projectId, placeId, sourceId and sentAt, so a row can exist without a number or a
        // client. items and taxes are NOT NULL TEXT with no default, so each insert must supply
        // text for them. Dates such as issueDate and dueDate are TEXT, so SQL comparisons and
        // ORDER BY on them are textual; they sort by date only when the stored format sorts that
        // way.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `type` TEXT NOT NULL, `status` TEXT NOT NULL, `number` TEXT, `clientId` TEXT, `clientSnapshot` TEXT, `businessSnapshot` TEXT, `items` TEXT NOT NULL, `taxes` TEXT NOT NULL, `currency` TEXT NOT NULL, `issueDate` TEXT NOT NULL, `dueDate` TEXT NOT NULL, `discountBp` INTEGER NOT NULL, `discountAmount` INTEGER NOT NULL, `subtotal` INTEGER NOT NULL, `discountTotal` INTEGER NOT NULL, `taxTotal` INTEGER NOT NULL, `total` INTEGER NOT NULL, `poNumber` TEXT NOT NULL, `notes` TEXT NOT NULL, `terms` TEXT NOT NULL, `proforma` INTEGER NOT NULL DEFAULT 0, `taxInclusive` INTEGER NOT NULL DEFAULT 0, `shipping` INTEGER NOT NULL DEFAULT 0, `fee` INTEGER NOT NULL DEFAULT 0, `feeName` TEXT NOT NULL DEFAULT '', `rateMicro` INTEGER, `voidReason` TEXT NOT NULL DEFAULT '', `projectId` TEXT, `placeId` TEXT, `sourceId` TEXT, `createdByName` TEXT NOT NULL, `sentAt` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // clientId is nullable, and SQLite also indexes rows whose value is null, so documents
        // without a client are still covered by this index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_documents_clientId` ON `documents` (`clientId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_documents_dirty` ON `documents` (`dirty`)")
        // In payments, clientId and both snapshots are NOT NULL while documentId is nullable,
        // which is the reverse of documents; a payment row can exist with no document but never
        // without a client id. voidReason is the only column with a default, while voided has none
        // and must be given on insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `number` TEXT NOT NULL, `documentId` TEXT, `clientId` TEXT NOT NULL, `clientSnapshot` TEXT NOT NULL, `businessSnapshot` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `invoiceTotal` INTEGER NOT NULL, `balanceAfter` INTEGER NOT NULL, `description` TEXT NOT NULL, `amount` INTEGER NOT NULL, `currency` TEXT NOT NULL, `method` TEXT NOT NULL, `reference` TEXT NOT NULL, `notes` TEXT NOT NULL, `paidOn` TEXT NOT NULL, `voided` INTEGER NOT NULL, `voidReason` TEXT NOT NULL DEFAULT '', `receivedBy` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // payments carries three indexes, on documentId, clientId and dirty, and each one must
        // also be listed in _indicesPayments or the schema check fails.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_documentId` ON `payments` (`documentId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_clientId` ON `payments` (`clientId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_dirty` ON `payments` (`dirty`)")
        // Although it looks like payments, adjustments makes documentId NOT NULL, gives voidReason
        // no default, and has method as its only nullable column; copying a column definition
        // between the two statements changes these rules.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `adjustments` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `kind` TEXT NOT NULL, `number` TEXT NOT NULL, `documentId` TEXT NOT NULL, `clientId` TEXT NOT NULL, `clientSnapshot` TEXT NOT NULL, `businessSnapshot` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `amount` INTEGER NOT NULL, `taxAmount` INTEGER NOT NULL, `currency` TEXT NOT NULL, `madeOn` TEXT NOT NULL, `reason` TEXT NOT NULL, `method` TEXT, `reference` TEXT NOT NULL, `voided` INTEGER NOT NULL, `voidReason` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // adjustments gets the same three index columns as payments: documentId, clientId and
        // dirty.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_adjustments_documentId` ON `adjustments` (`documentId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_adjustments_clientId` ON `adjustments` (`clientId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_adjustments_dirty` ON `adjustments` (`dirty`)")
        // projectId and orderId are nullable TEXT columns with no foreign key constraint, so
        // SQLite accepts null or any text in them and does not check that a matching row exists
        // elsewhere.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `spentOn` TEXT NOT NULL, `category` TEXT NOT NULL, `supplier` TEXT NOT NULL, `description` TEXT NOT NULL, `amount` INTEGER NOT NULL, `taxAmount` INTEGER NOT NULL, `currency` TEXT NOT NULL, `method` TEXT NOT NULL, `reference` TEXT NOT NULL, `projectId` TEXT, `orderId` TEXT, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_dirty` ON `expenses` (`dirty`)")
        // recurring has no index besides its key and no DEFAULT clause; endDate is its only
        // nullable column, while startDate and nextDate are NOT NULL TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recurring` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `clientId` TEXT NOT NULL, `sourceDocumentId` TEXT NOT NULL, `frequency` TEXT NOT NULL, `startDate` TEXT NOT NULL, `nextDate` TEXT NOT NULL, `endDate` TEXT, `active` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // activity and places are the two smallest tables, nine columns each; activity has
        // entityId as its only nullable column and no secondary index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `activity` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `entityType` TEXT NOT NULL, `entityId` TEXT, `message` TEXT NOT NULL, `actorName` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // notices is the only table without updatedAt, deleted and dirty; it has read and posted
        // instead, its time column is named at, and date is its only nullable column. Every
        // identifier is quoted with backticks, so the names are taken as written.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notices` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `kind` TEXT NOT NULL, `who` TEXT NOT NULL, `number` TEXT NOT NULL, `amount` INTEGER NOT NULL, `owed` INTEGER NOT NULL, `currency` TEXT NOT NULL, `date` TEXT, `message` TEXT NOT NULL, `route` TEXT NOT NULL, `at` INTEGER NOT NULL, `read` INTEGER NOT NULL, `posted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // No other table indexes orgId; this is also the only index in notices.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_notices_orgId` ON `notices` (`orgId`)")
        // suppliers repeats the contact columns of clients but has none of currency, person,
        // shippingAddress, tags, dueDays, discountBp or logoData, declares no defaults and no
        // nullable column, and is indexed only on dirty.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `suppliers` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `contactPerson` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `address` TEXT NOT NULL, `taxId` TEXT NOT NULL, `notes` TEXT NOT NULL, `archived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_suppliers_dirty` ON `suppliers` (`dirty`)")
        // places has no index besides its key, no default and no nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `places` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `archived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // projects has clientId and dueOn as its nullable columns; budget and rate are NOT NULL
        // INTEGER with no default, so both must be given on insert. clientId is not indexed here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `clientId` TEXT, `status` TEXT NOT NULL, `description` TEXT NOT NULL, `startOn` TEXT NOT NULL, `dueOn` TEXT, `currency` TEXT NOT NULL, `budget` INTEGER NOT NULL, `rate` INTEGER NOT NULL, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_projects_dirty` ON `projects` (`dirty`)")
        // tasks requires projectId and indexes it, unlike projects.clientId, which is nullable and
        // unindexed. dueOn and doneOn are the nullable columns, and milestone is a NOT NULL
        // INTEGER with no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `title` TEXT NOT NULL, `notes` TEXT NOT NULL, `status` TEXT NOT NULL, `priority` TEXT NOT NULL, `milestone` INTEGER NOT NULL, `dueOn` TEXT, `doneOn` TEXT, `person` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_projectId` ON `tasks` (`projectId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_dirty` ON `tasks` (`dirty`)")
        // time_entries also requires and indexes projectId; taskId and documentId are nullable,
        // and minutes and billable are NOT NULL INTEGER with no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `time_entries` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `taskId` TEXT, `person` TEXT NOT NULL, `minutes` INTEGER NOT NULL, `workedOn` TEXT NOT NULL, `note` TEXT NOT NULL, `billable` INTEGER NOT NULL, `documentId` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_time_entries_projectId` ON `time_entries` (`projectId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_time_entries_dirty` ON `time_entries` (`dirty`)")
        // orders has 39 columns, more than any other table, and eleven of them are nullable,
        // including clientId and supplierId, so the schema does not require either party. Unlike
        // documents, its taxInclusive and shipping columns have no default, so every insert must
        // supply them; received is NOT NULL TEXT while adjustmentId and doneOn may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `kind` TEXT NOT NULL, `status` TEXT NOT NULL, `number` TEXT, `clientId` TEXT, `supplierId` TEXT, `partySnapshot` TEXT, `businessSnapshot` TEXT, `items` TEXT NOT NULL, `taxes` TEXT NOT NULL, `currency` TEXT NOT NULL, `madeOn` TEXT NOT NULL, `dueOn` TEXT, `discountBp` INTEGER NOT NULL, `discountAmount` INTEGER NOT NULL, `taxInclusive` INTEGER NOT NULL, `shipping` INTEGER NOT NULL, `subtotal` INTEGER NOT NULL, `discountTotal` INTEGER NOT NULL, `taxTotal` INTEGER NOT NULL, `total` INTEGER NOT NULL, `reference` TEXT NOT NULL, `reason` TEXT NOT NULL, `notes` TEXT NOT NULL, `terms` TEXT NOT NULL, `sourceId` TEXT, `sourceNumber` TEXT NOT NULL, `placeId` TEXT, `received` TEXT NOT NULL, `adjustmentId` TEXT, `doneOn` TEXT, `voidReason` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `sentAt` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // orders gets four indexes, the most of any table: clientId, supplierId, sourceId and
        // dirty.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_clientId` ON `orders` (`clientId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_supplierId` ON `orders` (`supplierId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_sourceId` ON `orders` (`sourceId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_dirty` ON `orders` (`dirty`)")
        // stock_moves requires both itemId and placeId but indexes only itemId; placeId is NOT
        // NULL here while it is nullable in documents and orders. sourceId is its only nullable
        // column and is indexed, while sourceNumber is NOT NULL with no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_moves` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `placeId` TEXT NOT NULL, `kind` TEXT NOT NULL, `quantityMilli` INTEGER NOT NULL, `movedOn` TEXT NOT NULL, `sourceId` TEXT, `sourceNumber` TEXT NOT NULL, `note` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_moves_itemId` ON `stock_moves` (`itemId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_moves_sourceId` ON `stock_moves` (`sourceId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_moves_dirty` ON `stock_moves` (`dirty`)")
        // room_master_table is Room's own bookkeeping table, not one of the eighteen entity
        // tables, so it is left out of dropAllTables, the invalidation tracker and clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, so running createAllTables
        // again overwrites the stored hash rather than adding a second row. The value written is
        // the same string as the delegate's first hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'be00efea57a11351f6012c3f06b34037')")
      }

      // Drops the eighteen entity tables; their indexes go with them, since SQLite removes a
      // table's indexes when it drops the table. The order is free because no table declares a
      // foreign key. room_master_table survives, and the next createAllTables replaces its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `organizations`")
        connection.execSQL("DROP TABLE IF EXISTS `clients`")
        connection.execSQL("DROP TABLE IF EXISTS `services`")
        connection.execSQL("DROP TABLE IF EXISTS `taxes`")
        connection.execSQL("DROP TABLE IF EXISTS `documents`")
        connection.execSQL("DROP TABLE IF EXISTS `payments`")
        connection.execSQL("DROP TABLE IF EXISTS `adjustments`")
        connection.execSQL("DROP TABLE IF EXISTS `expenses`")
        connection.execSQL("DROP TABLE IF EXISTS `recurring`")
        connection.execSQL("DROP TABLE IF EXISTS `activity`")
        connection.execSQL("DROP TABLE IF EXISTS `notices`")
        connection.execSQL("DROP TABLE IF EXISTS `suppliers`")
        connection.execSQL("DROP TABLE IF EXISTS `places`")
        connection.execSQL("DROP TABLE IF EXISTS `projects`")
        connection.execSQL("DROP TABLE IF EXISTS `tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `time_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `orders`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_moves`")
      }

      // Nothing runs after creation and no seed rows are inserted, so a new database starts with
      // every table empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Called once the file is open and any creation or migration has finished.
      public override fun onOpen(connection: SQLiteConnection) {
        // Prepares the tracker returned by createInvalidationTracker on this connection; without
        // this step, observers of the tracked tables would not be told about changes.
        internalInitInvalidationTracker(connection)
      }

      // Called before Room runs the migration steps chosen for the stored version.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Drops triggers that carry Room's FTS sync naming; createAllTables creates no FTS table
        // and the shadow table map is empty, so there is normally nothing for it to drop here.
        dropFtsSyncTriggers(connection)
      }

      // No work after migrations; onValidateSchema is what confirms that the migrated tables have
      // the expected shape.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the eighteen tables in turn: for each it builds the expected TableInfo from the
      // entity definitions and compares it with TableInfo.read on the live connection. It returns
      // at the first mismatch, so when several tables are wrong only the first in this order is
      // reported and fixing it may reveal the next. A table missing from the file reads back with
      // no columns and fails. Only when all eighteen match does it return a valid result with a
      // null message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Map equality ignores insertion order, so reordering these put calls does not change
        // whether a table matches; what matters is that every column of the DDL has an entry with
        // the same name, not-null flag, key position and default.
        val _columnsOrganizations: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column takes the name, declared type, not-null flag, primary key position, default text
        // and where the definition comes from. Position 1 marks id as the first and only key
        // column, and every other column passes 0. Types are compared by SQLite type affinity, so
        // a type spelled differently with the same affinity still matches.
        _columnsOrganizations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("website", TableInfo.Column("website", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("taxId", TableInfo.Column("taxId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("brandColor", TableInfo.Column("brandColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The string default keeps its SQL quotes, as SQLite reports it for the column, while
        // numeric defaults such as 0 are written bare; changing a default in createAllTables
        // without changing its text here makes the comparison fail.
        _columnsOrganizations.put("accentColor", TableInfo.Column("accentColor", "TEXT", true, 0, "'#06C9C0'", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("gradient", TableInfo.Column("gradient", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("sells", TableInfo.Column("sells", "TEXT", true, 0, "'BOTH'", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("template", TableInfo.Column("template", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("invoicePrefix", TableInfo.Column("invoicePrefix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("receiptPrefix", TableInfo.Column("receiptPrefix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("quotePrefix", TableInfo.Column("quotePrefix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // dueDays is expected NOT NULL with no default here, whereas clients.dueDays is expected
        // nullable; the flags are checked per table, so the same column name can differ between
        // tables.
        _columnsOrganizations.put("dueDays", TableInfo.Column("dueDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("numberStyle", TableInfo.Column("numberStyle", "TEXT", true, 0, "'COMMA'", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("dateStyle", TableInfo.Column("dateStyle", "TEXT", true, 0, "'SHORT_MONTH'", TableInfo.CREATED_FROM_ENTITY))
        // numberDigits and numberStart expect the bare defaults 4 and 1, the same numbers written
        // in the DDL.
        _columnsOrganizations.put("numberDigits", TableInfo.Column("numberDigits", "INTEGER", true, 0, "4", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("numberStart", TableInfo.Column("numberStart", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("paymentDetails", TableInfo.Column("paymentDetails", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("defaultNotes", TableInfo.Column("defaultNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("defaultTerms", TableInfo.Column("defaultTerms", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("registrationNo", TableInfo.Column("registrationNo", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("taxInclusive", TableInfo.Column("taxInclusive", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("verifyCode", TableInfo.Column("verifyCode", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("emailReminders", TableInfo.Column("emailReminders", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("remindBefore", TableInfo.Column("remindBefore", "INTEGER", true, 0, "3", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("remindAfter", TableInfo.Column("remindAfter", "INTEGER", true, 0, "7", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("logoData", TableInfo.Column("logoData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("signatureData", TableInfo.Column("signatureData", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("footerNote", TableInfo.Column("footerNote", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("socials", TableInfo.Column("socials", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        // updatedAt, deleted and dirty close the column list of seventeen tables; notices is the
        // one table whose check expects none of them.
        _columnsOrganizations.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrganizations.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // organizations declares no foreign keys and no indexes, so both sets stay empty; the sets
        // read from the file must also be empty for the tables to count as equal.
        val _foreignKeysOrganizations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrganizations: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOrganizations: TableInfo = TableInfo("organizations", _columnsOrganizations, _foreignKeysOrganizations, _indicesOrganizations)
        // read inspects the table as it exists after creation or migration, not as createAllTables
        // would have made it, so a table created by an earlier schema is judged by its current
        // shape.
        val _existingOrganizations: TableInfo = read(connection, "organizations")
        // TableInfo equality covers the table name, the columns, the foreign keys and the indexes;
        // any difference leads into the failure branch, which ends the whole check.
        if (!_infoOrganizations.equals(_existingOrganizations)) {
          // The message is built with trimMargin, which strips everything up to and including each
          // leading '|'. For example, this yields "organizations(com.lanvera.app.data.Business).\n
          // Expected:\n", then the expected TableInfo, then "\n Found:\n", then what is on disk.
          // The table is named organizations, but the entity class is Business.
          return RoomOpenDelegate.ValidationResult(false, """
              |organizations(com.lanvera.app.data.Business).
              | Expected:
              |""".trimMargin() + _infoOrganizations + """
              |
              | Found:
              |""".trimMargin() + _existingOrganizations)
        }
        // clients follows the same steps as organizations and adds one expected index,
        // index_clients_dirty.
        val _columnsClients: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsClients.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("contactPerson", TableInfo.Column("contactPerson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("taxId", TableInfo.Column("taxId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("person", TableInfo.Column("person", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("shippingAddress", TableInfo.Column("shippingAddress", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("tags", TableInfo.Column("tags", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        // dueDays passes false for not-null, matching the bare INTEGER in the DDL; changing either
        // side alone fails the check.
        _columnsClients.put("dueDays", TableInfo.Column("dueDays", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("discountBp", TableInfo.Column("discountBp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("logoData", TableInfo.Column("logoData", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClients.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClients: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesClients: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index takes the name, the unique flag, the columns and their sort orders; false matches
        // the plain CREATE INDEX, and ASC matches SQLite's default order when the DDL names none.
        _indicesClients.add(TableInfo.Index("index_clients_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoClients: TableInfo = TableInfo("clients", _columnsClients, _foreignKeysClients, _indicesClients)
        val _existingClients: TableInfo = read(connection, "clients")
        if (!_infoClients.equals(_existingClients)) {
          // The message names the table and the entity class Client, followed by the expected and
          // found descriptions; the table name must match the one passed to TableInfo and read
          // above it.
          return RoomOpenDelegate.ValidationResult(false, """
              |clients(com.lanvera.app.data.Client).
              | Expected:
              |""".trimMargin() + _infoClients + """
              |
              | Found:
              |""".trimMargin() + _existingClients)
        }
        // services is checked next; its expected defaults for cost, kind, code and trackStock
        // mirror the DEFAULT clauses of its DDL.
        val _columnsServices: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsServices.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("price", TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("taxable", TableInfo.Column("taxable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("cost", TableInfo.Column("cost", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // kind expects the quoted default 'SERVICE', matching the DDL text exactly as SQLite
        // reports it.
        _columnsServices.put("kind", TableInfo.Column("kind", "TEXT", true, 0, "'SERVICE'", TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("code", TableInfo.Column("code", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("trackStock", TableInfo.Column("trackStock", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // lowMilli passes false for not-null and a null default, matching its bare INTEGER
        // declaration; it is the only such column in services.
        _columnsServices.put("lowMilli", TableInfo.Column("lowMilli", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsServices.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysServices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServices: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesServices.add(TableInfo.Index("index_services_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoServices: TableInfo = TableInfo("services", _columnsServices, _foreignKeysServices, _indicesServices)
        val _existingServices: TableInfo = read(connection, "services")
        if (!_infoServices.equals(_existingServices)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |services(com.lanvera.app.data.Service).
              | Expected:
              |""".trimMargin() + _infoServices + """
              |
              | Found:
              |""".trimMargin() + _existingServices)
        }
        // taxes expects no defaults and no indexes, and every column is not-null, so a nullable
        // column or an added index on disk would fail this check.
        val _columnsTaxes: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTaxes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("rateBp", TableInfo.Column("rateBp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("compound", TableInfo.Column("compound", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("enabledByDefault", TableInfo.Column("enabledByDefault", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTaxes.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTaxes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTaxes: MutableSet<TableInfo.Index> = mutableSetOf()
        // Every table's expectation is built from the same four parts: name, column map, foreign
        // key set and index set.
        val _infoTaxes: TableInfo = TableInfo("taxes", _columnsTaxes, _foreignKeysTaxes, _indicesTaxes)
        val _existingTaxes: TableInfo = read(connection, "taxes")
        if (!_infoTaxes.equals(_existingTaxes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |taxes(com.lanvera.app.data.Tax).
              | Expected:
              |""".trimMargin() + _infoTaxes + """
              |
              | Found:
              |""".trimMargin() + _existingTaxes)
        }
        // documents expects nine nullable columns and two indexes.
        val _columnsDocuments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsDocuments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // number passes false for not-null, so documents may be stored without a number; in
        // payments and adjustments the number column is expected NOT NULL.
        _columnsDocuments.put("number", TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("clientId", TableInfo.Column("clientId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("clientSnapshot", TableInfo.Column("clientSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("businessSnapshot", TableInfo.Column("businessSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("items", TableInfo.Column("items", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("taxes", TableInfo.Column("taxes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("issueDate", TableInfo.Column("issueDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("dueDate", TableInfo.Column("dueDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("discountBp", TableInfo.Column("discountBp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("discountAmount", TableInfo.Column("discountAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("subtotal", TableInfo.Column("subtotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("discountTotal", TableInfo.Column("discountTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("taxTotal", TableInfo.Column("taxTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("total", TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("poNumber", TableInfo.Column("poNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("terms", TableInfo.Column("terms", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // proforma, taxInclusive, shipping and fee expect the default 0, and feeName and
        // voidReason expect ''; taxInclusive and shipping also exist in orders but are expected
        // there with no default, so copying these lines into the orders block would fail.
        _columnsDocuments.put("proforma", TableInfo.Column("proforma", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("taxInclusive", TableInfo.Column("taxInclusive", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("shipping", TableInfo.Column("shipping", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("fee", TableInfo.Column("fee", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("feeName", TableInfo.Column("feeName", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        // rateMicro is nullable with no default, so a document may carry no value there.
        _columnsDocuments.put("rateMicro", TableInfo.Column("rateMicro", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("voidReason", TableInfo.Column("voidReason", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("projectId", TableInfo.Column("projectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("placeId", TableInfo.Column("placeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("sourceId", TableInfo.Column("sourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("createdByName", TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("sentAt", TableInfo.Column("sentAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocuments.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDocuments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDocuments: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both document indexes are non-unique, so many documents may share the same clientId or
        // dirty value.
        _indicesDocuments.add(TableInfo.Index("index_documents_clientId", false, listOf("clientId"), listOf("ASC")))
        _indicesDocuments.add(TableInfo.Index("index_documents_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoDocuments: TableInfo = TableInfo("documents", _columnsDocuments, _foreignKeysDocuments, _indicesDocuments)
        val _existingDocuments: TableInfo = read(connection, "documents")
        if (!_infoDocuments.equals(_existingDocuments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |documents(com.lanvera.app.data.Document).
              | Expected:
              |""".trimMargin() + _infoDocuments + """
              |
              | Found:
              |""".trimMargin() + _existingDocuments)
        }
        // payments expects one nullable column and three indexes.
        val _columnsPayments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPayments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("number", TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // documentId is the only column in payments whose not-null flag is false.
        _columnsPayments.put("documentId", TableInfo.Column("documentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("clientId", TableInfo.Column("clientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("clientSnapshot", TableInfo.Column("clientSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("businessSnapshot", TableInfo.Column("businessSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // invoiceTotal and balanceAfter are expected NOT NULL INTEGER with no default, so every
        // payment row must carry both numbers.
        _columnsPayments.put("invoiceTotal", TableInfo.Column("invoiceTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("balanceAfter", TableInfo.Column("balanceAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("amount", TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("method", TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("reference", TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("paidOn", TableInfo.Column("paidOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("voided", TableInfo.Column("voided", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // voidReason expects the default '', while the voided column before it has no default.
        _columnsPayments.put("voidReason", TableInfo.Column("voidReason", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("receivedBy", TableInfo.Column("receivedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPayments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPayments: MutableSet<TableInfo.Index> = mutableSetOf()
        // Three indexes are expected, matching the three CREATE INDEX statements for payments one
        // for one.
        _indicesPayments.add(TableInfo.Index("index_payments_documentId", false, listOf("documentId"), listOf("ASC")))
        _indicesPayments.add(TableInfo.Index("index_payments_clientId", false, listOf("clientId"), listOf("ASC")))
        _indicesPayments.add(TableInfo.Index("index_payments_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoPayments: TableInfo = TableInfo("payments", _columnsPayments, _foreignKeysPayments, _indicesPayments)
        val _existingPayments: TableInfo = read(connection, "payments")
        if (!_infoPayments.equals(_existingPayments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payments(com.lanvera.app.data.Payment).
              | Expected:
              |""".trimMargin() + _infoPayments + """
              |
              | Found:
              |""".trimMargin() + _existingPayments)
        }
        // adjustments expects one nullable column and three indexes.
        val _columnsAdjustments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAdjustments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("number", TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // documentId is expected NOT NULL here, unlike payments.documentId.
        _columnsAdjustments.put("documentId", TableInfo.Column("documentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("clientId", TableInfo.Column("clientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("clientSnapshot", TableInfo.Column("clientSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("businessSnapshot", TableInfo.Column("businessSnapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("amount", TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("taxAmount", TableInfo.Column("taxAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("madeOn", TableInfo.Column("madeOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // method is the only nullable column of adjustments, while payments.method is expected NOT
        // NULL.
        _columnsAdjustments.put("method", TableInfo.Column("method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("reference", TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("voided", TableInfo.Column("voided", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // voidReason expects a null default, matching the adjustments DDL, which declares no
        // DEFAULT for it, unlike payments.
        _columnsAdjustments.put("voidReason", TableInfo.Column("voidReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("createdByName", TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdjustments.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAdjustments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdjustments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAdjustments.add(TableInfo.Index("index_adjustments_documentId", false, listOf("documentId"), listOf("ASC")))
        _indicesAdjustments.add(TableInfo.Index("index_adjustments_clientId", false, listOf("clientId"), listOf("ASC")))
        _indicesAdjustments.add(TableInfo.Index("index_adjustments_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoAdjustments: TableInfo = TableInfo("adjustments", _columnsAdjustments, _foreignKeysAdjustments, _indicesAdjustments)
        val _existingAdjustments: TableInfo = read(connection, "adjustments")
        if (!_infoAdjustments.equals(_existingAdjustments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |adjustments(com.lanvera.app.data.Adjustment).
              | Expected:
              |""".trimMargin() + _infoAdjustments + """
              |
              | Found:
              |""".trimMargin() + _existingAdjustments)
        }
        // expenses expects two nullable columns and one index.
        val _columnsExpenses: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsExpenses.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("spentOn", TableInfo.Column("spentOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("supplier", TableInfo.Column("supplier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("amount", TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("taxAmount", TableInfo.Column("taxAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("method", TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("reference", TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // projectId and orderId are the nullable columns; no foreign key entries are added, so the
        // check also expects the table on disk to have none.
        _columnsExpenses.put("projectId", TableInfo.Column("projectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("orderId", TableInfo.Column("orderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("createdByName", TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExpenses.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExpenses: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesExpenses.add(TableInfo.Index("index_expenses_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoExpenses: TableInfo = TableInfo("expenses", _columnsExpenses, _foreignKeysExpenses, _indicesExpenses)
        val _existingExpenses: TableInfo = read(connection, "expenses")
        if (!_infoExpenses.equals(_existingExpenses)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |expenses(com.lanvera.app.data.Expense).
              | Expected:
              |""".trimMargin() + _infoExpenses + """
              |
              | Found:
              |""".trimMargin() + _existingExpenses)
        }
        // recurring expects no index; endDate is the only nullable column.
        val _columnsRecurring: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsRecurring.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("clientId", TableInfo.Column("clientId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // sourceDocumentId is expected NOT NULL, so every recurring row must name one.
        _columnsRecurring.put("sourceDocumentId", TableInfo.Column("sourceDocumentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("frequency", TableInfo.Column("frequency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("startDate", TableInfo.Column("startDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("nextDate", TableInfo.Column("nextDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("endDate", TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("active", TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurring.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecurring: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecurring: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecurring: TableInfo = TableInfo("recurring", _columnsRecurring, _foreignKeysRecurring, _indicesRecurring)
        val _existingRecurring: TableInfo = read(connection, "recurring")
        if (!_infoRecurring.equals(_existingRecurring)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recurring(com.lanvera.app.data.Recurring).
              | Expected:
              |""".trimMargin() + _infoRecurring + """
              |
              | Found:
              |""".trimMargin() + _existingRecurring)
        }
        // activity expects no index; entityId is the only nullable column.
        val _columnsActivity: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsActivity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("entityType", TableInfo.Column("entityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("entityId", TableInfo.Column("entityId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("message", TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("actorName", TableInfo.Column("actorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActivity.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysActivity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesActivity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoActivity: TableInfo = TableInfo("activity", _columnsActivity, _foreignKeysActivity, _indicesActivity)
        val _existingActivity: TableInfo = read(connection, "activity")
        if (!_infoActivity.equals(_existingActivity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |activity(com.lanvera.app.data.Activity).
              | Expected:
              |""".trimMargin() + _infoActivity + """
              |
              | Found:
              |""".trimMargin() + _existingActivity)
        }
        // notices differs most from the other checks: no updatedAt, deleted or dirty columns are
        // expected, date is nullable, and the single expected index is on orgId.
        val _columnsNotices: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsNotices.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("who", TableInfo.Column("who", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("number", TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("amount", TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("owed", TableInfo.Column("owed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // date passes false for not-null, the only such column in notices.
        _columnsNotices.put("date", TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("message", TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("route", TableInfo.Column("route", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("at", TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("read", TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotices.put("posted", TableInfo.Column("posted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotices: MutableSet<TableInfo.Index> = mutableSetOf()
        // index_notices_orgId is the one orgId index across all tables and must match its CREATE
        // INDEX statement.
        _indicesNotices.add(TableInfo.Index("index_notices_orgId", false, listOf("orgId"), listOf("ASC")))
        val _infoNotices: TableInfo = TableInfo("notices", _columnsNotices, _foreignKeysNotices, _indicesNotices)
        val _existingNotices: TableInfo = read(connection, "notices")
        if (!_infoNotices.equals(_existingNotices)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notices(com.lanvera.app.data.Notice).
              | Expected:
              |""".trimMargin() + _infoNotices + """
              |
              | Found:
              |""".trimMargin() + _existingNotices)
        }
        // suppliers expects no defaults, no nullable columns and only the dirty index.
        val _columnsSuppliers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSuppliers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("contactPerson", TableInfo.Column("contactPerson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("taxId", TableInfo.Column("taxId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSuppliers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSuppliers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSuppliers.add(TableInfo.Index("index_suppliers_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoSuppliers: TableInfo = TableInfo("suppliers", _columnsSuppliers, _foreignKeysSuppliers, _indicesSuppliers)
        val _existingSuppliers: TableInfo = read(connection, "suppliers")
        if (!_infoSuppliers.equals(_existingSuppliers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |suppliers(com.lanvera.app.data.Supplier).
              | Expected:
              |""".trimMargin() + _infoSuppliers + """
              |
              | Found:
              |""".trimMargin() + _existingSuppliers)
        }
        // places expects neither indexes nor defaults nor nullable columns.
        val _columnsPlaces: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlaces.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaces.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaces: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaces: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaces: TableInfo = TableInfo("places", _columnsPlaces, _foreignKeysPlaces, _indicesPlaces)
        val _existingPlaces: TableInfo = read(connection, "places")
        if (!_infoPlaces.equals(_existingPlaces)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |places(com.lanvera.app.data.Place).
              | Expected:
              |""".trimMargin() + _infoPlaces + """
              |
              | Found:
              |""".trimMargin() + _existingPlaces)
        }
        // projects expects two nullable columns and only the dirty index.
        val _columnsProjects: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsProjects.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // clientId is nullable and, because only the dirty index is listed, is not indexed in
        // projects.
        _columnsProjects.put("clientId", TableInfo.Column("clientId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("startOn", TableInfo.Column("startOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("dueOn", TableInfo.Column("dueOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // budget and rate are expected NOT NULL INTEGER with no default.
        _columnsProjects.put("budget", TableInfo.Column("budget", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("rate", TableInfo.Column("rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("createdByName", TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProjects.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProjects: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProjects: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesProjects.add(TableInfo.Index("index_projects_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoProjects: TableInfo = TableInfo("projects", _columnsProjects, _foreignKeysProjects, _indicesProjects)
        val _existingProjects: TableInfo = read(connection, "projects")
        if (!_infoProjects.equals(_existingProjects)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |projects(com.lanvera.app.data.Project).
              | Expected:
              |""".trimMargin() + _infoProjects + """
              |
              | Found:
              |""".trimMargin() + _existingProjects)
        }
        // tasks expects two nullable columns and two indexes.
        val _columnsTasks: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTasks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("projectId", TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("priority", TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("milestone", TableInfo.Column("milestone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("dueOn", TableInfo.Column("dueOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("doneOn", TableInfo.Column("doneOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // person is checked as TEXT NOT NULL here, while the column of the same name in clients is
        // INTEGER with default 0.
        _columnsTasks.put("person", TableInfo.Column("person", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        // Indexing projectId matches the required projectId column of tasks, which always holds a
        // value.
        _indicesTasks.add(TableInfo.Index("index_tasks_projectId", false, listOf("projectId"), listOf("ASC")))
        _indicesTasks.add(TableInfo.Index("index_tasks_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks)
        val _existingTasks: TableInfo = read(connection, "tasks")
        if (!_infoTasks.equals(_existingTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasks(com.lanvera.app.data.Task).
              | Expected:
              |""".trimMargin() + _infoTasks + """
              |
              | Found:
              |""".trimMargin() + _existingTasks)
        }
        // time_entries expects two nullable columns and two indexes.
        val _columnsTimeEntries: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTimeEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("projectId", TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("taskId", TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("person", TableInfo.Column("person", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // minutes is expected NOT NULL INTEGER with no default.
        _columnsTimeEntries.put("minutes", TableInfo.Column("minutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("workedOn", TableInfo.Column("workedOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("billable", TableInfo.Column("billable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("documentId", TableInfo.Column("documentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTimeEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTimeEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTimeEntries.add(TableInfo.Index("index_time_entries_projectId", false, listOf("projectId"), listOf("ASC")))
        _indicesTimeEntries.add(TableInfo.Index("index_time_entries_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoTimeEntries: TableInfo = TableInfo("time_entries", _columnsTimeEntries, _foreignKeysTimeEntries, _indicesTimeEntries)
        val _existingTimeEntries: TableInfo = read(connection, "time_entries")
        if (!_infoTimeEntries.equals(_existingTimeEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |time_entries(com.lanvera.app.data.TimeEntry).
              | Expected:
              |""".trimMargin() + _infoTimeEntries + """
              |
              | Found:
              |""".trimMargin() + _existingTimeEntries)
        }
        // orders expects eleven nullable columns and four indexes, the largest check in the
        // method.
        val _columnsOrders: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsOrders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // number may be null here, as in documents, while payments and adjustments require it.
        _columnsOrders.put("number", TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("clientId", TableInfo.Column("clientId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("supplierId", TableInfo.Column("supplierId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("partySnapshot", TableInfo.Column("partySnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("businessSnapshot", TableInfo.Column("businessSnapshot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("items", TableInfo.Column("items", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("taxes", TableInfo.Column("taxes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("madeOn", TableInfo.Column("madeOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("dueOn", TableInfo.Column("dueOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("discountBp", TableInfo.Column("discountBp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("discountAmount", TableInfo.Column("discountAmount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // taxInclusive and shipping pass a null default, matching the orders DDL, which declares
        // none; documents expects 0 for the same names.
        _columnsOrders.put("taxInclusive", TableInfo.Column("taxInclusive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("shipping", TableInfo.Column("shipping", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("subtotal", TableInfo.Column("subtotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("discountTotal", TableInfo.Column("discountTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("taxTotal", TableInfo.Column("taxTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("total", TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("reference", TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("terms", TableInfo.Column("terms", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("sourceId", TableInfo.Column("sourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("sourceNumber", TableInfo.Column("sourceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("placeId", TableInfo.Column("placeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // received is expected NOT NULL TEXT with no default.
        _columnsOrders.put("received", TableInfo.Column("received", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // adjustmentId and doneOn may be null.
        _columnsOrders.put("adjustmentId", TableInfo.Column("adjustmentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("doneOn", TableInfo.Column("doneOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("voidReason", TableInfo.Column("voidReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("createdByName", TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("sentAt", TableInfo.Column("sentAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        // Four indexes are expected: clientId, supplierId, sourceId and dirty, each non-unique and
        // ascending.
        _indicesOrders.add(TableInfo.Index("index_orders_clientId", false, listOf("clientId"), listOf("ASC")))
        _indicesOrders.add(TableInfo.Index("index_orders_supplierId", false, listOf("supplierId"), listOf("ASC")))
        _indicesOrders.add(TableInfo.Index("index_orders_sourceId", false, listOf("sourceId"), listOf("ASC")))
        _indicesOrders.add(TableInfo.Index("index_orders_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoOrders: TableInfo = TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders)
        val _existingOrders: TableInfo = read(connection, "orders")
        if (!_infoOrders.equals(_existingOrders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |orders(com.lanvera.app.data.Order).
              | Expected:
              |""".trimMargin() + _infoOrders + """
              |
              | Found:
              |""".trimMargin() + _existingOrders)
        }
        // stock_moves is the last table checked; one nullable column and three indexes are
        // expected.
        val _columnsStockMoves: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsStockMoves.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("orgId", TableInfo.Column("orgId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("itemId", TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // placeId is expected NOT NULL here, while documents and orders allow it to be null.
        _columnsStockMoves.put("placeId", TableInfo.Column("placeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // quantityMilli is expected NOT NULL INTEGER with no default.
        _columnsStockMoves.put("quantityMilli", TableInfo.Column("quantityMilli", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("movedOn", TableInfo.Column("movedOn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("sourceId", TableInfo.Column("sourceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("sourceNumber", TableInfo.Column("sourceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("createdByName", TableInfo.Column("createdByName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockMoves.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStockMoves: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockMoves: MutableSet<TableInfo.Index> = mutableSetOf()
        // itemId and sourceId are indexed but placeId is not, matching the three CREATE INDEX
        // statements for stock_moves.
        _indicesStockMoves.add(TableInfo.Index("index_stock_moves_itemId", false, listOf("itemId"), listOf("ASC")))
        _indicesStockMoves.add(TableInfo.Index("index_stock_moves_sourceId", false, listOf("sourceId"), listOf("ASC")))
        _indicesStockMoves.add(TableInfo.Index("index_stock_moves_dirty", false, listOf("dirty"), listOf("ASC")))
        val _infoStockMoves: TableInfo = TableInfo("stock_moves", _columnsStockMoves, _foreignKeysStockMoves, _indicesStockMoves)
        val _existingStockMoves: TableInfo = read(connection, "stock_moves")
        if (!_infoStockMoves.equals(_existingStockMoves)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |stock_moves(com.lanvera.app.data.StockMove).
              | Expected:
              |""".trimMargin() + _infoStockMoves + """
              |
              | Found:
              |""".trimMargin() + _existingStockMoves)
        }
        // Reached only after all eighteen tables matched; the null message means there is nothing
        // to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Names the tables Room watches for changes, so that observers of queries over them can be
   * notified. The shadow table map stays empty because no FTS tables exist, and the view map stays
   * empty because the schema declares no views. Changes to a table left out of this list would not
   * notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The eighteen names here match the tables of createAllTables one for one and in the same
    // order.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "organizations", "clients", "services", "taxes", "documents", "payments", "adjustments", "expenses", "recurring", "activity", "notices", "suppliers", "places", "projects", "tasks", "time_entries", "orders", "stock_moves")
  }

  /**
   * Deletes every row from the eighteen tables but keeps the tables, their indexes and
   * room_master_table. The false argument tells performClear that the schema declares no foreign
   * keys, which matches the empty foreign key sets in onValidateSchema.
   */
  public override fun clearAllTables() {
    super.performClear(false, "organizations", "clients", "services", "taxes", "documents", "payments", "adjustments", "expenses", "recurring", "activity", "notices", "suppliers", "places", "projects", "tasks", "time_entries", "orders", "stock_moves")
  }

  /**
   * Returns, for each DAO interface, the converter classes its implementation reports through
   * getRequiredConverters; Room uses this map to check that the converters the DAOs need are
   * supplied when the database is built. The map has one entry per DAO, eighteen in all.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(BusinessDao::class, BusinessDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ClientDao::class, ClientDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ServiceDao::class, ServiceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaxDao::class, TaxDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DocumentDao::class, DocumentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaymentDao::class, PaymentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdjustmentDao::class, AdjustmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExpenseDao::class, ExpenseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecurringDao::class, RecurringDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ActivityDao::class, ActivityDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NoticeDao::class, NoticeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SupplierDao::class, SupplierDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaceDao::class, PlaceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ProjectDao::class, ProjectDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TaskDao::class, TaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TimeDao::class, TimeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OrderDao::class, OrderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MoveDao::class, MoveDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so none of the automatic migrations needs a spec object and the map
   * given to createAutoMigrations is not read.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Lists the step migrations from version 1 through 6. Room chains steps by start and end
   * version, so a file at version 3 runs 3 to 4, then 4 to 5, then 5 to 6 and ends at version 6,
   * the version passed to the open delegate; a file already at 6 runs none. After the last step,
   * onValidateSchema checks the result.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // Each step is built with no arguments, and autoMigrationSpecs is not passed to any of them.
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl())
    _autoMigrations.add(AppDatabase_AutoMigration_2_3_Impl())
    _autoMigrations.add(AppDatabase_AutoMigration_3_4_Impl())
    _autoMigrations.add(AppDatabase_AutoMigration_4_5_Impl())
    // 5 to 6 is the last step; a version 7 needs the delegate's version, this list,
    // createAllTables and onValidateSchema to change together.
    _autoMigrations.add(AppDatabase_AutoMigration_5_6_Impl())
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, so repeated calls on the same database return the
   * same instance.
   */
  public override fun business(): BusinessDao = _businessDao.value

  public override fun clients(): ClientDao = _clientDao.value

  public override fun services(): ServiceDao = _serviceDao.value

  public override fun taxes(): TaxDao = _taxDao.value

  public override fun documents(): DocumentDao = _documentDao.value

  public override fun payments(): PaymentDao = _paymentDao.value

  public override fun adjustments(): AdjustmentDao = _adjustmentDao.value

  public override fun expenses(): ExpenseDao = _expenseDao.value

  public override fun recurring(): RecurringDao = _recurringDao.value

  public override fun activity(): ActivityDao = _activityDao.value

  public override fun notices(): NoticeDao = _noticeDao.value

  public override fun suppliers(): SupplierDao = _supplierDao.value

  public override fun places(): PlaceDao = _placeDao.value

  public override fun projects(): ProjectDao = _projectDao.value

  public override fun tasks(): TaskDao = _taskDao.value

  /**
   * times() returns the TimeDao held in _timeDao.
   */
  public override fun times(): TimeDao = _timeDao.value

  public override fun orders(): OrderDao = _orderDao.value

  /**
   * moves() returns the MoveDao held in _moveDao.
   */
  public override fun moves(): MoveDao = _moveDao.value
}
