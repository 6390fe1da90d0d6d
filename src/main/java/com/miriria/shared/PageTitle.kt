package com.miriria.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A page heading: the title in bold with a one-line grey subtitle under it. */
@Composable
fun PageTitle(title: String, subtitle: String, compact: Boolean) {
    Column(modifier = Modifier.padding(bottom = if (compact) 8.dp else 12.dp)) {
        Text(title, style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(subtitle, color = AppColors.textSecondary, fontSize = 12.sp)
    }
}
