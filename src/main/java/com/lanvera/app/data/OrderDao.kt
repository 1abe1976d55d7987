/*
 * Room queries over orders. All are tied to one organisation except the id-based ones. The list,
 * number and conversion queries skip soft-deleted rows, while the RowDao sync queries also see
 * them.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import com.lanvera.app.domain.OrderKind
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderDao : RowDao<Order> {
    /**
     * Room re-emits the list whenever the orders table changes, with the highest serverSeq first.
     */
    @Query("SELECT * FROM orders WHERE orgId = :org AND deleted = 0 ORDER BY serverSeq DESC")
    fun watchAll(org: String): Flow<List<Order>>

    @Query("SELECT * FROM orders WHERE orgId = :org AND dirty = 1")
    override suspend fun dirty(org: String): List<Order>

    @Query("SELECT * FROM orders WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Order>

    /**
     * Orders with a null number are skipped, so the result can be shorter than the number of live
     * orders of that kind.
     */
    @Query("SELECT number FROM orders WHERE orgId = :org AND kind = :kind AND deleted = 0 AND number IS NOT NULL")
    suspend fun numbers(org: String, kind: OrderKind): List<String>

    @Query("SELECT * FROM orders WHERE converted_from_id = :source AND deleted = 0")
    suspend fun from(source: String): List<Order>

    @Query("DELETE FROM orders WHERE orgId = :org")
    override suspend fun deleteAll(org: String)

    @Query("DELETE FROM orders WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)
}
