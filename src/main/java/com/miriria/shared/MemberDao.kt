/*
 * Declares member storage: inserts, updates, lookups by id or phone, and flows of member list
 * items and paid-order summaries. insertWithWallet chains the member insert and the wallet insert,
 * passing the new member id into the wallet.
 */
package com.miriria.shared

import kotlinx.coroutines.flow.Flow

interface MemberDao {

    suspend fun insert(member: MemberEntity): Long

    suspend fun insertWallet(wallet: MemberWalletEntity): Long

    suspend fun update(member: MemberEntity)

    /**
     * 创建会员，并为其创建钱包。
     * 任一步保存失败即抛出异常。
     */
    suspend fun insertWithWallet(member: MemberEntity, now: Long): Long {
        val memberId = insert(member)
        // A non-positive id counts as a failed insert, so the wallet insert is skipped and an
        // exception reaches the caller.
        if (memberId <= 0L) error("会员保存失败，请稍后重试。")
        val walletId = insertWallet(
            MemberWalletEntity(
                memberId = memberId,
                updatedAt = now,
                createdAt = now,
            ),
        )
        // Same check for the wallet, which has both timestamps set to now; the member id is
        // returned only after both inserts succeed.
        if (walletId <= 0L) error("会员保存失败，请稍后重试。")
        return memberId
    }

    suspend fun getMember(id: Long): MemberEntity?

    suspend fun getActiveMember(id: Long): MemberEntity?

    suspend fun getByPhone(phone: String): MemberEntity?

    /**
     * 会员列表，按 query 筛选。
     */
    fun observeMembers(query: String): Flow<List<MemberListItem>>

    suspend fun getMemberListItem(id: Long): MemberListItem?

    /**
     * 某会员的 PAID 订单列表。
     */
    fun observePaidOrdersForMember(memberId: Long): Flow<List<MemberOrderSummary>>
}
