/*
 * Keeps the state of a map gesture in progress; the finger flag and padding are Compose state that
 * readers observe, while the tile and viewport fields are plain variables.
 */
package app.veltaza.ui.component

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf

import app.veltaza.domain.SitPathPlot

/** State of the gesture a map is handling right now. */
internal class LiveGesture {
    var heldTiles: DoubleArray? = null
    var pending: SitPathPlot.Viewport? = null
    var working: SitPathPlot.Viewport? = null
    val shift = PictureShift()
    private val fingerDown = mutableStateOf(false)
    val padPx = mutableFloatStateOf(0f)

    /**
     * Reads and writes go through the private Compose state, so composables that read this
     * property recompose when it changes.
     */
    var finger: Boolean
        get() = fingerDown.value
        set(value) {
            fingerDown.value = value
        }
}
