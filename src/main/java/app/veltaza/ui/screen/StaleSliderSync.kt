/*
 * A suspend block over a CoroutineScope that copies the saved staleness seconds into shared slider
 * state. The settings are captured when the object is built.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.veltaza.domain.AppSettings
import kotlinx.coroutines.CoroutineScope

// Resyncs the slider with the saved value unless the user is dragging it.
internal class StaleSliderSync(
    private val settings: AppSettings,
    private val staleDragging: MutableState<Boolean>,
    private val staleDrag: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // While the user is dragging, the in-progress value is kept, so a save during the drag
        // does not move the thumb back.
        if (!staleDragging.value) staleDrag.intValue = settings.staleSec
    }
}
