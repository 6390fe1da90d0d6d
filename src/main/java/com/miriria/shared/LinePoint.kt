/*
 * Pairs a text label with a float value.
 */
package com.miriria.shared

data class LinePoint(val label: String, val value: Float)
