package app.veltaza.ui.screen

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

/** Reset scroll; clear the export picker when no topic is open. */
internal class ScrollAndClearPicker(
    private val scroll: ScrollState,
    private val topicName: MutableState<String?>,
    private val exportPicker: MutableState<String?>,
) {
    suspend fun run() {
        scroll.scrollTo(0)
        // An open topic keeps its export picker; it is cleared only when no topic is open.
        if (topicName.value == null) exportPicker.value = null
    }
}
