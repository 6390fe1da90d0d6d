/*
 * Outcomes of deleting a category: deleted, has dishes, or not found.
 */
package com.miriria.shared

enum class CategoryDeleteResult {
    DELETED,
    HAS_DISHES,
    NOT_FOUND,
}
