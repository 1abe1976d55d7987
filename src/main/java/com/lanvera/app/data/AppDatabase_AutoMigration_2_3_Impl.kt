/*
 * Upgrades the schema from version 2 to 3. It adds four number and date formatting columns to
 * organizations, then creates the notices table and its orgId index, running the statements in
 * order on the given connection.
 */
package com.lanvera.app.data

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

class AppDatabase_AutoMigration_2_3_Impl : Migration(2, 3) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "ALTER TABLE `organizations` ADD COLUMN `numberStyle` TEXT NOT NULL DEFAULT 'COMMA'",
        )
        connection.execSQL(
            "ALTER TABLE `organizations` ADD COLUMN `dateStyle` TEXT NOT NULL DEFAULT 'SHORT_MONTH'",
        )
        // Existing organizations rows receive numberDigits 4 and numberStart 1.
        connection.execSQL(
            "ALTER TABLE `organizations` ADD COLUMN `numberDigits` INTEGER NOT NULL DEFAULT 4",
        )
        connection.execSQL(
            "ALTER TABLE `organizations` ADD COLUMN `numberStart` INTEGER NOT NULL DEFAULT 1",
        )
        // The column names, types and nullability must match the Notice entity exactly, because
        // Room checks the schema after migrating and fails on any difference.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `notices` (`id` TEXT NOT NULL, `orgId` TEXT NOT NULL, `kind` TEXT NOT NULL, " +
                "`who` TEXT NOT NULL, `number` TEXT NOT NULL, `amount` INTEGER NOT NULL, " +
                "`owed` INTEGER NOT NULL, `currency` TEXT NOT NULL, `date` TEXT, " +
                "`message` TEXT NOT NULL, `route` TEXT NOT NULL, `at` INTEGER NOT NULL, " +
                "`read` INTEGER NOT NULL, `posted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        )
        // The name follows Room's index_table_column pattern, so that check finds it. It also
        // speeds up queries that filter notices by orgId.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_notices_orgId` ON `notices` (`orgId`)",
        )
    }
}
