/*
 * Outcome of one printer send: a success flag plus a readable message.
 */
package com.miriria.shared.printer

data class PrinterSendResult(val ok: Boolean, val message: String)
