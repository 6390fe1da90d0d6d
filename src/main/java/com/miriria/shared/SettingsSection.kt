package com.miriria.shared

/**
 * Entry order fixes each ordinal.
 */
enum class SettingsSection {
    SHOP,
    MENU,
    TABLES,
    MEMBERS,
    COUPONS,
    BACKUP,
    LICENSE,
    SECURITY,
    ABOUT,
    INDUSTRY_TEMPLATE,
}
