/*
 * Five refund dialog modes, from detail view to final confirmation.
 */
package com.miriria.shared

enum class RefundDialogMode { DETAIL, FORM, PARTIAL_ITEM, PARTIAL_AMOUNT, FINAL_CONFIRM }
