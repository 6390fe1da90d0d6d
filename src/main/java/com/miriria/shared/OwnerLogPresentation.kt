/*
 * Turns stored owner operation log entities into what an owner log screen shows. It picks a layout
 * mode from the width, keeps the logs for one local date and one type filter, and moves the date
 * one day at a time without going past today. ownerLogDisplay splits targetSummary into trimmed,
 * non-blank parts once and derives the shared fields from them and from the entity. It then sends
 * the entry to one per-operation-type builder, which returns titled sections of label-to-value
 * rows. The operation-type strings are matched in the filter, the dispatch and the helpers, so a
 * new type has to be added to each of them.
 */
package com.miriria.shared

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * The larger breakpoint is checked first, so a width that passes both thresholds gets DESKTOP, not
 * TABLET. Anything below the phone breakpoint, including zero or negative widths, falls through to
 * PHONE.
 */
fun ownerLogLayoutMode(widthDp: Float): OwnerLogLayoutMode = when {
    widthDp >= TABLET_LAYOUT_BREAKPOINT_DP -> OwnerLogLayoutMode.DESKTOP
    widthDp >= PHONE_LAYOUT_BREAKPOINT_DP -> OwnerLogLayoutMode.TABLET
    else -> OwnerLogLayoutMode.PHONE
}

/**
 * Maps each filter value to the raw operationType strings it accepts. ORDER_ITEM and LICENSE
 * accept several types, and ALL accepts everything, including types no other filter knows. The
 * when has no else branch, so every new filter value must get a branch here.
 */
fun ownerLogOperationMatches(operationType: String, filter: OwnerLogTypeFilter): Boolean = when (filter) {
    OwnerLogTypeFilter.ALL -> true
    OwnerLogTypeFilter.CHECKOUT_ADJUSTMENT -> operationType == "CHECKOUT_ADJUSTMENT"
    OwnerLogTypeFilter.REFUND -> operationType == "REFUND_ORDER"
    OwnerLogTypeFilter.ORDER_ITEM -> operationType in setOf("REDUCE_ORDER_ITEM", "REMOVE_ORDER_ITEM")
    OwnerLogTypeFilter.TOP_UP -> operationType == "TOP_UP"
    OwnerLogTypeFilter.TOP_UP_REVERSAL -> operationType == "REVERSE_TOP_UP"
    OwnerLogTypeFilter.RESTORE -> operationType == "RESTORE_DATA"
    OwnerLogTypeFilter.LICENSE -> operationType in setOf("ACTIVATE_SOFTWARE_LICENSE","LICENSE_VALIDATION_FAILED","LICENSE_EXPIRED","LICENSE_DEVICE_MISMATCH","LICENSE_TIME_ANOMALY","CHANGE_SOFTWARE_LICENSE")
}

/**
 * Converts each operatedAt epoch-millisecond value to a calendar date in the given zone before
 * comparing. The same log can therefore land on different dates in different zones. The input
 * order is kept, and an empty list gives an empty result.
 */
fun filterOwnerLogsByDateAndType(
    logs: List<OwnerOperationLogEntity>,
    selectedDate: LocalDate,
    filter: OwnerLogTypeFilter,
    zone: TimeZone = TimeZone.currentSystemDefault()
): List<OwnerOperationLogEntity> = logs.filter { log ->
    Instant.fromEpochMilliseconds(log.operatedAt).toLocalDateTime(zone).date == selectedDate &&
        ownerLogOperationMatches(log.operationType, filter)
}

/**
 * This has no lower bound, so the user can step back any number of days.
 */
fun previousOwnerLogDate(date: LocalDate): LocalDate = date.minus(1, DateTimeUnit.DAY)

/**
 * Example: with today as the 10th, date the 9th returns the 10th, and date the 10th returns null.
 * A null tells the caller there is no later day to move to.
 */
fun nextOwnerLogDate(date: LocalDate, today: LocalDate): LocalDate? {
    val next = date.plus(1, DateTimeUnit.DAY)
    return if (next > today) null else next
}

/**
 * Builds the whole display model for one entry. The shared values computed first are passed to
 * both the detail builder and the returned OwnerLogDisplay, so the summary fields and the detail
 * rows match.
 */
fun ownerLogDisplay(
    log: OwnerOperationLogEntity,
    zone: TimeZone = TimeZone.currentSystemDefault()
): OwnerLogDisplay {
    // Looks up the stored type by enum constant name. An unknown or renamed type falls back to the
    // raw operationType string as its display name.
    val operation = SensitiveOperation.entries.firstOrNull { it.name == log.operationType }
    val operationName = operation?.displayName ?: log.operationType
    val time = formatOwnerLogTime(log.operatedAt, zone)
    // Every later lookup (labelled values, getOrNull indexes, prefix searches) works on this same
    // list, so the order of the pieces in targetSummary matters.
    val parts = log.targetSummary.split(*charArrayOf()).map { it.trim() }.filter { it.isNotBlank() }
    val relatedNumber = ownerLogRelatedText(log, parts)
    val personOrTable = ownerLogPersonOrTableText(log, parts)
    val amount = ownerLogAmountText(log)
    // A non-blank stored reason or note always wins. A value parsed from the summary parts is used
    // only when the stored field is blank.
    val reason = log.reason.ifBlank { ownerLogExtractLabeled(parts, "") ?: "" }
    val note = log.noteSummary.ifBlank { ownerLogExtractLabeled(parts, "") ?: "" }
    // Checkout adjustments of at least 1000 fen count as large discounts
    val largeDiscount = log.operationType == "CHECKOUT_ADJUSTMENT" && (log.amountFen ?: 0L) >= LARGE_CHECKOUT_ADJUSTMENT_FEN
    // SUCCESS and COMPLETED have two outcomes that depend on largeDiscount. Any result not listed
    // is shown as its own text, and a blank one gets the fallback.
    val approval = when (log.result) {
        "SUCCESS" -> if (largeDiscount) "" else ""
        "REQUESTED" -> ""
        "COMPLETED" -> if (largeDiscount) "" else ""
        "LOCKED" -> ""
        "FAILURE" -> ""
        else -> log.result.ifBlank { "" }
    }
    // The six listed operation types get dedicated builders. The LICENSE types and any unknown
    // type use genericDetails.
    val detailSections = when (log.operationType) {
        "CHECKOUT_ADJUSTMENT" -> checkoutAdjustmentDetails(log, time, parts, relatedNumber, personOrTable, reason, note)
        "REFUND_ORDER" -> refundDetails(log, time, parts, relatedNumber, personOrTable, reason, note)
        "REDUCE_ORDER_ITEM", "REMOVE_ORDER_ITEM" -> orderItemDetails(log, time, parts, relatedNumber, personOrTable)
        "TOP_UP" -> topUpDetails(log, time, parts, relatedNumber, personOrTable, note)
        "REVERSE_TOP_UP" -> reversalDetails(log, time, parts, relatedNumber, personOrTable, reason, note)
        "RESTORE_DATA" -> restoreDetails(log, time, parts)
        else -> genericDetails(log, time, parts, relatedNumber, personOrTable, reason, note)
    }
    return OwnerLogDisplay(operationName, time, relatedNumber, personOrTable, amount, reason, approval, largeDiscount, detailSections)
}

/**
 * Returns four sections in fixed order: basic order info, amounts, reasons and a read-only notice.
 */
private fun checkoutAdjustmentDetails(
    log: OwnerOperationLogEntity,
    time: String,
    parts: List<String>,
    orderNumber: String,
    table: String,
    reason: String,
    note: String
): List<OwnerLogDetailSection> {
    // The last row reads the eighth part by position and is blank when the summary has fewer than
    // eight parts.
    val basic = listOf(
        "" to orderNumber,
        "" to time,
        "" to table,
        "" to (parts.getOrNull(7)?:"")
    )
    val original = ownerLogExtractLabeled(parts, "") ?: ""
    val discount = ownerLogExtractLabeled(parts, "")?.let { "-$it" } ?: ""
    val final = ownerLogExtractLabeled(parts, "") ?: ""
    // The discount row comes from the entity's amountFen, not from the parsed text, and a null
    // amount is shown as minus zero.
    val amounts = listOf(
        "" to original,
        "" to discount,
        "" to "-${formatCents(log.amountFen ?: 0L)}",
        "" to final
    )
    val reasons = listOf(
        "" to reason,
        "" to note.ifBlank { "" }
    )
    val readOnly = listOf("" to "\u8be5\u8bb0\u5f55\u4e3a\u8001\u677f\u5ba1\u8ba1\u65e5\u5fd7\uff0c\u53ea\u8bfb\u4fdd\u5b58\uff0c\u4e0d\u53ef\u5220\u9664\u3002")
    return listOf(
        OwnerLogDetailSection("", basic),
        OwnerLogDetailSection("", amounts),
        OwnerLogDetailSection("", reasons),
        OwnerLogDetailSection("", readOnly)
    )
}

/**
 * Returns the basic, reasons, member and read-only sections. The refunded amount appears twice:
 * once as parsed text and once formatted from amountFen.
 */
private fun refundDetails(
    log: OwnerOperationLogEntity,
    time: String,
    parts: List<String>,
    orderNumber: String,
    table: String,
    reason: String,
    note: String
): List<OwnerLogDetailSection> {
    // Uses the first matching part with its prefix removed. It falls back to a default when
    // nothing matches or the rest is blank.
    val refundAmount = (parts.firstOrNull { it.startsWith("") }?.removePrefix("") ?: "").ifBlank { "" }
    // Shows the whole matching part, prefix included, or blank when no part matches.
    val memberBalance = parts.firstOrNull { it.contains("\u9000\u56de\u4f1a\u5458\u4f59\u989d") } ?: ""
    val basic = listOf(
        "" to orderNumber,
        "" to time,
        "" to table,
        "" to refundAmount,
        "" to formatCents(log.amountFen ?: 0L)
    )
    val reasons = listOf(
        "" to reason,
        "" to note.ifBlank { "" }
    )
    val memberInfo = listOf("" to memberBalance)
    val readOnly = listOf("" to "\u672c\u8f6f\u4ef6\u53ea\u8bb0\u5f55\u9000\u6b3e\uff0c\u4e0d\u4f1a\u81ea\u52a8\u9000\u56de\u73b0\u91d1\u3001\u5fae\u4fe1\u3001\u652f\u4ed8\u5b9d\u6216\u94f6\u884c\u5361\u3002")
    return listOf(
        OwnerLogDetailSection("", basic),
        OwnerLogDetailSection("", reasons),
        OwnerLogDetailSection("", memberInfo),
        OwnerLogDetailSection("", readOnly)
    )
}

/**
 * Serves both the reduce and remove item operations. It returns one basic section and one
 * read-only notice.
 */
private fun orderItemDetails(
    log: OwnerOperationLogEntity,
    time: String,
    parts: List<String>,
    orderNumber: String,
    table: String
): List<OwnerLogDetailSection> {
    // Only REMOVE_ORDER_ITEM counts as a removal, so every other type that reaches here is shown
    // as a reduction.
    val isRemove = log.operationType == "REMOVE_ORDER_ITEM"
    val productName = ownerLogExtractLabeled(parts, "") ?: ""
    val reducedQuantity = ownerLogExtractLabeled(parts, "") ?: ""
    val basic = listOf(
        "" to orderNumber,
        "" to time,
        "" to table,
        "" to (if (isRemove) "" else ""),
        "" to productName,
        "" to reducedQuantity,
        "" to "-${formatCents(log.amountFen ?: 0L)}"
    )
    val readOnly = listOf("" to "\u8be5\u8bb0\u5f55\u4e3a\u7ed3\u8d26\u524d\u5220\u51cf\u5546\u54c1\u7684\u8001\u677f\u5ba1\u8ba1\u65e5\u5fd7\uff0c\u53ea\u8bfb\u4fdd\u5b58\u3001\u4e0d\u53ef\u5220\u9664\uff1b\u82e5\u4e0e\u5b9e\u9645\u51fa\u9910\u4e0d\u7b26\uff0c\u8bf7\u6838\u5bf9\u662f\u5426\u4e3a\u5458\u5de5\u79c1\u4e0b\u5220\u51cf\u3002")
    return listOf(
        OwnerLogDetailSection("", basic),
        OwnerLogDetailSection("", readOnly)
    )
}

/**
 * orderNumber and memberNumber receive the shared related-number and person-or-table values from
 * ownerLogDisplay. All detail rows go into a single section.
 */
private fun topUpDetails(
    log: OwnerOperationLogEntity,
    time: String,
    parts: List<String>,
    orderNumber: String,
    memberNumber: String,
    note: String
): List<OwnerLogDetailSection> {
    val issuedAmount = parts.firstOrNull { it.startsWith("") }?.removePrefix("") ?: ""
    val actualCollection = ownerLogExtractLabeled(parts, "") ?: ""
    val actualMethod = ownerLogExtractLabeled(parts, "") ?: ""
    val rows = listOf(
        "" to orderNumber,
        "" to memberNumber,
        "" to formatCents(log.amountFen ?: 0L),
        "" to issuedAmount,
        "" to actualCollection,
        "" to actualMethod,
        "" to note.ifBlank { "" },
        "" to time
    )
    return listOf(
        OwnerLogDetailSection("", rows),
        OwnerLogDetailSection("", listOf("" to "\u8be5\u8bb0\u5f55\u4e3a\u8001\u677f\u5ba1\u8ba1\u65e5\u5fd7\uff0c\u53ea\u8bfb\u4fdd\u5b58\uff0c\u4e0d\u53ef\u5220\u9664\u3002"))
    )
}

/**
 * The amount is shown twice from the same amountFen, once plain and once negated. A null amount
 * shows as zero in both rows.
 */
private fun reversalDetails(
    log: OwnerOperationLogEntity,
    time: String,
    parts: List<String>,
    sourceRecord: String,
    memberNumber: String,
    reason: String,
    note: String
): List<OwnerLogDetailSection> {
    val originalCollection = ownerLogExtractLabeled(parts, "") ?: ""
    val originalMethod = ownerLogExtractLabeled(parts, "") ?: ""
    val rows = listOf(
        "" to sourceRecord,
        "" to memberNumber,
        "" to formatCents(log.amountFen ?: 0L),
        "" to "-${formatCents(log.amountFen ?: 0L)}",
        "" to originalCollection,
        "" to originalMethod,
        "" to reason,
        "" to note.ifBlank { "" },
        "" to time
    )
    return listOf(
        OwnerLogDetailSection("", rows),
        OwnerLogDetailSection("", listOf("" to "\u8bf7\u786e\u8ba4\u5df2\u6309\u5e97\u5185\u5b9e\u9645\u6536\u6b3e\u65b9\u5f0f\u9000\u56de\u987e\u5ba2\uff0c\u672c\u8f6f\u4ef6\u53ea\u8bb0\u5f55\u64a4\u9500\u3002"))
    )
}

/**
 * Restore entries get no related-number or person logic of their own. The rows are built from
 * parts and entity fields only.
 */
private fun restoreDetails(log: OwnerOperationLogEntity, time: String, parts: List<String>): List<OwnerLogDetailSection> {
    // The first part is taken by position as the backup number. The whole summary is used only
    // when there are no parts.
    val backupNumber = parts.getOrNull(0) ?: log.targetSummary.ifBlank { "" }
    // Falls back to the platform stored on the entity when no part carries the prefix.
    val sourcePlatform = parts.firstOrNull { it.startsWith("") }?.removePrefix("") ?: log.platform
    val preRestoreBackup = parts.firstOrNull { it.contains("") } ?: ""
    val rows = listOf(
        "" to time,
        "" to backupNumber,
        "\u5907\u4efd\u6765\u6e90\u5e73\u53f0" to sourcePlatform,
        "\u6062\u590d\u524d\u5b89\u5168\u5907\u4efd" to preRestoreBackup,
        "" to log.result
    )
    return listOf(
        OwnerLogDetailSection("", rows),
        OwnerLogDetailSection("", listOf("" to "\u8be5\u8bb0\u5f55\u4e3a\u8001\u677f\u5ba1\u8ba1\u65e5\u5fd7\uff0c\u53ea\u8bfb\u4fdd\u5b58\uff0c\u4e0d\u53ef\u5220\u9664\u3002"))
    )
}

/**
 * Used for the LICENSE types and every unrecognised operation type. It shows every shared field
 * plus all parts joined back together.
 */
private fun genericDetails(
    log: OwnerOperationLogEntity,
    time: String,
    parts: List<String>,
    relatedNumber: String,
    personOrTable: String,
    reason: String,
    note: String
): List<OwnerLogDetailSection> {
    val rows = listOf(
        "" to time,
        "" to relatedNumber,
        "" to personOrTable,
        "" to log.result,
        "" to ownerLogAmountText(log),
        "" to reason,
        "" to note.ifBlank { "" },
        "" to parts.joinToString("").ifBlank { "" }
    )
    return listOf(
        OwnerLogDetailSection("", rows),
        OwnerLogDetailSection("", listOf("" to "\u8be5\u8bb0\u5f55\u4e3a\u8001\u677f\u5ba1\u8ba1\u65e5\u5fd7\uff0c\u53ea\u8bfb\u4fdd\u5b58\uff0c\u4e0d\u53ef\u5220\u9664\u3002"))
    )
}

/**
 * For order and top-up types, a matching part is preferred. Next comes the whole summary, and last
 * a prefix plus targetId. Other types use the summary first and then targetId.
 */
private fun ownerLogRelatedText(log: OwnerOperationLogEntity, parts: List<String>): String = when (log.operationType) {
    "CHECKOUT_ADJUSTMENT", "REFUND_ORDER", "REDUCE_ORDER_ITEM", "REMOVE_ORDER_ITEM", "TOP_UP", "REVERSE_TOP_UP" ->
        parts.firstOrNull { it.startsWith("") } ?: log.targetSummary.ifBlank { "" + log.targetId }
    "RESTORE_DATA" -> log.targetSummary.ifBlank { "" }
    else -> log.targetSummary.ifBlank { log.targetId.ifBlank { "" } }
}

/**
 * Most branches fall back to the second part by position when no prefixed part matches. Only the
 * else branch uses the whole summary.
 */
private fun ownerLogPersonOrTableText(log: OwnerOperationLogEntity, parts: List<String>): String = when (log.operationType) {
    "REDUCE_ORDER_ITEM", "REMOVE_ORDER_ITEM" -> parts.firstOrNull {
        it.startsWith("") || it.startsWith("")
    } ?: parts.getOrNull(1) ?: ""
    "TOP_UP", "REVERSE_TOP_UP" -> (parts.firstOrNull { it.startsWith("") }?.removePrefix("") ?: "").ifBlank { parts.getOrNull(1) ?: "" }
    "REFUND_ORDER" -> parts.firstOrNull { it.startsWith("") } ?: parts.getOrNull(1) ?: ""
    "CHECKOUT_ADJUSTMENT" -> parts.getOrNull(1) ?: ""
    else -> log.targetSummary.ifBlank { "" }
}

/**
 * TOP_UP always gets a plus sign and the refund-like types always get a minus sign, with a null
 * amount treated as zero. Other types show an unsigned amount, or blank when amountFen is null.
 */
private fun ownerLogAmountText(log: OwnerOperationLogEntity): String = when (log.operationType) {
    "TOP_UP" -> "+${formatCents(log.amountFen ?: 0L)}"
    "REFUND_ORDER", "REVERSE_TOP_UP", "CHECKOUT_ADJUSTMENT" -> "-${formatCents(log.amountFen ?: 0L)}"
    else -> log.amountFen?.let(::formatCents) ?: ""
}

/**
 * Finds the first part that starts with the label and strips the label. It returns null when
 * nothing matches or only whitespace is left, which lets callers chain it with the Elvis operator.
 */
private fun ownerLogExtractLabeled(parts: List<String>, label: String): String? =
    parts.firstOrNull { it.startsWith(label) }?.removePrefix(label)?.trim()?.takeIf { it.isNotBlank() }

/**
 * Replacing T with a space and keeping 16 characters gives yyyy-MM-dd HH:mm and drops any seconds.
 * This works whether or not toString printed the seconds.
 */
private fun formatOwnerLogTime(epochMillis: Long, zone: TimeZone): String =
    Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(zone).toString().replace('T', ' ').take(16)
