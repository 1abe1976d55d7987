/*
 * Room queries over the recurring table: watchAll streams one org's non-deleted schedules with the
 * soonest next run first, and the RowDao overrides serve sync by id, dirty flag or org.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

@Dao
interface RecurringDao : RowDao<Recurring> {
    @Query("SELECT * FROM recurring WHERE orgId = :org AND deleted = 0 ORDER BY nextDate ASC")
    fun watchAll(org: String): Flow<List<Recurring>>

    /** Active schedules whose next run is due on or before [today]. */
    @Query("SELECT * FROM recurring WHERE active = 1 AND deleted = 0 AND nextDate <= :today")
    suspend fun due(today: LocalDate): List<Recurring>

    /**
     * Matches soft-deleted rows too, since no deleted filter applies.
     */
    @Query("SELECT * FROM recurring WHERE id IN (:ids)")
    override suspend fun byIds(ids: List<String>): List<Recurring>

    @Query("SELECT * FROM recurring WHERE orgId = :org AND dirty = 1")
    override suspend fun dirty(org: String): List<Recurring>

    @Query("DELETE FROM recurring WHERE id IN (:ids)")
    override suspend fun hardDelete(ids: List<String>)

    /**
     * Removes every row for the org, including dirty ones.
     */
    @Query("DELETE FROM recurring WHERE orgId = :org")
    override suspend fun deleteAll(org: String)
}
