/*
 * Records circle and wedge stamps as StampOps in call order, tallying how many of each were added.
 */
package app.veltaza.ui.component

internal class OpList {
    val ops = ArrayList<StampOp>()
    var circles = 0
    var wedges = 0
    fun circle(cx: Float, cy: Float, r: Float) {
        // Circles pass 0f in the slot where wedges pass their turn01.
        ops += StampOp(cx, cy, r, 0f, wedge = false)
        circles++
    }
    fun wedge(cx: Float, cy: Float, r: Float, turn01: Float) {
        ops += StampOp(cx, cy, r, turn01, wedge = true)
        wedges++
    }
}
