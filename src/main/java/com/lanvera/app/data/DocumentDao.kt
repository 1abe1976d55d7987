/*
 * Room queries for the documents table. Lists and numbering are scoped by organization, while
 * lookups and deletes by id are not, and the overrides supply RowDao's sync reads and deletes for
 * this table.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import com.lanvera.app.domain.DocType
import kotlinx.coroutines.flow.Flow

@Dao
interface DocumentDao : RowDao<Document> {
    /** Hides soft-deleted rows; newest issue date first. */
    @Query("SELECT * FROM documents WHERE deleted = 0 AND orgId = :org ORDER BY issueDate DESC, createdAt DESC")
    fun watchAll(org: String): Flow<List<Document>>

    /** Every number taken by this type in the org, soft-deleted rows included. */
    @Query("SELECT number FROM documents WHERE orgId = :org AND type = :type AND number IS NOT NULL")
    suspend fun numbers(org: String, type: DocType): List<String>

    /**
     * Rows still waiting to be sent for sync, soft-deleted ones included.
     */
    @Query("SELECT * FROM documents WHERE dirty = 1 AND orgId = :org")
    override suspend fun dirty(org: String): List<Document>

    /**
     * There is no deleted filter, so callers that hide soft-deleted documents must check the flag
     * themselves.
     */
    @Query("SELECT * FROM documents WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Document>

    /**
     * Removes rows outright, unlike the deleted flag that soft deletes set.
     */
    @Query("DELETE FROM documents WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    @Query("DELETE FROM documents WHERE orgId = :org")
    override suspend fun deleteAll(org: String)
}
