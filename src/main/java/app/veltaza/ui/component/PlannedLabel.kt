package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult

/**
 * Built only from within this class; the constructor is private.
 */
class PlannedLabel private constructor(
    val text: TextLayoutResult,
    val color: Color,
    val x: Float,
    val y: Float,
)
