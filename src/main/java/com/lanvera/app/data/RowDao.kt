/*
 * Common sync operations that each table's Room DAO implements with its own queries; upsert
 * inserts new rows and updates rows whose key already exists.
 */
package com.lanvera.app.data

import androidx.room.Upsert

interface RowDao<T : SyncRow> {
    @Upsert
    suspend fun upsert(rows: List<T>)

    suspend fun dirty(org: String): List<T>

    suspend fun byIds(ids: List<String>): List<T>

    suspend fun hardDelete(ids: List<String>)

    suspend fun deleteAll(org: String)
}
