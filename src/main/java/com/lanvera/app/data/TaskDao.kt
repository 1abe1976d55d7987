package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao : RowDao<Task> {
    @Query("SELECT * FROM `task` WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Task>

    @Query("DELETE FROM `task` WHERE orgId = :org")
    override suspend fun deleteAll(org: String)

    @Query("SELECT * FROM `task` WHERE orgId = :org AND dirty = 1")
    override suspend fun dirty(org: String): List<Task>

    @Query("DELETE FROM `task` WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    /**
     * dueOn IS NULL yields 0 or 1, putting tasks without a due date last; createdAt orders tasks
     * sharing a due date.
     */
    @Query("SELECT * FROM `task` WHERE orgId = :org AND deleted = 0 ORDER BY dueOn IS NULL, dueOn, createdAt")
    fun watchAll(org: String): Flow<List<Task>>
}
