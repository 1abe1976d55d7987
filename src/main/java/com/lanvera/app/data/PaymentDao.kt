/*
 * Room queries over payments for one organisation: a live list, the RowDao sync queries, the
 * numbers in use and the paid total per document.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentDao : RowDao<Payment> {
    /**
     * Payments with the same paidOn value are ordered by descending number.
     */
    @Query("SELECT * FROM payments WHERE orgId = :org AND deleted = 0 ORDER BY paidOn DESC, number DESC")
    fun watchAll(org: String): Flow<List<Payment>>

    /**
     * There is no deleted filter, so soft-deleted payments that are still flagged dirty are
     * returned too.
     */
    @Query("SELECT * FROM payments WHERE orgId = :org AND dirty = 1")
    override suspend fun dirty(org: String): List<Payment>

    @Query("SELECT * FROM payments WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Payment>

    /**
     * Unlike the list query, this also returns numbers of deleted and voided payments.
     */
    @Query("SELECT number FROM payments WHERE orgId = :org")
    suspend fun numbers(org: String): List<String>

    /** Sum of the payments recorded against a document, voided ones left out. */
    @Query("SELECT COALESCE(SUM(amount),0) FROM payments WHERE documentId = :documentId AND voided = 0 AND deleted = 0")
    suspend fun paid(documentId: String): Long

    @Query("DELETE FROM payments WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    @Query("DELETE FROM payments WHERE orgId = :org")
    override suspend fun deleteAll(org: String)
}
