package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color

/** Paint values shared by the sight drawing calls: colours, sizes, stroke and glow. */
internal data class SightPaint(
    val fill: Color,
    val line: Color,
    val glow: Color,
    val core: Color,
    val coneM: Double,
    val minPx: Float,
    val maxPx: Float,
    val stroke: Float,
    val glowScale: Float,
    val glowMin: Float,
    val glowMax: Float,
    val dotM: Double,
)
