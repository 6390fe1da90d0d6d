/*
 * A write guard whose access check returns without ever rejecting.
 */
package com.miriria.shared

object AllowAllBusinessWriteGuard : BusinessWriteGuard {
    override fun requireWriteAccess() = Unit
}
