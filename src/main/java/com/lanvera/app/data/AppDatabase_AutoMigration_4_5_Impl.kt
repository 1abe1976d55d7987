/*
 * Moves the schema from version 4 to 5 by adding two text columns to organizations. Both are NOT
 * NULL with a default, so organization rows already stored get a value and stay valid.
 */
package com.lanvera.app.data

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

/**
 * Generated migration. Adds the organisation's footer note and
 * social links.
 */
@Suppress("unused", "ClassName", "CanBeVal", "PropertyName")
public class AppDatabase_AutoMigration_4_5_Impl : Migration(4, 5) {
  override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `footerNote` TEXT NOT NULL DEFAULT ''")
    connection.execSQL("ALTER TABLE `organizations` ADD COLUMN `socials` TEXT NOT NULL DEFAULT ''")
  }
}
