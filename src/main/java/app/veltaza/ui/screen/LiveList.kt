package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting
import app.veltaza.ui.BeepSnap
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.Sparkline

/**
 * The strength list, one [OutlineRadioRow] per radio in the list's order; as the hybrid view each
 * row also draws its readings over the averaging window as a sparkline.
 */
@Composable
internal fun LiveList(
    state: VeltazaUi,
    vm: VeltazaViewModel,
    onOpen: (Sighting) -> Unit,
    now: MutableLongState,
    flashKeys: Set<String>,
    alertedKeys: Set<String>,
    snap: BeepSnap,
    sparklines: Boolean,
) {
    val set = state.settings
    val windowMs = set.averageWindowSec * 1000L
    LazyColumn(state = rememberSnapList(state.devices, snap), contentPadding = PaddingValues(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(state.devices, key = { it.key }) { s ->
            Column {
                OutlineRadioRow(
                    s, vm, onOpen, set.strengthSort, windowMs, set.showRssiBar && set.viewMode.usesRssiBars(),
                    state.filter.arrivalsOnly, set.showFleetName, set.showFrequency, set.showSeenTimes, now.longValue,
                    flashKeys, set.listTitleLine, set.listSubtitleLine, set.demoMode, alertedKeys,
                )
                if (sparklines) {
                    Sparkline(
                        s.rssiHistory.filter { Rssi.measured(it.rssi) && it.at >= now.longValue - windowMs },
                        MaterialTheme.colorScheme.primary,
                        Modifier.fillMaxWidth().height(24.dp).padding(horizontal = 12.dp),
                    )
                }
            }
        }
    }
}
