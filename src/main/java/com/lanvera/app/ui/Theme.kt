/*
 * Builds the app's Material 3 theme: a light and a dark color scheme, animated color changes,
 * rounded shapes and Roboto typography. LanveraTheme picks Dark or Light from its flag and passes
 * the scheme through flowing(), so key colors fade over 450 ms when the flag changes. It also
 * provides LocalDark, so content can read which palette is active. Typography starts from the
 * Material defaults, overrides five styles, and then dressed() sets Roboto on all fifteen. It
 * clears letter-spacing when Words.language is Arabic, as read each time LanveraTheme composes.
 */
package com.lanvera.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lanvera.app.domain.Language
import com.lanvera.app.domain.Words

/**
 * The surface containers are pure white except Highest, so cards stand out against the slightly
 * tinted background and surface.
 */
private val Light = lightColorScheme(
    primary = Brand.royal, onPrimary = Color.White,
    primaryContainer = Color(0xFFDDE8FF), onPrimaryContainer = Color(0xFF001A78),
    secondary = Color(0xFF00736E), onSecondary = Color.White,
    secondaryContainer = Color(0xFFCDF7F2), onSecondaryContainer = Color(0xFF004340),
    tertiary = Color(0xFF0061A8), onTertiary = Color.White,
    tertiaryContainer = Color(0xFFD3E8FF), onTertiaryContainer = Color(0xFF00315A),
    background = Color(0xFFF7F9FE), onBackground = Color(0xFF0D1530),
    surface = Color(0xFFF7F9FE), onSurface = Color(0xFF0D1530),
    surfaceVariant = Color(0xFFE5EBF7), onSurfaceVariant = Color(0xFF525C78),
    surfaceContainerLow = Color.White, surfaceContainer = Color.White,
    surfaceContainerHigh = Color.White, surfaceContainerHighest = Color(0xFFE9EEF9),
    surfaceContainerLowest = Color.White,
    error = Color(0xFFB3213F), onError = Color.White,
    errorContainer = Color(0xFFFFDDE2), onErrorContainer = Color(0xFF8A1B38),
    outline = Color(0xFF76809C), outlineVariant = Color(0xFFDCE3F1),
)

/**
 * The surface containers get lighter with elevation, from 111930 for Low, Lowest and the default
 * up to 222D4D for Highest.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFF8DB8FF), onPrimary = Color(0xFF00185F),
    primaryContainer = Color(0xFF12357F), onPrimaryContainer = Color(0xFFDDE8FF),
    secondary = Color(0xFF4FE3D8), onSecondary = Color(0xFF003734),
    secondaryContainer = Color(0xFF0B4A4B), onSecondaryContainer = Color(0xFFCDF7F2),
    tertiary = Color(0xFF99CFFD), onTertiary = Color(0xFF00315A),
    tertiaryContainer = Color(0xFF0E4573), onTertiaryContainer = Color(0xFFD3E8FF),
    background = Color(0xFF080D1D), onBackground = Color(0xFFE7ECF9),
    surface = Color(0xFF080D1D), onSurface = Color(0xFFE7ECF9),
    surfaceVariant = Color(0xFF212B47), onSurfaceVariant = Color(0xFFA6B0CC),
    surfaceContainerLow = Color(0xFF111930), surfaceContainer = Color(0xFF111930),
    surfaceContainerHigh = Color(0xFF18213D), surfaceContainerHighest = Color(0xFF222D4D),
    surfaceContainerLowest = Color(0xFF111930),
    error = Color(0xFFFFB3C0), onError = Color(0xFF4E1A29),
    errorContainer = Color(0xFF571A2B), onErrorContainer = Color(0xFFFFB8C7),
    outline = Color(0xFF7F8AA8), outlineVariant = Color(0xFF243050),
)

/* Colors tween between palettes, so a theme change fades instead of flipping. */
private const val THEME_FLOW_MS = 450

/**
 * animateColorAsState keeps its state per call site, so these calls must run in the same order on
 * every composition. On the first composition it returns the target color at once, without
 * animating.
 */
@Composable
private fun Color.flowingColor(): Color =
    animateColorAsState(this, tween(THEME_FLOW_MS), label = "theme").value

/**
 * Only these twelve roles animate. Secondary, tertiary, error, outline, primaryContainer and
 * surfaceContainerLowest switch to the new palette instantly.
 */
@Composable
private fun ColorScheme.flowing(): ColorScheme = copy(
    primary = primary.flowingColor(),
    onPrimary = onPrimary.flowingColor(),
    background = background.flowingColor(),
    onBackground = onBackground.flowingColor(),
    surface = surface.flowingColor(),
    onSurface = onSurface.flowingColor(),
    surfaceVariant = surfaceVariant.flowingColor(),
    onSurfaceVariant = onSurfaceVariant.flowingColor(),
    surfaceContainer = surfaceContainer.flowingColor(),
    surfaceContainerHigh = surfaceContainerHigh.flowingColor(),
    surfaceContainerHighest = surfaceContainerHighest.flowingColor(),
    surfaceContainerLow = surfaceContainerLow.flowingColor(),
)

/** Tabular figures: amounts line up beneath each other in columns. */
val figures = TextStyle(fontFeatureSettings = "tnum")

/** Whether the dark palette is in use; false outside the theme. */
val LocalDark = compositionLocalOf { false }

/**
 * The five parameters replace the receiver's styles of the same name, and the other ten styles
 * come from the receiver unchanged. All fifteen then pass through withFont.
 */
private fun Typography.dressed(
    displaySmall: TextStyle, headlineMedium: TextStyle, headlineSmall: TextStyle,
    titleLarge: TextStyle, titleMedium: TextStyle
): Typography {
    /* Every style is set in Roboto; joined scripts (Arabic) get no extra
       letter-spacing, since tracking breaks their connected letters. */
    val joined = Words.language == Language.ARABIC
    // Letter-spacing is kept unless the language is Arabic. For example, headlineMedium arrives
    // with -0.5 sp and keeps it, but under Arabic it becomes 0 sp.
    fun TextStyle.withFont() = copy(
        fontFamily = Roboto,
        letterSpacing = if (joined) 0.sp else letterSpacing
    )
    // Each of the fifteen Material typography slots is listed here. A slot left out would keep the
    // default font family rather than Roboto.
    return copy(
        displayLarge = displayLarge.withFont(),
        displayMedium = displayMedium.withFont(),
        displaySmall = displaySmall.withFont(),
        headlineLarge = headlineLarge.withFont(),
        headlineMedium = headlineMedium.withFont(),
        headlineSmall = headlineSmall.withFont(),
        titleLarge = titleLarge.withFont(),
        titleMedium = titleMedium.withFont(),
        titleSmall = titleSmall.withFont(),
        bodyLarge = bodyLarge.withFont(),
        bodyMedium = bodyMedium.withFont(),
        bodySmall = bodySmall.withFont(),
        labelLarge = labelLarge.withFont(),
        labelMedium = labelMedium.withFont(),
        labelSmall = labelSmall.withFont()
    )
}

/**
 * By default the palette follows the system dark-mode setting. Passing dark explicitly overrides
 * it, and a change to the flag triggers the color fade.
 */
@Composable
fun LanveraTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // The default Typography is used twice: as the base that dressed() copies and as the source of
    // the five styles adjusted below.
    val t = Typography()
    // LocalDark is provided outside MaterialTheme, so everything in content sees the same flag
    // that chose the palette.
    CompositionLocalProvider(LocalDark provides dark) {
    // displaySmall gets the tnum feature, the same setting as figures, so large amounts in that
    // style have equal-width digits and line up in columns.
    MaterialTheme(
        colorScheme = (if (dark) Dark else Light).flowing(),
        shapes = Shapes(
            extraSmall = RoundedCornerShape(10.dp),
            small = RoundedCornerShape(14.dp),
            medium = RoundedCornerShape(18.dp),
            large = RoundedCornerShape(24.dp),
            extraLarge = RoundedCornerShape(30.dp)
        ),
        typography = t.dressed(
            t.displaySmall.copy(fontWeight = FontWeight.Bold, letterSpacing = (-1).sp,
                fontFeatureSettings = "tnum"),
            t.headlineMedium.copy(fontWeight = FontWeight.Bold, letterSpacing = (-0.5).sp),
            t.headlineSmall.copy(fontWeight = FontWeight.Bold, letterSpacing = (-0.4).sp),
            t.titleLarge.copy(fontWeight = FontWeight.Bold, letterSpacing = (-0.3).sp),
            t.titleMedium.copy(fontWeight = FontWeight.SemiBold, letterSpacing = 0.sp)
        ),
        content = content
    )
    }
}
