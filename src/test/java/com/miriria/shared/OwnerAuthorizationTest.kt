/*
 * Exercises owner authorization for sensitive operations and the owner operation log, against a
 * Room database built in a fresh temporary directory. Each test first signs in a cashier through
 * CurrentOperatorState, so both the coordinator and the logger see a cashier as the current
 * operator. The first test drives OwnerAuthorizationCoordinator through its prompt: authorize
 * suspends in a separate coroutine while the test waits for the prompt, types a PIN, submits and
 * then cancels. The second test records three log entries and reads back what the DAO kept.
 */
package com.miriria.shared

import androidx.room.Room
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OwnerAuthorizationTest {
    /**
     * The database file and the owner security properties file share one temporary directory per
     * test instance, so no state is carried from one test to the next.
     */
    private val dir: File = Files.createTempDirectory("owner-auth").toFile()
    private val database = buildPosDatabase(
        Room.databaseBuilder<PosDatabase>(RuntimeEnvironment.getApplication(), File(dir, "pos.db").absolutePath),
    )
    private val operators = CurrentOperatorState(database.operatorDao(), database.posDao())
    private val security = JvmOwnerSecurityService(File(dir, "owner-security.properties"), iterations = 10_000)

    @After
    fun close() = database.close()

    private suspend fun signInCashier() {
        val id = database.operatorDao().insert(
            OperatorEntity(name = "小王", role = OperatorRole.CASHIER.name, pin = "2468", createdAt = 1L),
        )
        // signIn reports whether the PIN matched; asserting it stops the test here if the cashier
        // could not sign in.
        assertTrue(operators.signIn(id, "2468"))
    }

    @Test
    fun cashierIsRefusedAForbiddenOperation() = runBlocking {
        signInCashier()
        val coordinator = OwnerAuthorizationCoordinator(security, operators)
        // Before any owner PIN exists, a cashier's refund comes back Failed, while reducing an
        // order item succeeds.
        assertTrue(coordinator.authorize(SensitiveOperation.REFUND_ORDER) is OwnerAuthorizationResult.Failed)
        assertTrue(coordinator.authorize(SensitiveOperation.REDUCE_ORDER_ITEM) is OwnerAuthorizationResult.Success)

        // With an owner PIN the cashier is asked for it; a wrong PIN keeps the prompt open.
        security.beginSetup("135790", "135790")
        // beginSetup only stages the PIN and confirmPendingChange makes it take effect;
        // clearSession then ends any owner session, so the next authorize has to prompt.
        security.confirmPendingChange()
        security.clearSession()
        // authorize suspends until the prompt is answered, so it runs in async; awaiting it
        // directly would leave runBlocking's only thread waiting with nobody to answer.
        val pending = async { coordinator.authorize(SensitiveOperation.REFUND_ORDER) }
        // Waits until the coordinator publishes a non-null prompt, so the PIN is typed only once
        // authorize is waiting for it.
        coordinator.prompt.filterNotNull().first()
        coordinator.updatePin("000001")
        coordinator.submit()
        // A wrong PIN does not finish authorize; the prompt stays open and carries an error
        // message.
        assertEquals("老板密钥不正确。", coordinator.prompt.value?.errorMessage)
        coordinator.cancel()
        // cancel resolves the still-pending authorize with Cancelled.
        assertEquals(OwnerAuthorizationResult.Cancelled, pending.await())
    }

    @Test
    fun logRowIsWrittenOncePerBusinessKey() = runBlocking {
        signInCashier()
        val logger = RoomOwnerOperationLogger(database, "Android", "1.32.0", operators)
        val record = OwnerOperationRecord(
            operation = SensitiveOperation.REFUND_ORDER,
            result = "SUCCESS",
            businessKey = "REFUND:42",
        )
        // Three writes: the second reuses business key REFUND:42 with another result, and the
        // third uses a new key.
        logger.record(record)
        logger.record(record.copy(result = "RETRY"))
        logger.record(record.copy(businessKey = "REFUND:43"))
        val rows = database.ownerOperationLogDao().observeAll().first()
        // The write that reused the key added no row, so two rows remain, which observeAll returns
        // with REFUND:43 before REFUND:42.
        assertEquals(listOf("REFUND:43", "REFUND:42"), rows.map { it.businessKey })
        // The first write for a key is the one kept: the row still says SUCCESS, not RETRY.
        assertEquals("SUCCESS", rows.last().result)
        // The operator name is filled in from the signed-in cashier; the record itself carries
        // none.
        assertEquals("小王", rows.last().operatorName)
    }
}
