package com.miriria.shared.printer

import com.miriria.shared.PaymentSplit

/**
 * 小票数据模型。纯数据，平台无关。
 */
data class ReceiptData(
    val shopName: String,
    val shopSubtitle: String? = null,
    val orderNo: String? = null,
    val tableOrCustomer: String? = null,
    val cashier: String? = null,
    val lines: List<ReceiptLine> = emptyList(),
    /** 总额（分） */
    val totalFen: Long = 0,
    /** 优惠（分） */
    val discountFen: Long = 0,
    /** 实收 = totalFen - discountFen */
    val paidFen: Long = totalFen - discountFen,
    val paymentMethod: String? = null,
    /** 多支付时的逐笔拆分 */
    val paymentLines: List<PaymentSplit> = emptyList(),
    val paidAt: String? = null,
    val footer: String? = "谢谢惠顾，欢迎再次光临！",
    /** 二维码内容 */
    val qrContent: String? = null,
    val qrCaption: String? = null,
)
