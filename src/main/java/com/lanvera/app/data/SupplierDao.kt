/*
 * Declares the Room queries for the supplier table: the shared RowDao operations used for syncing,
 * plus a live list for screens; rows flagged deleted stay stored until hardDelete or deleteAll
 * removes them.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SupplierDao : RowDao<Supplier> {
    @Query("SELECT * FROM supplier WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Supplier>

    @Query("DELETE FROM supplier WHERE orgId = :org")
    override suspend fun deleteAll(org: String)

    @Query("SELECT * FROM supplier WHERE orgId = :org AND dirty = 1")
    override suspend fun dirty(org: String): List<Supplier>

    @Query("DELETE FROM supplier WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    /**
     * Room re-runs this Flow whenever the table changes; rows flagged deleted are hidden and
     * results sort by name.
     */
    @Query("SELECT * FROM supplier WHERE orgId = :org AND deleted = 0 ORDER BY name")
    fun watchAll(org: String): Flow<List<Supplier>>
}
