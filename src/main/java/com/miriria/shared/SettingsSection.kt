package com.miriria.shared

/**
 * Private to this file; entry order fixes each ordinal.
 */
private enum class SettingsSection {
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
