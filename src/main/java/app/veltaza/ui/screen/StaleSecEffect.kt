package app.veltaza.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.veltaza.domain.AppSettings

import kotlinx.coroutines.CoroutineScope

// Syncs the slider value with the stored setting unless the user is dragging it.
internal class StaleSecEffect(
    private val settings: AppSettings,
    private val staleDragging: MutableState<Boolean>,
    private val staleDrag: MutableIntState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skipped during a drag so an incoming settings change does not overwrite the value under
        // the user's finger.
        if (!staleDragging.value) {
            staleDrag.intValue = settings.staleSec
        }
    }
}
