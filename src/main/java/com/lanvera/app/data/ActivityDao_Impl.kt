/*
 * Stores and reads `Activity` rows in the `activity` table through Room. Writes go through an
 * upsert adapter that pairs a nine-column INSERT with an UPDATE keyed on `id`. The suspending
 * reads and the observed read each prepare a statement, bind their arguments, look up column
 * positions by name, map every row to an `Activity` and close the statement in `finally`.
 * Suspending reads run read-only without a transaction, while writes run in a transaction.
 * Booleans live in the table as 0/1 integers, and `entityId` is the only column read or bound as
 * nullable.
 */
package com.lanvera.app.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class ActivityDao_Impl(
  private val db: RoomDatabase,
) : ActivityDao {
  /**
   * Upsert helper that runs the INSERT first and, when a row with the same key already exists,
   * falls back to the UPDATE below.
   */
  private val upsertAdapterOfActivity: EntityUpsertAdapter<Activity>

  init {
    this.upsertAdapterOfActivity = EntityUpsertAdapter<Activity>(
      object : EntityInsertAdapter<Activity>() {
        // The nine placeholders follow the column order that `bind` relies on, so adding or
        // reordering a column means changing both together.
        protected override fun createQuery(): String =
            "INSERT INTO `activity` (`id`,`orgId`,`entityType`,`entityId`,`message`,`actorName`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?)"

        // Binds positionally from 1 to 9 in the INSERT's column order. A null `entityId` is bound
        // as SQL NULL, and each Boolean becomes 1 or 0, so `deleted = true` is stored as 1.
        protected override fun bind(statement: SQLiteStatement, entity: Activity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.orgId)
          statement.bindText(3, entity.entityType)
          val _tmpEntityId: String? = entity.entityId
          if (_tmpEntityId == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpEntityId)
          }
          statement.bindText(5, entity.message)
          statement.bindText(6, entity.actorName)
          statement.bindLong(7, entity.updatedAt)
          val _tmp: Int = if (entity.deleted) 1 else 0
          statement.bindLong(8, _tmp.toLong())
          val _tmp_1: Int = if (entity.dirty) 1 else 0
          statement.bindLong(9, _tmp_1.toLong())
        }
      },
      object : EntityDeleteOrUpdateAdapter<Activity>() {
        // The UPDATE rewrites every column, `id` included, and matches the row through a tenth
        // placeholder in the WHERE clause.
        protected override fun createQuery(): String =
            "UPDATE `activity` SET `id` = ?,`orgId` = ?,`entityType` = ?,`entityId` = ?,`message` = ?,`actorName` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: Activity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.orgId)
          statement.bindText(3, entity.entityType)
          val _tmpEntityId: String? = entity.entityId
          if (_tmpEntityId == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpEntityId)
          }
          statement.bindText(5, entity.message)
          statement.bindText(6, entity.actorName)
          statement.bindLong(7, entity.updatedAt)
          val _tmp: Int = if (entity.deleted) 1 else 0
          statement.bindLong(8, _tmp.toLong())
          val _tmp_1: Int = if (entity.dirty) 1 else 0
          statement.bindLong(9, _tmp_1.toLong())
          // The same `id` goes into both SET and WHERE, so an update can never move a row to a
          // different key.
          statement.bindText(10, entity.id)
        }
      },
    )
  }

  /**
   * Writes the whole list inside one transaction, not read-only, so an exception partway through
   * leaves none of it applied.
   */
  public override suspend fun upsert(rows: List<Activity>): Unit = performSuspending(db, false, true) { _connection ->
    upsertAdapterOfActivity.upsert(_connection, rows)
  }

  /**
   * Returns the organization's rows whose `dirty` flag is 1. Soft-deleted rows are included,
   * because the query has no `deleted` filter.
   */
  public override suspend fun dirty(org: String): List<Activity> {
    val _sql: String = "SELECT * FROM activity WHERE dirty = 1 AND orgId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        // Column positions are resolved once, before the row loop, and a column missing from the
        // `SELECT *` result throws here instead of producing bad reads.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actorName")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Activity> = mutableListOf()
        // `step()` returns false after the last row, so an empty result yields an empty list.
        while (_stmt.step()) {
          val _item: Activity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpActorName: String
          _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, so a stored 2 gives `deleted = true`, just
          // like 1.
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          _item = Activity(_tmpId,_tmpOrgId,_tmpEntityType,_tmpEntityId,_tmpMessage,_tmpActorName,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in `finally` frees the statement even when binding or row mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Builds an IN clause with one placeholder per id, so three ids give `IN (?,?,?)`. Without an
   * ORDER BY, row order is unspecified, soft-deleted rows are included, and a duplicated id still
   * returns its row once.
   */
  public override suspend fun byIds(ids: List<String>): List<Activity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM activity WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds ids in list order starting at 1, which matches the placeholders appended above.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actorName")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Activity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Activity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpActorName: String
          _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          _item_1 = Activity(_tmpId,_tmpOrgId,_tmpEntityType,_tmpEntityId,_tmpMessage,_tmpActorName,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Re-runs the query and emits a fresh list whenever Room reports the `activity` table changed.
   * It yields at most 300 rows, newest `updatedAt` first, and soft-deleted rows are not filtered
   * out.
   */
  public override fun watchRecent(org: String): Flow<List<Activity>> {
    val _sql: String = "SELECT * FROM activity WHERE orgId = ? ORDER BY updatedAt DESC LIMIT 300"
    return createFlow(db, false, arrayOf("activity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actorName")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Activity> = mutableListOf()
        while (_stmt.step()) {
          val _item: Activity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpActorName: String
          _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          _item = Activity(_tmpId,_tmpOrgId,_tmpEntityType,_tmpEntityId,_tmpMessage,_tmpActorName,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Physically removes the listed rows whatever their `deleted` or `dirty` flags, using the same
   * one-placeholder-per-id IN clause as `byIds`.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM activity WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single `step()` executes the DELETE, and the number of removed rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the organization, dirty or soft-deleted ones included, in one statement
   * inside a transaction.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM activity WHERE orgId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports no type converters, since every column is bound and read as text or a long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
