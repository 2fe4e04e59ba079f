/*
 * Connects the view model to the ViewPicker popup: it reads the current settings from the UI
 * state, hands them down as plain values and pairs them with callbacks that write choices back to
 * the view model. Choices made in the popup go to the view model, while the values shown are read
 * again from state on each recomposition. The popup's height is bounded by the enclosing
 * constrained box.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** View picker popup: view mode, sort choices, decay/average, display toggles and list lines. */
@Composable
internal fun AnimatedVisibilityScope.ViewPickerContent(boxScope: BoxWithConstraintsScope, state: VeltazaUi, vm: VeltazaViewModel) {
    // Taken from the surrounding BoxWithConstraints, so the popup is never given more height than
    // the parent allows.
    val maxHeight = boxScope.maxHeight
    val viewMode = state.settings.viewMode
    val strengthSort = state.settings.strengthSort
    val listSort = state.settings.listSort
    val avgWindow = state.settings.averageWindowSec
    val decay = state.settings.decaySec
    val showLivePath = state.settings.showLivePath
    val showRssiBar = state.settings.showRssiBar
    val showFleetName = state.settings.showFleetName
    val showFrequency = state.settings.showFrequency
    val showSeenTimes = state.settings.showSeenTimes
    val titleLine = state.settings.listTitleLine
    val subtitleLine = state.settings.listSubtitleLine
    // Bound references are remembered with vm as key, so each recomposition passes the same
    // callback objects and a new set is built only when vm changes.
    val viewModeChange = remember(vm) { vm::setViewMode }
    val strengthSortChange = remember(vm) { vm::setStrengthSort }
    val listSortChange = remember(vm) { vm::setListSort }
    val decayChange = remember(vm) { vm::setDecaySec }
    val livePathToggle = remember(vm) { vm::toggleLivePath }
    val rssiBarToggle = remember(vm) { vm::toggleRssiBar }
    val fleetNameToggle = remember(vm) { vm::toggleFleetName }
    val frequencyToggle = remember(vm) { vm::toggleFrequency }
    val seenTimesToggle = remember(vm) { vm::toggleSeenTimes }
    val changeTitleLine = remember(vm) { vm::setListTitleLine }
    // The subtitle callback is remembered inline, with the same key and effect as the ones above.
    ViewPicker(
        maxPopupHeight = maxHeight,
        viewMode = viewMode,
        strengthSort = strengthSort,
        listSort = listSort,
        avgWindow = avgWindow,
        decay = decay,
        showLivePath = showLivePath,
        showRssiBar = showRssiBar,
        showFleetName = showFleetName,
        showFrequency = showFrequency,
        showSeenTimes = showSeenTimes,
        titleLine = titleLine,
        subtitleLine = subtitleLine,
        onViewModeChange = viewModeChange,
        onStrengthSortChange = strengthSortChange,
        onListSortChange = listSortChange,
        onDecayChange = decayChange,
        onLivePathToggle = livePathToggle,
        onRssiBarToggle = rssiBarToggle,
        onFleetNameToggle = fleetNameToggle,
        onFrequencyToggle = frequencyToggle,
        onSeenTimesToggle = seenTimesToggle,
        onTitleLineChange = changeTitleLine,
        onSubtitleLineChange = remember(vm) { vm::setListSubtitleLine }
    )
}
