/*
 * Declares the Room database over eighteen entity tables and brings older files to version 6
 * through a chain of automatic migrations. Callers get an instance through open and then reach
 * each table's queries through the matching abstract DAO accessor.
 */
package com.lanvera.app.data

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The migrations must form an unbroken chain from 1 to the declared version. If version is raised
 * to 7 without a 6-to-7 step, Room fails when it opens a version 6 file, because it has no path to
 * upgrade it.
 */
@Database(
    entities = [
        Business::class, Client::class, Service::class, Tax::class,
        Document::class, Payment::class, Adjustment::class, Expense::class,
        Recurring::class, Activity::class, Notice::class, Supplier::class,
        Place::class, Project::class, Task::class, TimeEntry::class,
        Order::class, StockMove::class,
    ],
    version = 6,
    autoMigrations = [
        AutoMigration(from = 1, to = 2), AutoMigration(from = 2, to = 3), AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5), AutoMigration(from = 5, to = 6),
    ],
)
/**
 * Converters supplies the mappings for field types that SQLite cannot store directly, wherever
 * entities or DAO queries use them.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of each abstract accessor, and each one returns the DAO
     * for its tables.
     */
    abstract fun activity(): ActivityDao
    abstract fun business(): BusinessDao
    abstract fun clients(): ClientDao
    abstract fun services(): ServiceDao
    abstract fun projects(): ProjectDao
    abstract fun tasks(): TaskDao
    abstract fun documents(): DocumentDao
    abstract fun payments(): PaymentDao
    abstract fun times(): TimeDao
    abstract fun expenses(): ExpenseDao
    abstract fun orders(): OrderDao
    abstract fun adjustments(): AdjustmentDao
    abstract fun moves(): MoveDao
    abstract fun recurring(): RecurringDao
    abstract fun notices(): NoticeDao
    abstract fun places(): PlaceDao
    abstract fun suppliers(): SupplierDao
    abstract fun taxes(): TaxDao

    companion object {
        /**
         * Each call builds a new database object over lanvera.db; changing the name would open a
         * fresh, empty file.
         */
        fun open(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "lanvera.db").build()
    }
}
