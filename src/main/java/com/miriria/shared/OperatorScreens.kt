package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Top-level vals are built once, so every recomposition passes the same lambda instance. The
 * RowScope receiver matches the content slot of Material3 buttons.
 */
private val loginButtonLabel: @Composable RowScope.() -> Unit = {
    Text("登录")
}

private val exitToOwnerButtonLabel: @Composable RowScope.() -> Unit = {
    Text("退出到老板")
}

private val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}

/**
 * Has no receiver, so it fits plain title slots rather than button content.
 */
private val staffAndPermissionsTitle: @Composable () -> Unit = {
    Text("员工与权限", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
}

private val editButtonLabel: @Composable RowScope.() -> Unit = {
    Text("编辑")
}

private val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    Text("删除")
}

private val nameLabel: @Composable () -> Unit = {
    Text("姓名")
}

private val saveButtonLabel: @Composable RowScope.() -> Unit = {
    Text("保存")
}

private val addCashierButtonLabel: @Composable RowScope.() -> Unit = {
    Text("新增收银员")
}
