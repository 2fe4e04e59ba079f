package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Sighting
import app.veltaza.ui.BeepSnap
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * The timeline: one [TimelineItemContent] row per radio, each with its presence band over the
 * session so far (at least a minute), so radios that came and went show where they were on air.
 */
@Composable
internal fun LiveTimeline(
    state: VeltazaUi,
    vm: VeltazaViewModel,
    onOpen: (Sighting) -> Unit,
    now: MutableLongState,
    flashKeys: Set<String>,
    alertedKeys: Set<String>,
    snap: BeepSnap,
) {
    val set = state.settings
    val items = state.devices
    val window = maxOf(60_000L, now.longValue - (items.minOfOrNull { it.firstSeen } ?: now.longValue))
    LazyColumn(state = rememberSnapList(state.devices, snap), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(items.size, key = { items[it].key }) { i ->
            TimelineItemContent(
                items, flashKeys, onOpen, vm, set.listSubtitleLine, set.demoMode, set.showSeenTimes, set.showFleetName,
                alertedKeys, window, set.listTitleLine, set.showFrequency, now,
            )(this, i)
        }
    }
}
