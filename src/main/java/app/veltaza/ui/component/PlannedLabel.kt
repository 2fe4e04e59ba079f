package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult

/** A label measured for one frame, with its colour and top-left corner. */
class PlannedLabel(
    val text: TextLayoutResult,
    val color: Color,
    val x: Float,
    val y: Float,
)
