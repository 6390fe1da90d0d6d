/*
 * Holds the fixed Compose content for the backup and restore screens: button labels, dialog
 * titles, warnings and text-field labels. Each is built once as a keyed composable lambda
 * instance, so callers pass the same object to Compose slots on every recomposition. Content with
 * no parameters is cast to a plain composable function shape for title, text and label slots,
 * while RowScope button contents stay as ComposableLambda. The fields share no state, and they can
 * be read in any order.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Composable lambdas for the backup screens, created once and reused on every recomposition.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsBackupScreensKt {
    /**
     * The first argument serves as the lambda's key.
     * False marks a lambda that reads no captured values. The RowScope button contents keep the
     * ComposableLambda type: a cast to the three-argument function shape fails at run time (the
     * arity check sees the two-argument shape first) and would break this whole object.
     */
    internal val backToSettingsButtonLabel: ComposableLambda = composableLambdaInstance(
        -1431863469, false,
        @Composable { _: RowScope ->
            Text(text = "返回设置")
        },
    )

    /**
     * The Function2<Composer, Int, Unit> cast matches how a no-argument composable is invoked,
     * with the Composer plus an Int of change flags, so this lambda can fill any plain composable
     * slot.
     */
    internal val backupContentsText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        988663287, false,
        @Composable {
            Text(
                text = "店铺设置、商品、桌台、未结和已结订单、预约、会员、支出及必要元数据。",
                fontSize = 14.sp
            )
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * The warningAmber color is read each time the lambda runs rather than captured, so changing
     * that package-level value recolors this warning without touching this object.
     */
    internal val backupPrivacyWarning: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -489929376, false,
        @Composable {
            Text(
                text = "备份文件可能包含顾客姓名、电话、会员和订单信息，请妥善保管，不要发送给无关人员。",
                color = warningAmber,
                fontSize = 14.sp,
            )
        },
    ) as Function2<Composer, Int, Unit>

    internal val restoreReplacesDataWarning: @Composable () -> Unit = composableLambdaInstance(
        1931824383, false,
        @Composable {
            // The error color resolves from the MaterialTheme active at the call site, so this
            // singleton still follows theme changes.
            Text(
                text = "恢复会替换当前设备上的全部业务数据。软件会先自动创建恢复前安全备份，并在下次启动时执行替换。",
                color = MaterialTheme.colorScheme.error,
                fontSize = 14.sp,
            )
        },
    ) as @Composable () -> Unit

    /**
     * This has the same text as the wide-layout label below, but a distinct key gives each layout
     * its own lambda identity; a text change must be made in both.
     */
    internal val compactRestoreFromBackupButtonLabel: ComposableLambda = composableLambdaInstance(
        529091682, false,
        @Composable { _: RowScope ->
            Text(text = "从备份恢复")
        },
    )

    internal val wideRestoreFromBackupButtonLabel: ComposableLambda = composableLambdaInstance(
        629548235, false,
        @Composable { _: RowScope ->
            Text(text = "从备份恢复")
        },
    )

    /**
     * The error color on this label marks the choice that leads toward replacing data.
     */
    internal val useThisBackupButtonLabel: ComposableLambda = composableLambdaInstance(
        128682113, false,
        @Composable { _: RowScope ->
            Text(text = "使用这份备份", color = MaterialTheme.colorScheme.error)
        },
    )

    internal val confirmUseBackupTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1916584446, false,
        @Composable {
            // The bold weight sets this title apart from the body text shown with it.
            Text(
                text = "确定使用这份备份吗？",
                fontWeight = FontWeight.Bold
            )
        },
    ) as Function2<Composer, Int, Unit>

    internal val backupValidatedText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1117009917, false,
        @Composable {
            Text(text = "这份备份已检查通过：文件完好、内容没被改动、版本能识别、要用的数据都在。")
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * A RowScope receiver is required because button content slots supply one, even though the
     * Text ignores it.
     */
    internal val continueButtonLabel: ComposableLambda = composableLambdaInstance(
        -1389215250, false,
        @Composable { _: RowScope ->
            Text(text = "继续")
        },
    )

    /**
     * This is one of three separate cancel labels with identical text, each under its own key;
     * renaming the action means editing all three.
     */
    internal val confirmUseBackupCancelLabel: ComposableLambda = composableLambdaInstance(
        497295229, false,
        @Composable { _: RowScope ->
            Text(text = "取消")
        },
    )

    internal val secondRestoreConfirmTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1127657131, false,
        @Composable {
            // The error color together with bold weight marks this as the final, destructive
            // confirmation.
            Text(text = "再次确认恢复", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        },
    ) as Function2<Composer, Int, Unit>

    internal val restoreReplacesDataText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        719633516, false,
        @Composable {
            // This text lists the kinds of data that restoring replaces, so it should be kept in
            // step with backupContentsText.
            Text(text = "恢复后，当前设备上的店铺、商品、订单、预约、会员和账本数据将被备份内容替换。恢复前软件会自动保存当前数据。")
        },
    ) as Function2<Composer, Int, Unit>

    internal val confirmRestoreButtonLabel: ComposableLambda = composableLambdaInstance(
        -1895235100, false,
        @Composable { _: RowScope ->
            Text(text = "确认恢复")
        },
    )

    internal val secondRestoreConfirmCancelLabel: ComposableLambda = composableLambdaInstance(
        1583684966, false,
        @Composable { _: RowScope ->
            Text(text = "取消")
        },
    )

    internal val enterRecoveryKeyTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1481410230, false,
        @Composable {
            // This title text has no default font size, so it takes its size from the surrounding
            // theme typography.
            Text(
                text = "输入官方恢复密钥",
                fontWeight = FontWeight.Bold
            )
        },
    ) as Function2<Composer, Int, Unit>

    internal val recoveryKeyFieldLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -306271845, false,
        @Composable {
            // It is used as a field label, so the text field decides its size and placement.
            Text(text = "官方恢复密钥")
        },
    ) as Function2<Composer, Int, Unit>

    internal val recoveryKeyCancelLabel: ComposableLambda = composableLambdaInstance(
        -1025382395, false,
        @Composable { _: RowScope ->
            Text(text = "取消")
        },
    )

    internal val backupDirectoryFieldLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1951953058, false,
        @Composable {
            // The label tells the user that the directory path can be edited, for example to point
            // at a USB drive.
            Text(text = "备份目录（可改为 U 盘路径）")
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * This label uses the same RowScope button shape as the other button labels, so it fits the
     * same button slot.
     */
    internal val saveLocationButtonLabel: ComposableLambda = composableLambdaInstance(
        1507742220, false,
        @Composable { _: RowScope ->
            Text(text = "保存位置")
        },
    )
}
