/*
 * A one-method guard whose checkout check defaults to the plain write check and ignores the count.
 */
package com.miriria.shared

fun interface BusinessWriteGuard {
    fun requireWriteAccess()

    fun requireCheckoutAccess(paidOrderCount: Long) {
        requireWriteAccess()
    }
}
