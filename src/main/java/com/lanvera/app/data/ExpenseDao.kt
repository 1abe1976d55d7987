/*
 * Room queries for the expenses table; the overrides give RowDao its sync reads and deletes for
 * this table, in the same shape as DocumentDao.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao : RowDao<Expense> {
    /** Hides soft-deleted rows; latest spending day first. */
    @Query("SELECT * FROM expenses WHERE deleted = 0 AND orgId = :org ORDER BY spentOn DESC, createdAt DESC")
    fun watchAll(org: String): Flow<List<Expense>>

    @Query("SELECT * FROM expenses WHERE dirty = 1 AND orgId = :org")
    override suspend fun dirty(org: String): List<Expense>

    /**
     * There is no deleted filter here, so soft-deleted expenses come back too.
     */
    @Query("SELECT * FROM expenses WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Expense>

    @Query("DELETE FROM expenses WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    /**
     * Removes every expense of the organization, soft-deleted or not.
     */
    @Query("DELETE FROM expenses WHERE orgId = :org")
    override suspend fun deleteAll(org: String)
}
