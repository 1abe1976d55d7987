/*
 * Reads and removes business rows through Room. The list queries follow the organization held in
 * session, while the rest take ids or an explicit org.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BusinessDao : RowDao<Business> {

    /**
     * With no session row the subquery yields NULL, and orgId = NULL is never true, so the list
     * comes back empty.
     */
    @Query("SELECT * FROM businesses WHERE deleted = 0 AND orgId = (SELECT orgId FROM session LIMIT 1) ORDER BY createdAt ASC")
    fun watchAll(): Flow<List<Business>>

    @Query("SELECT * FROM businesses WHERE deleted = 0 AND orgId = (SELECT orgId FROM session LIMIT 1)")
    suspend fun all(): List<Business>

    @Query("SELECT * FROM businesses WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Business>

    @Query("SELECT * FROM businesses WHERE dirty = 1 AND orgId = :org")
    override suspend fun dirty(org: String): List<Business>

    @Query("DELETE FROM businesses WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    @Query("DELETE FROM businesses WHERE orgId = :org")
    override suspend fun deleteAll(org: String)
}
