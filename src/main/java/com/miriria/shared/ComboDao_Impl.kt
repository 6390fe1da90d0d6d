/*
 * Implements ComboDao on a RoomDatabase by preparing SQLiteStatement objects, binding arguments by
 * position and stepping them inside performSuspending blocks. Writes run writable inside a
 * transaction, reads run read-only, and observeCombos uses createFlow to re-run its query when
 * combo_defs changes. Two insert adapters map entities onto positional INSERT statements, and
 * readComboDefs turns a result into ComboDefEntity objects for both the list query and the
 * single-row query. The two composite methods run the interface's default bodies inside one outer
 * transaction.
 */
package com.miriria.shared

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class ComboDao_Impl(
  __db: RoomDatabase,
) : ComboDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfComboDefEntity: EntityInsertAdapter<ComboDefEntity>

  private val __insertAdapterOfComboItemEntity: EntityInsertAdapter<ComboItemEntity>
  init {
    this.__db = __db
    // An entity id of 0 is bound as-is and nullif turns it into NULL, so SQLite assigns the next
    // rowid; any other id is inserted explicitly, and a clash aborts with an exception.
    this.__insertAdapterOfComboDefEntity = object : EntityInsertAdapter<ComboDefEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `combo_defs` (`id`,`name`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?)"

      // Positions 1 to 4 follow the column list in createQuery, so a new column has to be added to
      // both in the same order.
      protected override fun bind(statement: SQLiteStatement, entity: ComboDefEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
      }
    }
    this.__insertAdapterOfComboItemEntity = object : EntityInsertAdapter<ComboItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `combo_items` (`id`,`combo_id`,`dish_id`,`quantity`) VALUES (nullif(?, 0),?,?,?)"

      // quantity is an Int on the entity but is bound as a 64-bit integer; getComboItems narrows
      // it back with toInt.
      protected override fun bind(statement: SQLiteStatement, entity: ComboItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.comboId)
        statement.bindLong(3, entity.dishId)
        statement.bindLong(4, entity.quantity.toLong())
      }
    }
  }

  /**
   * insertAndReturnId yields the rowid SQLite assigned, for example the new id chosen through
   * nullif when the entity id was 0.
   */
  public override suspend fun insertComboDef(combo: ComboDefEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComboDefEntity.insertAndReturnId(_connection, combo)
  }

  public override suspend fun insertComboItems(items: List<ComboItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfComboItemEntity.insert(_connection, items)
  }

  /**
   * The default body calls insertComboDef and then insertComboItems; running it inside this outer
   * transaction means an item insert that aborts also rolls back the new combo row.
   */
  public override suspend fun insertComboWithItems(combo: ComboDefEntity, items: List<ComboItemInput>): Long = performInTransactionSuspending(__db) {
    super@ComboDao_Impl.insertComboWithItems(combo, items)
  }

  public override suspend fun replaceComboItems(comboId: Long, items: List<ComboItemInput>): Unit = performInTransactionSuspending(__db) {
    super@ComboDao_Impl.replaceComboItems(comboId, items)
  }

  public override fun observeCombos(): Flow<List<ComboDefEntity>> {
    val _sql: String = "SELECT * FROM combo_defs ORDER BY created_at, id"
    // createFlow is given only combo_defs, so edits to combo_items alone do not make the flow
    // emit.
    return createFlow(__db, false, arrayOf("combo_defs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readComboDefs(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getComboDef(id: Long): ComboDefEntity? {
    val _sql: String = "SELECT * FROM combo_defs WHERE id = ? LIMIT 1"
    // The flags ask for read-only access without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // readComboDefs steps through every row, LIMIT 1 keeps that to at most one, and
        // firstOrNull gives null when no combo has the id.
        readComboDefs(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getComboItems(comboId: Long): List<ComboItemEntity> {
    val _sql: String = "SELECT * FROM combo_items WHERE combo_id = ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, comboId)
        // Columns are looked up by name once before the loop; a missing column throws instead of
        // reading a wrong index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfComboId: Int = getColumnIndexOrThrow(_stmt, "combo_id")
        val _columnIndexOfDishId: Int = getColumnIndexOrThrow(_stmt, "dish_id")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _result: MutableList<ComboItemEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(ComboItemEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfComboId),_stmt.getLong(_columnIndexOfDishId),_stmt.getLong(_columnIndexOfQuantity).toInt()))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateComboDef(
    id: Long,
    name: String,
    now: Long,
  ): Int {
    val _sql: String = "UPDATE combo_defs SET name = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
        // Counts the rows changed by the UPDATE, so 0 tells the caller that no combo has that id.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns how many item rows were removed, which is 0 for a combo without items or for an
   * unknown id.
   */
  public override suspend fun deleteComboItems(comboId: Long): Int = deleteById("DELETE FROM combo_items WHERE combo_id = ?", comboId)

  public override suspend fun deleteComboWithItems(id: Long): Int = deleteById("DELETE FROM combo_defs WHERE id = ?", id)

  /**
   * Shared by both delete methods: binds the single id parameter, steps the statement once and
   * reports the changed-row count, closing the statement even if step throws.
   */
  private suspend fun deleteById(_sql: String, id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, id)
      _stmt.step()
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads every remaining row of a statement the caller has already prepared and bound; the caller
   * also closes it.
   */
  private fun readComboDefs(_stmt: SQLiteStatement): List<ComboDefEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<ComboDefEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(ComboDefEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfName),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt)))
    }
    return _result
  }

  public companion object {
    /**
     * The list is empty because every column maps straight to a Long, Int or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
