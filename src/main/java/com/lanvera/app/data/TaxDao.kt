/*
 * Queries the taxes table for one org, giving a live list of taxes not marked deleted, plus the
 * RowDao sync calls for dirty, fetched and purged rows.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TaxDao : RowDao<Tax> {
    @Query("DELETE FROM taxes WHERE orgId = :org") override suspend fun deleteAll(org: String)
    /**
     * Equal sortOrder values are ordered by name.
     */
    @Query("SELECT * FROM taxes WHERE orgId = :org AND deleted = 0 ORDER BY sortOrder, name")
    fun watchAll(org: String): Flow<List<Tax>>

    @Query("SELECT * FROM taxes WHERE orgId = :org AND deleted = 0")
    suspend fun all(org: String): List<Tax>

    /**
     * Has no orgId or deleted filter, so rows marked deleted and rows from any org are returned
     * too.
     */
    @Query("SELECT * FROM taxes WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Tax>

    @Query("SELECT * FROM taxes WHERE orgId = :org AND dirty = 1")
    override suspend fun dirty(org: String): List<Tax>

    @Query("DELETE FROM taxes WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)
}
