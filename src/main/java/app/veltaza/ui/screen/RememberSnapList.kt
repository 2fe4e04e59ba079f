package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.veltaza.domain.Sighting
import app.veltaza.ui.BeepSnap

/** A live list's scroll state, which scrolls to the radio of each new [snap] when it is listed. */
@Composable
internal fun rememberSnapList(devices: List<Sighting>, snap: BeepSnap): LazyListState {
    val list = rememberLazyListState()
    LaunchedEffect(snap.seq) {
        val at = devices.indexOfFirst { it.key == snap.key }
        if (snap.seq > 0 && at >= 0) list.animateScrollToItem(at)
    }
    return list
}
