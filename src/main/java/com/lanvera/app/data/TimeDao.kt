/*
 * Maps the RowDao operations for TimeEntry onto SQL against time_entries; id lists expand into IN
 * clauses, and the org-scoped queries filter on orgId.
 */
package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
public interface TimeDao : RowDao<TimeEntry> {
  @Query(value = "SELECT * FROM time_entries WHERE id IN (:ids)")
  public override suspend fun byIds(ids: List<String>): List<TimeEntry>

  @Query(value = "DELETE FROM time_entries WHERE orgId = :org")
  public override suspend fun deleteAll(org: String)

  @Query(value = "SELECT * FROM time_entries WHERE dirty = 1 AND orgId = :org")
  public override suspend fun dirty(org: String): List<TimeEntry>

  @Query(value = "DELETE FROM time_entries WHERE id IN (:ids)")
  public override suspend fun hardDelete(ids: List<String>)

  /**
   * Not an override; it hides soft-deleted entries and puts the latest date first.
   */
  @Query(value = "SELECT * FROM time_entries WHERE deleted = 0 AND orgId = :org ORDER BY date DESC")
  public fun watchAll(org: String): Flow<List<TimeEntry>>
}
