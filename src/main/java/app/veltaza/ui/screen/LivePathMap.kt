package app.veltaza.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Fleet
import app.veltaza.domain.FlockIndex
import app.veltaza.domain.OpenLivePath
import app.veltaza.domain.Sighting
import app.veltaza.domain.SitPathPlot
import app.veltaza.domain.model
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SitPathCanvas
import app.veltaza.ui.component.rememberMapFooter
import app.veltaza.ui.openLivePath
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The live pane's map while "Show map with live path" is on and a sit is open: the open sit's
 * path as [OpenLivePath] holds it (its fixes, the radios heard with a place, the cameras along
 * it), drawn by the path map of Reports › Path over the path page's tiles. The open sit is read
 * again every three seconds, as the path page does; a tap on a radio still heard opens it.
 */
@Composable
fun LivePathMap(state: VeltazaUi, vm: VeltazaViewModel, onOpen: (Sighting) -> Unit) {
    LaunchedEffect(Unit) { PollSitPath(vm).run() }
    val file by vm.sitPath.collectAsState()
    val tiles by vm.pathTiles.collectAsState()
    val path = remember(file) { vm.openLivePath(file) } ?: return
    val model = remember(path, state.fleets) { livePathModel(path, state.fleets) }
    val cameras = remember(path.cameras) { FlockIndex().apply { replace(path.cameras) } }
    val settings = state.settings
    model.emptyHint?.let { hint ->
        Text(hint, Modifier.padding(horizontal = 12.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }
    SitPathCanvas(
        model = model,
        tiles = tiles,
        height = 240.dp,
        onTapRadio = { key -> state.devices.firstOrNull { it.key == key }?.let(onOpen) },
        editable = false,
        footer = rememberMapFooter(settings.mapFooter, state.phoneLat, state.phoneLon, settings.demoMode),
        showCameras = settings.flockLayer || settings.sensorLayer,
        cameras = cameras,
        compact = true,
    )
}

/** The path map's model of [path]: its fixes, and its radios heard with a place as dots. */
private fun livePathModel(path: OpenLivePath, fleets: List<Fleet>): SitPathPlot.Model =
    SitPathPlot.model("", path.samples, pathDots(path.radios, fleets), emptyList(), path.startAt, System.currentTimeMillis(), live = true)

/** The path map's dots: each of [radios] heard with a place, with its last time heard and its signatures. */
internal fun pathDots(radios: List<Sighting>, fleets: List<Fleet>): List<SitPathPlot.Dot> {
    val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
    val names = fleets.associate { it.id to it.name }
    return radios.mapNotNull { r ->
        val lat = r.latitude ?: return@mapNotNull null
        val lon = r.longitude ?: return@mapNotNull null
        SitPathPlot.Dot(
            id = r.key, lat = lat, lon = lon, time = clock.format(Date(r.lastSeen)), night = false, current = false,
            label = r.name, mac = r.mac, fleetNames = r.fleetIds.mapNotNull(names::get),
        )
    }
}
