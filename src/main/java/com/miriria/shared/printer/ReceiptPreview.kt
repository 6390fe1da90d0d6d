/*
 * Renders a receipt as a narrow, black-on-white monospace preview, and wraps it in a dialog with a
 * button that sends it to a printer. ReceiptPreview walks one ReceiptData from top to bottom:
 * header, order details, item lines, totals, payments, footer and an optional QR section. It
 * builds label/value pairs with InfoRow and separators with DividerRow. ReceiptPreviewDialog holds
 * no state of its own. The caller owns the sending flag and the result text, and updates both in
 * response to onSend and onDismiss.
 */
package com.miriria.shared.printer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 票据预览。
 */
@Composable
fun ReceiptPreview(receipt: ReceiptData, modifier: Modifier = Modifier) {
    // The fixed 300dp width comes after the caller's modifier. The dialog passes fillMaxWidth, and
    // Compose applies modifiers in order, so the result can be narrower than 300dp but not wider.
    Column(
        modifier = modifier
            .width(300.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(Color.White)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Every text uses a black colour and a monospace font, so the preview does not follow the
        // app's theme colours.
        Text(receipt.shopName, color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center)
        receipt.shopSubtitle?.let { Text(it, color = Color.Black, fontSize = 11.sp, fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center) }
        Spacer(Modifier.height(6.dp))
        // These rows go through InfoRow, so any value that is null simply leaves out its row.
        InfoRow("单号", receipt.orderNo)
        InfoRow("桌台/客户", receipt.tableOrCustomer)
        InfoRow("收银员", receipt.cashier)
        InfoRow("时间", receipt.paidAt)
        DividerRow()
        // The spaces in this header only line up with the columns below because the font is
        // monospace.
        Text("商品                单价 x数量", modifier = Modifier.fillMaxWidth(), color = Color.Black, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        DividerRow()
        // Each item takes two lines. The name comes first, then "unit price xqty" on the left and
        // the line amount on the right.
        receipt.lines.forEach { line ->
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                Text(line.name, color = Color.Black, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text("${formatYuan(line.unitPriceFen)} x${line.qty}", color = Color.Black, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                    Text(formatYuan(line.amountFen), color = Color.Black, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                }
            }
        }
        DividerRow()
        // The total, discount and paid amounts are drawn bold, which gives them 13sp text instead
        // of 11sp.
        InfoRow("合计", formatYuan(receipt.totalFen), bold = true)
        // The discount row appears only when the discount is strictly positive. A zero or negative
        // discount hides the row entirely.
        if (receipt.discountFen > 0) {
            InfoRow("优惠", "-${formatYuan(receipt.discountFen)}", bold = true)
        }
        InfoRow("实付", formatYuan(receipt.paidFen), bold = true)
        // Split payments take priority. Each payment line shows its method's display name and its
        // amount. The single paymentMethod string is used only when there are no payment lines.
        if (receipt.paymentLines.isNotEmpty()) {
            receipt.paymentLines.forEach { l -> InfoRow("支付·${l.method.displayName}", formatYuan(l.amountFen)) }
        } else {
            InfoRow("支付方式", receipt.paymentMethod)
        }
        Spacer(Modifier.height(6.dp))
        receipt.footer?.let { Text(it, color = Color.Black, fontSize = 11.sp, fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center) }
        // The QR section appears only when qrContent is non-null. It shows a glyph in a 96dp box,
        // then the raw content text, then the optional caption.
        receipt.qrContent?.let { qrContent ->
            Spacer(Modifier.height(6.dp))
            Box(modifier = Modifier.size(96.dp).background(Color.White), contentAlignment = Alignment.Center) {
                Text("▦", color = Color.Black, fontSize = 48.sp)
            }
            Text(qrContent, color = Color.Black, fontSize = 9.sp, fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center)
            receipt.qrCaption?.let { Text(it, color = Color.Black, fontSize = 10.sp, fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center) }
        }
        Spacer(Modifier.height(10.dp))
    }
}

/** Label/value row; nothing is drawn when either side is missing. */
@Composable
private fun InfoRow(label: String?, value: String?, bold: Boolean = false) {
    // An early return is allowed here because a composable that emits nothing takes no space in
    // the parent Column.
    if (label == null || value == null) return
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        val weight = if (bold) FontWeight.Bold else FontWeight.Normal
        Text(label, color = Color.Black, fontSize = if (bold) 13.sp else 11.sp, fontWeight = weight, fontFamily = FontFamily.Monospace)
        Text(value, color = Color.Black, fontSize = if (bold) 13.sp else 11.sp, fontWeight = weight, fontFamily = FontFamily.Monospace)
    }
}

/**
 * Draws a 1dp line at 30% black opacity, with 4dp of space above and below it.
 */
@Composable
private fun DividerRow() {
    Spacer(Modifier.height(4.dp))
    Box(Modifier.fillMaxWidth().height(1.dp).background(Color.Black.copy(alpha = 0.3f)))
    Spacer(Modifier.height(4.dp))
}

/**
 * 票据预览弹窗：预览 + 发送。
 */
@Composable
fun ReceiptPreviewDialog(
    receipt: ReceiptData,
    sending: Boolean,
    sendResult: String?,
    onSend: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing, whether through the cancel button or outside the dialog, calls onDismiss. The
    // dialog never closes itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onSend, enabled = !sending) {
                // The button is disabled while sending is true, which prevents a second send until
                // the caller clears the flag.
                Text(if (sending) "发送中…" else "发送到打印机")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { },
        text = {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The preview is given fillMaxWidth, but its own width(300dp) still sets the upper
                // limit.
                ReceiptPreview(receipt, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                // A result whose text starts with the prefix checked below is shown in the theme's
                // primary colour. Any other non-null text is treated as an error and shown in the
                // error colour.
                if (sendResult != null) {
                    Text(
                        sendResult,
                        color = if (sendResult.startsWith("已发送")) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    )
}
