/*
 * Pairs a method string with its Long total as immutable data.
 */
package com.miriria.shared

data class MethodTotal(val method: String, val total: Long)
