package com.miriria.shared

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 操作员身份表。
 *
 * - name: 显示名
 * - role: 角色
 * - pin: 登录 PIN
 * - isActive: 停用的操作员不出现在 observeActive 结果中，但记录保留
 * - createdBy: 创建者
 */
@Entity(tableName = "operators")
data class OperatorEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val role: String,
    val pin: String,
    val isActive: Boolean = true,
    val createdAt: Long,
    val createdBy: String = "",
)
