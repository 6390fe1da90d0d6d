/*
 * Bundles a member's profile fields with spending, order count, balance and visit times into one
 * immutable value.
 */
package com.miriria.shared

/**
 * Generated equality compares every field, so rows differing only in updatedAt are unequal.
 */
data class MemberListItem(
    val id: Long,
    val name: String,
    val phone: String,
    val birthday: String?,
    val notes: String,
    val isActive: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val totalSpentFen: Long,
    val orderCount: Long,
    val balanceFen: Long,
    val lastVisitAt: Long?,
    val firstVisitAt: Long?
)
