/*
 * Builds the app's Material 3 theme values (colors, corner shapes, fonts) from the AppColors,
 * AppDimensions and AppSpacing tokens, and defines small composables (status pill, card, empty
 * state, info banner, chevron and navigation icons) that draw with those tokens. The components
 * read MaterialTheme.typography and MaterialTheme.colorScheme. They therefore show these fonts and
 * colors only when placed inside a MaterialTheme that was given RestaurantColorScheme,
 * RestaurantShapes and RestaurantTypography(). AppStatusPill and AppInfoBanner share one
 * tone-to-color table, written out twice.
 */
package com.miriria.shared

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.icons.FeatherIcons
import compose.icons.feathericons.BookOpen
import compose.icons.feathericons.ChevronLeft
import compose.icons.feathericons.ChevronRight
import compose.icons.feathericons.Clock
import compose.icons.feathericons.CreditCard
import compose.icons.feathericons.Grid
import compose.icons.feathericons.Home
import compose.icons.feathericons.List
import compose.icons.feathericons.Settings

import org.jetbrains.compose.resources.Font

/**
 * Top-level aliases for four AppColors tokens. Each is a val with an initializer, so it is
 * computed once and then keeps that value.
 */
val successGreen: Color = AppColors.success
val warningAmber: Color = AppColors.warning
val mutedText: Color = AppColors.textSecondary
val DangerRed: Color = AppColors.danger

/**
 * Built on lightColorScheme, so any role not named here keeps the library's light default.
 * Container roles pair a soft fill with the strong tone as text, such as errorContainer dangerSoft
 * with onErrorContainer danger. These match the tone pairs used by the pill and banner below. The
 * surface container levels alternate between surface and surfaceMuted instead of stepping darker.
 */
val RestaurantColorScheme = lightColorScheme(
    primary = AppColors.primary,
    onPrimary = Color.White,
    primaryContainer = AppColors.primarySoft,
    onPrimaryContainer = AppColors.primaryPressed,
    inversePrimary = AppColors.primarySoft,
    secondary = AppColors.success,
    onSecondary = Color.White,
    secondaryContainer = AppColors.successSoft,
    onSecondaryContainer = AppColors.success,
    background = AppColors.background,
    onBackground = AppColors.textPrimary,
    surface = AppColors.surface,
    onSurface = AppColors.textPrimary,
    surfaceVariant = AppColors.surfaceMuted,
    onSurfaceVariant = AppColors.textSecondary,
    inverseSurface = AppColors.navigation,
    inverseOnSurface = AppColors.navigationText,
    error = AppColors.danger,
    onError = Color.White,
    errorContainer = AppColors.dangerSoft,
    onErrorContainer = AppColors.danger,
    outline = AppColors.border,
    outlineVariant = AppColors.borderStrong,
    scrim = Color(0xFF000000),
    surfaceBright = AppColors.surface,
    surfaceDim = AppColors.surfaceMuted,
    surfaceContainer = AppColors.surfaceMuted,
    surfaceContainerHigh = AppColors.surface,
    surfaceContainerHighest = AppColors.surfaceMuted,
    surfaceContainerLow = AppColors.surface,
    surfaceContainerLowest = Color.White,
)

/**
 * Three radii come from AppDimensions and two are fixed at 6dp and 12dp. AppCard, AppStatusPill
 * and AppInfoBanner set their own RoundedCornerShape and do not read these slots.
 */
val RestaurantShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(AppDimensions.controlRadius),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(AppDimensions.cardRadius),
    extraLarge = RoundedCornerShape(AppDimensions.dialogRadius),
)

/**
 * This is a composable because it loads fonts from Compose resources. All three weights point at
 * the same noto_sans_sc resource, so a request for Medium or SemiBold picks its matching entry but
 * loads that same file.
 */
@Composable
fun RestaurantTypography(): Typography {
    val notoSansSc = FontFamily(
        Font(Res.font.noto_sans_sc, FontWeight.Normal),
        Font(Res.font.noto_sans_sc, FontWeight.Medium),
        Font(Res.font.noto_sans_sc, FontWeight.SemiBold),
    )
    // Each style copies a fresh default Typography() style and overrides the family, size and line
    // height. Styles not listed here (the display styles, headlineSmall, bodySmall's siblings
    // aside, labelSmall) keep Material defaults and the default font family. The body styles keep
    // their default weight. Line height runs about 1.2 to 1.45 times the size, for example 28sp to
    // 34sp.
    return Typography(
        headlineLarge = Typography().headlineLarge.copy(fontFamily = notoSansSc, fontWeight = FontWeight.SemiBold, fontSize = 28.sp, lineHeight = 34.sp),
        headlineMedium = Typography().headlineMedium.copy(fontFamily = notoSansSc, fontWeight = FontWeight.SemiBold, fontSize = 24.sp, lineHeight = 30.sp),
        titleLarge = Typography().titleLarge.copy(fontFamily = notoSansSc, fontWeight = FontWeight.SemiBold, fontSize = 20.sp, lineHeight = 26.sp),
        titleMedium = Typography().titleMedium.copy(fontFamily = notoSansSc, fontWeight = FontWeight.SemiBold, fontSize = 17.sp, lineHeight = 23.sp),
        titleSmall = Typography().titleSmall.copy(fontFamily = notoSansSc, fontWeight = FontWeight.Medium, fontSize = 15.sp, lineHeight = 20.sp),
        bodyLarge = Typography().bodyLarge.copy(fontFamily = notoSansSc, fontSize = 16.sp, lineHeight = 23.sp),
        bodyMedium = Typography().bodyMedium.copy(fontFamily = notoSansSc, fontSize = 14.sp, lineHeight = 20.sp),
        bodySmall = Typography().bodySmall.copy(fontFamily = notoSansSc, fontSize = 12.sp, lineHeight = 17.sp),
        labelLarge = Typography().labelLarge.copy(fontFamily = notoSansSc, fontWeight = FontWeight.Medium, fontSize = 14.sp, lineHeight = 18.sp),
        labelMedium = Typography().labelMedium.copy(fontFamily = notoSansSc, fontWeight = FontWeight.Medium, fontSize = 12.sp, lineHeight = 16.sp),
    )
}

@Composable
fun AppStatusPill(
    text: String,
    tone: AppStatusTone,
    modifier: Modifier = Modifier,
) {
    // Each tone maps to a soft background with a strong text color. The when is an exhaustive
    // expression, so a new AppStatusTone value will not compile until it is added here and in
    // AppInfoBanner.
    val (containerColor, contentColor) = when (tone) {
        AppStatusTone.NEUTRAL -> AppColors.surfaceMuted to AppColors.textSecondary
        AppStatusTone.PRIMARY -> AppColors.primarySoft to AppColors.primaryPressed
        AppStatusTone.SUCCESS -> AppColors.successSoft to AppColors.success
        AppStatusTone.WARNING -> AppColors.warningSoft to AppColors.warning
        AppStatusTone.DANGER -> AppColors.dangerSoft to AppColors.danger
    }
    // Zero elevation and no border keep the pill flat. The contentColor set here is what the Text
    // below inherits, since it sets no color of its own.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = containerColor,
        contentColor = contentColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = null,
    ) {
        // maxLines = 1 with the default overflow cuts long labels off instead of wrapping them.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 5.dp),
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * The default contentPadding is AppSpacing.sm when compact and AppSpacing.md otherwise. Passing
 * contentPadding explicitly makes compact have no effect.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(if (compact) AppSpacing.sm else AppSpacing.md),
    containerColor: Color = MaterialTheme.colorScheme.surface,
    content: @Composable () -> Unit,
) {
    // The corner radius is always AppDimensions.cardRadius, the same value as
    // RestaurantShapes.large. The border is the border color at 75% alpha.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(AppDimensions.cardRadius),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        border = BorderStroke(1.dp, AppColors.border.copy(alpha = 0.75f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // Padding goes on an inner Box, so several children passed in content will stack on top of
        // each other unless content wraps them in its own layout.
        Box(modifier = Modifier.padding(contentPadding)) {
            content()
        }
    }
}

/**
 * Shows a full-width card with a centered title, a muted message and an optional button.
 */
@Composable
fun AppEmptyState(
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    action: AppEmptyAction? = null,
) {
    // fillMaxWidth is appended after the caller's modifier. AppCard already adds md padding, and
    // the Column adds md again, so the text sits two md insets from the card edge.
    AppCard(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppSpacing.md, vertical = AppSpacing.md),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
            )
            Text(
                text = message,
                modifier = Modifier.padding(top = AppSpacing.xs),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // When action is null, no spacer or button is drawn and the card ends after the
            // message.
            if (action != null) {
                Spacer(modifier = Modifier.height(AppSpacing.sm))
                // The button height is fixed to AppDimensions.touchTarget. Both the click handler
                // and the label come from the AppEmptyAction.
                Button(
                    onClick = action.onClick,
                    modifier = Modifier.height(AppDimensions.touchTarget),
                ) {
                    Text(text = action.label)
                }
            }
        }
    }
}

/**
 * Uses the same tone table as AppStatusPill, but always fills the width, uses a 10dp radius and
 * larger padding, and has no maxLines, so long messages wrap.
 */
@Composable
fun AppInfoBanner(
    message: String,
    tone: AppStatusTone = AppStatusTone.NEUTRAL,
    modifier: Modifier = Modifier,
) {
    val (containerColor, contentColor) = when (tone) {
        AppStatusTone.NEUTRAL -> AppColors.surfaceMuted to AppColors.textSecondary
        AppStatusTone.PRIMARY -> AppColors.primarySoft to AppColors.primaryPressed
        AppStatusTone.SUCCESS -> AppColors.successSoft to AppColors.success
        AppStatusTone.WARNING -> AppColors.warningSoft to AppColors.warning
        AppStatusTone.DANGER -> AppColors.dangerSoft to AppColors.danger
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = containerColor,
        contentColor = contentColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = null,
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * label becomes the icon's contentDescription and the icon is sized at 18dp after the caller's
 * modifier. The default tint is read from the current theme's onSurfaceVariant.
 */
@Composable
fun AppChevronIcon(
    direction: AppChevronDirection,
    label: String,
    tint: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    modifier: Modifier = Modifier,
) {
    val icon = when (direction) {
        AppChevronDirection.LEFT -> FeatherIcons.ChevronLeft
        AppChevronDirection.RIGHT -> FeatherIcons.ChevronRight
    }
    Icon(
        imageVector = icon,
        contentDescription = label,
        modifier = modifier.size(18.dp),
        tint = tint,
    )
}

/**
 * Unlike the chevron, tint is required, so callers choose selected and unselected colors. Each
 * AppNavGlyph maps to one Feather icon drawn at 24dp. The exhaustive when forces any new glyph to
 * be given an icon here.
 */
@Composable
fun AppNavigationIcon(
    glyph: AppNavGlyph,
    label: String,
    tint: Color,
    modifier: Modifier = Modifier,
) {
    val icon = when (glyph) {
        AppNavGlyph.HOME -> FeatherIcons.Home
        AppNavGlyph.CASHIER -> FeatherIcons.CreditCard
        AppNavGlyph.RESERVATION -> FeatherIcons.Clock
        AppNavGlyph.LEDGER -> FeatherIcons.BookOpen
        AppNavGlyph.SETTINGS -> FeatherIcons.Settings
        AppNavGlyph.COMBO -> FeatherIcons.Grid
        AppNavGlyph.QUEUE -> FeatherIcons.List
    }
    Icon(
        imageVector = icon,
        contentDescription = label,
        modifier = modifier.size(24.dp),
        tint = tint,
    )
}
