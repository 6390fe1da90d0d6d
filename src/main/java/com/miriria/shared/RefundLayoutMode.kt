/*
 * Three layout sizes that refundLayoutMode picks from the width in dp.
 */
package com.miriria.shared

enum class RefundLayoutMode { PHONE, TABLET, DESKTOP }
