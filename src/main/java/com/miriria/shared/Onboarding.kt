/*
 * Sets up a shop's starting menu on first install from a fixed table of industry presets.
 * completeFirstSetup first runs seeding. For a known preset key, it then wipes dishes and
 * categories, writes the preset's categories, adds the preset's dishes through
 * importIndustryProducts and records the chosen key in app meta. Dishes are matched to categories
 * by name, so categories must be stored before dishes are added. buildFirstSetupNotice turns the
 * returned count into the message shown to the owner afterwards.
 */
package com.miriria.shared

/**
 * 首次装机 / 行业模板 / 新手引导。
 *
 *   - 先问"你开什么店"，然后自动预填一套常见商品 —— 老板立刻能开始点单
 *   - 商品是示例，老板改真实菜单即可
 *
 * 行业预设只用分类名 + 通用菜品名，不绑定具体品牌。
 * 重复导入不会重复生成（按 分类 + 菜品名 判断是否已存在）。
 */

const val META_WIZARD_TOUR_DONE = "wizard_tour_done"
/**
 * Written by completeFirstSetup with the key of the imported preset, and only after that preset's
 * dishes have been added.
 */
const val META_INDUSTRY_TEMPLATE = "industry_template"

/**
 * Presets are looked up by key with firstOrNull or find, so the first entry with a given key wins.
 * In every preset here, each product's category name appears in that preset's own categories list.
 * A fresh import therefore skips nothing: food yields 14 dishes, haircut 12 and other 5.
 */
val INDUSTRY_PRESETS: List<IndustryPreset> = listOf(
    IndustryPreset(
        key = "food",
        label = "餐饮",
        categories = listOf("热菜", "凉菜", "主食", "酒水饮料", "小吃", "套餐"),
        products = listOf(
            PresetProduct("热菜", "鱼香肉丝", 3200L),
            PresetProduct("热菜", "宫保鸡丁", 3200L),
            PresetProduct("热菜", "红烧肉", 3800L),
            PresetProduct("凉菜", "拍黄瓜", 1200L),
            PresetProduct("凉菜", "凉拌木耳", 1600L),
            PresetProduct("主食", "米饭", 200L),
            PresetProduct("主食", "馒头", 150L),
            PresetProduct("酒水饮料", "可乐", 600L),
            PresetProduct("酒水饮料", "啤酒", 800L),
            PresetProduct("酒水饮料", "矿泉水", 300L),
            PresetProduct("小吃", "炸薯条", 1500L),
            PresetProduct("小吃", "春卷", 1200L),
            PresetProduct("套餐", "双人套餐", 6800L),
            PresetProduct("套餐", "家庭套餐", 9800L)
        )
    ),
    IndustryPreset(
        key = "haircut",
        label = "理发",
        categories = listOf("剪发", "烫发", "染发", "护理", "会员卡项", "其他"),
        products = listOf(
            PresetProduct("剪发", "男士剪发", 3000L),
            PresetProduct("剪发", "女士剪发", 4500L),
            PresetProduct("烫发", "离子烫", 12800L),
            PresetProduct("烫发", "波浪烫", 15800L),
            PresetProduct("染发", "单色染发", 9800L),
            PresetProduct("染发", "挑染", 13800L),
            PresetProduct("护理", "头皮护理", 6800L),
            PresetProduct("护理", "发膜护理", 3800L),
            PresetProduct("会员卡项", "充值500", 50000L),
            PresetProduct("会员卡项", "充值1000", 100000L),
            PresetProduct("其他", "儿童剪发", 2000L),
            PresetProduct("其他", "洗吹", 1500L)
        )
    ),
    IndustryPreset(
        key = "carwash",
        label = "洗车",
        categories = listOf("普通洗车", "精洗", "打蜡", "内饰清洁", "美容养护", "其他"),
        products = listOf(
            PresetProduct("普通洗车", "小轿车", 3000L),
            PresetProduct("普通洗车", "SUV", 4000L),
            PresetProduct("精洗", "精致洗车", 6000L),
            PresetProduct("打蜡", "固体蜡", 12000L),
            PresetProduct("打蜡", "液体蜡", 8000L),
            PresetProduct("内饰清洁", "吸尘", 3000L),
            PresetProduct("内饰清洁", "座椅清洗", 5000L),
            PresetProduct("美容养护", "镀晶", 28800L),
            PresetProduct("美容养护", "封釉", 15800L),
            PresetProduct("其他", "玻璃水", 200L),
            PresetProduct("其他", "充气", 100L)
        )
    ),
    IndustryPreset(
        key = "beauty",
        label = "美容美甲",
        categories = listOf("面部护理", "美甲", "美睫", "身体护理", "脱毛", "套餐"),
        products = listOf(
            PresetProduct("面部护理", "基础清洁", 6800L),
            PresetProduct("面部护理", "补水", 9800L),
            PresetProduct("美甲", "基础款", 9800L),
            PresetProduct("美甲", "法式", 15800L),
            PresetProduct("美睫", "普通嫁接", 12800L),
            PresetProduct("美睫", "浓密", 18800L),
            PresetProduct("身体护理", "肩颈按摩", 12800L),
            PresetProduct("身体护理", "全身", 28800L),
            PresetProduct("脱毛", "腋下", 9800L),
            PresetProduct("脱毛", "四肢", 18800L),
            PresetProduct("套餐", "体验套餐", 19800L)
        )
    ),
    IndustryPreset(
        key = "repair",
        label = "维修服务",
        categories = listOf("手机维修", "家电维修", "配件", "上门服务", "检测费", "其他"),
        products = listOf(
            PresetProduct("手机维修", "换屏", 29900L),
            PresetProduct("手机维修", "换电池", 19900L),
            PresetProduct("家电维修", "空调加氟", 15000L),
            PresetProduct("家电维修", "洗衣机", 12000L),
            PresetProduct("配件", "数据线", 3000L),
            PresetProduct("配件", "充电器", 5000L),
            PresetProduct("上门服务", "上门费", 5000L),
            PresetProduct("检测费", "检测", 3000L),
            PresetProduct("其他", "贴膜", 3000L),
            PresetProduct("其他", "清灰", 8000L)
        )
    ),
    IndustryPreset(
        key = "retail",
        label = "零售便利",
        categories = listOf("食品饮料", "日用百货", "烟酒", "生鲜", "文具", "其他"),
        products = listOf(
            PresetProduct("食品饮料", "矿泉水", 200L),
            PresetProduct("食品饮料", "方便面", 500L),
            PresetProduct("食品饮料", "薯片", 600L),
            PresetProduct("日用百货", "纸巾", 1200L),
            PresetProduct("日用百货", "牙刷", 800L),
            PresetProduct("烟酒", "啤酒", 800L),
            PresetProduct("烟酒", "香烟", 1500L),
            PresetProduct("生鲜", "鸡蛋", 1200L),
            PresetProduct("生鲜", "蔬菜", 500L),
            PresetProduct("文具", "中性笔", 300L),
            PresetProduct("文具", "笔记本", 500L),
            PresetProduct("其他", "电池", 1000L),
            PresetProduct("其他", "垃圾袋", 300L)
        )
    ),
    IndustryPreset(
        key = "other",
        label = "其他通用",
        categories = listOf("商品", "服务", "套餐", "其他"),
        products = listOf(
            PresetProduct("商品", "示例商品A", 1000L),
            PresetProduct("商品", "示例商品B", 2000L),
            PresetProduct("服务", "咨询服务", 5000L),
            PresetProduct("套餐", "组合套餐", 8000L),
            PresetProduct("其他", "其他项", 1000L)
        )
    )
)

/**
 * 按行业预设批量添加菜品（全是示例价格），分类需已存在，找不到分类的跳过。
 * 重复调用安全：同分类 + 同菜品名跳过。
 */
suspend fun PosRepository.importIndustryProducts(
    preset: IndustryPreset
): Int {
    // associateBy keeps the last category when two share a name, so a product is attached to that
    // later one.
    val categoriesByName = getCategories().associateBy { it.name }
    // Read once before the loop, so the duplicate check only sees dishes that existed before this
    // call, not dishes added during it.
    val existing = getDishes()
    var added = 0
    for (product in preset.products) {
        // A product whose category name matches no stored category is skipped and is not counted
        // in the result.
        val category = categoriesByName[product.categoryName] ?: continue
        // A dish counts as present only when both the category id and the exact name match; the
        // same name under another category is still added.
        if (existing.any { it.categoryId == category.id && it.name == product.name }) continue
        addDish(category.id, product.name, product.priceCents)
        // The counter rises only for dishes passed to addDish, so calling again on unchanged data
        // adds nothing and returns 0.
        added += 1
    }
    return added
}

/**
 * 完整的"首次装机"流水线：
 *   1. 保底种子初始化
 *   2. 传了 industryKey → 清空现有分类和菜品 → 导入行业模板
 *
 * 返回导入的菜品数；未传或找不到行业时返回 0。
 */
suspend fun PosRepository.completeFirstSetup(
    config: AppConfig,
    industryKey: String?
): Int {
    // Seeding runs on every call, even when no industry is chosen or the key is unknown.
    initializeIfNeeded(config)
    if (industryKey == null) return 0
    // An unknown key returns 0 here, before anything is cleared, so the existing dishes and
    // categories stay untouched.
    val preset = INDUSTRY_PRESETS.firstOrNull { it.key == industryKey } ?: return 0
    // 清空演示数据
    clearAllDishesAndCategories()
    // 必须在添加菜品之前先把分类落库——importIndustryProducts 是按
    // categoryName 找 categoryId 的，分类不存在时会全部跳过。
    importCategories(preset.categories, false)
    // Example: with the food preset on a just-emptied store, all six categories were just stored
    // and no dishes exist, so this returns 14.
    val added = importIndustryProducts(preset)
    // 记录本次导入的模板
    setAppMeta(META_INDUSTRY_TEMPLATE, preset.key)
    // The result counts dishes only, not the categories stored above.
    return added
}

/**
 * 首次装机完成后给老板的"现场提示"文本；没导入任何商品时返回 null。
 */
fun buildFirstSetupNotice(industryKey: String?, importedCount: Int): String? {
    // A zero or negative count gives no notice at all, whatever the key is.
    if (importedCount <= 0) return null
    val label = INDUSTRY_PRESETS.find { it.key == industryKey }?.label
    // The label is null for a null or unknown key, which drops the prefix. Key food with 14 gives
    // 已经帮你放了 「餐饮」的 14 个示例商品; an unknown key with 3 gives 已经帮你放了 3 个示例商品.
    val prefix = if (label != null) "「$label」的 " else ""
    return "已经帮你放了 $prefix$importedCount 个示例商品" +
        "，价格全是我们编的，只是给你打个样。\n\n" +
        "请先到「设置 → 商品管理」把它们改成你自己店里的名字和价格，再开始收银。"
}
