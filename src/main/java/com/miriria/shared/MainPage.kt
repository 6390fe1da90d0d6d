/*
 * Lists the app's main pages in order, pairing each with its Chinese tab title and navigation
 * glyph.
 */
package com.miriria.shared

enum class MainPage(val title: String, val glyph: AppNavGlyph) {
    HOME("首页", AppNavGlyph.HOME),
    CASHIER("收银", AppNavGlyph.CASHIER),
    RESERVATION("预约", AppNavGlyph.RESERVATION),
    LEDGER("账本", AppNavGlyph.LEDGER),
    COMBO("组合", AppNavGlyph.COMBO),
    QUEUE("排号", AppNavGlyph.QUEUE),
    SETTINGS("设置", AppNavGlyph.SETTINGS),
}
