package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Session section for one sighting, run as column content. The formatter, device, view model and
 * demo flag are fixed when the instance is built. Only placeStreets (place names by map cell) is
 * read as state, so its changes recompose this section.
 */
internal class DeviceSessionContent(
    private val fmt: java.text.SimpleDateFormat,
    private val device: app.veltaza.domain.Sighting,
    private val vm: app.veltaza.ui.VeltazaViewModel,
    private val demoMode: Boolean,
    @JvmField val placeStreets: androidx.compose.runtime.State<Map<String, String>>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Section(app.veltaza.domain.LanguageText.text("ui.session.label"))
        Meta(app.veltaza.domain.LanguageText.text("ui.first.seen"), fmt.format(java.util.Date(device.firstSeen)))
        Meta(app.veltaza.domain.LanguageText.text("ui.last.seen"), fmt.format(java.util.Date(device.lastSeen)))
        Meta(app.veltaza.domain.LanguageText.text("ui.hits.label"), device.hitCount.toString())
        // Reading placeStreets.value here ties the place lines to that state.
        for (line in vm.placeLines(device, placeStreets.value)) {
            Text(line, style = MaterialTheme.typography.bodyMedium)
        }
        // A null from screenCoord drops the row.
        app.veltaza.domain.Geo.screenCoord(device.latitude, device.longitude, demoMode)?.let {
            Meta(app.veltaza.domain.LanguageText.text("ui.last.fix"), it)
        }
        app.veltaza.domain.Geo.screenGrid(device.latitude, device.longitude, demoMode)?.let {
            Meta(app.veltaza.domain.LanguageText.text("ui.grid"), it)
        }
        if (device.fleetIds.isNotEmpty()) {
            // A fleet with a decode gets two spaces and a hexagon, so "Alpha" becomes "Alpha  ⬡".
            // A fleet without one shows its name alone.
            val fleetLabel = remember(vm) {
                { id: String -> vm.fleetName(id).let { if (vm.fleetHasDecode(id)) "$it  ⬡" else it } }
            }
            Meta(app.veltaza.domain.LanguageText.text("ui.matched.signatures"), device.fleetIds.joinToString("\n", transform = fleetLabel))
        }
        // Raw bytes appear only for BLE sightings with non-blank hex. In demo mode they go
        // through maskedRawBytes instead of hexSpaced.
        if (device.rawHex.isNotBlank() && device.kind == app.veltaza.domain.RadioKind.BLE) {
            Meta(
                app.veltaza.domain.LanguageText.text("ui.raw.advertisement"),
                if (demoMode) app.veltaza.domain.maskedRawBytes(device.rawHex, true) else app.veltaza.domain.hexSpaced(device.rawHex),
            )
        }
    }
}
