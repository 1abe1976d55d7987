package com.lanvera.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao interface NoticeDao {
    /**
     * A row whose id already exists is left untouched, so adding a reminder again keeps its read
     * and posted flags.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun add(rows: List<Notice>)

    /**
     * Read reminders drop out, and the newest are listed first.
     */
    @Query("SELECT * FROM reminders WHERE read = 0 ORDER BY at DESC")
    fun watch(): Flow<List<Notice>>

    /** Unread, and not yet taken to this phone's notification bar. */
    @Query("SELECT * FROM reminders WHERE read = 0 AND posted = 0")
    suspend fun fresh(): List<Notice>

    @Query("SELECT * FROM reminders WHERE read = 0 ORDER BY at DESC")
    suspend fun unread(): List<Notice>

    /** Unread and not yet posted. */
    @Query("SELECT * FROM reminders WHERE read = 0 AND posted = 0")
    fun watchNew(): Flow<List<Notice>>

    /**
     * Once marked, these rows no longer come back from fresh or watchNew.
     */
    @Query("UPDATE reminders SET posted = 1 WHERE id IN (:ids)")
    suspend fun posted(ids: List<String>)

    @Query("UPDATE reminders SET read = 1 WHERE id = :id")
    suspend fun read(id: String)

    @Query("UPDATE reminders SET read = 1")
    suspend fun readAll()

    /** Marks every reminder that leads to [route] as read. */
    @Query("UPDATE reminders SET read = 1, at = 0 WHERE route = :route")
    suspend fun settle(route: String)

    /** Drops reminders stamped before [before]. */
    @Query("DELETE FROM reminders WHERE at < :before")
    suspend fun prune(before: Long)

    /**
     * Only this org's reminders go. Rows for other orgs stay.
     */
    @Query("DELETE FROM reminders WHERE orgId = :org")
    suspend fun deleteAll(org: String)
}
