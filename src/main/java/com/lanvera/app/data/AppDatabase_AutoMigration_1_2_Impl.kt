/*
 * Upgrades the schema from version 1 to 2 by adding styling and selling columns to organizations
 * and kind and code columns to services. Every new column is NOT NULL, so each needs a DEFAULT to
 * fill existing rows, and SQLite rejects the ALTER without one.
 */
package com.lanvera.app.data

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

class AppDatabase_AutoMigration_1_2_Impl : Migration(1, 2) {
    override fun migrate(connection: SQLiteConnection) {
        connection.execSQL(
            "ALTER TABLE `organizations` ADD COLUMN `accentColor` TEXT NOT NULL DEFAULT '#06C9C0'",
        )
        connection.execSQL(
            "ALTER TABLE `organizations` ADD COLUMN `gradient` INTEGER NOT NULL DEFAULT 0",
        )
        connection.execSQL(
            "ALTER TABLE `organizations` ADD COLUMN `sells` TEXT NOT NULL DEFAULT 'BOTH'",
        )
        // Every existing services row becomes kind SERVICE with an empty code.
        connection.execSQL(
            "ALTER TABLE `services` ADD COLUMN `kind` TEXT NOT NULL DEFAULT 'SERVICE'",
        )
        connection.execSQL(
            "ALTER TABLE `services` ADD COLUMN `code` TEXT NOT NULL DEFAULT ''",
        )
    }
}
