/*
 * Pairs a MemberListItem with a Double sharePct, visible only within this module.
 */
package com.miriria.shared

internal data class TopContributor(
    val member: MemberListItem,
    val sharePct: Double
)
