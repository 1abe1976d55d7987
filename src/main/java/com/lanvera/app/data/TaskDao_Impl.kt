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
import com.lanvera.app.domain.Priority
import com.lanvera.app.domain.TaskStatus
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TaskDao_Impl(
  private val db: RoomDatabase,
) : TaskDao {
  private val converters: Converters = Converters()

  private val upsertAdapterOfTask: EntityUpsertAdapter<Task>

  init {
    this.upsertAdapterOfTask = EntityUpsertAdapter<Task>(object : EntityInsertAdapter<Task>() {
      protected override fun createQuery(): String =
          "INSERT INTO `tasks` (`id`,`orgId`,`projectId`,`title`,`notes`,`status`,`priority`,`milestone`,`dueOn`,`doneOn`,`person`,`createdAt`,`updatedAt`,`deleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Task) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.projectId)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.notes)
        statement.bindText(6, __TaskStatus_enumToString(entity.status))
        statement.bindText(7, __Priority_enumToString(entity.priority))
        val _tmp: Int = if (entity.milestone) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpDueOn: LocalDate? = entity.dueOn
        val _tmp_1: String? = converters.date(_tmpDueOn)
        if (_tmp_1 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmp_1)
        }
        val _tmpDoneOn: LocalDate? = entity.doneOn
        val _tmp_2: String? = converters.date(_tmpDoneOn)
        if (_tmp_2 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_2)
        }
        statement.bindText(11, entity.person)
        statement.bindLong(12, entity.createdAt)
        statement.bindLong(13, entity.updatedAt)
        val _tmp_3: Int = if (entity.deleted) 1 else 0
        statement.bindLong(14, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.dirty) 1 else 0
        statement.bindLong(15, _tmp_4.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<Task>() {
      protected override fun createQuery(): String =
          "UPDATE `tasks` SET `id` = ?,`orgId` = ?,`projectId` = ?,`title` = ?,`notes` = ?,`status` = ?,`priority` = ?,`milestone` = ?,`dueOn` = ?,`doneOn` = ?,`person` = ?,`createdAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Task) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.orgId)
        statement.bindText(3, entity.projectId)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.notes)
        statement.bindText(6, __TaskStatus_enumToString(entity.status))
        statement.bindText(7, __Priority_enumToString(entity.priority))
        val _tmp: Int = if (entity.milestone) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpDueOn: LocalDate? = entity.dueOn
        val _tmp_1: String? = converters.date(_tmpDueOn)
        if (_tmp_1 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmp_1)
        }
        val _tmpDoneOn: LocalDate? = entity.doneOn
        val _tmp_2: String? = converters.date(_tmpDoneOn)
        if (_tmp_2 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_2)
        }
        statement.bindText(11, entity.person)
        statement.bindLong(12, entity.createdAt)
        statement.bindLong(13, entity.updatedAt)
        val _tmp_3: Int = if (entity.deleted) 1 else 0
        statement.bindLong(14, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.dirty) 1 else 0
        statement.bindLong(15, _tmp_4.toLong())
        statement.bindText(16, entity.id)
      }
    })
  }

  public override suspend fun upsert(rows: List<Task>): Unit = performSuspending(db, false, true)
      { _connection ->
    upsertAdapterOfTask.upsert(_connection, rows)
  }

  public override suspend fun dirty(org: String): List<Task> {
    val _sql: String = "SELECT * FROM tasks WHERE dirty = 1 AND orgId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMilestone: Int = getColumnIndexOrThrow(_stmt, "milestone")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfDoneOn: Int = getColumnIndexOrThrow(_stmt, "doneOn")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Task> = mutableListOf()
        while (_stmt.step()) {
          val _item: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStatus: TaskStatus
          _tmpStatus = __TaskStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpPriority: Priority
          _tmpPriority = __Priority_stringToEnum(_stmt.getText(_columnIndexOfPriority))
          val _tmpMilestone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMilestone).toInt()
          _tmpMilestone = _tmp != 0
          val _tmpDueOn: LocalDate?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = converters.toDate(_tmp_1)
          val _tmpDoneOn: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDoneOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDoneOn)
          }
          _tmpDoneOn = converters.toDate(_tmp_2)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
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
          _item =
              Task(_tmpId,_tmpOrgId,_tmpProjectId,_tmpTitle,_tmpNotes,_tmpStatus,_tmpPriority,_tmpMilestone,_tmpDueOn,_tmpDoneOn,_tmpPerson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun byIds(ids: List<String>): List<Task> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM tasks WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMilestone: Int = getColumnIndexOrThrow(_stmt, "milestone")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfDoneOn: Int = getColumnIndexOrThrow(_stmt, "doneOn")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Task> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStatus: TaskStatus
          _tmpStatus = __TaskStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpPriority: Priority
          _tmpPriority = __Priority_stringToEnum(_stmt.getText(_columnIndexOfPriority))
          val _tmpMilestone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMilestone).toInt()
          _tmpMilestone = _tmp != 0
          val _tmpDueOn: LocalDate?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = converters.toDate(_tmp_1)
          val _tmpDoneOn: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDoneOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDoneOn)
          }
          _tmpDoneOn = converters.toDate(_tmp_2)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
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
          _item_1 =
              Task(_tmpId,_tmpOrgId,_tmpProjectId,_tmpTitle,_tmpNotes,_tmpStatus,_tmpPriority,_tmpMilestone,_tmpDueOn,_tmpDoneOn,_tmpPerson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun watchAll(org: String): Flow<List<Task>> {
    val _sql: String =
        "SELECT * FROM tasks WHERE deleted = 0 AND orgId = ? ORDER BY dueOn IS NULL, dueOn, createdAt"
    return createFlow(db, false, arrayOf("tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, org)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrgId: Int = getColumnIndexOrThrow(_stmt, "orgId")
        val _columnIndexOfProjectId: Int = getColumnIndexOrThrow(_stmt, "projectId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMilestone: Int = getColumnIndexOrThrow(_stmt, "milestone")
        val _columnIndexOfDueOn: Int = getColumnIndexOrThrow(_stmt, "dueOn")
        val _columnIndexOfDoneOn: Int = getColumnIndexOrThrow(_stmt, "doneOn")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _result: MutableList<Task> = mutableListOf()
        while (_stmt.step()) {
          val _item: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrgId: String
          _tmpOrgId = _stmt.getText(_columnIndexOfOrgId)
          val _tmpProjectId: String
          _tmpProjectId = _stmt.getText(_columnIndexOfProjectId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStatus: TaskStatus
          _tmpStatus = __TaskStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpPriority: Priority
          _tmpPriority = __Priority_stringToEnum(_stmt.getText(_columnIndexOfPriority))
          val _tmpMilestone: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMilestone).toInt()
          _tmpMilestone = _tmp != 0
          val _tmpDueOn: LocalDate?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfDueOn)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfDueOn)
          }
          _tmpDueOn = converters.toDate(_tmp_1)
          val _tmpDoneOn: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDoneOn)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDoneOn)
          }
          _tmpDoneOn = converters.toDate(_tmp_2)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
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
          _item =
              Task(_tmpId,_tmpOrgId,_tmpProjectId,_tmpTitle,_tmpNotes,_tmpStatus,_tmpPriority,_tmpMilestone,_tmpDueOn,_tmpDoneOn,_tmpPerson,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hardDelete(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM tasks WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(org: String): Unit {
    val _sql: String = "DELETE FROM tasks WHERE orgId = ?"
    performSuspending(db, false, true) { _connection ->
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

  private fun __TaskStatus_enumToString(_value: TaskStatus): String = when (_value) {
    TaskStatus.TODO -> "TODO"
    TaskStatus.DOING -> "DOING"
    TaskStatus.DONE -> "DONE"
  }

  private fun __Priority_enumToString(_value: Priority): String = when (_value) {
    Priority.HIGH -> "HIGH"
    Priority.NORMAL -> "NORMAL"
    Priority.LOW -> "LOW"
  }

  private fun __TaskStatus_stringToEnum(_value: String): TaskStatus = when (_value) {
    "TODO" -> TaskStatus.TODO
    "DOING" -> TaskStatus.DOING
    "DONE" -> TaskStatus.DONE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  private fun __Priority_stringToEnum(_value: String): Priority = when (_value) {
    "HIGH" -> Priority.HIGH
    "NORMAL" -> Priority.NORMAL
    "LOW" -> Priority.LOW
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
