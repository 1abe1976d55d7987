package com.lanvera.app.data

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Raising version needs a migration path from each older version, or Room refuses to open existing
 * databases.
 */
@Database(
    entities = [
        Organization::class, Client::class, Service::class, Project::class,
        Task::class, Order::class, Invoice::class, InvoiceLine::class,
        Payment::class, TimeEntry::class, Expense::class, Quote::class,
        Adjustment::class, Move::class, RecurringProfile::class, RecurringLine::class,
        Notice::class,
    ],
    version = 3,
    autoMigrations = [AutoMigration(from = 1, to = 2), AutoMigration(from = 2, to = 3)],
)
abstract class AppDatabase : RoomDatabase() {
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
