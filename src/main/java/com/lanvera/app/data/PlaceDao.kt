/*
 * Room queries over places for one organisation: a live sorted list plus the RowDao sync queries.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaceDao : RowDao<Place> {
    /**
     * Active places come before archived ones because false sorts as 0. NOCASE folds only ASCII
     * letters, so "apple" and "Apple" sort together.
     */
    @Query("SELECT * FROM places WHERE orgId = :org AND deleted = 0 ORDER BY archived, name COLLATE NOCASE")
    fun watchAll(org: String): Flow<List<Place>>

    @Query("SELECT * FROM places WHERE orgId = :org AND dirty = 1")
    override suspend fun dirty(org: String): List<Place>

    @Query("SELECT * FROM places WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Place>

    @Query("DELETE FROM places WHERE orgId = :org")
    override suspend fun deleteAll(org: String)

    @Query("DELETE FROM places WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)
}
