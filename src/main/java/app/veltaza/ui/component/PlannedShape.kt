package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color

/** A planning stamp shape measured for one frame: its colour, stroke width,
 *  wedge and circle counts, and the ops that draw it. */
class PlannedShape(
    val color: Color,
    val strokeWidth: Float,
    val wedges: Int,
    val circles: Int,
    val ops: List<StampOp>,
)
