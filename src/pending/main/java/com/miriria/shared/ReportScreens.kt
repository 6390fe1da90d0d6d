package com.miriria.shared

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlin.time.Clock

private suspend fun exportCsvReport(
    orderRepository: OrderRepository,
    range: ReportRange,
    expenseRepository: ExpenseRepository,
    shopName: String,
    fileSaver: ReportFileSaver,
    exporting: MutableState<Boolean>,
    exportMessage: MutableState<String?>,
    exportFailed: MutableState<Boolean>
) {
    runCatching {
        // Report data is gathered and built off the caller's dispatcher; the state updates below
        // run back in the caller's context after this returns.
        withContext(Dispatchers.Default) {
            // Both bounds come from the range: the start is inclusive and the end exclusive, in
            // epoch milliseconds.
            val paidOrders = orderRepository.getPaidOrdersInRange(
                startMs = range.startAt,
                endMsExclusive = range.endAt
            )
            val dishSales = orderRepository.getDishSalesRanking(
                startMs = range.startAt,
                endMsExclusive = range.endAt
            )
            // The ledger is a flow, so first() takes one snapshot of it rather than collecting it.
            val ledger = orderRepository.observeLedgerRange(
                startMs = range.startAt,
                endMsExclusive = range.endAt
            ).first()

            // Expenses are looked up by the range's date bounds, not its millisecond timestamps.
            val totalExpense = expenseRepository.getTotalForRange(
                startDate = range.expenseStartDate,
                endDate = range.expenseEndDate
            )
            buildReportCsv(
                shopName = shopName,
                range = range,
                exportedAt = Clock.System.now().toEpochMilliseconds(),
                paidOrders = paidOrders,
                dishSales = dishSales,
                ledger = ledger,
                totalExpenseCents = totalExpense
            )
        }
    }.onSuccess { csv ->
        fileSaver.saveReport(
            fileName = reportCsvFileName(),
            bytes = csv
        ) { result ->
            exporting.value = false
            // The exporting flag stays set until the saver reports back, so it stays up while the
            // save is in progress.
            when (result) {
                is ReportExportResult.Saved -> {
                    exportMessage.value = "报表已保存：${result.fileName}"
                    exportFailed.value = false
                }

                // A cancelled save clears the message and leaves the failure flag unchanged.
                ReportExportResult.Cancelled -> exportMessage.value = null
                is ReportExportResult.Failed -> {
                    exportMessage.value = result.message
                    exportFailed.value = true
                }
            }
        }
    }.onFailure { throwable ->
        exporting.value = false
        // Any exception while querying or building ends up here; the generic text is used only
        // when the exception has no message.
        exportMessage.value = throwable.message ?: "报表生成失败，请重试。"
        exportFailed.value = true
    }
}

private suspend fun exportExcelReport(
    orderRepository: OrderRepository,
    range: ReportRange,
    expenseRepository: ExpenseRepository,
    shopName: String,
    fileSaver: ReportFileSaver,
    exporting: MutableState<Boolean>,
    exportMessage: MutableState<String?>,
    exportFailed: MutableState<Boolean>
) {
    runCatching {
        withContext(Dispatchers.Default) {
            val paidOrders = orderRepository.getPaidOrdersInRange(
                startMs = range.startAt,
                endMsExclusive = range.endAt
            )
            val dishSales = orderRepository.getDishSalesRanking(
                startMs = range.startAt,
                endMsExclusive = range.endAt
            )
            val ledger = orderRepository.observeLedgerRange(
                startMs = range.startAt,
                endMsExclusive = range.endAt
            ).first()
            val totalExpense = expenseRepository.getTotalForRange(
                startDate = range.expenseStartDate,
                endDate = range.expenseEndDate
            )
            // The export time is read once the data has been fetched, just before the workbook is
            // built.
            val exportedAt = Clock.System.now().toEpochMilliseconds()
            buildReportXlsx(
                shopName = shopName,
                range = range,
                exportedAt = exportedAt,
                paidOrders = paidOrders,
                dishSales = dishSales,
                ledger = ledger,
                totalExpenseCents = totalExpense
            )
        }
    }.onSuccess { workbook ->
        fileSaver.saveReport(
            fileName = reportExcelFileName(),
            bytes = workbook
        ) { result ->
            exporting.value = false
            when (result) {
                is ReportExportResult.Saved -> {
                    exportMessage.value = "Excel 已保存：${result.fileName}"
                    exportFailed.value = false
                }

                ReportExportResult.Cancelled -> exportMessage.value = null
                is ReportExportResult.Failed -> {
                    exportMessage.value = result.message
                    exportFailed.value = true
                }
            }
        }
    }.onFailure { throwable ->
        exporting.value = false
        exportMessage.value = throwable.message ?: "Excel 生成失败，请重试。"
        exportFailed.value = true
    }
}
