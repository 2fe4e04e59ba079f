/*
 * Bundles a stroke colour and width into one value-compared key.
 */
package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color

/**
 * Generated equals and hashCode compare both fields.
 */
internal data class StrokeKey(
    val color: Color,
    val width: Float,
)
