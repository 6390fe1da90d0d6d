/*
 * One dish line in a combo, keyed by comboId and dishId; quantity defaults to 1.
 */
package com.miriria.shared

data class ComboItemEntity(
    val id: Long = 0,
    val comboId: Long,
    val dishId: Long,
    val quantity: Int = 1
)
