/*
 * Reads and changes the POS configuration held in Room: shop settings, dish categories, dishes,
 * dining tables, table sections and app metadata. Reads pass straight through to the DAOs, either
 * as flows or as one-time suspend calls. Each settings, menu and table write first calls
 * writeGuard.requireWriteAccess() and then validates its input with require/requireNotNull.
 * Sensitive writes get evidence from sensitiveGateway before writing, and they record an
 * OwnerOperationRecord only after the write reports success. initializeIfNeeded seeds default data
 * once, and most setters then expect the single shop settings row to exist.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.Flow
import kotlin.time.Clock

class PosRepository(
    private val database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val sensitiveGateway: SensitiveActionGateway = AllowAllSensitiveActionGateway,
    private val operationLogger: OwnerOperationLogger = NoOpOwnerOperationLogger,
) {
    /**
     * dao serves settings, menu, tables and metadata. orderDao and reservationDao are only used to
     * block deleting or disabling rows that open orders or future bookings still use.
     */
    private val dao = database.posDao()
    private val orderDao = database.orderDao()
    private val reservationDao = database.reservationDao()

    /**
     * These flows are direct DAO delegates; the settings flow has a nullable type, matching
     * getShopSettings, which may also return null.
     */
    fun observeShopSettings(): Flow<ShopSettingsEntity?> = dao.observeShopSettings()
    fun observeCategories(): Flow<List<DishCategoryEntity>> = dao.observeCategories()
    fun observeEnabledCategories(): Flow<List<DishCategoryEntity>> = dao.observeEnabledCategories()
    fun observeDishes(): Flow<List<DishEntity>> = dao.observeDishes()
    fun observeCashierDishes(): Flow<List<CashierDish>> = dao.observeCashierDishes()
    fun observeTables(): Flow<List<DiningTableEntity>> = dao.observeTables()
    fun observeEnabledTables(): Flow<List<DiningTableEntity>> = dao.observeEnabledTables()
    fun observeTableSections(): Flow<List<TableSectionEntity>> = dao.observeTableSections()

    suspend fun getShopSettings(): ShopSettingsEntity? = dao.getShopSettings()
    suspend fun getCategories(): List<DishCategoryEntity> = dao.getCategories()
    suspend fun getDishes(): List<DishEntity> = dao.getDishes()
    suspend fun getTables(): List<DiningTableEntity> = dao.getTables()
    suspend fun getTableSections(): List<TableSectionEntity> = dao.getTableSections()

    /**
     * Returns null when no metadata row exists for the key.
     */
    suspend fun getAppMeta(key: String): String? = dao.getMetadata(key)?.value
    /**
     * Unlike the other writers here, this does not call writeGuard.
     */
    suspend fun setAppMeta(key: String, value: String) {
        dao.saveMetadata(AppMetadataEntity(key, value))
    }

    /**
     * On first run (no marker row) it seeds settings, three categories, five dishes, section 1,
     * four tables and then the marker. Because the marker is saved last, a run interrupted before
     * it repeats the whole seed next time. Later runs only recreate the settings row if it is
     * missing.
     */
    suspend fun initializeIfNeeded(legacyConfig: AppConfig) {
        writeGuard.requireWriteAccess()
        if (dao.metadataCount(INITIAL_DATA_KEY) <= 0) {
            dao.saveShopSettings(defaultShopSettings(legacyConfig))
            dao.insertCategories(initialCategories)
            dao.insertDishes(initialDishes)
            // Section id 1 is the default that addTable falls back to and that deleteTableSection
            // refuses to delete.
            dao.insertTableSection(TableSectionEntity(id = 1, name = "大厅", sortOrder = 1))
            dao.insertTables(initialTables)
            dao.saveMetadata(AppMetadataEntity(INITIAL_DATA_KEY, "1"))
            return
        }

        if (dao.getShopSettings() == null) {
            dao.saveShopSettings(defaultShopSettings(legacyConfig))
        }
    }

    /**
     * Authorization is requested before the settings lookup and input checks, so even input that
     * will be rejected prompts for it first. Name and phone are trimmed before the non-empty check
     * and the 30-character phone limit.
     */
    suspend fun saveShopInfo(shopName: String, phoneNumber: String) {
        writeGuard.requireWriteAccess()
        val evidence = sensitiveGateway.authorize(SensitiveOperation.CHANGE_SHOP_INFO).requireEvidence()
        val settings = requireNotNull(dao.getShopSettings()) { "店铺设置不存在，请重新启动软件后再试。" }
        val name = shopName.trim()
        val phone = phoneNumber.trim()
        require(name.isNotEmpty()) { "店铺名称不能为空。" }
        require(phone.isNotEmpty()) { "联系电话不能为空。" }
        require(phone.length <= 30) { "联系电话不能超过30个字符。" }
        dao.saveShopSettings(settings.copy(shopName = name, phoneNumber = phone))
        // The log entry is written only after saveShopSettings returns. Its businessKey ends with
        // the current epoch milliseconds.
        operationLogger.record(
            OwnerOperationRecord(
                operation = SensitiveOperation.CHANGE_SHOP_INFO,
                result = "SUCCESS",
                targetType = "SHOP",
                targetId = "1",
                targetSummary = name,
                verifiedByPin = evidence.verifiedByPin,
                businessKey = "SHOP-INFO:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
            ),
        )
    }

    /**
     * Needs no authorization and writes no log. An empty IP is accepted, but the port must still
     * be within 1..65535.
     */
    suspend fun savePrinterConfig(printerIp: String, printerPort: Int, autoPrint: Boolean) {
        writeGuard.requireWriteAccess()
        val settings = requireNotNull(dao.getShopSettings()) { "店铺设置不存在，请重新启动软件后再试。" }
        val ip = printerIp.trim()
        require(ip.isEmpty() || ip.length <= 45) { "打印机地址过长。" }
        require(printerPort in 1..65535) { "端口号需在 1-65535 之间。" }
        dao.saveShopSettings(
            settings.copy(
                printerIp = ip,
                printerPort = printerPort,
                autoPrint = autoPrint,
            ),
        )
    }

    /**
     * 设置是否打印厨房小票，与收据的 autoPrint 分开存储。
     */
    suspend fun saveKitchenPrintEnabled(enabled: Boolean) {
        // Changes only the kitchen flag, with no authorization and no log.
        writeGuard.requireWriteAccess()
        val settings = requireNotNull(dao.getShopSettings()) { "店铺设置不存在，请重新启动软件后再试。" }
        dao.saveShopSettings(settings.copy(kitchenPrintEnabled = enabled))
    }

    /**
     * 保存经营模式与会员、储值开关。切换经营模式、关闭会员或储值需店主授权并记录日志。
     */
    suspend fun saveConfig(config: AppConfig) {
        // Only three transitions need authorization: any change of business mode (compared by enum
        // name, since the mode is stored as text), turning members off, and turning stored value
        // off. Turning either flag on needs none.
        writeGuard.requireWriteAccess()
        val settings = requireNotNull(dao.getShopSettings()) { "店铺设置不存在，请重新启动软件后再试。" }
        val operations = buildList {
            if (settings.businessMode != config.businessMode.name) add(SensitiveOperation.CHANGE_BUSINESS_MODE)
            if (settings.memberEnabled && !config.memberEnabled) add(SensitiveOperation.DISABLE_MEMBER_SYSTEM)
            if (settings.storedValueEnabled && !config.storedValueEnabled) add(SensitiveOperation.DISABLE_STORED_VALUE)
        }
        // Every authorization is collected before the single save. For example, changing the mode
        // and disabling members in one call asks twice and writes nothing until both calls return
        // evidence.
        val evidences = operations.map { operation -> operation to sensitiveGateway.authorize(operation).requireEvidence() }
        dao.saveShopSettings(
            settings.copy(
                businessMode = config.businessMode.name,
                memberEnabled = config.memberEnabled,
                storedValueEnabled = config.storedValueEnabled,
            ),
        )
        // Writes one log record per authorized operation, all after the same save.
        evidences.forEach { (operation, evidence) ->
            operationLogger.record(
                OwnerOperationRecord(
                    operation = operation,
                    result = "SUCCESS",
                    targetType = "SHOP",
                    targetId = "1",
                    targetSummary = operation.displayName,
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "${operation.name}:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                ),
            )
        }
    }

    /**
     * parseMemberDiscountPerMille runs while the copy is built, after authorization and before
     * saveShopSettings. So if it throws, nothing is saved or logged.
     */
    suspend fun saveMemberDiscount(discountText: String) {
        writeGuard.requireWriteAccess()
        val evidence = sensitiveGateway.authorize(SensitiveOperation.CHANGE_MEMBER_DISCOUNT).requireEvidence()
        val settings = requireNotNull(dao.getShopSettings()) { "店铺设置不存在，请重新启动软件后再试。" }
        dao.saveShopSettings(
            settings.copy(
                memberDiscountPerMille = parseMemberDiscountPerMille(discountText),
            ),
        )
        operationLogger.record(
            OwnerOperationRecord(
                operation = SensitiveOperation.CHANGE_MEMBER_DISCOUNT,
                result = "SUCCESS",
                targetType = "SHOP",
                targetId = "1",
                targetSummary = "统一会员折扣",
                verifiedByPin = evidence.verifiedByPin,
                businessKey = "MEMBER-DISCOUNT:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
            ),
        )
    }

    /**
     * The range 0..180 is inclusive and checked before the settings lookup; this setting needs no
     * authorization.
     */
    suspend fun saveReservationProtectionMinutes(minutes: Int) {
        writeGuard.requireWriteAccess()
        require(minutes in 0..180) { "预约保护时间必须在0到180分钟之间。" }
        val settings = requireNotNull(dao.getShopSettings()) { "店铺设置不存在，请重新启动软件后再试。" }
        dao.saveShopSettings(settings.copy(reservationProtectionMinutes = minutes))
    }

    /**
     * The name is trimmed and must be 1–40 characters. Passing 0L as the excluded id checks
     * against every category, whereas updates pass the row's own id. The new category goes to
     * nextCategorySortOrder, and an insert id ≤ 0 becomes an IllegalStateException.
     */
    suspend fun addCategory(name: String): Long {
        writeGuard.requireWriteAccess()
        val cleanName = name.requireName("分类名称")
        require(dao.categoryNameCount(cleanName, 0L) == 0) { "已存在同名分类。" }
        return dao.insertCategory(DishCategoryEntity(name = cleanName, sortOrder = dao.nextCategorySortOrder()))
            .takeIf { it > 0L }
            ?: error("分类新增失败，请检查名称是否重复。")
    }

    /** 批量导入分类，全部置顶排序，已存在同名自动跳过 */
    suspend fun importCategories(names: List<String>, clearEmpty: Boolean = false): CategoryImportResult {
        // Optionally deletes empty categories first, and their count is returned as deleted. Names
        // are only trimmed, not checked against the 40-character limit used by requireName.
        writeGuard.requireWriteAccess()
        val deleted = if (clearEmpty) dao.deleteEmptyCategories() else 0
        val size = names.size
        if (size > 0) {
            // The shift uses the full list size, including entries skipped later, so imported
            // names take sort orders index + 1 in input order.
            dao.shiftCategorySortOrders(size)
        }
        // Example: for ["A", " ", "B"] where B already exists, the shift is by 3 and only A is
        // inserted, at sortOrder 1. A repeated name in the list is skipped after its first insert,
        // because categoryNameCount then finds it.
        var created = 0
        names.forEachIndexed { index, raw ->
            val name = raw.trim()
            if (name.isEmpty()) return@forEachIndexed
            if (dao.categoryNameCount(name, 0L) > 0) return@forEachIndexed
            if (dao.insertCategory(DishCategoryEntity(name = name, sortOrder = index + 1)) > 0) created++
        }
        return CategoryImportResult(created, deleted)
    }

    /** 清空全部商品与分类 */
    suspend fun clearAllDishesAndCategories() {
        // Dishes are deleted before categories; this asks for no authorization and logs nothing.
        writeGuard.requireWriteAccess()
        dao.deleteAllDishes()
        dao.deleteAllCategories()
    }

    /**
     * Defaults keep the current values. The uniqueness check excludes the category's own id, so
     * keeping the same name passes. No authorization is needed.
     */
    suspend fun updateCategory(
        category: DishCategoryEntity,
        newName: String = category.name,
        enabled: Boolean = category.enabled,
    ) {
        writeGuard.requireWriteAccess()
        val cleanName = newName.requireName("分类名称")
        require(dao.categoryNameCount(cleanName, category.id) == 0) { "已存在同名分类。" }
        dao.updateCategory(category.copy(name = cleanName, enabled = enabled))
    }

    /**
     * The not-found and has-dishes cases return before authorization is requested. Authorization
     * is only asked for when a delete will actually be tried.
     */
    suspend fun deleteCategory(id: Long): CategoryDeleteResult {
        writeGuard.requireWriteAccess()
        val category = dao.getCategory(id) ?: return CategoryDeleteResult.NOT_FOUND
        if (dao.countDishesInCategory(id) > 0) return CategoryDeleteResult.HAS_DISHES
        val evidence = sensitiveGateway.authorize(SensitiveOperation.DELETE_CATEGORY).requireEvidence()
        val deleted = dao.deleteCategoryById(id)
        if (deleted > 0) {
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.DELETE_CATEGORY,
                    result = "SUCCESS",
                    targetType = "CATEGORY",
                    targetId = id.toString(),
                    targetSummary = category.name,
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "DELETE-CATEGORY:$id:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                ),
            )
        }
        // A delete count of 0 after authorization is reported as NOT_FOUND, and nothing is logged.
        return if (deleted > 0) CategoryDeleteResult.DELETED else CategoryDeleteResult.NOT_FOUND
    }

    /**
     * The category only has to exist. A price of 0 is allowed, and the new dish is appended at
     * nextDishSortOrder.
     */
    suspend fun addDish(categoryId: Long, name: String, priceCents: Long): Long {
        writeGuard.requireWriteAccess()
        requireNotNull(dao.getCategory(categoryId)) { "请选择有效的商品分类。" }
        val cleanName = name.requireName("商品名称")
        require(priceCents >= 0) { "商品价格不能为负数。" }
        return dao.insertDish(
            DishEntity(
                categoryId = categoryId,
                name = cleanName,
                priceCents = priceCents,
                sortOrder = dao.nextDishSortOrder(),
            ),
        ).takeIf { it > 0L } ?: error("商品新增失败。")
    }

    suspend fun updateDish(
        dish: DishEntity,
        categoryId: Long = dish.categoryId,
        name: String = dish.name,
        priceCents: Long = dish.priceCents,
        onSale: Boolean = dish.onSale,
        soldOut: Boolean = dish.soldOut,
    ) {
        writeGuard.requireWriteAccess()
        requireNotNull(dao.getCategory(categoryId)) { "请选择有效的商品分类。" }
        val cleanName = name.requireName("商品名称")
        require(priceCents >= 0) { "商品价格不能为负数。" }
        // Only a price change needs authorization; renaming, moving category or toggling
        // onSale/soldOut do not.
        val priceEvidence = if (priceCents != dish.priceCents) {
            sensitiveGateway.authorize(SensitiveOperation.CHANGE_DISH_PRICE).requireEvidence()
        } else {
            null
        }
        dao.updateDish(
            dish.copy(
                categoryId = categoryId,
                name = cleanName,
                priceCents = priceCents,
                onSale = onSale,
                soldOut = soldOut,
            ),
        )
        // The summary pairs the old and new prices, both formatted by formatCents. amountFen
        // records the new price, for example 3000 when 2800 becomes 3000.
        if (priceEvidence != null) {
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.CHANGE_DISH_PRICE,
                    result = "SUCCESS",
                    targetType = "DISH",
                    targetId = dish.id.toString(),
                    targetSummary = "${dish.name} ${formatCents(dish.priceCents)} → ${formatCents(priceCents)}",
                    amountFen = priceCents,
                    verifiedByPin = priceEvidence.verifiedByPin,
                    businessKey = "CHANGE-DISH-PRICE:${dish.id}:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                ),
            )
        }
    }

    suspend fun deleteDish(id: Long): Boolean {
        writeGuard.requireWriteAccess()
        // The open-order check runs before the existence lookup, so a missing id first passes
        // through countOpenOrdersForDish and then returns false.
        require(orderDao.countOpenOrdersForDish(id) == 0) { "该商品还在未结订单中，请先处理订单。" }
        val dish = dao.getDish(id) ?: return false
        val evidence = sensitiveGateway.authorize(SensitiveOperation.DELETE_DISH).requireEvidence()
        // The log keeps the dish name and the price it had before deletion.
        val deleted = dao.deleteDishById(id) > 0
        if (deleted) {
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.DELETE_DISH,
                    result = "SUCCESS",
                    targetType = "DISH",
                    targetId = id.toString(),
                    targetSummary = dish.name,
                    amountFen = dish.priceCents,
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "DELETE-DISH:$id:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                ),
            )
        }
        return deleted
    }

    /**
     * The guest count must be at least 1 and the name unique, and the section must exist. The
     * default section 1 is the one seeded by initializeIfNeeded.
     */
    suspend fun addTable(name: String, suggestedGuestCount: Int, sectionId: Long = 1L): Long {
        writeGuard.requireWriteAccess()
        val cleanName = name.requireName("桌台名称")
        require(suggestedGuestCount > 0) { "建议就餐人数必须大于0。" }
        require(dao.tableNameCount(cleanName, 0L) == 0) { "已存在同名桌台。" }
        requireNotNull(dao.getTableSection(sectionId)) { "请选择有效的桌台分区。" }
        return dao.insertTable(
            DiningTableEntity(
                name = cleanName,
                suggestedGuestCount = suggestedGuestCount,
                sortOrder = dao.nextTableSortOrder(),
                sectionId = sectionId,
            ),
        ).takeIf { it > 0L } ?: error("桌台新增失败，请检查名称是否重复。")
    }

    suspend fun updateTable(
        table: DiningTableEntity,
        name: String = table.name,
        suggestedGuestCount: Int = table.suggestedGuestCount,
        enabled: Boolean = table.enabled,
        sectionId: Long = table.sectionId,
    ) {
        writeGuard.requireWriteAccess()
        val cleanName = name.requireName("桌台名称")
        require(suggestedGuestCount > 0) { "建议就餐人数必须大于0。" }
        require(dao.tableNameCount(cleanName, table.id) == 0) { "已存在同名桌台。" }
        requireNotNull(dao.getTableSection(sectionId)) { "请选择有效的桌台分区。" }
        // Open orders and future bookings are checked whenever enabled is false, even if the table
        // was already disabled. Re-enabling or other edits skip both checks.
        if (!enabled) {
            require(orderDao.countOpenOrdersForTable(table.id) == 0) { "该桌台还有未结订单，请先完成结账。" }
            // The current epoch milliseconds are the cutoff passed to countFutureBookedForTable.
            require(reservationDao.countFutureBookedForTable(table.id, Clock.System.now().toEpochMilliseconds()) == 0) {
                "该桌台还有未完成预约，请先处理预约。"
            }
        }
        dao.updateTable(table.copy(name = cleanName, suggestedGuestCount = suggestedGuestCount, enabled = enabled, sectionId = sectionId))
    }

    suspend fun deleteTable(id: Long): Boolean {
        writeGuard.requireWriteAccess()
        require(orderDao.countOpenOrdersForTable(id) == 0) { "该桌台还有未结订单，请先完成结账。" }
        require(reservationDao.countFutureBookedForTable(id, Clock.System.now().toEpochMilliseconds()) == 0) {
            "该桌台还有未完成预约，请先处理预约。"
        }

        // The table is found by scanning the full getTables() list. A missing id returns false
        // without asking for authorization.
        val table = dao.getTables().firstOrNull { it.id == id } ?: return false
        val evidence = sensitiveGateway.authorize(SensitiveOperation.DELETE_TABLE).requireEvidence()

        val deleted = dao.deleteTableById(id) > 0
        if (deleted) {
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.DELETE_TABLE,
                    result = "SUCCESS",
                    targetType = "TABLE",
                    targetId = id.toString(),
                    targetSummary = table.name,
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "DELETE-TABLE:$id:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                ),
            )
        }
        return deleted
    }

    suspend fun addTableSection(name: String): Long {
        writeGuard.requireWriteAccess()
        val cleanName = name.requireName("分区名称")
        require(dao.tableSectionNameCount(cleanName, 0L) == 0) { "已存在同名分区。" }
        return dao.insertTableSection(TableSectionEntity(name = cleanName, sortOrder = dao.nextTableSectionSortOrder()))
            .takeIf { it > 0L } ?: error("分区新增失败。")
    }

    suspend fun updateTableSection(
        section: TableSectionEntity,
        name: String = section.name,
        enabled: Boolean = section.enabled,
    ) {
        writeGuard.requireWriteAccess()
        val cleanName = name.requireName("分区名称")
        require(dao.tableSectionNameCount(cleanName, section.id) == 0) { "已存在同名分区。" }
        dao.updateTableSection(section.copy(name = cleanName, enabled = enabled))
    }

    suspend fun deleteTableSection(id: Long): TableSectionDeleteResult {
        writeGuard.requireWriteAccess()
        // Section 1 is refused before any lookup, so it is never found, counted or authorized.
        if (id == 1L) return TableSectionDeleteResult.DEFAULT_SECTION
        val section = dao.getTableSection(id) ?: return TableSectionDeleteResult.NOT_FOUND
        if (dao.countTablesInSection(id) > 0) return TableSectionDeleteResult.HAS_TABLES
        val evidence = sensitiveGateway.authorize(SensitiveOperation.DELETE_TABLE_SECTION).requireEvidence()
        // Success requires exactly one deleted row; any other count is reported as NOT_FOUND and
        // nothing is logged.
        val deleted = dao.deleteTableSectionById(id) == 1
        if (deleted) {
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.DELETE_TABLE_SECTION,
                    result = "SUCCESS",
                    targetType = "TABLE_SECTION",
                    targetId = id.toString(),
                    targetSummary = section.name,
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "DELETE-TABLE-SECTION:$id:${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                ),
            )
        }
        return if (deleted) TableSectionDeleteResult.DELETED else TableSectionDeleteResult.NOT_FOUND
    }

    /**
     * The DAO fields come from this same database, so repository calls made after close go to a
     * closed database.
     */
    fun close() {
        database.close()
    }

    /**
     * The shop name and phone are fixed texts. Only the business mode and the member flag come
     * from the legacy config; stored value starts off regardless. It also sets printer port 9100,
     * an empty IP, no auto print, 30 protection minutes and a discount of 1000 per mille.
     */
    private fun defaultShopSettings(config: AppConfig): ShopSettingsEntity =
        ShopSettingsEntity(
            shopName = "老张家常菜",
            phoneNumber = "13800000000",
            businessMode = config.businessMode.name,
            memberEnabled = config.memberEnabled,
            memberDiscountPerMille = 1000,
            storedValueEnabled = false,
            reservationProtectionMinutes = 30,
            printerIp = "",
            printerPort = 9100,
            autoPrint = false,
        )

    /**
     * Trims first, then requires 1–40 characters. Length counts UTF-16 chars, so "  A  " becomes
     * "A" and passes.
     */
    private fun String.requireName(label: String): String {
        val cleanName = trim()
        require(cleanName.isNotEmpty()) { "${label}不能为空。" }
        require(cleanName.length <= 40) { "${label}不能超过40个字符。" }
        return cleanName
    }

    private companion object {
        const val INITIAL_DATA_KEY = "initial_data_seeded"

        /**
         * The seed rows use fixed ids so that the dishes' categoryId values 1–3 refer to these
         * categories.
         */
        val initialCategories =
            listOf(
                DishCategoryEntity(id = 1, name = "热菜", sortOrder = 1),
                DishCategoryEntity(id = 2, name = "主食", sortOrder = 2),
                DishCategoryEntity(id = 3, name = "饮料", sortOrder = 3),
            )

        /**
         * Prices are in cents, for example 2_800 for the first dish.
         */
        val initialDishes =
            listOf(
                DishEntity(id = 1, categoryId = 1, name = "宫保鸡丁", priceCents = 2_800, sortOrder = 1),
                DishEntity(id = 2, categoryId = 1, name = "鱼香肉丝", priceCents = 2_600, sortOrder = 2),
                DishEntity(id = 3, categoryId = 2, name = "蛋炒饭", priceCents = 1_200, sortOrder = 3),
                DishEntity(id = 4, categoryId = 2, name = "米饭", priceCents = 200, sortOrder = 4),
                DishEntity(id = 5, categoryId = 3, name = "可乐", priceCents = 300, sortOrder = 5),
            )

        /**
         * Seeded tables pass no sectionId and so take the entity's default.
         */
        val initialTables =
            listOf(
                DiningTableEntity(id = 1, name = "1号桌", suggestedGuestCount = 4, sortOrder = 1),
                DiningTableEntity(id = 2, name = "2号桌", suggestedGuestCount = 4, sortOrder = 2),
                DiningTableEntity(id = 3, name = "3号桌", suggestedGuestCount = 6, sortOrder = 3),
                DiningTableEntity(id = 4, name = "4号桌", suggestedGuestCount = 6, sortOrder = 4),
            )
    }
}

fun ShopSettingsEntity.toAppConfig(): AppConfig {
    // Unknown stored mode names fall back to dine-in
    val businessMode = runCatching { BusinessMode.valueOf(this.businessMode) }
        .getOrDefault(BusinessMode.DINE_IN)
    // Only the mode and the two flags move into AppConfig. saveConfig writes the mode back by enum
    // name, which valueOf reads here.
    return AppConfig(
        businessMode = businessMode,
        memberEnabled = memberEnabled,
        storedValueEnabled = storedValueEnabled,
    )
}
