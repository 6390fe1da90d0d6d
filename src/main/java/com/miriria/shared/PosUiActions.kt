package com.miriria.shared

/**
 * Data-class equality compares every callback, so any newly
 * created lambda makes two bundles unequal.
 */
data class PosUiActions(
    val saveShopInfo: (String, String) -> Unit,
    val saveConfig: (AppConfig) -> Unit,
    val saveMemberDiscount: (String) -> Unit,
    val saveReservationProtection: (Int) -> Unit,
    val savePrinterConfig: (String, Int, Boolean, Boolean) -> Unit,
    val addCategory: (String) -> Unit,
    val updateCategory: (DishCategoryEntity, String, Boolean) -> Unit,
    val deleteCategory: (DishCategoryEntity) -> Unit,
    val addDish: (Long, String, Long) -> Unit,
    val updateDish: (DishEntity, Long, String, Long, Boolean, Boolean) -> Unit,
    val deleteDish: (DishEntity) -> Unit,
    val addTable: (String, Int, Long) -> Unit,
    val updateTable: (DiningTableEntity, String, Int, Boolean, Long) -> Unit,
    val deleteTable: (DiningTableEntity) -> Unit,
    val addTableSection: (String) -> Unit,
    val updateTableSection: (TableSectionEntity, String, Boolean) -> Unit,
    val deleteTableSection: (TableSectionEntity) -> Unit
)
