package app.veltaza.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.Palette
import app.veltaza.domain.RadarPlot
import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.rssiColor
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The classic radar: this phone at the centre and each radio a blip at the distance its signal
 * gives ([RadarPlot]), stronger nearer, on a bearing fixed by its key so it keeps its place
 * between scans. A lost radio is dim; tapping a blip opens it. Pinching zooms out to the weaker
 * radios (those pushed past the rim are left out), a double tap resets the zoom. The status line
 * counts the radios on the air and those the filter keeps.
 */
@Composable
internal fun LiveRadar(state: VeltazaUi, vm: VeltazaViewModel, onOpen: (Sighting) -> Unit) {
    val night = LocalNightMode.current
    var zoom by remember { mutableFloatStateOf(RadarPlot.MIN_ZOOM) }
    Column(Modifier.fillMaxSize().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        BoxWithConstraints(
            Modifier.fillMaxWidth().aspectRatio(1f)
                .pointerInput(Unit) { detectTransformGestures { _, _, scale, _ -> zoom = RadarPlot.clampZoom(zoom * scale) } }
                .pointerInput(Unit) { detectTapGestures(onDoubleTap = { zoom = RadarPlot.MIN_ZOOM }) },
        ) {
            val radius = with(LocalDensity.current) { (maxWidth / 2).toPx() }
            val blip = with(LocalDensity.current) { 14.dp.toPx() }
            val ring = MaterialTheme.colorScheme.outlineVariant
            Canvas(Modifier.fillMaxSize()) {
                for (i in 1..4) drawCircle(ring, radius * i / 4, style = Stroke(1.dp.toPx()))
            }
            Text(LanguageText.text("radar.you"), Modifier.align(Alignment.Center), style = MaterialTheme.typography.labelSmall)
            for (s in state.devices) {
                val rssi = if (Rssi.measured(s.rssi)) s.rssi else -100
                if (!RadarPlot.onDisc(rssi, radius, zoom)) continue
                val r = RadarPlot.radius(rssi, radius, zoom)
                val bearing = (s.key.hashCode() and 0xFFFF) / 65536.0 * 2 * Math.PI
                val fleetId = s.fleetIds.firstOrNull()
                val color = nightIf(fleetId?.let { Color(Palette.color(vm.fleetColor(it))) } ?: rssiColor(s.rssi), night)
                val title = MacUtil.redactMacIn(
                    s.listLineText(state.settings.listTitleLine, s.fleetIds.map(vm::fleetName), vm.watchLabelFor(s.key)),
                    s.mac,
                    state.settings.demoMode,
                )
                Box(
                    Modifier
                        .offset { IntOffset((radius + r * cos(bearing) - blip / 2).roundToInt(), (radius + r * sin(bearing) - blip / 2).roundToInt()) }
                        .size(14.dp)
                        .background(color.copy(alpha = if (s.gone) 0.35f else 1f), CircleShape)
                        .clickable { onOpen(s) }
                        .semantics { contentDescription = title },
                )
            }
        }
        if (zoom > RadarPlot.MIN_ZOOM) Text(LanguageText.text("radar.zoom", mapOf("zoom" to String.format(LanguageText.dateLocale(), "%.1f", zoom))))
        Text(
            LanguageText.text("radar.status", mapOf("on" to (state.bleNow + state.wifiNow).toString(), "shown" to state.devices.size.toString())),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
