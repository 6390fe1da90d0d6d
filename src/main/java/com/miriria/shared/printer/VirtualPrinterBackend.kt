package com.miriria.shared.printer

/**
 * Simple [PrinterBackend] that captures the most recently printed bytes.
 */
class VirtualPrinterBackend : PrinterBackend {

    var captured: ByteArray = ByteArray(0)
        private set

    override fun print(bytes: ByteArray) {
        // Copy so later changes to the caller's array leave the capture unchanged.
        captured = bytes.copyOf()
    }

    /** Reset for the next job. */
    fun clear() {
        captured = ByteArray(0)
    }
}
