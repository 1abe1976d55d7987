/*
 * Persists Project rows in the SQLite table projects through Room and reads them back, scoped by
 * organisation or by id. The constructor builds a single upsert adapter; the insert half and the
 * update half both bind a Project's sixteen fields in the same column order. Every read method
 * prepares a statement, binds its arguments, looks up column indexes by name, and then walks the
 * cursor row by row into Project objects using the same per-column conversions. Those conversions
 * are LocalDate to text and back through Converters, ProjectStatus to and from its constant name,
 * and Boolean to 1 or 0. One-shot calls run through performSuspending, and watchAll wraps the same
 * read in a Flow that re-queries when projects changes.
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
import com.lanvera.app.domain.ProjectStatus
import java.time.LocalDate
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements ProjectDao over the given RoomDatabase and keeps no mutable state after init, so one
 * instance can be shared by every caller of the database.
 */
public class ProjectDao_Impl(
  __db: RoomDatabase,
) : ProjectDao {
  /**
   * Every query and write runs on connections obtained from this database, inside
   * performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Supplies the LocalDate to text conversions for startOn and dueOn, in both directions. It is
   * created here directly, which is why getRequiredConverters returns no types.
   */
  private val __converters: Converters = Converters()

  /**
   * Holds the insert and update statements used by upsert. It is assigned once in init and reused
   * for every call.
   */
  private val __upsertAdapterOfProject: EntityUpsertAdapter<Project>
  init {
    this.__db = __db
    // Room's upsert adapter tries the insert first. If that insert hits a uniqueness conflict on
    // the row, it runs the update adapter for the same entity instead.
    this.__upsertAdapterOfProject = EntityUpsertAdapter<Project>(object : EntityInsertAdapter<Project>() {
      // Placeholders 1 to 16 follow the column list order exactly, and bind below must use the
      // same numbering.
      protected override fun createQuery(): String = "INSERT INTO `projects` (`id`,`orgId`,`name`,`clientId`,`status`,`description`,`startOn`,`dueOn`,`currency`,`budget`,`rate`,`createdByName`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills all sixteen placeholders from one Project. Nullable fields get SQL NULL rather than
      // a text value.
      protected override fun bind(statement: SQLiteStatement, entity: Project) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        // The value is copied into a local so the null check and the bind both see the same value.
        val _tmpClientId: String? = entity.clientId
        if (_tmpClientId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpClientId)
        }
        // The status is stored as its exact constant name, for example ACTIVE.
        // __ProjectStatus_stringToEnum reverses this on read.
        statement.bindText(5, __ProjectStatus_enumToString(entity.status))
        statement.bindText(6, entity.description)
        // Dates go through Converters.date. When it returns null, which can happen for an absent
        // dueOn, the column is bound as NULL.
        val _tmp: String? = __converters.date(entity.startOn)
        if (_tmp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp)
        }
        val _tmp_1: String? = __converters.date(entity.dueOn)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        statement.bindText(9, entity.currency)
        statement.bindLong(10, entity.budget)
        statement.bindLong(11, entity.rate)
        statement.bindText(12, entity.createdByName)
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
        // Booleans are stored as integers, true as 1 and false as 0. The reads treat any non-zero
        // value as true, and dirty() filters on dirty = 1.
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.dirty) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Project>() {
      // Overwrites every column, including id, on the row whose id matches. Placeholder 17 is the
      // WHERE key, so the statement has one more placeholder than the insert.
      protected override fun createQuery(): String = "UPDATE `projects` SET `id` = ?,`orgId` = ?,`name` = ?,`clientId` = ?,`status` = ?,`description` = ?,`startOn` = ?,`dueOn` = ?,`currency` = ?,`budget` = ?,`rate` = ?,`createdByName` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      // Binds the same sixteen values in the same order as the insert adapter, then the row key as
      // parameter 17.
      protected override fun bind(statement: SQLiteStatement, entity: Project) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.name)
        val _tmpClientId: String? = entity.clientId
        if (_tmpClientId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpClientId)
        }
        statement.bindText(5, __ProjectStatus_enumToString(entity.status))
        statement.bindText(6, entity.description)
        val _tmp: String? = __converters.date(entity.startOn)
        if (_tmp == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp)
        }
        val _tmp_1: String? = __converters.date(entity.dueOn)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        statement.bindText(9, entity.currency)
        statement.bindLong(10, entity.budget)
        statement.bindLong(11, entity.rate)
        statement.bindText(12, entity.createdByName)
        statement.bindLong(13, entity.createdAt)
        statement.bindLong(14, entity.updatedAt)
        val _tmp_2: Int = if (entity.deleted) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.dirty) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        // Binding entity.id here makes the update target the row that caused the insert conflict.
        statement.bindText(17, entity.id)
      }
    })
  }

  /**
   * Runs writable and inside a transaction, so a list of rows either all land or none do if a step
   * throws. An empty list writes nothing.
   */
  public override suspend fun upsert(rows: List<Project>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProject.upsert(_connection, rows)
  }

  /**
   * Returns the organisation's rows whose dirty flag is set. Deleted rows are included, because
   * only dirty and orgId are tested, so soft deletions are returned along with edits.
   */
  public override suspend fun dirty(org: String): List<Project> {
    val _sql: String = "SELECT * FROM projects WHERE dirty = 1 AND orgId = ?"
    // The two flags tell Room to run this read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement has a single placeholder, so only index 1 is ever bound.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        // Indexes are resolved by column name once, before the loop. A missing column throws here
        // instead of producing wrong values in each row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStartOn: Int = getColumnIndexOrThrow(_stmt, "startOn")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBudget: Int = getColumnIndexOrThrow(_stmt, "budget")
        val _columnIndexOfRate: Int = getColumnIndexOrThrow(_stmt, "rate")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Project> = mutableListOf()
        // step() advances one row at a time and returns false after the last one. No matches
        // yields an empty list rather than null.
        while (_stmt.step()) {
          val _item: Project
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpClientId: String?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          }
          val _tmpStatus: ProjectStatus
          // An unknown status text throws IllegalArgumentException, which aborts the whole read,
          // not just this row.
          _tmpStatus = __ProjectStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpStartOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartOn)
          }
          // startOn is non-nullable in Project. If the column is NULL, or Converters.toDate
          // returns null, the read fails with IllegalStateException.
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartOn = _tmp_1
          }
          val _tmpDueOn: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDueOn)
          }
          // dueOn may stay null, so toDate's result is used as is.
          _tmpDueOn = __converters.toDate(_tmp_2)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBudget: Long
          _tmpBudget = _stmt.getLong(_columnIndexOfBudget)
          val _tmpRate: Long
          _tmpRate = _stmt.getLong(_columnIndexOfRate)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_3: Int
          // Reads the stored integer and maps 0 to false and any other value to true, matching the
          // 1 or 0 written by bind.
          _tmp_3 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_3 != 0
          val _tmpDirty: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_4 != 0
          _item = Project(_tmpId,_tmpOrgId,_tmpName,_tmpClientId,_tmpStatus,_tmpDescription,_tmpStartOn,_tmpDueOn,_tmpCurrency,_tmpBudget,_tmpRate,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        // The list is the block's value, which performSuspending returns to the caller after the
        // finally has closed the statement.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches rows by primary key regardless of organisation, deleted or dirty state. Ids with no
   * row are simply absent, and the result order is whatever SQLite yields, not the order of ids.
   */
  public override suspend fun byIds(ids: List<String>): List<Project> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM projects WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one placeholder per id, separated by commas. For example, three ids give "IN (?,?,?)",
    // which is why the SQL is built per call instead of held as a constant.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // Binds ids in list order to placeholders 1, 2, 3 and so on. The count always equals the
        // number of placeholders appended above.
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStartOn: Int = getColumnIndexOrThrow(_stmt, "startOn")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBudget: Int = getColumnIndexOrThrow(_stmt, "budget")
        val _columnIndexOfRate: Int = getColumnIndexOrThrow(_stmt, "rate")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Project> = mutableListOf()
        while (_stmt.step()) {
          // The name _item_1 keeps the row variable separate from _item, the loop variable used
          // for binding ids.
          val _item_1: Project
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpClientId: String?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          }
          val _tmpStatus: ProjectStatus
          _tmpStatus = __ProjectStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpStartOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartOn = _tmp_1
          }
          val _tmpDueOn: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = __converters.toDate(_tmp_2)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBudget: Long
          _tmpBudget = _stmt.getLong(_columnIndexOfBudget)
          val _tmpRate: Long
          _tmpRate = _stmt.getLong(_columnIndexOfRate)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_3 != 0
          val _tmpDirty: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_4 != 0
          _item_1 = Project(_tmpId,_tmpOrgId,_tmpName,_tmpClientId,_tmpStatus,_tmpDescription,_tmpStartOn,_tmpDueOn,_tmpCurrency,_tmpBudget,_tmpRate,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the organisation's non-deleted projects and emits again whenever the projects table is
   * written through this database.
   */
  public override fun watchAll(org: String): Flow<List<Project>> {
    // Orders rows with a due date first, earliest due date first, and rows with no due date last.
    // Ties are broken by name ignoring case. For example, dueOn values NULL, 2, 1 come out as 1,
    // 2, NULL, because "dueOn IS NULL" sorts 0 before 1.
    val _sql: String = "SELECT * FROM projects WHERE deleted = 0 AND orgId = ? ORDER BY dueOn IS NULL, dueOn, name COLLATE NOCASE"
    // The false flag runs each re-query outside a transaction. The table name array is what Room
    // watches for invalidation.
    return createFlow(__db, false, arrayOf("projects")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStartOn: Int = getColumnIndexOrThrow(_stmt, "startOn")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfBudget: Int = getColumnIndexOrThrow(_stmt, "budget")
        val _columnIndexOfRate: Int = getColumnIndexOrThrow(_stmt, "rate")
        val _columnIndexOfCreatedByName: Int = getColumnIndexOrThrow(_stmt, "createdByName")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Project> = mutableListOf()
        while (_stmt.step()) {
          val _item: Project
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpClientId: String?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          }
          val _tmpStatus: ProjectStatus
          _tmpStatus = __ProjectStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpStartOn: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartOn)
          }
          val _tmp_1: LocalDate? = __converters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartOn = _tmp_1
          }
          val _tmpDueOn: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = __converters.toDate(_tmp_2)
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpBudget: Long
          _tmpBudget = _stmt.getLong(_columnIndexOfBudget)
          val _tmpRate: Long
          _tmpRate = _stmt.getLong(_columnIndexOfRate)
          val _tmpCreatedByName: String
          _tmpCreatedByName = _stmt.getText(_columnIndexOfCreatedByName)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_3 != 0
          val _tmpDirty: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_4 != 0
          _item = Project(_tmpId,_tmpOrgId,_tmpName,_tmpClientId,_tmpStatus,_tmpDescription,_tmpStartOn,_tmpDueOn,_tmpCurrency,_tmpBudget,_tmpRate,_tmpCreatedByName,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the listed rows outright in one transaction, across all organisations. Ids with no row
   * are ignored.
   */
  public override suspend fun hardDelete(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM projects WHERE id IN (")
    val _inputSize: Int = ids.size
    // The placeholder count must match ids.size, because the loop below binds exactly that many
    // values.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        for (_item in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the DELETE. It returns no rows, so the result is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the organisation in one statement, whatever its deleted or dirty state.
   */
  public override suspend fun deleteAll(org: String) {
    val _sql: String = "DELETE FROM projects WHERE orgId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, org)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when covers all five constants and has no else branch, so adding a ProjectStatus value
   * without a branch here stops this code from compiling.
   */
  private fun __ProjectStatus_enumToString(_value: ProjectStatus): String = when (_value) {
    ProjectStatus.PLANNED -> "PLANNED"
    ProjectStatus.ACTIVE -> "ACTIVE"
    ProjectStatus.PAUSED -> "PAUSED"
    ProjectStatus.DONE -> "DONE"
    ProjectStatus.CANCELLED -> "CANCELLED"
  }

  /**
   * The exact inverse of __ProjectStatus_enumToString. The match is case-sensitive, so "active" is
   * rejected just like any other unknown text.
   */
  private fun __ProjectStatus_stringToEnum(_value: String): ProjectStatus = when (_value) {
    "PLANNED" -> ProjectStatus.PLANNED
    "ACTIVE" -> ProjectStatus.ACTIVE
    "PAUSED" -> ProjectStatus.PAUSED
    "DONE" -> ProjectStatus.DONE
    "CANCELLED" -> ProjectStatus.CANCELLED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Returns an empty list because __converters is constructed in this class rather than supplied
     * from outside.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
