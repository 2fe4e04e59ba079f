package app.veltaza.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * True while the app draws in night mode (red on black). [VeltazaTheme] provides it, so colours
 * that come from outside the colour scheme (fleet hues, signal colours, map marks) can follow
 * through [nightIf]. Static, because it flips only when the setting does, and then the whole
 * scheme changes anyway.
 */
val LocalNightMode: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
