/*
 * Room DAO that binds the shared row operations to the services table and adds a live, name-sorted
 * list for each organization.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ServiceDao : RowDao<Service> {

    @Query("SELECT * FROM `services` WHERE `_dirty` = 1 AND `org_id` = :org")
    override suspend fun dirty(org: String): List<Service>

    @Query("SELECT * FROM `services` WHERE `id` IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Service>

    /**
     * Removes rows outright, whereas rows with `_deleted` set stay stored but are hidden from
     * watchAll.
     */
    @Query("DELETE FROM `services` WHERE `id` IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    @Query("DELETE FROM `services` WHERE `org_id` = :org")
    override suspend fun deleteAll(org: String)

    @Query("SELECT * FROM `services` WHERE `org_id` = :org AND `_deleted` = 0 ORDER BY `name`")
    fun watchAll(org: String): Flow<List<Service>>
}
