package app.veltaza.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/** The amber that marks what is active or "you": the phone's place on a map, a selected edge. */
val PhosphorActive = Color(0xFFFFB020)

/** A deeper amber for the same mark on a light surface, where [PhosphorActive] fades. */
private val PhosphorDeep = Color(0xFFD97706)

/**
 * [PhosphorActive] for chrome drawn on the theme's own surfaces (chip edges): the deeper amber on
 * a light scheme, the bright one on a dark one.
 */
val phosphorActive: Color
    @Composable
    @ReadOnlyComposable
    get() = if (MaterialTheme.colorScheme.surface.luminance() > 0.5f) PhosphorDeep else PhosphorActive
