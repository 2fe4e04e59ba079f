package app.veltaza.ui

import androidx.compose.ui.geometry.Rect

/**
 * Where the live tour's highlights go, in root coordinates: the scan-controls button in the top
 * bar, recorded by the bar as it is laid out.
 */
data class TourTargets(
    val scanControls: Rect = Rect.Zero,
)
