/*
 * Thrown when owner verification is cancelled, so the operation does not run.
 */
package com.miriria.shared

class OwnerAuthorizationCancelledException :
    IllegalStateException("已取消老板验证，操作未执行。")
