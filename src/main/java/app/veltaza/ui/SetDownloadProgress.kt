/*
 * Writes a flock-file fetch's percentage into the layer's UI state.
 */
package app.veltaza.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Report a community-file fetch's progress on [flow]; at 100 it only marks the
 * fetch done, keeping the last progress shown.
 */
internal fun setDownloadProgress(flow: MutableStateFlow<FlockLayerUi>, percent: Int) {
    flow.update {
        // At 100 or above, only done is set, so progress keeps its last value, for example 97.
        if (percent >= 100) {
            it.copy(done = true)
        } else {
            it.copy(progress = percent)
        }
    }
}
