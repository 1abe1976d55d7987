package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao interface MoveDao : RowDao<StockMove> {

    /** How much is at each place, summed from the moves. */
    @Query(
        """SELECT m.itemId, m.placeId, SUM(m.quantityMilli) AS quantityMilli FROM stock_moves m
            JOIN stock_items i ON i.id = m.itemId
            WHERE m.org = :org AND m.deleted = 0 AND m.placeId IS NOT NULL AND i.performs = 0
            GROUP BY m.itemId, m.placeId"""
    )
    /**
     * Sums moves exactly as stored, skipping deleted moves, moves with no place, and items whose
     * performs flag is set.
     */
    fun watchLevels(org: String): Flow<List<Level>>

    @Query(
        """SELECT * FROM stock_moves WHERE itemId = :item AND deleted = 0
            ORDER BY movedAt DESC, createdAt DESC"""
    )
    /**
     * Newest first; createdAt orders moves that share the same movedAt.
     */
    fun watchItem(item: String): Flow<List<StockMove>>

    @Query(
        "SELECT * FROM stock_moves WHERE org = :org AND deleted = 0 " +
            "ORDER BY movedAt DESC, createdAt DESC LIMIT 60"
    )
    /**
     * Newest first, and never more than 60 rows.
     */
    fun watchRecent(org: String): Flow<List<StockMove>>

    /** The moves behind one source. */
    @Query("SELECT * FROM stock_moves WHERE source = :source AND deleted = 0 ORDER BY createdAt")
    suspend fun of(source: String): List<StockMove>

    /** How much of an item is at one place right now. */
    @Query(
        "SELECT COALESCE(SUM(quantityMilli), 0) FROM stock_moves " +
            "WHERE itemId = :item AND placeId = :place AND deleted = 0"
    )
    /**
     * COALESCE makes the result 0, not null, when no move matches.
     */
    suspend fun level(item: String, place: String?): Long

    /** The last move that brought an item in. */
    @Query(
        "SELECT id FROM stock_moves WHERE itemId = :item AND kind = 'in' AND deleted = 0 " +
            "ORDER BY movedAt DESC LIMIT 1"
    )
    /**
     * Null when the item has no undeleted 'in' move.
     */
    suspend fun lastIn(item: String): String?
}
