/*
 * Implements ExpenseDao on Room's SQLite driver API. Each query prepares a statement on a
 * connection Room supplies, binds its arguments by position, steps through the rows and closes the
 * statement in a finally block. Flow methods go through createFlow with the expenses table named,
 * so they re-run whenever that table changes. Suspend methods go through performSuspending, with
 * reads marked read-only and writes run in a transaction. The two whole-row reads share
 * readExpenses, and insert and update use adapters built once in init.
 */
package com.miriria.shared

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class ExpenseDao_Impl(
  __db: RoomDatabase,
) : ExpenseDao {
  private val __db: RoomDatabase

  /**
   * Its query uses nullif on the id so an entity with id 0 gets a rowid from SQLite.
   */
  private val __insertAdapterOfExpenseEntity: EntityInsertAdapter<ExpenseEntity>

  private val __updateAdapterOfExpenseEntity: EntityDeleteOrUpdateAdapter<ExpenseEntity>
  init {
    this.__db = __db
    // Bind positions 1 to 7 must follow the column list in createQuery exactly; a reordered column
    // would silently store values in the wrong fields.
    this.__insertAdapterOfExpenseEntity = object : EntityInsertAdapter<ExpenseEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `expenses` (`id`,`amount_cents`,`category_code`,`expense_date`,`note`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.amountCents)
        statement.bindText(3, entity.categoryCode)
        statement.bindText(4, entity.expenseDate)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
      }
    }
    // Every column is rewritten, id included, and the row is found by id. id is therefore bound
    // twice, at position 1 and at position 8 for the WHERE.
    this.__updateAdapterOfExpenseEntity = object : EntityDeleteOrUpdateAdapter<ExpenseEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `expenses` SET `id` = ?,`amount_cents` = ?,`category_code` = ?,`expense_date` = ?,`note` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.amountCents)
        statement.bindText(3, entity.categoryCode)
        statement.bindText(4, entity.expenseDate)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.createdAt)
        statement.bindLong(7, entity.updatedAt)
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * Runs in a write transaction; insertAndReturnId gives the rowid SQLite assigned, and an ABORT
   * conflict surfaces as an exception.
   */
  public override suspend fun insert(expense: ExpenseEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExpenseEntity.insertAndReturnId(_connection, expense)
  }

  /**
   * handle returns the rows changed by this entity, so the result is 0 when no row has expense.id
   * and 1 otherwise.
   */
  public override suspend fun update(expense: ExpenseEntity): Int = performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    _result += __updateAdapterOfExpenseEntity.handle(_connection, expense)
    _result
  }

  public override fun observeForDate(dateKey: String): Flow<List<ExpenseEntity>> {
    val _sql: String = "SELECT * FROM expenses WHERE expense_date = ? ORDER BY created_at DESC, id DESC"
    // The false argument means the query is not wrapped in a transaction; the table list decides
    // which writes make the Flow re-query.
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite bind indexes start at 1, matching the first ? in the SQL.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dateKey)
        readExpenses(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): ExpenseEntity? {
    val _sql: String = "SELECT * FROM expenses WHERE id = ? LIMIT 1"
    // Read-only and outside a transaction; LIMIT 1 allows at most one row, and firstOrNull turns
    // an empty result into null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        readExpenses(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeTotalForDate(dateKey: String): Flow<Long> {
    val _sql: String = "SELECT COALESCE(SUM(amount_cents), 0) FROM expenses WHERE expense_date = ?"
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dateKey)
        // An aggregate with no GROUP BY always returns one row, and COALESCE turns an empty day
        // into 0. The 0L branch only covers a statement that returns no row.
        if (_stmt.step()) _stmt.getLong(0) else 0L
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeCategorySummary(dateKey: String): Flow<List<ExpenseCategorySummary>> {
    val _sql: String = "SELECT category_code AS categoryCode, COALESCE(SUM(amount_cents), 0) AS totalCents FROM expenses WHERE expense_date = ? GROUP BY category_code ORDER BY totalCents DESC, category_code"
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dateKey)
        val _result: MutableList<ExpenseCategorySummary> = mutableListOf()
        while (_stmt.step()) {
          // Columns are read by position: 0 is category_code and 1 is the summed total, following
          // the SELECT order.
          _result.add(ExpenseCategorySummary(_stmt.getText(0), _stmt.getLong(1)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeTotalForRange(startDate: String, endDate: String): Flow<Long> {
    val _sql: String = "SELECT COALESCE(SUM(amount_cents), 0) FROM expenses WHERE expense_date BETWEEN ? AND ?"
    return createFlow(__db, false, arrayOf("expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startDate)
        // The second ? takes endDate; BETWEEN includes both ends, so "2024-05-01" to "2024-05-31"
        // covers the whole month.
        _argIndex = 2
        _stmt.bindText(_argIndex, endDate)
        if (_stmt.step()) _stmt.getLong(0) else 0L
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalForRange(startDate: String, endDate: String): Long {
    val _sql: String = "SELECT COALESCE(SUM(amount_cents), 0) FROM expenses WHERE expense_date BETWEEN ? AND ?"
    // One-shot read of the same sum as observeTotalForRange, run read-only without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindText(_argIndex, endDate)
        if (_stmt.step()) _stmt.getLong(0) else 0L
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long): Int {
    val _sql: String = "DELETE FROM expenses WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // step executes the DELETE. getTotalChangedRows then reports the rows this statement
        // removed on the same connection.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Column indexes are looked up by name because SELECT * gives no fixed order here; a missing
   * column throws rather than mapping wrong data.
   */
  private fun readExpenses(_stmt: SQLiteStatement): List<ExpenseEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amount_cents")
    val _columnIndexOfCategoryCode: Int = getColumnIndexOrThrow(_stmt, "category_code")
    val _columnIndexOfExpenseDate: Int = getColumnIndexOrThrow(_stmt, "expense_date")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
    val _result: MutableList<ExpenseEntity> = mutableListOf()
    while (_stmt.step()) {
      // Arguments are positional, so their order must match ExpenseEntity's constructor.
      _result.add(ExpenseEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfAmountCents),_stmt.getText(_columnIndexOfCategoryCode),_stmt.getText(_columnIndexOfExpenseDate),_stmt.getText(_columnIndexOfNote),_stmt.getLong(_columnIndexOfCreatedAt),_stmt.getLong(_columnIndexOfUpdatedAt)))
    }
    return _result
  }

  public companion object {
    /**
     * The entity needs no type converters, so Room is given an empty list.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
