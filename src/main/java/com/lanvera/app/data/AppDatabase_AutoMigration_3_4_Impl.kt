/*
 * Moves an existing database from schema version 3 to 4 in place when Room opens it. migrate runs
 * its statements one after another on the given connection. It first adds new columns to
 * organizations, clients, services, documents and payments, then creates the adjustments and
 * expenses tables with their indexes. Rows already stored keep their data and take each new
 * column's default.
 */
package com.lanvera.app.data

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

/**
 * Generated migration. Adds organisation, client, service, document
 * and payment columns, the expense table, and the adjustment log.
 */
@Suppress("unused", "ClassName", "CanBeVal", "PropertyName")
public class AppDatabase_AutoMigration_3_4_Impl : Migration(3, 4) {
  /**
   * Each ADD COLUMN marked NOT NULL carries a DEFAULT, because SQLite refuses to add a NOT NULL
   * column without one. For example, an organization saved under version 3 reads back remindBefore
   * 3, remindAfter 7 and verifyCode 1.
   */
  override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `registrationNo` TEXT NOT NULL DEFAULT ''")
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `taxInclusive` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `verifyCode` INTEGER NOT NULL DEFAULT 1")
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `emailReminders` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `remindBefore` INTEGER NOT NULL DEFAULT 3")
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `remindAfter` INTEGER NOT NULL DEFAULT 7")
    connection.execSQL("ALTER TABLE `clients` ADD COLUMN `person` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `clients` ADD COLUMN `shippingAddress` TEXT NOT NULL DEFAULT ''")
    connection.execSQL("ALTER TABLE `clients` ADD COLUMN `tags` TEXT NOT NULL DEFAULT ''")
    // dueDays here and rateMicro below are the only added columns left nullable, so rows stored
    // before version 4 hold NULL in them rather than a number.
    connection.execSQL("ALTER TABLE `clients` ADD COLUMN `dueDays` INTEGER DEFAULT NULL")
    connection.execSQL("ALTER TABLE `clients` ADD COLUMN `discountBp` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `services` ADD COLUMN `cost` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `proforma` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `taxInclusive` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `shipping` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `fee` INTEGER NOT NULL DEFAULT 0")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `feeName` TEXT NOT NULL DEFAULT ''")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `rateMicro` INTEGER DEFAULT NULL")
    connection.execSQL("ALTER TABLE `documents` ADD COLUMN `voidReason` TEXT NOT NULL DEFAULT ''")
    connection.execSQL("ALTER TABLE `payments` ADD COLUMN `voidReason` TEXT NOT NULL DEFAULT ''")
    // The new tables declare no column defaults, so every insert must supply each NOT NULL column;
    // method is the one nullable column in adjustments. IF NOT EXISTS leaves a table already under
    // this name untouched, even if its columns differ.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `adjustments` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `kind` TEXT NOT NULL, `number` TEXT NOT NULL, `documentId` TEXT NOT NULL, `clientId` TEXT NOT NULL, `clientSnapshot` TEXT NOT NULL, `businessSnapshot` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `amount` INTEGER NOT NULL, `taxAmount` INTEGER NOT NULL, `currency` TEXT NOT NULL, `madeOn` TEXT NOT NULL, `reason` TEXT NOT NULL, `method` TEXT, `reference` TEXT NOT NULL, `voided` INTEGER NOT NULL, `voidReason` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    // Each index is created after its table, because CREATE INDEX fails on a table that does not
    // exist yet. The dirty index speeds queries filtered on that flag.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_adjustments_documentId` ON `adjustments` (`documentId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_adjustments_clientId` ON `adjustments` (`clientId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_adjustments_dirty` ON `adjustments` (`dirty`)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `spentOn` TEXT NOT NULL, `category` TEXT NOT NULL, `supplier` TEXT NOT NULL, `description` TEXT NOT NULL, `amount` INTEGER NOT NULL, `taxAmount` INTEGER NOT NULL, `currency` TEXT NOT NULL, `method` TEXT NOT NULL, `reference` TEXT NOT NULL, `createdByName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_dirty` ON `expenses` (`dirty`)")
  }
}
