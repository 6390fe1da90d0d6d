/*
 * Normalizes member phone numbers, converts member discounts between text, per-mille integers and
 * fen amounts, and wraps the member and wallet DAOs in a repository that checks input before
 * writing. Every write method calls writeGuard.requireWriteAccess first. Deactivation and top-up
 * reversal also ask the sensitive-action gateway for authorization. Deactivation, successful
 * top-ups and reversal attempts are recorded through the operation logger. Top-up and reversal
 * read the member and the wallet balance before the DAO write, so the log summary can show
 * balances before and after. Exceptions from those DAO writes become Failure results.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlin.time.Clock

/** 统一会员手机号的规范存储形式：只保留数字。 */
internal fun normalizeMemberPhone(value: String): String = buildString {
    // Only characters passing Char.isDigit are kept, so "138-0013 8000" becomes "13800138000".
    // Non-ASCII Unicode digits also pass and are kept unchanged.
    for (character in value) {
        if (character.isDigit()) append(character)
    }
}

/**
 * getByPhone and save both go through this, so lookups and stored values use the same digits-only
 * form.
 */
private fun normalizePhone(value: String): String = normalizeMemberPhone(value)

/**
 * 用分计算会员折扣，返回（折扣金额，实收金额），两者之和等于订单金额。
 */
fun memberDiscountAmounts(subtotalFen: Long, perMille: Int): Pair<Long, Long> {
    require(subtotalFen >= 0L) { "订单金额不能为负数。" }
    require(perMille in 100..1000) { "会员折扣范围应为1折到10折。" }
    // Payable is rounded half up to the nearest fen, and the discount is the remainder, so the
    // pair always sums to the subtotal. For example, 1999 at 950 gives (1,899,050 + 500) / 1000 =
    // 1899 payable and 100 discount. At 1000, payable equals the subtotal and the discount is 0.
    val payableFen = (subtotalFen * perMille + 500L) / 1_000L
    return subtotalFen - payableFen to payableFen
}

/** 把 1–10 折的一位小数折扣解析为存储用的千分位，例如 9.5 折 → 950。 */
fun parseMemberDiscountPerMille(value: String): Int {
    val trimmed = value.trim()
    // Accepts "10" or a single digit 1–9 with an optional single decimal digit. "10.0", "0.5" and
    // "9.55" are rejected.
    require(Regex("^(10|[1-9](?:\\.[0-9])?)$").matches(trimmed)) { "折扣格式不正确，请输入1至10之间的一位小数。" }
    val parts = trimmed.split('.')
    val whole = parts[0].toInt()
    val tenth = parts.getOrNull(1)?.padEnd(1, '0')?.toInt() ?: 0
    // "9.5" gives 9*100 + 5*10 = 950, "1" gives 100 and "10" gives 1000. This matches the
    // 100..1000 range that memberDiscountAmounts requires.
    return whole * 100 + tenth * 10
}

/**
 * Reverses parseMemberDiscountPerMille: 950 gives "9.5折", 800 gives "8折" and 1000 gives "10折". The
 * units digit is dropped, so 955 also prints "9.5折".
 */
fun formatMemberDiscount(perMille: Int): String {
    val fraction = perMille % 100
    val whole = perMille / 100
    return buildString {
        append(whole)
        if (fraction != 0) {
            append('.')
            append(fraction / 10)
        }
        append("折")
    }
}

/**
 * 会员业务 Repository：在 DAO 之上承接查询、表单校验和充值行为。
 */
class MemberRepository(
    database: PosDatabase,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val sensitiveGateway: SensitiveActionGateway = AllowAllSensitiveActionGateway,
    private val operationLogger: OwnerOperationLogger = NoOpOwnerOperationLogger
) {
    private val dao = database.memberDao()
    private val walletDao = database.walletDao()

    /**
     * The query is trimmed before it is handed to the DAO.
     */
    fun observeMembers(query: String) = dao.observeMembers(query.trim())

    fun observeOrders(memberId: Long) = dao.observePaidOrdersForMember(memberId)

    fun observeWallet(memberId: Long) = walletDao.observeWallet(memberId)

    /**
     * A null businessType is passed to the DAO as an empty string.
     */
    fun observeWalletTransactions(memberId: Long, businessType: WalletBusinessType? = null) =
        walletDao.observeTransactions(memberId, businessType?.name.orEmpty())

    fun observeTopUps(memberId: Long) = walletDao.observeTopUps(memberId)

    fun observeFundingSummary(date: LocalDate): Flow<StoredValueFundingSummary> {
        val tz = TimeZone.currentSystemDefault()
        // The window runs from the start of the date to the start of the next day in the system
        // time zone, in epoch milliseconds. Taking the next day's start, rather than adding 24
        // hours, keeps days with a DST change correct.
        val start = date.atStartOfDayIn(tz).toEpochMilliseconds()
        val end = date.plus(1, DateTimeUnit.DAY).atStartOfDayIn(tz).toEpochMilliseconds()
        return walletDao.observeFundingSummary(start, end)
    }

    /**
     * The input is normalized, so "138 0013 8000" finds a member stored as "13800138000".
     */
    suspend fun getByPhone(phone: String): MemberEntity? = dao.getByPhone(normalizePhone(phone))

    suspend fun getActiveMember(id: Long): MemberEntity? = dao.getActiveMember(id)

    suspend fun getMemberListItem(id: Long): MemberListItem? = dao.getMemberListItem(id)

    suspend fun save(
        existing: MemberEntity?,
        name: String,
        phone: String,
        birthday: String,
        notes: String
    ): MemberEntity {
        writeGuard.requireWriteAccess()
        val cleanName = name.trim()
        val cleanPhone = normalizePhone(phone)
        // A blank birthday is stored as null rather than as an empty string.
        val cleanBirthday = birthday.trim().takeIf { it.isNotEmpty() }
        val cleanNotes = notes.trim()

        require(cleanName.isNotEmpty()) { "请输入会员姓名。" }
        require(cleanName.length <= 40) { "会员姓名不能超过40字。" }
        require(cleanPhone.isNotEmpty()) { "请输入联系电话。" }
        // The length is checked after non-digits are stripped, so separators do not count.
        require(cleanPhone.length in 6..20) { "联系电话格式不正确。" }
        if (cleanBirthday != null) {
            // LocalDate.parse takes ISO yyyy-MM-dd. Any parse error is rethrown as
            // IllegalArgumentException, the same type that require throws, with a user-facing
            // message.
            runCatching { LocalDate.parse(cleanBirthday) }.getOrElse {
                throw IllegalArgumentException("生日格式应为yyyy-MM-dd。")
            }
        }
        require(cleanNotes.length <= 200) { "备注不能超过200字。" }

        // The uniqueness check uses the normalized phone. An edit may keep its own number because
        // the ids match. A new member (existing null) needs no match at all.
        val duplicate = dao.getByPhone(cleanPhone)
        require(duplicate == null || duplicate.id == existing?.id) { "该联系电话已经创建过会员。" }

        val now = Clock.System.now().toEpochMilliseconds()
        // The copy applies the cleaned fields on both paths. An existing member keeps its id and
        // createdAt.
        val member = (existing ?: MemberEntity(
            name = cleanName,
            phone = cleanPhone,
            createdAt = now,
            updatedAt = now
        )).copy(
            name = cleanName,
            phone = cleanPhone,
            birthday = cleanBirthday,
            notes = cleanNotes,
            updatedAt = now
        )
        if (existing != null) {
            dao.update(member)
            return member
        }

        // The member row and its wallet are created by one DAO call. A non-positive id turns into
        // IllegalStateException through check.
        val id = dao.insertWithWallet(member, now)
        check(id > 0) { "会员保存失败，请稍后重试。" }
        return member.copy(id = id)
    }

    // 停用会员需经敏感操作授权并记录操作日志；启用无需授权。
    suspend fun setActive(member: MemberEntity, active: Boolean) {
        writeGuard.requireWriteAccess()
        if (!active) {
            // Authorization is requested before the row changes. Its verifiedByPin flag is copied
            // into the log record.
            val evidence = sensitiveGateway.authorize(SensitiveOperation.DEACTIVATE_MEMBER).requireEvidence()
            dao.update(member.copy(isActive = false, updatedAt = Clock.System.now().toEpochMilliseconds()))
            // The log is written after the update. Its businessKey takes a fresh timestamp, so
            // repeated deactivations of one member get distinct keys.
            operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.DEACTIVATE_MEMBER,
                    result = "SUCCESS",
                    targetType = "MEMBER",
                    targetId = member.id.toString(),
                    targetSummary = "${member.name} · ${member.phone}",
                    verifiedByPin = evidence.verifiedByPin,
                    businessKey = "DEACTIVATE-MEMBER:${member.id}:${Clock.System.now().toEpochMilliseconds()}"
                )
            )
        } else {
            // Reactivation needs no authorization and writes no log record.
            dao.update(member.copy(isActive = true, updatedAt = Clock.System.now().toEpochMilliseconds()))
        }
    }

    suspend fun topUp(
        memberId: Long,
        amountText: String,
        paymentMethod: PaymentMethod,
        note: String,
        businessKey: String,
        now: Long = Clock.System.now().toEpochMilliseconds(),
    ): TopUpResult {
        writeGuard.requireWriteAccess()
        val amountFen = parseTopUpFen(amountText)
        val cleanNote = note.trim()
        require(cleanNote.length <= 200) { "备注不能超过200字。" }
        require(paymentMethod != PaymentMethod.BALANCE) { "充值收款方式只能选择现金、微信或支付宝。" }
        // These two reads sit outside runCatching, so their exceptions propagate to the caller
        // instead of becoming Failure.
        val member = dao.getMember(memberId)
        val beforeBalance = walletDao.getWallet(memberId)?.balanceFen
        // Any exception from the DAO call is reported as TopUpResult.Failure rather than
        // rethrown. A failed log write does not change the result of the wallet write.
        return runCatching {
            val result = walletDao.topUp(memberId, amountFen, paymentMethod, cleanNote, businessKey, now)
            if (result is TopUpResult.Success) {
                // When no wallet row existed before, the earlier balance is derived: balanceAfter
                // 5000 with amount 5000 gives 0.
                val before = beforeBalance ?: (result.balanceAfterFen - result.topUp.amountFen)
                runCatching { operationLogger.record(
                    OwnerOperationRecord(
                        operation = SensitiveOperation.TOP_UP,
                        result = "SUCCESS",
                        targetType = "TOP_UP",
                        targetId = result.topUp.id.toString(),
                        targetSummary = "会员充值#${result.topUp.id} · 会员${member?.name.orEmpty()} ${member?.phone.orEmpty()} · 收款${paymentMethod.displayName} · 充值前${formatCents(before)} · 充值后${formatCents(result.balanceAfterFen)}",
                        amountFen = result.topUp.amountFen,
                        noteSummary = cleanNote,
                        businessKey = "OWNER-TOP-UP:${result.topUp.id}",
                        operatedAt = now,
                    )
                ) }
            }
            result
        }.getOrElse {
            TopUpResult.Failure
        }
    }

    suspend fun reverseTopUp(
        topUpId: Long,
        reason: TopUpReversalReason,
        note: String,
        businessKey: String,
        now: Long = Clock.System.now().toEpochMilliseconds(),
    ): TopUpReversalResult {
        writeGuard.requireWriteAccess()
        val cleanNote = note.trim()
        require(cleanNote.length <= 200) { "备注不能超过200字。" }
        // A note is optional unless the reason is OTHER.
        require(reason != TopUpReversalReason.OTHER || cleanNote.isNotEmpty()) { "选择其他原因时，请填写备注。" }
        val authorization = sensitiveGateway.authorize(SensitiveOperation.REVERSE_TOP_UP)
        // Cancelled and Failed authorizations return at once, before any wallet read or write.
        val evidence = authorization.let { result ->
            when (result) {
                is OwnerAuthorizationResult.Success -> result.evidence
                OwnerAuthorizationResult.Cancelled -> return TopUpReversalResult.Cancelled
                is OwnerAuthorizationResult.Failed -> return TopUpReversalResult.Failure
            }
        }
        // If the top-up is not found, member and beforeBalance stay null. The DAO reversal is
        // still attempted and decides the result.
        val originalTopUp = walletDao.getTopUp(topUpId)
        val member = originalTopUp?.let { dao.getMember(it.memberId) }
        val beforeBalance = originalTopUp?.let { walletDao.getWallet(it.memberId)?.balanceFen }
        return runCatching {
            val result = walletDao.reverseTopUp(topUpId, reason, cleanNote, businessKey, now)
            // Both success and failure results are logged. A failure records the result's class
            // simpleName as failureCode.
            runCatching { operationLogger.record(
                OwnerOperationRecord(
                    operation = SensitiveOperation.REVERSE_TOP_UP,
                    result = if (result is TopUpReversalResult.Success) "SUCCESS" else "FAILURE",
                    targetType = "TOP_UP",
                    targetId = topUpId.toString(),
                    targetSummary = if (result is TopUpReversalResult.Success) {
                        "会员充值#$topUpId · 会员${member?.name.orEmpty()} ${member?.phone.orEmpty()} · 撤销前${formatCents(beforeBalance ?: 0L)} · 撤销后${formatCents(result.balanceAfterFen)}"
                    } else {
                        "会员充值#$topUpId"
                    },
                    amountFen = originalTopUp?.amountFen,
                    reason = reason.displayName,
                    noteSummary = cleanNote,
                    verifiedByPin = evidence.verifiedByPin,
                    failureCode = if (result is TopUpReversalResult.Success) "" else result::class.simpleName.orEmpty(),
                    businessKey = "OWNER-${businessKey}:${if (result is TopUpReversalResult.Success) "SUCCESS" else "FAIL:$now"}",
                )
            ) }
            // If walletDao.reverseTopUp throws, nothing is logged and the caller gets Failure. A
            // failed log write does not change the returned result.
            result
        }.getOrElse { TopUpReversalResult.Failure }
    }

}

/** 列表项还原为会员实体，供启用/停用写回。 */
internal fun MemberListItem.toEntity(): MemberEntity = MemberEntity(
    id = id,
    name = name,
    phone = phone,
    birthday = birthday,
    notes = notes,
    isActive = isActive,
    createdAt = createdAt,
    updatedAt = updatedAt,
)
