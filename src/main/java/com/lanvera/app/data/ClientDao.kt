/*
 * Room DAO for clients, scoped by organization: watchAll streams an organization's non-deleted
 * clients sorted case-insensitively by name, while the overrides fill the RowDao contract for id
 * lookup, dirty rows, hard deletion and organization-wide wipe.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ClientDao : RowDao<Client> {
    @Query("select * from clients where organizationId = :org and deleted = 0 order by name collate nocase")
    fun watchAll(org: String): Flow<List<Client>>

    @Query("select * from clients where id in (:ids)")
    override suspend fun byIds(ids: List<String>): List<Client>

    /**
     * No deleted filter here, so soft-deleted rows still flagged dirty are returned too.
     */
    @Query("select * from clients where organizationId = :org and dirty = 1")
    override suspend fun dirty(org: String): List<Client>

    @Query("delete from clients where id in (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    @Query("delete from clients where organizationId = :org")
    override suspend fun deleteAll(org: String)
}
