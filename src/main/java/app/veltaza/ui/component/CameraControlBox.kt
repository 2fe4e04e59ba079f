/*
 * Holds a square box's left and top position and its side length.
 */
package app.veltaza.ui.component

class CameraControlBox(
    val left: Float,
    val top: Float,
    val size: Float,
)
