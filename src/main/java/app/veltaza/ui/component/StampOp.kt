/*
 * Holds a centre, a radius, a start angle in degrees and a wedge flag.
 */
package app.veltaza.ui.component

class StampOp(
    val cx: Float,
    val cy: Float,
    val r: Float,
    val startDeg: Float,
    val wedge: Boolean
)
