package app.veltaza.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.veltaza.domain.AppSettings

import kotlinx.coroutines.CoroutineScope

// Syncs the slider value with the stored setting unless the user is dragging it.
internal class LogRotateEffect(
    private val settings: AppSettings,
    private val rotateDragging: MutableState<Boolean>,
    private val rotateDrag: MutableIntState,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // While the user drags, the stored value is not copied in, so a settings update cannot
        // snap the slider back.
        if (!rotateDragging.value) {
            rotateDrag.intValue = settings.logRotateKb
        }
    }
}
