/*
 * Stores and reads a point-of-sale setup in SQLite through Room: the settings row, dish
 * categories, dishes, table sections, dining tables and key/value metadata. Writes use prebuilt
 * insert and update adapters or hand-bound DELETE and UPDATE statements. Each write runs through
 * performSuspending with read-only false and transaction true, so it is atomic. One-shot reads run
 * through performSuspending on a read-only connection with no transaction; each prepares its SQL,
 * binds arguments by 1-based index, steps through rows and copies columns into entity objects.
 * Observers wrap the same kind of query in createFlow, which reruns it and emits a fresh full
 * result whenever one of its listed tables changes. Every prepared statement is closed in a
 * finally block, so a failure while mapping a row does not leave the statement open.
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
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds no state that changes between calls: the database handle and all ten adapters are fixed in
 * init, and every method builds its own statement, so calls only share the connections the
 * RoomDatabase hands out.
 */
public class PosDao_Impl(
  __db: RoomDatabase,
) : PosDao {
  /**
   * Passed to every performSuspending and createFlow call. It supplies the connection each block
   * runs on and, for the flows, the per-table change tracking that makes them re-query.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters, one per entity type written here. Each one pairs an INSERT OR REPLACE
   * statement with a bind method that fills the placeholders in the order of the column list. A
   * row whose key already exists is replaced rather than raising a conflict.
   */
  private val __insertAdapterOfShopSettingsEntity: EntityInsertAdapter<ShopSettingsEntity>

  private val __insertAdapterOfDishCategoryEntity: EntityInsertAdapter<DishCategoryEntity>

  private val __insertAdapterOfDishEntity: EntityInsertAdapter<DishEntity>

  private val __insertAdapterOfTableSectionEntity: EntityInsertAdapter<TableSectionEntity>

  private val __insertAdapterOfDiningTableEntity: EntityInsertAdapter<DiningTableEntity>

  private val __insertAdapterOfAppMetadataEntity: EntityInsertAdapter<AppMetadataEntity>

  /**
   * Update adapters, each matching one row by its id and rewriting every column. An entity whose
   * id matches no row changes nothing and raises no error, and the update methods below return
   * Unit, so that case is silent to callers.
   */
  private val __updateAdapterOfDishCategoryEntity: EntityDeleteOrUpdateAdapter<DishCategoryEntity>

  private val __updateAdapterOfDishEntity: EntityDeleteOrUpdateAdapter<DishEntity>

  private val __updateAdapterOfTableSectionEntity: EntityDeleteOrUpdateAdapter<TableSectionEntity>

  private val __updateAdapterOfDiningTableEntity: EntityDeleteOrUpdateAdapter<DiningTableEntity>
  init {
    this.__db = __db
    // The settings insert binds the id exactly as given, with no nullif. Both settings readers
    // below select only id = 1, so a settings entity saved under any other id, for example 2, is
    // stored but never returned by either reader.
    this.__insertAdapterOfShopSettingsEntity = object : EntityInsertAdapter<ShopSettingsEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `shop_settings` (`id`,`shop_name`,`phone_number`,`business_mode`,`member_enabled`,`member_discount_per_mille`,`stored_value_enabled`,`reservation_protection_minutes`,`printer_ip`,`printer_port`,`auto_print`,`kitchen_print_enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ShopSettingsEntity) {
        // The placeholder numbers must follow the column order in createQuery: 1 is id and 12 is
        // kitchen_print_enabled. Changing one list without the other silently writes values into
        // the wrong columns.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.shopName)
        statement.bindText(3, entity.phoneNumber)
        statement.bindText(4, entity.businessMode)
        // Booleans are stored as integer 1 or 0. The readers turn them back with != 0, and
        // observeEnabledCategories and observeEnabledTables filter on enabled = 1, which matches
        // the 1 written here.
        val _tmp: Int = if (entity.memberEnabled) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.memberDiscountPerMille.toLong())
        val _tmp_1: Int = if (entity.storedValueEnabled) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindLong(8, entity.reservationProtectionMinutes.toLong())
        statement.bindText(9, entity.printerIp)
        statement.bindLong(10, entity.printerPort.toLong())
        val _tmp_2: Int = if (entity.autoPrint) 1 else 0
        statement.bindLong(11, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.kitchenPrintEnabled) 1 else 0
        statement.bindLong(12, _tmp_3.toLong())
      }
    }
    this.__insertAdapterOfDishCategoryEntity = object : EntityInsertAdapter<DishCategoryEntity>() {
      // nullif(?, 0) sends an id of 0 to SQLite as NULL, leaving the key for the database to
      // choose. A non-zero id is stored as given, so OR REPLACE overwrites the existing row with
      // that id. For example, a category with id 0 is added as a new row, while one with id 3
      // replaces row 3.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `dish_categories` (`id`,`name`,`sort_order`,`enabled`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DishCategoryEntity) {
        // The raw id is bound even for new rows. The nullif in the SQL, not this line, decides
        // that 0 means "assign one".
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.__insertAdapterOfDishEntity = object : EntityInsertAdapter<DishEntity>() {
      // Dishes follow the same rule: an id of 0 means a new row. category_id is bound as a plain
      // Long, and nothing in this statement checks that the category exists.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `dishes` (`id`,`category_id`,`name`,`price_cents`,`on_sale`,`sold_out`,`sort_order`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DishEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.categoryId)
        statement.bindText(3, entity.name)
        // Prices travel as a whole number in price_cents, read back with getLong, so the value is
        // not rounded in either direction.
        statement.bindLong(4, entity.priceCents)
        val _tmp: Int = if (entity.onSale) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.soldOut) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindLong(7, entity.sortOrder.toLong())
      }
    }
    this.__insertAdapterOfTableSectionEntity = object : EntityInsertAdapter<TableSectionEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `table_sections` (`id`,`name`,`sort_order`,`enabled`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TableSectionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.__insertAdapterOfDiningTableEntity = object : EntityInsertAdapter<DiningTableEntity>() {
      // Dining tables use the same nullif rule. section_id is written exactly as the entity
      // carries it and is the column countTablesInSection filters on.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `dining_tables` (`id`,`name`,`suggested_guest_count`,`enabled`,`sort_order`,`section_id`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DiningTableEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.suggestedGuestCount.toLong())
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.sortOrder.toLong())
        statement.bindLong(6, entity.sectionId)
      }
    }
    this.__insertAdapterOfAppMetadataEntity = object : EntityInsertAdapter<AppMetadataEntity>() {
      // The metadata insert binds both key and value as text. getMetadata and metadataCount find
      // rows by this key, and key is back-quoted in every statement that names it.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `app_metadata` (`key`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AppMetadataEntity) {
        statement.bindText(1, entity.key)
        statement.bindText(2, entity.value)
      }
    }
    this.__updateAdapterOfDishCategoryEntity = object : EntityDeleteOrUpdateAdapter<DishCategoryEntity>() {
      // Placeholders 1 and 5 both take entity.id, so SET id = ? writes back the same value the
      // WHERE matched and the key never moves. OR ABORT means that if the new values break a
      // constraint, SQLite backs out this statement's change and reports an error.
      protected override fun createQuery(): String = "UPDATE OR ABORT `dish_categories` SET `id` = ?,`name` = ?,`sort_order` = ?,`enabled` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DishCategoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        // This WHERE placeholder uses the entity's current id. An id that was never inserted, or
        // 0, matches no row.
        statement.bindLong(5, entity.id)
      }
    }
    this.__updateAdapterOfDishEntity = object : EntityDeleteOrUpdateAdapter<DishEntity>() {
      // Rewrites all seven dish columns of the row with this id, including category_id, so moving
      // a dish to another category goes through this adapter.
      protected override fun createQuery(): String = "UPDATE OR ABORT `dishes` SET `id` = ?,`category_id` = ?,`name` = ?,`price_cents` = ?,`on_sale` = ?,`sold_out` = ?,`sort_order` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DishEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.categoryId)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.priceCents)
        val _tmp: Int = if (entity.onSale) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmp_1: Int = if (entity.soldOut) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        statement.bindLong(7, entity.sortOrder.toLong())
        // The eighth placeholder is the WHERE id. The seven before it follow the SET list order,
        // ending with sort_order.
        statement.bindLong(8, entity.id)
      }
    }
    this.__updateAdapterOfTableSectionEntity = object : EntityDeleteOrUpdateAdapter<TableSectionEntity>() {
      // Works the same way as the category update, on table_sections: the id is set to itself and
      // the row is matched by that id.
      protected override fun createQuery(): String = "UPDATE OR ABORT `table_sections` SET `id` = ?,`name` = ?,`sort_order` = ?,`enabled` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TableSectionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.sortOrder.toLong())
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.id)
      }
    }
    this.__updateAdapterOfDiningTableEntity = object : EntityDeleteOrUpdateAdapter<DiningTableEntity>() {
      // Rewrites a dining table's name, guest count, enabled flag, sort order and section_id,
      // matching the row by id.
      protected override fun createQuery(): String = "UPDATE OR ABORT `dining_tables` SET `id` = ?,`name` = ?,`suggested_guest_count` = ?,`enabled` = ?,`sort_order` = ?,`section_id` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DiningTableEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.suggestedGuestCount.toLong())
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.sortOrder.toLong())
        statement.bindLong(6, entity.sectionId)
        // The seventh placeholder, the WHERE id, follows the six SET values. Placeholder 1 also
        // carries the id, so the key stays the same.
        statement.bindLong(7, entity.id)
      }
    }
  }

  /**
   * Replaces the whole settings row in one write transaction. Observers of shop_settings re-query
   * once the change is committed.
   */
  public override suspend fun saveShopSettings(settings: ShopSettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfShopSettingsEntity.insert(_connection, settings)
  }

  /**
   * Returns the row id that insertAndReturnId reports for this insert. When the category's id was
   * 0, this is the key the database assigned, which the caller needs for later updates and
   * deletes.
   */
  public override suspend fun insertCategory(category: DishCategoryEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDishCategoryEntity.insertAndReturnId(_connection, category)
  }

  /**
   * Inserts the whole list in a single transaction: if one row fails, the exception leaves the
   * block and no row from this call is kept. An empty list writes nothing.
   */
  public override suspend fun insertCategories(categories: List<DishCategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDishCategoryEntity.insert(_connection, categories)
  }

  /**
   * Returns the row id that insertAndReturnId reports for this dish. For an id of 0, this is the
   * newly assigned key.
   */
  public override suspend fun insertDish(dish: DishEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDishEntity.insertAndReturnId(_connection, dish)
  }

  /**
   * A batch insert of dishes in one transaction, with the same all-or-none outcome as
   * insertCategories.
   */
  public override suspend fun insertDishes(dishes: List<DishEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDishEntity.insert(_connection, dishes)
  }

  /**
   * Adds or replaces a section and returns the row id that insertAndReturnId reports. An id of 0
   * asks the database for a new key.
   */
  public override suspend fun insertTableSection(section: TableSectionEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTableSectionEntity.insertAndReturnId(_connection, section)
  }

  /**
   * Adds or replaces one dining table and returns the row id that insertAndReturnId reports for
   * it.
   */
  public override suspend fun insertTable(table: DiningTableEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDiningTableEntity.insertAndReturnId(_connection, table)
  }

  /**
   * Inserts every table in the list within one transaction, so a failure part way through keeps
   * none of them.
   */
  public override suspend fun insertTables(tables: List<DiningTableEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDiningTableEntity.insert(_connection, tables)
  }

  /**
   * Saves a metadata pair with INSERT OR REPLACE, so a conflict on a constrained column replaces
   * the stored row rather than failing.
   */
  public override suspend fun saveMetadata(metadata: AppMetadataEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAppMetadataEntity.insert(_connection, metadata)
  }

  /**
   * Updates the category that has the same id. The count of matched rows is not returned, so
   * callers cannot tell an unknown id from a successful change.
   */
  public override suspend fun updateCategory(category: DishCategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDishCategoryEntity.handle(_connection, category)
  }

  /**
   * Overwrites the stored dish with the entity's values, matched by id. An unmatched id is a
   * silent no-op.
   */
  public override suspend fun updateDish(dish: DishEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDishEntity.handle(_connection, dish)
  }

  /**
   * Updates one section by id inside a write transaction.
   */
  public override suspend fun updateTableSection(section: TableSectionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTableSectionEntity.handle(_connection, section)
  }

  /**
   * Updates one dining table by id. Flows registered on dining_tables re-emit afterwards.
   */
  public override suspend fun updateTable(table: DiningTableEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDiningTableEntity.handle(_connection, table)
  }

  /**
   * Emits the settings row with id 1, or null while there is none, and emits again after each
   * change to shop_settings. The false passed to createFlow runs the query without wrapping it in
   * a transaction.
   */
  public override fun observeShopSettings(): Flow<ShopSettingsEntity?> {
    val _sql: String = "SELECT * FROM shop_settings WHERE id = 1"
    // Only shop_settings is listed, so writes to any other table do not re-run this query.
    return createFlow(__db, false, arrayOf("shop_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name rather than position, so SELECT * still maps correctly if
        // the table's physical column order differs. A column missing from the result throws here,
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfShopName: Int = getColumnIndexOrThrow(_stmt, "shop_name")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
        val _columnIndexOfBusinessMode: Int = getColumnIndexOrThrow(_stmt, "business_mode")
        val _columnIndexOfMemberEnabled: Int = getColumnIndexOrThrow(_stmt, "member_enabled")
        val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
        val _columnIndexOfStoredValueEnabled: Int = getColumnIndexOrThrow(_stmt, "stored_value_enabled")
        val _columnIndexOfReservationProtectionMinutes: Int = getColumnIndexOrThrow(_stmt, "reservation_protection_minutes")
        val _columnIndexOfPrinterIp: Int = getColumnIndexOrThrow(_stmt, "printer_ip")
        val _columnIndexOfPrinterPort: Int = getColumnIndexOrThrow(_stmt, "printer_port")
        val _columnIndexOfAutoPrint: Int = getColumnIndexOrThrow(_stmt, "auto_print")
        val _columnIndexOfKitchenPrintEnabled: Int = getColumnIndexOrThrow(_stmt, "kitchen_print_enabled")
        val _result: ShopSettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The id is read as a 64-bit integer and narrowed to the entity's Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpShopName: String
          _tmpShopName = _stmt.getText(_columnIndexOfShopName)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpBusinessMode: String
          _tmpBusinessMode = _stmt.getText(_columnIndexOfBusinessMode)
          val _tmpMemberEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMemberEnabled).toInt()
          // Any non-zero stored value reads as true, so a 2 written by other SQL would also count
          // as enabled. Only 0 reads as false.
          _tmpMemberEnabled = _tmp != 0
          val _tmpMemberDiscountPerMille: Int
          _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
          val _tmpStoredValueEnabled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfStoredValueEnabled).toInt()
          _tmpStoredValueEnabled = _tmp_1 != 0
          val _tmpReservationProtectionMinutes: Int
          _tmpReservationProtectionMinutes = _stmt.getLong(_columnIndexOfReservationProtectionMinutes).toInt()
          val _tmpPrinterIp: String
          _tmpPrinterIp = _stmt.getText(_columnIndexOfPrinterIp)
          val _tmpPrinterPort: Int
          _tmpPrinterPort = _stmt.getLong(_columnIndexOfPrinterPort).toInt()
          val _tmpAutoPrint: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAutoPrint).toInt()
          _tmpAutoPrint = _tmp_2 != 0
          val _tmpKitchenPrintEnabled: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfKitchenPrintEnabled).toInt()
          _tmpKitchenPrintEnabled = _tmp_3 != 0
          // The arguments are positional and must stay in the entity's constructor order, which
          // here matches the insert's column order.
          _result = ShopSettingsEntity(_tmpId,_tmpShopName,_tmpPhoneNumber,_tmpBusinessMode,_tmpMemberEnabled,_tmpMemberDiscountPerMille,_tmpStoredValueEnabled,_tmpReservationProtectionMinutes,_tmpPrinterIp,_tmpPrinterPort,_tmpAutoPrint,_tmpKitchenPrintEnabled)
        } else {
          _result = null
        }
        // The labeled return passes the entity out of the createFlow block. The finally below
        // still runs and closes the statement first.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot form of observeShopSettings: the same query and row mapping, run once on a
   * read-only connection with no transaction.
   */
  public override suspend fun getShopSettings(): ShopSettingsEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM shop_settings WHERE id = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfShopName: Int = getColumnIndexOrThrow(_stmt, "shop_name")
      val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phone_number")
      val _columnIndexOfBusinessMode: Int = getColumnIndexOrThrow(_stmt, "business_mode")
      val _columnIndexOfMemberEnabled: Int = getColumnIndexOrThrow(_stmt, "member_enabled")
      val _columnIndexOfMemberDiscountPerMille: Int = getColumnIndexOrThrow(_stmt, "member_discount_per_mille")
      val _columnIndexOfStoredValueEnabled: Int = getColumnIndexOrThrow(_stmt, "stored_value_enabled")
      val _columnIndexOfReservationProtectionMinutes: Int = getColumnIndexOrThrow(_stmt, "reservation_protection_minutes")
      val _columnIndexOfPrinterIp: Int = getColumnIndexOrThrow(_stmt, "printer_ip")
      val _columnIndexOfPrinterPort: Int = getColumnIndexOrThrow(_stmt, "printer_port")
      val _columnIndexOfAutoPrint: Int = getColumnIndexOrThrow(_stmt, "auto_print")
      val _columnIndexOfKitchenPrintEnabled: Int = getColumnIndexOrThrow(_stmt, "kitchen_print_enabled")
      val _result: ShopSettingsEntity?
      if (_stmt.step()) {
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpShopName: String
        _tmpShopName = _stmt.getText(_columnIndexOfShopName)
        val _tmpPhoneNumber: String
        _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
        val _tmpBusinessMode: String
        _tmpBusinessMode = _stmt.getText(_columnIndexOfBusinessMode)
        val _tmpMemberEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfMemberEnabled).toInt()
        _tmpMemberEnabled = _tmp != 0
        val _tmpMemberDiscountPerMille: Int
        _tmpMemberDiscountPerMille = _stmt.getLong(_columnIndexOfMemberDiscountPerMille).toInt()
        val _tmpStoredValueEnabled: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfStoredValueEnabled).toInt()
        _tmpStoredValueEnabled = _tmp_1 != 0
        val _tmpReservationProtectionMinutes: Int
        _tmpReservationProtectionMinutes = _stmt.getLong(_columnIndexOfReservationProtectionMinutes).toInt()
        val _tmpPrinterIp: String
        _tmpPrinterIp = _stmt.getText(_columnIndexOfPrinterIp)
        val _tmpPrinterPort: Int
        _tmpPrinterPort = _stmt.getLong(_columnIndexOfPrinterPort).toInt()
        val _tmpAutoPrint: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfAutoPrint).toInt()
        _tmpAutoPrint = _tmp_2 != 0
        val _tmpKitchenPrintEnabled: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfKitchenPrintEnabled).toInt()
        _tmpKitchenPrintEnabled = _tmp_3 != 0
        _result = ShopSettingsEntity(_tmpId,_tmpShopName,_tmpPhoneNumber,_tmpBusinessMode,_tmpMemberEnabled,_tmpMemberDiscountPerMille,_tmpStoredValueEnabled,_tmpReservationProtectionMinutes,_tmpPrinterIp,_tmpPrinterPort,_tmpAutoPrint,_tmpKitchenPrintEnabled)
      } else {
        _result = null
      }
      // Returns from the performSuspending block, not from getShopSettings directly. The statement
      // is closed by the finally before the value reaches the caller.
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Lists every category, enabled or not, by sort_order. id breaks ties, so two categories both at
   * sort_order 2 come out in id order, for example 4 before 9.
   */
  public override fun observeCategories(): Flow<List<DishCategoryEntity>> {
    val _sql: String = "SELECT * FROM dish_categories ORDER BY sort_order, id"
    return createFlow(__db, false, arrayOf("dish_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _result: MutableList<DishCategoryEntity> = mutableListOf()
        // Each step() moves to the next row. The loop stops when the rows run out, so an empty
        // table gives an empty list rather than null.
        while (_stmt.step()) {
          val _item: DishCategoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          // A new entity is built for each row, so the list holds separate objects in query order.
          _item = DishCategoryEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpEnabled)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as observeCategories, but only rows whose enabled column is exactly 1, which is
   * what the adapters store for true.
   */
  public override fun observeEnabledCategories(): Flow<List<DishCategoryEntity>> {
    val _sql: String = "SELECT * FROM dish_categories WHERE enabled = 1 ORDER BY sort_order, id"
    // Registered on dish_categories only: enabling or disabling a category re-emits this list, but
    // editing dishes does not.
    return createFlow(__db, false, arrayOf("dish_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _result: MutableList<DishCategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DishCategoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          _item = DishCategoryEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpEnabled)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads all categories once, in sort_order then id order, inside a read-only block.
   */
  public override suspend fun getCategories(): List<DishCategoryEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM dish_categories ORDER BY sort_order, id"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _result: MutableList<DishCategoryEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: DishCategoryEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        _item = DishCategoryEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpEnabled)
        _result.add(_item)
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up one category by id and returns null when no row has that id.
   */
  public override suspend fun getCategory(id: Long): DishCategoryEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM dish_categories WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The argument index is 1-based, matching the single ? in the SQL.
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _result: DishCategoryEntity?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        _result = DishCategoryEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpEnabled)
      } else {
        _result = null
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts categories that have exactly this name, excluding the row whose id is exceptId, so an
   * edit does not collide with itself. With rows Soup(3) and Soup(7): exceptId 3 gives 1, and an
   * id matching neither gives 2. Text is compared with SQLite's =, which is case-sensitive unless
   * the column declares another collation.
   */
  public override suspend fun categoryNameCount(name: String, exceptId: Long): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM dish_categories WHERE name = ? AND id != ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      // The second placeholder is the id to exclude. The name must stay bound at index 1 and the
      // id at index 2, matching their order in the SQL.
      _argIndex = 2
      _stmt.bindLong(_argIndex, exceptId)
      val _result: Int
      // An aggregate with no GROUP BY returns one row, so step() normally succeeds. The 0 branch
      // covers a step() that yields nothing.
      if (_stmt.step()) {
        val _tmp: Int
        // COUNT(*) has no column name to look up, so the value is read from position 0.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns one more than the highest sort_order. An empty table gives COALESCE(NULL, 0) + 1 = 1,
   * and a highest value of 4 gives 5, so a new category placed there sorts last.
   */
  public override suspend fun nextCategorySortOrder(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM dish_categories"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts dishes whose category_id equals the argument. An unknown category id gives 0.
   */
  public override suspend fun countDishesInCategory(categoryId: Long): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM dishes WHERE category_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, categoryId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Emits every dish, including those off sale or sold out, in sort_order then id order, and
   * re-emits after any change to dishes.
   */
  public override fun observeDishes(): Flow<List<DishEntity>> {
    val _sql: String = "SELECT * FROM dishes ORDER BY sort_order, id"
    // Watches dishes only. Category changes do not refresh this list, unlike observeCashierDishes.
    return createFlow(__db, false, arrayOf("dishes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPriceCents: Int = getColumnIndexOrThrow(_stmt, "price_cents")
        val _columnIndexOfOnSale: Int = getColumnIndexOrThrow(_stmt, "on_sale")
        val _columnIndexOfSoldOut: Int = getColumnIndexOrThrow(_stmt, "sold_out")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _result: MutableList<DishEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DishEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCategoryId: Long
          _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPriceCents: Long
          // The price stays a Long, matching the bindLong used on insert.
          _tmpPriceCents = _stmt.getLong(_columnIndexOfPriceCents)
          val _tmpOnSale: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOnSale).toInt()
          _tmpOnSale = _tmp != 0
          val _tmpSoldOut: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSoldOut).toInt()
          _tmpSoldOut = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          // DishEntity takes its fields in the table's column order: id, category, name, price,
          // two flags, then sort_order.
          _item = DishEntity(_tmpId,_tmpCategoryId,_tmpName,_tmpPriceCents,_tmpOnSale,_tmpSoldOut,_tmpSortOrder)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the full dish list once, with the same ordering and mapping as observeDishes.
   */
  public override suspend fun getDishes(): List<DishEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM dishes ORDER BY sort_order, id"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPriceCents: Int = getColumnIndexOrThrow(_stmt, "price_cents")
      val _columnIndexOfOnSale: Int = getColumnIndexOrThrow(_stmt, "on_sale")
      val _columnIndexOfSoldOut: Int = getColumnIndexOrThrow(_stmt, "sold_out")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _result: MutableList<DishEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: DishEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpCategoryId: Long
        _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPriceCents: Long
        _tmpPriceCents = _stmt.getLong(_columnIndexOfPriceCents)
        val _tmpOnSale: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfOnSale).toInt()
        _tmpOnSale = _tmp != 0
        val _tmpSoldOut: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfSoldOut).toInt()
        _tmpSoldOut = _tmp_1 != 0
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        _item = DishEntity(_tmpId,_tmpCategoryId,_tmpName,_tmpPriceCents,_tmpOnSale,_tmpSoldOut,_tmpSortOrder)
        _result.add(_item)
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the dish with this id, or null if none exists.
   */
  public override suspend fun getDish(id: Long): DishEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM dishes WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfPriceCents: Int = getColumnIndexOrThrow(_stmt, "price_cents")
      val _columnIndexOfOnSale: Int = getColumnIndexOrThrow(_stmt, "on_sale")
      val _columnIndexOfSoldOut: Int = getColumnIndexOrThrow(_stmt, "sold_out")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _result: DishEntity?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpCategoryId: Long
        _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpPriceCents: Long
        _tmpPriceCents = _stmt.getLong(_columnIndexOfPriceCents)
        val _tmpOnSale: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfOnSale).toInt()
        _tmpOnSale = _tmp != 0
        val _tmpSoldOut: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfSoldOut).toInt()
        _tmpSoldOut = _tmp_1 != 0
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        _result = DishEntity(_tmpId,_tmpCategoryId,_tmpName,_tmpPriceCents,_tmpOnSale,_tmpSoldOut,_tmpSortOrder)
      } else {
        _result = null
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Gives the next free position after the highest dish sort_order, across all categories: no
   * dishes gives 1, and a highest value of 12 gives 13.
   */
  public override suspend fun nextDishSortOrder(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM dishes"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Lists dishes for sale. The INNER JOIN drops any dish whose category_id matches no category,
   * and the WHERE keeps only enabled categories and on-sale dishes. Sold-out dishes still appear,
   * with soldOut set. Rows are ordered by category position, then dish position, then id, so
   * dishes group under their categories.
   */
  public override fun observeCashierDishes(): Flow<List<CashierDish>> {
    // trimMargin strips each line up to and including the '|' and removes the blank first and last
    // lines, leaving the SQL text itself.
    val _sql: String = """
        |
        |        SELECT d.id, d.category_id AS categoryId, c.name AS categoryName,
        |               d.name, d.price_cents AS priceCents, d.sold_out AS soldOut,
        |               d.sort_order AS sortOrder
        |        FROM dishes d
        |        INNER JOIN dish_categories c ON c.id = d.category_id
        |        WHERE c.enabled = 1 AND d.on_sale = 1
        |        ORDER BY c.sort_order, d.sort_order, d.id
        |        
        """.trimMargin()
    // Registered on both tables because the rows depend on both: renaming or disabling a category
    // must refresh the list just as editing a dish does.
    return createFlow(__db, false, arrayOf("dishes", "dish_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<CashierDish> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashierDish
          val _tmpId: Long
          // Columns are read by position, not by name. Positions 0 to 6 must follow the SELECT
          // list: id, categoryId, categoryName, name, priceCents, soldOut, sortOrder. Adding or
          // reordering a selected column means changing these indexes.
          _tmpId = _stmt.getLong(0)
          val _tmpCategoryId: Long
          _tmpCategoryId = _stmt.getLong(1)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(2)
          val _tmpName: String
          _tmpName = _stmt.getText(3)
          val _tmpPriceCents: Long
          _tmpPriceCents = _stmt.getLong(4)
          val _tmpSoldOut: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(5).toInt()
          _tmpSoldOut = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(6).toInt()
          // CashierDish gets the category name from the joined row, so each dish carries its
          // category's current name without a second query.
          _item = CashierDish(_tmpId,_tmpCategoryId,_tmpCategoryName,_tmpName,_tmpPriceCents,_tmpSoldOut,_tmpSortOrder)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all table sections, enabled or not, by sort_order then id, and re-emits after each
   * change to table_sections.
   */
  public override fun observeTableSections(): Flow<List<TableSectionEntity>> {
    val _sql: String = "SELECT * FROM table_sections ORDER BY sort_order, id"
    return createFlow(__db, false, arrayOf("table_sections")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _result: MutableList<TableSectionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TableSectionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          _item = TableSectionEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpEnabled)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot form of observeTableSections, with the same ordering.
   */
  public override suspend fun getTableSections(): List<TableSectionEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM table_sections ORDER BY sort_order, id"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _result: MutableList<TableSectionEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: TableSectionEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        _item = TableSectionEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpEnabled)
        _result.add(_item)
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * LIMIT 1 stops the search at the first match. A missing id gives null.
   */
  public override suspend fun getTableSection(id: Long): TableSectionEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM table_sections WHERE id = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _result: TableSectionEntity?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        _result = TableSectionEntity(_tmpId,_tmpName,_tmpSortOrder,_tmpEnabled)
      } else {
        _result = null
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same duplicate-name check as categoryNameCount, on table_sections. The row with id exceptId is
   * left out so a section can keep its own name when edited.
   */
  public override suspend fun tableSectionNameCount(name: String, exceptId: Long): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM table_sections WHERE name = ? AND id != ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      _stmt.bindLong(_argIndex, exceptId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the highest section sort_order plus one, or 1 when there are no sections.
   */
  public override suspend fun nextTableSectionSortOrder(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM table_sections"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts dining tables whose section_id equals the argument, giving 0 for a section with no
   * tables.
   */
  public override suspend fun countTablesInSection(sectionId: Long): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM dining_tables WHERE section_id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, sectionId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Emits every dining table by sort_order then id. The order is global, not grouped by section.
   */
  public override fun observeTables(): Flow<List<DiningTableEntity>> {
    val _sql: String = "SELECT * FROM dining_tables ORDER BY sort_order, id"
    return createFlow(__db, false, arrayOf("dining_tables")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSuggestedGuestCount: Int = getColumnIndexOrThrow(_stmt, "suggested_guest_count")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfSectionId: Int = getColumnIndexOrThrow(_stmt, "section_id")
        val _result: MutableList<DiningTableEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DiningTableEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSuggestedGuestCount: Int
          _tmpSuggestedGuestCount = _stmt.getLong(_columnIndexOfSuggestedGuestCount).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpSectionId: Long
          _tmpSectionId = _stmt.getLong(_columnIndexOfSectionId)
          _item = DiningTableEntity(_tmpId,_tmpName,_tmpSuggestedGuestCount,_tmpEnabled,_tmpSortOrder,_tmpSectionId)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps only rows whose enabled column is exactly 1. Any other change to dining_tables re-runs
   * the query too, since the whole table is watched.
   */
  public override fun observeEnabledTables(): Flow<List<DiningTableEntity>> {
    val _sql: String = "SELECT * FROM dining_tables WHERE enabled = 1 ORDER BY sort_order, id"
    return createFlow(__db, false, arrayOf("dining_tables")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSuggestedGuestCount: Int = getColumnIndexOrThrow(_stmt, "suggested_guest_count")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfSectionId: Int = getColumnIndexOrThrow(_stmt, "section_id")
        val _result: MutableList<DiningTableEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DiningTableEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSuggestedGuestCount: Int
          _tmpSuggestedGuestCount = _stmt.getLong(_columnIndexOfSuggestedGuestCount).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpSectionId: Long
          _tmpSectionId = _stmt.getLong(_columnIndexOfSectionId)
          _item = DiningTableEntity(_tmpId,_tmpName,_tmpSuggestedGuestCount,_tmpEnabled,_tmpSortOrder,_tmpSectionId)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many tables are enabled, for example 12 tables with 3 disabled gives 9. It emits
   * again each time dining_tables changes.
   */
  public override fun observeEnabledTableCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM dining_tables WHERE enabled = 1"
    return createFlow(__db, false, arrayOf("dining_tables")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads every dining table once, enabled or not, in the same order as observeTables.
   */
  public override suspend fun getTables(): List<DiningTableEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM dining_tables ORDER BY sort_order, id"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfSuggestedGuestCount: Int = getColumnIndexOrThrow(_stmt, "suggested_guest_count")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _columnIndexOfSectionId: Int = getColumnIndexOrThrow(_stmt, "section_id")
      val _result: MutableList<DiningTableEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: DiningTableEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpSuggestedGuestCount: Int
        _tmpSuggestedGuestCount = _stmt.getLong(_columnIndexOfSuggestedGuestCount).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpSortOrder: Int
        _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
        val _tmpSectionId: Long
        _tmpSectionId = _stmt.getLong(_columnIndexOfSectionId)
        _item = DiningTableEntity(_tmpId,_tmpName,_tmpSuggestedGuestCount,_tmpEnabled,_tmpSortOrder,_tmpSectionId)
        _result.add(_item)
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts tables with this exact name other than the row with id exceptId. The name is compared
   * across all sections, not within one section.
   */
  public override suspend fun tableNameCount(name: String, exceptId: Long): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM dining_tables WHERE name = ? AND id != ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      _stmt.bindLong(_argIndex, exceptId)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Next sort_order for a dining table: the current maximum plus one, or 1 for an empty table.
   */
  public override suspend fun nextTableSortOrder(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(sort_order), 0) + 1 FROM dining_tables"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts metadata rows with this exact key. A result of 0 means the key has never been saved.
   */
  public override suspend fun metadataCount(key: String): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM app_metadata WHERE `key` = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns the first row for the key, or null when the key is absent.
   */
  public override suspend fun getMetadata(key: String): AppMetadataEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM app_metadata WHERE `key` = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      // Both columns are found by name, so a column renamed in the table throws here rather than
      // returning the wrong text.
      val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
      val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _result: AppMetadataEntity?
      if (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfKey)
        val _tmpValue: String
        _tmpValue = _stmt.getText(_columnIndexOfValue)
        _result = AppMetadataEntity(_tmpKey,_tmpValue)
      } else {
        _result = null
      }
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes one category by id and returns the number of rows removed: 1 when the id existed, 0
   * when it did not. The statement names no dish rows.
   */
  public override suspend fun deleteCategoryById(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dish_categories WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      // getTotalChangedRows reads the connection's count of rows changed by its most recent
      // statement, here the DELETE just stepped. It must be read before any other statement runs
      // on this connection, or it would report that statement instead.
      val _result: Int = getTotalChangedRows(_connection)
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every category that no dish refers to and returns how many went. For example, with
   * categories 1, 2 and 3 and dishes only in 1 and 3, category 2 is removed and the result is 1. A
   * disabled category that still holds dishes is kept.
   */
  public override suspend fun deleteEmptyCategories(): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dish_categories WHERE id NOT IN (SELECT DISTINCT category_id FROM dishes)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      val _result: Int = getTotalChangedRows(_connection)
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties dishes in one statement. Unlike the other deletes, it returns no row count.
   */
  public override suspend fun deleteAllDishes(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dishes"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every category and returns the count deleted, 0 for an already empty table. The
   * statement does not touch the dishes table.
   */
  public override suspend fun deleteAllCategories(): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dish_categories"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      val _result: Int = getTotalChangedRows(_connection)
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Adds delta to every category's sort_order in one statement, keeping their relative order.
   * Delta 1 turns 1, 2, 3 into 2, 3, 4, leaving position 1 free for a category to go first. A
   * negative delta moves them all down by the same amount.
   */
  public override suspend fun shiftCategorySortOrders(delta: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE dish_categories SET sort_order = sort_order + ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // delta is widened to Long for binding, so any Int value binds unchanged.
      _stmt.bindLong(_argIndex, delta.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the dish with this id and returns 1, or 0 if no such dish exists.
   */
  public override suspend fun deleteDishById(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dishes WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      val _result: Int = getTotalChangedRows(_connection)
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * The id != 1 condition means section 1 is never removed by this method. Passing 1 matches no
   * row and returns 0, the same result as an unknown id. Any other id deletes that section and
   * returns 1.
   */
  public override suspend fun deleteTableSectionById(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM table_sections WHERE id = ? AND id != 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      val _result: Int = getTotalChangedRows(_connection)
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes one dining table by id and returns how many rows were removed.
   */
  public override suspend fun deleteTableById(id: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dining_tables WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
      val _result: Int = getTotalChangedRows(_connection)
      return@performSuspending _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports the type converters this DAO needs.
   */
  public companion object {
    /**
     * Empty because every column is bound and read directly as integer or text, so no type
     * converter is needed here.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
