/*
 * Separates dine-in orders from quick orders.
 */
package com.miriria.shared

enum class OrderServiceType { DINE_IN, QUICK }
