/*
 * Private top-level geometry holder pairing a rectangle with a Compose Stroke, visible only here.
 */
package app.veltaza.ui.component

import androidx.compose.ui.graphics.drawscope.Stroke

private class CameraShell(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val stroke: Stroke
)
