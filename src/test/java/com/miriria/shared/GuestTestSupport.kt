package com.miriria.shared

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.io.File

/** A database built like the app's, in a temp file. */
internal fun openGuestTestDatabase(): PosDatabase {
    val file = File.createTempFile("guest-test", ".db").apply { delete(); deleteOnExit() }
    return buildPosDatabase(
        Room.databaseBuilder<PosDatabase>(ApplicationProvider.getApplicationContext<Context>(), file.absolutePath),
    )
}

/** Refuses as the licence guard does in read-only mode. */
internal val readOnlyWriteGuard = BusinessWriteGuard { throw ReadOnlyModeException() }

/** One dish of [priceCents] on a new quick order, optionally for [member], settled with [method]. */
internal suspend fun payQuickOrder(
    db: PosDatabase,
    priceCents: Long,
    member: MemberEntity? = null,
    method: PaymentMethod = PaymentMethod.CASH,
    couponId: Long? = null,
): CheckoutResult {
    val pos = PosRepository(db)
    val categoryId = pos.getCategories().firstOrNull()?.id ?: pos.addCategory("测试分类")
    val dishId = pos.addDish(categoryId, "测试菜${pos.getDishes().size + 1}", priceCents)
    val orders = OrderRepository(db)
    val number = orders.createQuickOrder().quickOrderNumber
    orders.addDish(OrderServiceType.QUICK, null, dishId, number)
    if (member != null) orders.selectMember(OrderServiceType.QUICK, null, member, 1000, number)
    return orders.checkout(
        OrderServiceType.QUICK, null, method,
        storedValueEnabled = true, quickOrderNumber = number, couponId = couponId,
    )
}
