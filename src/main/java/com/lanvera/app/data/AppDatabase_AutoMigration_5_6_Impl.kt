/*
 * Moves the schema from version 5 to 6. migrate first adds columns to clients, services, documents
 * and expenses, then creates the suppliers, places, projects, tasks, time_entries, orders and
 * stock_moves tables, each followed by its indexes. The link columns added to existing tables are
 * nullable text defaulting to NULL, so rows written before version 6 have no project, place or
 * order. It expects the version 4 schema, since it alters expenses, which the 3-to-4 step creates.
 */
package com.lanvera.app.data

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

/**
 * Generated migration. Adds suppliers, places, projects, tasks, time
 * entries, orders and stock movements, and threads them through
 * clients, services, expenses and documents.
 */
@Suppress("unused", "ClassName", "CanBeVal", "PropertyName")
public class AppDatabase_AutoMigration_5_6_Impl : Migration(5, 6) {
  override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `clients` ADD COLUMN `logoData` TEXT NOT NULL DEFAULT ''")
    // Services already stored come out with trackStock 0 and lowMilli NULL, and every row written
    // before version 6 shares that state.
    connection.execSQL("ALTER TABLE `services` ADD COLUMN `trackStock` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `services` ADD COLUMN `lowMilli` INTEGER DEFAULT NULL")
    // projectId and placeId on documents, and projectId and orderId on expenses, are plain text
    // with no foreign key, so nothing in the schema stops them naming a row that is later removed.
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `projectId` TEXT DEFAULT NULL")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `placeId` TEXT DEFAULT NULL")
    connection.execSQL("ALTER TABLE `expenses` ADD COLUMN `projectId` TEXT DEFAULT NULL")
    connection.execSQL("ALTER TABLE `expenses` ADD COLUMN `orderId` TEXT DEFAULT NULL")
    // Every new table keys on a text id and carries orgId, createdAt, updatedAt, deleted and
    // dirty, the same bookkeeping columns as the tables added in the 3-to-4 step.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `suppliers` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `contactPerson` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `address` TEXT NOT NULL, `taxId` TEXT NOT NULL, `notes` TEXT NOT NULL, `archived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_suppliers_dirty` ON `suppliers` (`dirty`)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `places` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `archived` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `name` TEXT NOT NULL, `clientId` TEXT, `status` TEXT NOT NULL, `description` TEXT NOT NULL, `startOn` TEXT NOT NULL, `dueOn` TEXT, `currency` TEXT NOT NULL, `budget` INTEGER NOT NULL, `rate` INTEGER NOT NULL, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_projects_dirty` ON `projects` (`dirty`)")
    // tasks requires a projectId, while its dueOn and doneOn may be NULL. The projectId index
    // speeds lookups by projectId.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `title` TEXT NOT NULL, `notes` TEXT NOT NULL, `status` TEXT NOT NULL, `priority` TEXT NOT NULL, `milestone` INTEGER NOT NULL, `dueOn` TEXT, `doneOn` TEXT, `person` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_projectId` ON `tasks` (`projectId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_dirty` ON `tasks` (`dirty`)")
    // Duration is kept as whole minutes in an INTEGER column, for example 90 for an hour and a
    // half. taskId and documentId are optional, so an entry can stand under its project alone.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `time_entries` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `taskId` TEXT, `person` TEXT NOT NULL, `minutes` INTEGER NOT NULL, `workedOn` TEXT NOT NULL, `note` TEXT NOT NULL, `billable` INTEGER NOT NULL, `documentId` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_time_entries_projectId` ON `time_entries` (`projectId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_time_entries_dirty` ON `time_entries` (`dirty`)")
    // orders keeps items and taxes in single text columns and stores subtotal, discountTotal,
    // taxTotal and total beside them. Those totals are only as current as the last write that set
    // them. number and both snapshot columns may be NULL.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `kind` TEXT NOT NULL, `status` TEXT NOT NULL, `number` TEXT, `clientId` TEXT, `supplierId` TEXT, `partySnapshot` TEXT, `businessSnapshot` TEXT, `items` TEXT NOT NULL, `taxes` TEXT NOT NULL, `currency` TEXT NOT NULL, `madeOn` TEXT NOT NULL, `dueOn` TEXT, `discountBp` INTEGER NOT NULL, `discountAmount` INTEGER NOT NULL, `taxInclusive` INTEGER NOT NULL, `shipping` INTEGER NOT NULL, `subtotal` INTEGER NOT NULL, `discountTotal` INTEGER NOT NULL, `taxTotal` INTEGER NOT NULL, `total` INTEGER NOT NULL, `reference` TEXT NOT NULL, `reason` TEXT NOT NULL, `notes` TEXT NOT NULL, `terms` TEXT NOT NULL, `sourceId` TEXT, `sourceNumber` TEXT NOT NULL, `placeId` TEXT, `received` TEXT NOT NULL, `adjustmentId` TEXT, `doneOn` TEXT, `voidReason` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `sentAt` INTEGER, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    // Four indexes cover lookups by clientId, supplierId, sourceId and dirty. Nullable keys such
    // as clientId are indexed too, and SQLite keeps NULL entries in those indexes.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_clientId` ON `orders` (`clientId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_supplierId` ON `orders` (`supplierId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_sourceId` ON `orders` (`sourceId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_orders_dirty` ON `orders` (`dirty`)")
    // quantityMilli is an INTEGER, and nothing here constrains its sign. itemId and placeId are
    // required, while sourceId is optional.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_moves` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `placeId` TEXT NOT NULL, `kind` TEXT NOT NULL, `quantityMilli` INTEGER NOT NULL, `movedOn` TEXT NOT NULL, `sourceId` TEXT, `sourceNumber` TEXT NOT NULL, `note` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_moves_itemId` ON `stock_moves` (`itemId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_moves_sourceId` ON `stock_moves` (`sourceId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_moves_dirty` ON `stock_moves` (`dirty`)")
  }
}
