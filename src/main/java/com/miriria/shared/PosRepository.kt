package com.miriria.shared

/**
 * valueOf needs the exact enum name, so a case mismatch also falls back to dine-in.
 */
fun ShopSettingsEntity.toAppConfig(): AppConfig {
    // Unknown stored mode names fall back to dine-in
    val businessMode = runCatching { BusinessMode.valueOf(this.businessMode) }
        .getOrDefault(BusinessMode.DINE_IN)
    return AppConfig(
        businessMode = businessMode,
        memberEnabled = memberEnabled,
        storedValueEnabled = storedValueEnabled,
    )
}
