/*
 * Room DAO for shop settings, metadata, dish categories, dishes, table sections and dining tables.
 * Observe methods return Flows that emit again when the queried tables change, while suspend get
 * methods read once. Paired observe and get queries use the same sortOrder-then-id ordering, so
 * both list rows alike. Delete-by-id queries carry their guards in SQL and return the number of
 * rows removed, so 0 means the row was absent or still referenced.
 */
package com.miriria.shared

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface PosDao {
    /**
     * Settings live in a single row with id 1, and the result is null until that row has been
     * saved.
     */
    @Query("SELECT * FROM shop_settings WHERE id = 1")
    fun observeShopSettings(): Flow<ShopSettingsEntity?>

    @Query("SELECT * FROM shop_settings WHERE id = 1")
    suspend fun getShopSettings(): ShopSettingsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveShopSettings(settings: ShopSettingsEntity)

    @Query("SELECT * FROM app_metadata WHERE key = :key")
    suspend fun getMetadata(key: String): AppMetadataEntity?

    @Query("SELECT COUNT(*) FROM app_metadata WHERE key = :key")
    suspend fun metadataCount(key: String): Int

    /**
     * REPLACE overwrites any row with the same key, so saving acts as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveMetadata(metadata: AppMetadataEntity)

    /**
     * id breaks ties between equal sortOrder values, which keeps the order stable.
     */
    @Query("SELECT * FROM dish_categories ORDER BY sortOrder ASC, id ASC")
    fun observeCategories(): Flow<List<DishCategoryEntity>>

    @Query("SELECT * FROM dish_categories ORDER BY sortOrder ASC, id ASC")
    suspend fun getCategories(): List<DishCategoryEntity>

    @Query("SELECT * FROM dish_categories WHERE id = :id")
    suspend fun getCategory(id: Long): DishCategoryEntity?

    @Query("SELECT * FROM dish_categories WHERE enabled = 1 ORDER BY sortOrder ASC, id ASC")
    fun observeEnabledCategories(): Flow<List<DishCategoryEntity>>

    @Insert
    suspend fun insertCategory(category: DishCategoryEntity): Long

    @Update
    suspend fun updateCategory(category: DishCategoryEntity)

    @Insert
    suspend fun insertCategories(categories: List<DishCategoryEntity>)

    /**
     * Returns one past the highest sortOrder, or 0 on an empty table through IFNULL(NULL, -1) + 1.
     * For example, orders 0, 1 and 4 give 5.
     */
    @Query("SELECT IFNULL(MAX(sortOrder), -1) + 1 FROM dish_categories")
    suspend fun nextCategorySortOrder(): Int

    /**
     * Counts names that match after trimming and lowercasing, excluding the row with exceptId. An
     * id that no row has counts every match. SQLite's built-in lower() folds only ASCII letters.
     */
    @Query("SELECT COUNT(*) FROM dish_categories WHERE lower(trim(name)) = lower(trim(:name)) AND id != :exceptId")
    suspend fun categoryNameCount(name: String, exceptId: Long): Int

    /**
     * Adds delta to every category's sortOrder in one statement. For example, delta 1 turns 0, 1,
     * 2 into 1, 2, 3.
     */
    @Query("UPDATE dish_categories SET sortOrder = sortOrder + :delta")
    suspend fun shiftCategorySortOrders(delta: Int)

    /**
     * Deletes only when no dish references the category, and returns 1 if the row was deleted or 0
     * if it was absent or still in use.
     */
    @Query("DELETE FROM dish_categories WHERE id = :id AND NOT EXISTS (SELECT 1 FROM dishes WHERE dishes.categoryId = dish_categories.id)")
    suspend fun deleteCategoryById(id: Long): Int

    /**
     * Removes every category that no dish references and returns how many rows went.
     */
    @Query("DELETE FROM dish_categories WHERE NOT EXISTS (SELECT 1 FROM dishes WHERE dishes.categoryId = dish_categories.id)")
    suspend fun deleteEmptyCategories(): Int

    /**
     * Unlike deleteCategoryById, this has no dish guard.
     */
    @Query("DELETE FROM dish_categories")
    suspend fun deleteAllCategories(): Int

    @Query("SELECT COUNT(*) FROM dishes WHERE categoryId = :categoryId")
    suspend fun countDishesInCategory(categoryId: Long): Int

    /**
     * The inner join drops any dish whose category row is missing, and the aliased categoryName
     * column comes back beside the dish's own columns. Rows are ordered by category position
     * first, then by dish position.
     */
    @Query(
        """
        SELECT dishes.*, dish_categories.name AS categoryName
        FROM dishes
        INNER JOIN dish_categories ON dish_categories.id = dishes.categoryId
        ORDER BY dish_categories.sortOrder ASC, dishes.sortOrder ASC, dishes.id ASC
        """
    )
    fun observeDishes(): Flow<List<DishEntity>>

    @Query(
        """
        SELECT dishes.*, dish_categories.name AS categoryName
        FROM dishes
        INNER JOIN dish_categories ON dish_categories.id = dishes.categoryId
        ORDER BY dish_categories.sortOrder ASC, dishes.sortOrder ASC, dishes.id ASC
        """
    )
    /**
     * Same query as observeDishes, read once.
     */
    suspend fun getDishes(): List<DishEntity>

    @Query("SELECT * FROM dishes WHERE id = :id")
    suspend fun getDish(id: Long): DishEntity?

    @Query(
        """
        SELECT dishes.*
        FROM dishes
        INNER JOIN dish_categories ON dish_categories.id = dishes.categoryId
        WHERE dish_categories.enabled = 1 AND dishes.onSale = 1
        ORDER BY dish_categories.sortOrder ASC, dishes.sortOrder ASC, dishes.id ASC
        """
    )
    /**
     * Lists only on-sale dishes in enabled categories, mapped to CashierDish, without the category
     * name.
     */
    fun observeCashierDishes(): Flow<List<CashierDish>>

    @Insert
    suspend fun insertDish(dish: DishEntity): Long

    @Insert
    suspend fun insertDishes(dishes: List<DishEntity>)

    @Update
    suspend fun updateDish(dish: DishEntity)

    /**
     * The next sort order is computed across all dishes, not within a category.
     */
    @Query("SELECT IFNULL(MAX(sortOrder), -1) + 1 FROM dishes")
    suspend fun nextDishSortOrder(): Int

    @Query("SELECT * FROM table_sections ORDER BY sortOrder ASC, id ASC")
    fun observeTableSections(): Flow<List<TableSectionEntity>>

    @Query("SELECT * FROM table_sections ORDER BY sortOrder ASC, id ASC")
    suspend fun getTableSections(): List<TableSectionEntity>

    @Insert
    suspend fun insertTableSection(section: TableSectionEntity): Long

    @Query("SELECT * FROM table_sections WHERE id = :id")
    suspend fun getTableSection(id: Long): TableSectionEntity?

    @Query("DELETE FROM table_sections WHERE id = :id AND NOT EXISTS (SELECT 1 FROM dining_tables WHERE dining_tables.sectionId = :id AND dining_tables.status != 'IDLE')")
    suspend fun deleteTableSectionById(id: Long): Int

    @Query("SELECT COUNT(*) FROM table_sections WHERE lower(trim(name)) = lower(trim(:name)) AND id != :exceptId")
    suspend fun tableSectionNameCount(name: String, exceptId: Long): Int

    @Update
    suspend fun updateTableSection(section: TableSectionEntity)

    @Query("SELECT IFNULL(MAX(sortOrder), -1) + 1 FROM table_sections")
    suspend fun nextTableSectionSortOrder(): Int

    /**
     * Tables are grouped by raw sectionId, not by each section's sortOrder.
     */
    @Query("SELECT * FROM dining_tables ORDER BY sectionId ASC, sortOrder ASC, id ASC")
    fun observeTables(): Flow<List<DiningTableEntity>>

    @Query("SELECT * FROM dining_tables WHERE enabled = 1 ORDER BY sectionId ASC, sortOrder ASC, id ASC")
    fun observeEnabledTables(): Flow<List<DiningTableEntity>>

    /**
     * Emits the count again whenever dining_tables changes.
     */
    @Query("SELECT COUNT(*) FROM dining_tables WHERE enabled = 1")
    fun observeEnabledTableCount(): Flow<Int>

    @Query("SELECT * FROM dining_tables ORDER BY sectionId ASC, sortOrder ASC, id ASC")
    suspend fun getTables(): List<DiningTableEntity>

    @Insert
    suspend fun insertTable(table: DiningTableEntity): Long

    @Insert
    suspend fun insertTables(tables: List<DiningTableEntity>)

    @Update
    suspend fun updateTable(table: DiningTableEntity)

    @Query("SELECT IFNULL(MAX(sortOrder), -1) + 1 FROM dining_tables")
    suspend fun nextTableSortOrder(): Int

    /**
     * Deletes only an IDLE table that has no OPEN ledger row, and returns 0 otherwise.
     */
    @Query("DELETE FROM dining_tables WHERE id = :id AND status = 'IDLE' AND NOT EXISTS (SELECT 1 FROM table_ledger WHERE table_ledger.tableId = dining_tables.id AND table_ledger.status = 'OPEN')")
    suspend fun deleteTableById(id: Long): Int

    @Query("SELECT COUNT(*) FROM dining_tables WHERE sectionId = :sectionId")
    suspend fun countTablesInSection(sectionId: Long): Int

    /**
     * Matches on tableNumber with the same trim and case rules as the other name counts.
     */
    @Query("SELECT COUNT(*) FROM dining_tables WHERE lower(trim(tableNumber)) = lower(trim(:name)) AND id != :exceptId")
    suspend fun tableNameCount(name: String, exceptId: Long): Int

    /**
     * Removes every dish without the order-item guard that deleteDishById applies.
     */
    @Query("DELETE FROM dishes")
    suspend fun deleteAllDishes()

    /**
     * A dish referenced by any order item is kept, and 0 is returned in that case.
     */
    @Query("DELETE FROM dishes WHERE id = :id AND NOT EXISTS (SELECT 1 FROM order_items WHERE order_items.dishId = dishes.id)")
    suspend fun deleteDishById(id: Long): Int
}
