/*
 * Lists the six states an order can be in.
 */
package com.miriria.shared

enum class OrderStatus { OPEN, PAID, REFUNDED, PARTIALLY_REFUNDED, CANCELLED, PARKED }
