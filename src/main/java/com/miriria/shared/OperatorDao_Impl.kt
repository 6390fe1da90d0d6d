package com.miriria.shared

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Room implementation of OperatorDao. The @Query texts name the entity's properties (isActive,
 * createdAt); the statements here use the schema's columns (is_active, created_at).
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class OperatorDao_Impl(
  __db: RoomDatabase,
) : OperatorDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfOperatorEntity: EntityInsertAdapter<OperatorEntity>

  private val __updateAdapterOfOperatorEntity: EntityDeleteOrUpdateAdapter<OperatorEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOperatorEntity = object : EntityInsertAdapter<OperatorEntity>() {
      // nullif turns an id of 0 into NULL so SQLite assigns the next id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `operators` (`id`,`name`,`role`,`pin`,`is_active`,`created_at`,`created_by`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OperatorEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.role)
        statement.bindText(4, entity.pin)
        statement.bindLong(5, if (entity.isActive) 1L else 0L)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.createdBy)
      }
    }
    this.__updateAdapterOfOperatorEntity = object : EntityDeleteOrUpdateAdapter<OperatorEntity>() {
      // Every column is rewritten; the WHERE clause takes the same id, so an unknown id updates
      // nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `operators` SET `id` = ?,`name` = ?,`role` = ?,`pin` = ?,`is_active` = ?,`created_at` = ?,`created_by` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: OperatorEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.role)
        statement.bindText(4, entity.pin)
        statement.bindLong(5, if (entity.isActive) 1L else 0L)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.createdBy)
        statement.bindLong(8, entity.id)
      }
    }
  }

  public override suspend fun insert(operator: OperatorEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOperatorEntity.insertAndReturnId(_connection, operator)
  }

  public override suspend fun update(operator: OperatorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfOperatorEntity.handle(_connection, operator)
  }

  public override fun observeAll(): Flow<List<OperatorEntity>> {
    val _sql: String = "SELECT * FROM operators ORDER BY CASE role WHEN 'OWNER' THEN 0 ELSE 1 END ASC, created_at ASC"
    return createFlow(__db, false, arrayOf("operators")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readOperators(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeActive(): Flow<List<OperatorEntity>> {
    val _sql: String = "SELECT * FROM operators WHERE is_active = 1 ORDER BY CASE role WHEN 'OWNER' THEN 0 ELSE 1 END ASC, created_at ASC"
    return createFlow(__db, false, arrayOf("operators")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readOperators(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): OperatorEntity? {
    val _sql: String = "SELECT * FROM operators WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        readOperators(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: Long) {
    val _sql: String = "UPDATE operators SET is_active = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every remaining row of a SELECT * FROM operators statement.
   */
  private fun readOperators(_stmt: SQLiteStatement): List<OperatorEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
    val _columnIndexOfPin: Int = getColumnIndexOrThrow(_stmt, "pin")
    val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
    val _result: MutableList<OperatorEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(OperatorEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getText(_columnIndexOfRole),_stmt.getText(_columnIndexOfPin),_stmt.getLong(_columnIndexOfIsActive).toInt() != 0,_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getText(_columnIndexOfCreatedBy)))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
