package app.veltaza.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.veltaza.domain.FilterState

internal class FiltersScreenRssiDragEffect(
    private val filter: FilterState,
    private val rssiDragging: MutableState<Boolean>,
    private val rssiDrag: MutableIntState,
) {
    @Composable
    internal operator fun invoke() {
        // Runs on first composition and whenever rssiMin changes. A change that arrives mid-drag
        // is skipped and is not reapplied when the drag ends.
        LaunchedEffect(filter.rssiMin) {
            // Keep the slider in sync with the filter unless the user is dragging it
            if (!rssiDragging.value) {
                rssiDrag.intValue = filter.rssiMin
            }
        }
    }
}
