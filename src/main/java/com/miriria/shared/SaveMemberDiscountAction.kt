/*
 * Passes the discount text unchanged to the repository's saveMemberDiscount call.
 */
package com.miriria.shared

suspend fun saveMemberDiscountAction(repository: PosRepository, discount: String) {
    repository.saveMemberDiscount(discount)
}
