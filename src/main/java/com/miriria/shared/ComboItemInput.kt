/*
 * Pairs a dish id with a quantity for a combo item, with no row id and no defaults.
 */
package com.miriria.shared

data class ComboItemInput(val dishId: Long, val quantity: Int)
