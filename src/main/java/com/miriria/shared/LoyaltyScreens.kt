/*
 * Shows a coupon management screen that lists coupons from the loyalty repository as cards, with
 * names looked up from the member repository. It also creates coupons through an editor dialog and
 * switches a coupon between active and inactive after a confirmation. The screen owns three pieces
 * of state: the editor flag, the coupon awaiting confirmation and a notice text. Each is cleared
 * to close its dialog. The editor keeps every form field in its own MutableState and passes those
 * state objects to submitCoupon, which reads the current input and reports back through them.
 * Small helpers format the coupon type and dates, and they turn a typed yyyy-MM-dd date into epoch
 * milliseconds at local midnight.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/**
 * Entry composable for the screen; memberEnabled gates creation, and compact picks tighter spacing
 * and smaller fonts for narrow windows.
 */
@Composable
fun CouponManagementScreen(
    loyaltyRepository: LoyaltyRepository,
    memberRepository: MemberRepository,
    memberEnabled: Boolean,
    compact: Boolean,
    onBack: () -> Unit,
) {
    val coupons by loyaltyRepository.observeCoupons().collectAsState(initial = emptyList())
    // Members are collected here only to build the id-to-name map that cards use to show which
    // members a specific-member coupon applies to.
    val members by memberRepository.observeMembers("").collectAsState(initial = emptyList())
    // Rebuilt only when the member list changes; if two members share an id, associate keeps the
    // later one's name.
    val memberNameById = remember(members) { members.associate { it.id to it.name } }

    // True while the create dialog is shown; both the header button and the empty-state action set
    // it.
    var showEditor by remember { mutableStateOf(false) }
    // Non-null means the enable/disable confirmation is open for this coupon.
    var selectedCoupon by remember { mutableStateOf<CouponEntity?>(null) }
    // Non-null means the notice dialog is open; it holds either the creation text or a toggle
    // failure.
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack, modifier = Modifier.height(AppDimensions.touchTarget)) { Text("返回") }
            Text("优惠券管理", fontSize = if (compact) 22.sp else 26.sp, fontWeight = FontWeight.Bold)
        }
        if (!memberEnabled) {
            Text(
                "优惠券需要在「会员功能」开启后才能给会员使用。当前会员功能未开启。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(12.dp))
        } else {
            Text(
                "创建满减券、折扣券，可设置全场通用或指定会员。优惠券仅对结账时选择的会员生效。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        }
        Spacer(Modifier.height(if (compact) 10.dp else 16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Disabled without the member feature, matching the empty state, which then offers no
            // action either.
            Button(
                onClick = { showEditor = true },
                modifier = Modifier.height(48.dp),
                enabled = memberEnabled,
            ) { Text("新增优惠券") }
        }
        Spacer(Modifier.height(if (compact) 8.dp else 12.dp))

        if (coupons.isEmpty()) {
            AppEmptyState(
                title = "暂无优惠券",
                message = if (memberEnabled) "点下面的按钮，创建第一张满减券或折扣券。" else "优惠券要在开启「会员功能」后才能创建，请先去设置里开启会员功能。",
                action = if (memberEnabled) AppEmptyAction("新增优惠券") { showEditor = true } else null,
            )
        } else {
            // Cards sit in a plain scrolling Column, so every coupon is composed at once rather
            // than lazily.
            for (coupon in coupons) {
                CouponCard(
                    coupon = coupon,
                    memberNameById = memberNameById,
                    compact = compact,
                    onToggle = { selectedCoupon = coupon },
                )
            }
        }
        Spacer(Modifier.height(if (compact) 76.dp else 20.dp))
    }

    if (showEditor) {
        CouponEditorDialog(
            loyaltyRepository = loyaltyRepository,
            memberRepository = memberRepository,
            compact = compact,
            onDismiss = { showEditor = false },
            onSuccess = {
                showEditor = false
                message = "优惠券已创建。"
            },
        )
    }

    selectedCoupon?.let { coupon ->
        val enable = coupon.status != "ACTIVE"
        // Pressing the confirm button clears the selection first so the dialog closes at once. The
        // toggle then runs on the captured coupon; a failure's text becomes the message.
        AlertDialog(
            onDismissRequest = { selectedCoupon = null },
            confirmButton = {
                Button(onClick = {
                    selectedCoupon = null
                    scope.launch {
                        // A fresh holder per press, so an error from an earlier toggle is never
                        // shown again for a later one.
                        val failure = mutableStateOf("")
                        setCouponStatusSafely(loyaltyRepository, coupon, enable, failure)
                        if (failure.value.isNotEmpty()) message = failure.value
                    }
                }) { Text(if (enable) "启用" else "停用") }
            },
            dismissButton = { TextButton(onClick = { selectedCoupon = null }) { Text("取消") } },
            title = { Text(if (enable) "启用优惠券" else "停用优惠券") },
            text = {
                Text(
                    "确定${if (enable) "启用" else "停用"}「${coupon.name}」吗？停用后结账时就不能再选这张券了，但以前用掉的记录会一直留着。",
                )
            },
        )
    }
    // The creation text 优惠券已创建。 contains 已, so a successful create gets the 操作成功 title.
    message?.let { notice ->
        AlertDialog(
            onDismissRequest = { message = null },
            confirmButton = { Button(onClick = { message = null }) { Text("确定") } },
            // 提示文案里带「已」的视为操作成功
            title = { Text(if (notice.contains("已")) "操作成功" else "操作失败") },
            text = { Text(notice) },
        )
    }
}

/**
 * Renders one coupon's name, type, status, deduction rule, scope, member list, validity and issue
 * count, plus one toggle button.
 */
@Composable
private fun CouponCard(
    coupon: CouponEntity,
    memberNameById: Map<Long, String>,
    compact: Boolean,
    onToggle: () -> Unit,
) {
    AppCard(Modifier.fillMaxWidth().padding(bottom = if (compact) 8.dp else 12.dp)) {
        Column(Modifier.padding(if (compact) 12.dp else 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(coupon.name, fontSize = if (compact) 17.sp else 19.sp, fontWeight = FontWeight.Bold)
                    Text(couponTypeLabel(coupon), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                }
                // Maps the stored status string to its enum's displayName and falls back to the
                // raw string when no entry's name matches.
                val statusDisplay = CouponStatus.entries.firstOrNull { it.name == coupon.status }?.displayName ?: coupon.status
                // Only ACTIVE is shown in green; every other status uses the muted variant colour.
                val statusColor = when (coupon.status) {
                    "ACTIVE" -> successGreen
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(statusDisplay, color = statusColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
            // 抵扣信息
            val deductionText = buildString {
                append("抵扣：")
                when (coupon.couponType) {
                    // A zero threshold prints a literal 0 instead of going through formatCents;
                    // the amount is always formatted.
                    CouponType.FULL_REDUCTION.name -> append("满${if (coupon.thresholdFen != 0L) formatCents(coupon.thresholdFen) else "0"}减${formatCents(coupon.valueFen)}")
                    CouponType.DISCOUNT.name -> {
                        val thresholdText = if (coupon.thresholdFen != 0L) formatCents(coupon.thresholdFen) else "0"
                        // discountPerMille is divided by 100 and shown with one decimal, so 850
                        // becomes 8.5 and reads as 打8.5折.
                        val discountText = "%.1f".format(coupon.discountPerMille / 100.0)
                        append("满${thresholdText}打${discountText}折")
                    }
                }
                // Coupon types other than the two handled above add no deduction text, but the
                // scope is still appended.
                append(" · 范围：${CouponScope.entries.firstOrNull { it.name == coupon.scope }?.displayName ?: coupon.scope}")
            }
            Text(deductionText, fontSize = 14.sp)
            // 指定会员
            if (coupon.scope == CouponScope.SPECIFIC_MEMBER.name) {
                // memberIds is a comma-separated list; pieces that are not numbers are dropped, so
                // 1,2,x yields ids 1 and 2.
                val ids = coupon.memberIds.split(",").mapNotNull { it.toLongOrNull() }
                // Ids with no matching member are skipped; if none resolve, the line shows （未指定）.
                val names = ids.mapNotNull { memberNameById[it] }
                Text(
                    "适用会员：${names.ifEmpty { listOf("（未指定）") }.joinToString("、")}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            Text(
                "有效期：${formatEpochDate(coupon.validFrom)} 至 ${formatEpochDate(coupon.validTo)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            // totalCount 0 means unlimited; otherwise usedCount is shown against it, e.g. 3 used
            // of 10 reads 3 / 10 张.
            Text(
                "已发放：${coupon.usedCount}${if (coupon.totalCount == 0) " 张（不限量）" else " / ${coupon.totalCount} 张"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Label and colour follow the same ACTIVE test as the confirmation dialog, so the
                // button names the action that dialog will offer.
                val isActive = coupon.status == "ACTIVE"
                TextButton(onClick = onToggle, modifier = Modifier.height(48.dp)) {
                    Text(
                        if (isActive) "停用" else "启用",
                        color = if (isActive) MaterialTheme.colorScheme.error else successGreen,
                    )
                }
            }
        }
    }
}

/**
 * Create-only form; it never prefills from an existing coupon and always starts from the defaults
 * below.
 */
@Composable
private fun CouponEditorDialog(
    loyaltyRepository: LoyaltyRepository,
    memberRepository: MemberRepository,
    compact: Boolean,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
) {
    // Kept as a State object as well as delegated, because submitCoupon receives membersState
    // itself.
    val membersState = memberRepository.observeMembers("").collectAsState(initial = emptyList())
    val members by membersState
    // Each field pairs a named MutableState with a delegated var: the UI reads and writes the var,
    // while submitCoupon gets the state objects to read input and set errorState and
    // isSavingState.
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val couponTypeState = remember { mutableStateOf(CouponType.FULL_REDUCTION) }
    var couponType by couponTypeState
    // Threshold and total count start at 0, which the field labels define as no threshold and no
    // issue limit.
    val thresholdState = remember { mutableStateOf("0") }
    var threshold by thresholdState
    val amountState = remember { mutableStateOf("") }
    var amount by amountState
    val discountState = remember { mutableStateOf("") }
    var discount by discountState
    val scopeChoiceState = remember { mutableStateOf(CouponScope.ALL_MEMBERS) }
    var scopeChoice by scopeChoiceState
    // A Set, so re-checking a member cannot add the id twice.
    val selectedIdsState = remember { mutableStateOf<Set<Long>>(emptySet()) }
    var selectedIds by selectedIdsState
    val validFromState = remember { mutableStateOf("") }
    var validFrom by validFromState
    val validToState = remember { mutableStateOf("") }
    var validTo by validToState
    val totalCountState = remember { mutableStateOf("0") }
    var totalCount by totalCountState
    // Empty means no error.
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    // While true the dialog cannot be dismissed and confirm is disabled, which blocks a second
    // submission during a save.
    val isSavingState = remember { mutableStateOf(false) }
    var isSaving by isSavingState
    val scope = rememberCoroutineScope()

    // Dismiss is ignored mid-save, so the save's onSuccess or error always lands on an open
    // dialog.
    ResponsiveFormDialog(
        title = "新增优惠券",
        onDismissRequest = { if (!isSaving) onDismiss() },
        confirmLabel = if (isSaving) "正在保存" else "保存",
        confirmEnabled = !isSaving,
        onConfirm = {
            isSaving = true
            error = ""
            scope.launch {
                // submitCoupon calls onSuccess after the save, or writes the error and clears the
                // saving flag, so a failed save leaves the dialog open, editable and showing its
                // error.
                submitCoupon(loyaltyRepository, thresholdState, couponTypeState, amountState, discountState, validFromState, validToState, totalCountState, nameState, scopeChoiceState, membersState, selectedIdsState, onSuccess, errorState, isSavingState)
            }
        },
        desktopMaxWidth = 680.dp,
    ) { windowClass ->
        if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
        OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text("优惠券名称") })
        Spacer(Modifier.height(8.dp))
        Text("券类型", fontWeight = FontWeight.SemiBold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = couponType == CouponType.FULL_REDUCTION, onClick = { couponType = CouponType.FULL_REDUCTION })
            Text("满减券")
            Spacer(Modifier.width(16.dp))
            RadioButton(selected = couponType == CouponType.DISCOUNT, onClick = { couponType = CouponType.DISCOUNT })
            Text("折扣券")
        }
        Spacer(Modifier.height(8.dp))
        LabeledYuanField(value = threshold, onValueChange = { threshold = it }, label = "使用门槛（元，0 表示无门槛）", windowClass = windowClass)
        // Only one of amount or discount is shown, but both stay remembered, so switching type
        // keeps whatever was typed in the hidden field.
        if (couponType == CouponType.FULL_REDUCTION) {
            LabeledYuanField(value = amount, onValueChange = { amount = it }, label = "满减金额（元）", windowClass = windowClass)
        } else {
            OutlinedTextField(value = discount, onValueChange = { discount = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = ComposableSingletonsLoyaltyScreensKt.discountFieldLabel)
        }
        Spacer(Modifier.height(8.dp))
        Text("适用范围", fontWeight = FontWeight.SemiBold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected = scopeChoice == CouponScope.ALL_MEMBERS, onClick = { scopeChoice = CouponScope.ALL_MEMBERS })
            Text("全场通用")
            Spacer(Modifier.width(16.dp))
            RadioButton(selected = scopeChoice == CouponScope.SPECIFIC_MEMBER, onClick = { scopeChoice = CouponScope.SPECIFIC_MEMBER })
            Text("指定会员")
        }
        // Switching back to all members hides the list but leaves selectedIds unchanged.
        if (scopeChoice == CouponScope.SPECIFIC_MEMBER) {
            Spacer(Modifier.height(8.dp))
            Text("选择适用会员（可多选）", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            if (members.isEmpty()) {
                Text("暂无会员，请先在会员管理中创建会员。", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
            } else {
                // Capped at 200dp with its own scroll state, so a long member list scrolls inside
                // the dialog instead of stretching it.
                Column(Modifier.fillMaxWidth().heightIn(max = 200.dp).verticalScroll(rememberScrollState())) {
                    members.forEach { member ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = selectedIds.contains(member.id),
                                onCheckedChange = {
                                    selectedIds = if (it) selectedIds + member.id else selectedIds - member.id
                                },
                            )
                            Text("${member.name} · ${member.phone}", modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.xs), verticalAlignment = Alignment.Top) {
            // Dates are free text and are not checked while typing; the labels state the expected
            // yyyy-MM-dd form.
            OutlinedTextField(value = validFrom, onValueChange = { validFrom = it }, modifier = Modifier.weight(1f), singleLine = true, label = { Text("开始日期（yyyy-MM-dd）") })
            OutlinedTextField(value = validTo, onValueChange = { validTo = it }, modifier = Modifier.weight(1f), singleLine = true, label = { Text("结束日期（yyyy-MM-dd）") })
        }
        Spacer(Modifier.height(8.dp))
        // Only total count strips non-digits on each edit, so typing 12a3 leaves 123; the yuan
        // fields accept any text.
        LabeledYuanField(value = totalCount, onValueChange = { totalCount = it.filter { c -> c.isDigit() } }, label = "发放总量（张，0 表示不限量）", windowClass = windowClass, digitsOnly = true)
    }
}

/**
 * Single-line outlined field whose minimum height comes from the window class, so every form row
 * has the same height.
 */
@Composable
private fun LabeledYuanField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    windowClass: AppWindowClass,
    digitsOnly: Boolean = false,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = formDialogSingleLineMinHeightDp(windowClass).dp),
        singleLine = true,
        label = { Text(label, maxLines = 1) },
    )
}

/**
 * Shows the enum's displayName for a known type name, otherwise the stored string unchanged.
 */
private fun couponTypeLabel(coupon: CouponEntity): String =
    CouponType.entries.firstOrNull { it.name == coupon.couponType }?.displayName ?: coupon.couponType

/**
 * Converts epoch milliseconds to the calendar date in the device's current zone, printed as
 * yyyy-MM-dd; for example 0 ms in a UTC+8 zone gives 1970-01-01.
 */
private fun formatEpochDate(ms: Long): String {
    val instant = kotlin.time.Instant.fromEpochMilliseconds(ms)
    // Uses the same system zone as parseDateToEpochMillis, so a date parsed there prints back as
    // the same text here.
    val local = instant.toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())
    return local.date.toString()
}

/**
 * Returns local midnight of the given ISO date in the system zone as epoch milliseconds, or null
 * for anything that does not parse.
 */
internal fun parseDateToEpochMillis(text: String): Long? {
    return runCatching {
        // Surrounding spaces are trimmed first, but the date must be strictly yyyy-MM-dd; unpadded
        // months or days, or any other parse error, are caught by runCatching and end as null.
        LocalDate.parse(text.trim()).atStartOfDayIn(TimeZone.currentSystemDefault()).toEpochMilliseconds()
    }.getOrNull()
}
