/*
 * Shows a modal form dialog that adapts its width, side padding, vertical inset and title style to
 * a window class taken from the available width. The dialog fills the whole window so
 * BoxWithConstraints can measure it, classify it with appWindowClass, and feed that class to the
 * width and inset helpers here. The same class is passed to the caller's content lambda, which can
 * use helpers such as memberDialogFieldColumnCount to lay out fields. The stack is title, divider,
 * scrolling content, divider, then an action row with dismiss and confirm buttons; the helpers
 * keep no state.
 */
package com.miriria.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Width caps in dp; formDialogMaxWidthDp returns the phone cap as is and clamps the tablet cap
 * against the caller's desktop width.
 */
internal const val FORM_DIALOG_PHONE_MAX_WIDTH_DP: Int = 560

internal const val FORM_DIALOG_TABLET_MAX_WIDTH_DP: Int = 720

internal const val FORM_DIALOG_DESKTOP_MAX_WIDTH_DP: Int = 860

internal const val FORM_DIALOG_NOTES_MIN_HEIGHT_DP: Int = 80

/**
 * Minimum height in dp of the action row, applied to the button Row below.
 */
internal const val FORM_DIALOG_ACTION_AREA_MIN_HEIGHT_DP: Int = 64

internal const val MEMBER_DIALOG_DESKTOP_MAX_WIDTH_DP: Int = 680

/**
 * Single-line field minimum heights in dp, chosen by formDialogSingleLineMinHeightDp from the
 * window class.
 */
internal const val FORM_DIALOG_PHONE_SINGLE_LINE_MIN_HEIGHT_DP: Int = 56

internal const val FORM_DIALOG_WIDE_SINGLE_LINE_MIN_HEIGHT_DP: Int = 60

/**
 * PHONE gets one column; TABLET and DESKTOP both get two.
 */
internal fun memberDialogFieldColumnCount(windowClass: AppWindowClass): Int =
    if (windowClass == AppWindowClass.PHONE) 1 else 2

// The visual state does not change the minimum height.
internal fun formDialogSingleLineMinHeightDp(
    windowClass: AppWindowClass,
    state: FormFieldVisualState = FormFieldVisualState.NORMAL,
): Int {
    // Example: PHONE gives 56, while TABLET and DESKTOP both give 60.
    return if (windowClass == AppWindowClass.PHONE) {
        FORM_DIALOG_PHONE_SINGLE_LINE_MIN_HEIGHT_DP
    } else {
        FORM_DIALOG_WIDE_SINGLE_LINE_MIN_HEIGHT_DP
    }
}

/**
 * Examples: PHONE gives 560 whatever desktopMaxWidthDp is; TABLET with 860 gives min(720, 860) =
 * 720 and with 680 gives 680; DESKTOP with 680 gives 680.
 */
internal fun formDialogMaxWidthDp(windowClass: AppWindowClass, desktopMaxWidthDp: Int): Int = when (windowClass) {
    AppWindowClass.PHONE -> FORM_DIALOG_PHONE_MAX_WIDTH_DP
    AppWindowClass.TABLET -> minOf(FORM_DIALOG_TABLET_MAX_WIDTH_DP, desktopMaxWidthDp)
    AppWindowClass.DESKTOP -> desktopMaxWidthDp
}

@Composable
internal fun ResponsiveFormDialog(
    title: String,
    onDismissRequest: () -> Unit,
    confirmLabel: String,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit,
    desktopMaxWidth: Dp = FORM_DIALOG_DESKTOP_MAX_WIDTH_DP.dp,
    content: @Composable ColumnScope.(windowClass: AppWindowClass) -> Unit,
) {
    // Turning off the platform default width lets the dialog window span the screen, so the
    // constraints below describe the whole window, not a preset dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // maxWidth is the dialog window's width in dp, so the class follows the current window
            // size and is worked out again when it changes.
            val windowClass = appWindowClass(maxWidth.value)
            val horizontalPadding =
                if (windowClass == AppWindowClass.PHONE) AppSpacing.md else AppSpacing.xl
            // Example: a window 600dp tall gets a 12dp inset, while an 800dp one gets 24dp.
            val verticalInset = formDialogVerticalInsetDp(maxHeight.value).dp
            // toInt() truncates a fractional desktopMaxWidth; a value of 680.7dp becomes 680.
            val dialogMaxWidth =
                formDialogMaxWidthDp(windowClass, desktopMaxWidth.value.toInt()).dp
            // Padding comes before widthIn, so the width cap applies inside the side padding.
            // heightIn keeps the surface at most the window height minus both insets; for example,
            // 800dp gives 752dp.
            Surface(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = horizontalPadding, vertical = verticalInset)
                    .widthIn(max = dialogMaxWidth)
                    .fillMaxWidth()
                    .heightIn(max = maxHeight - verticalInset * 2),
                shape = MaterialTheme.shapes.extraLarge,
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = 6.dp,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Phones get the larger headlineMedium title, while wider windows get
                    // titleLarge.
                    Text(
                        text = title,
                        style = if (windowClass == AppWindowClass.PHONE) {
                            MaterialTheme.typography.headlineMedium
                        } else {
                            MaterialTheme.typography.titleLarge
                        },
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(
                            horizontal = AppSpacing.md,
                            vertical = AppSpacing.sm,
                        ),
                    )
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outline,
                    )
                    // weight(1f, fill = false) gives this column only the height left after the
                    // title, dividers and action row are measured. Long forms then scroll here
                    // while the header and buttons stay on screen, and short forms don't stretch
                    // to fill the surface.
                    Column(
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = AppSpacing.md, vertical = AppSpacing.sm),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.xs),
                    ) {
                        // The receiver is ColumnScope, so the caller's fields stack vertically
                        // with xs spacing and can branch on windowClass.
                        content(windowClass)
                    }
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outline,
                    )
                    // Arrangement.End pushes the two buttons to the trailing edge, dismiss first
                    // and then confirm.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = FORM_DIALOG_ACTION_AREA_MIN_HEIGHT_DP.dp)
                            .padding(horizontal = AppSpacing.md, vertical = AppSpacing.xs),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // This calls the same onDismissRequest the Dialog uses for back presses
                        // and outside taps.
                        TextButton(
                            onClick = onDismissRequest,
                            modifier = Modifier.heightIn(min = AppDimensions.touchTarget),
                            enabled = confirmEnabled,
                        ) {
                            Text("取消")
                        }
                        Spacer(Modifier.width(AppSpacing.xs))
                        // This only calls onConfirm; the dialog stays shown until the caller stops
                        // composing it.
                        Button(
                            onClick = onConfirm,
                            modifier = Modifier.heightIn(min = AppDimensions.touchTarget),
                            enabled = confirmEnabled,
                        ) {
                            Text(confirmLabel)
                        }
                    }
                }
            }
        }
    }
}

// Smaller vertical inset for short windows.
fun formDialogVerticalInsetDp(availableHeightDp: Float): Int =
    if (availableHeightDp < 680f) 12 else 24
