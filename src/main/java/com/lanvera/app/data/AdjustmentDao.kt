/*
 * Declares Room queries for the `adjustment` table. The shared `RowDao` operations (by id, dirty,
 * hard delete, delete by organization) are bound to SQL here, alongside reads that skip
 * soft-deleted rows.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import com.lanvera.app.domain.AdjustKind
import kotlinx.coroutines.flow.Flow

@Dao
interface AdjustmentDao : RowDao<Adjustment> {
    @Query("SELECT * FROM adjustment WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Adjustment>
    @Query("DELETE FROM adjustment WHERE orgId = :org")
    override suspend fun deleteAll(org: String)
    @Query("SELECT * FROM adjustment WHERE dirty = 1 AND orgId = :org")
    override suspend fun dirty(org: String): List<Adjustment>
    @Query("DELETE FROM adjustment WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)
    /**
     * Emits again on table changes and, unlike `dirty`, leaves out soft-deleted rows.
     */
    @Query("SELECT * FROM adjustment WHERE orgId = :org AND deleted = 0 ORDER BY updatedAt DESC")
    fun watchAll(org: String): Flow<List<Adjustment>>
    /** Numbers of the organization's non-deleted adjustments of the given kind. */
    @Query("SELECT number FROM adjustment WHERE orgId = :org AND kind = :kind AND deleted = 0")
    suspend fun numbers(org: String, kind: AdjustKind): List<String>
    /**
     * Filters only by `documentId`, not by organization, and returns the newest rows first.
     */
    @Query("SELECT * FROM adjustment WHERE documentId = :documentId AND deleted = 0 ORDER BY updatedAt DESC")
    suspend fun of(documentId: String): List<Adjustment>
}
