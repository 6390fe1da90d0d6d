/*
 * Ready-to-show text for one owner log entry, plus a flag for entries needing attention and their
 * detail sections.
 */
package com.miriria.shared

data class OwnerLogDisplay(
    val title: String,
    val subtitle: String,
    val related: String,
    val personOrTable: String,
    val amountChange: String,
    val reason: String,
    val statusText: String,
    val needsAttention: Boolean,
    val detailSections: List<OwnerLogDetailSection>
)
