/*
 * Filters cashier dishes by category or by search text matched against names and their pinyin
 * initials, and tells whether a dish can be added.
 */
package com.miriria.shared

import java.util.Locale

fun normalizedDishSearchQuery(query: String): String = query.trim().lowercase(Locale.ROOT)

// Keeps ASCII letters (lowercased) and digits, maps other characters to their pinyin initial and drops the rest.
fun toPinyinInitials(text: String): String = buildString(text.length) {
    text.forEach { char ->
        when {
            char in 'a'..'z' || char in 'A'..'Z' -> append(char.lowercaseChar())
            char in '0'..'9' -> append(char)
            else -> pinyinInitial(char)?.let(::append)
        }
    }
}

fun filterCashierDishes(
    dishes: List<CashierDish>,
    selectedCategoryId: Long?,
    query: String
): List<CashierDish> {
    val normalizedQuery = normalizedDishSearchQuery(query)
    // A blank query filters by category only, and a null category keeps every dish.
    if (normalizedQuery.isEmpty()) {
        return if (selectedCategoryId == null) dishes else dishes.filter { it.categoryId == selectedCategoryId }
    }
    // A non-empty query ignores the selected category and matches either the lowercased name or
    // its initials.
    return dishes.filter { dish ->
        dish.name.lowercase(Locale.ROOT).contains(normalizedQuery) ||
            toPinyinInitials(dish.name).contains(normalizedQuery)
    }
}

fun canAddCashierDish(dish: CashierDish): Boolean = !dish.soldOut
