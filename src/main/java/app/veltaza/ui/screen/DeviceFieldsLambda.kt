package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

/**
 * Session section for one sighting, run as column content. The formatter, device, view model and
 * demo flag are fixed when the instance is built. Only placeStreets is read as state, so its
 * changes recompose this section.
 */
internal class DeviceFieldsLambda(
    private val fmt: java.text.SimpleDateFormat,
    private val device: app.veltaza.domain.Sighting,
    private val vm: app.veltaza.ui.VeltazaViewModel,
    private val demoMode: Boolean,
    @JvmField val placeStreets: androidx.compose.runtime.State<Boolean?>
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // The section is skipped only when (p3 and 17) equals 16 and the composer allows skipping.
        // Any other flag pattern runs the body again.
        if (p3 and 17 xor 16 != 0 || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1058590695,
                    p3,
                    -1,
                    "app.veltaza.ui.screen.DeviceDetailScreen.<anonymous>.<anonymous>.<anonymous> (DeviceDetailScreen.kt:1048)"
                )
            }
            Section(label = app.veltaza.domain.LanguageText.text("ui.session.label"), composer = p2, changed = 0)
            Meta(
                k = app.veltaza.domain.LanguageText.text("ui.first.seen"),
                v = fmt.format(java.util.Date(device.firstSeen)),
                composer = p2,
                changed = 0
            )
            Meta(
                k = app.veltaza.domain.LanguageText.text("ui.last.seen"),
                v = fmt.format(java.util.Date(device.lastSeen)),
                composer = p2,
                changed = 0
            )
            Meta(
                k = app.veltaza.domain.LanguageText.text("ui.hits.label"),
                v = device.hitCount.toString(),
                composer = p2,
                changed = 0
            )
            // Each replace group wraps content whose row count can change, so a change in one part
            // leaves the slots of later rows in place.
            p2.startReplaceGroup(1203397235)
            // Reading placeStreets.value here ties the place lines to that state. Toggling it
            // rebuilds this list.
            val lines = vm.placeLines(device, placeStreets.value)
            lines.iterator().let {
                while (it.hasNext()) {
                    it.next().let {
                        val style = MaterialTheme.typography.bodyMedium
                        Text(
                            text = it,
                            modifier = null,
                            color = Color.Unspecified,
                            fontSize = TextUnit.Unspecified,
                            fontStyle = null,
                            fontWeight = null,
                            fontFamily = null,
                            letterSpacing = TextUnit.Unspecified,
                            textDecoration = null,
                            textAlign = null,
                            lineHeight = TextUnit.Unspecified,
                            overflow = 0,
                            softWrap = false,
                            maxLines = 0,
                            minLines = 0,
                            onTextLayout = null,
                            style = style,
                            composer = p2,
                            changed = 0,
                            mask0 = 0,
                            mask1 = 65534
                        )
                    }
                }
            }
            p2.endReplaceGroup()
            p2.startReplaceGroup(1203403254)
            // A null from screenCoord drops the row, but the group still opens and closes either
            // way.
            app.veltaza.domain.Geo.screenCoord(device.latitude, device.longitude, demoMode)?.let {
                Meta(
                    k = app.veltaza.domain.LanguageText.text("ui.last.fix"),
                    v = it,
                    composer = p2,
                    changed = 0
                )
            }
            p2.endReplaceGroup()
            p2.startReplaceGroup(1203407346)
            app.veltaza.domain.Geo.screenGrid(device.latitude, device.longitude, demoMode)?.let {
                Meta(
                    k = app.veltaza.domain.LanguageText.text("ui.grid"),
                    v = it,
                    composer = p2,
                    changed = 0
                )
            }
            p2.endReplaceGroup()
            p2.startReplaceGroup(1203409711)
            if (device.fleetIds.isNotEmpty()) {
                // The label transform is remembered until the view model instance changes.
                p2.startReplaceGroup(1203415529)
                // Composer.Empty means nothing is stored yet, so the first composition always
                // builds the lambda.
                val vmChanged = p2.changedInstance(vm)
                var fleetLabel = p2.rememberedValue()
                if (vmChanged || fleetLabel === Composer.Empty) {
                    fleetLabel = { id: String ->
                        vm.fleetName(id).let {
                            // A fleet with a decode gets two spaces and a hexagon, so "Alpha"
                            // becomes "Alpha  ⬡". A fleet without one shows its name alone.
                            if (vm.fleetHasDecode(id)) "$it  ⬡" else it
                        }
                    }
                    p2.updateRememberedValue(fleetLabel)
                }
                p2.endReplaceGroup()
                // rememberedValue returns an untyped value. The only value stored in this group is
                // the String-to-label lambda set above.
                @Suppress("UNCHECKED_CAST")
                Meta(
                    k = app.veltaza.domain.LanguageText.text("ui.matched.signatures"),
                    v = device.fleetIds.joinToString(
                        "\n",
                        transform = fleetLabel as (String) -> CharSequence
                    ),
                    composer = p2,
                    changed = 0
                )
            }
            p2.endReplaceGroup()
            // Raw bytes appear only for BLE sightings with non-blank hex. In demo mode they go
            // through maskedRawBytes instead of hexSpaced.
            if (device.rawHex.isNotBlank() && device.kind == app.veltaza.domain.RadioKind.BLE) {
                Meta(
                    k = app.veltaza.domain.LanguageText.text("ui.raw.advertisement"),
                    v = if (demoMode) {
                        app.veltaza.domain.maskedRawBytes(
                            device.rawHex,
                            true
                        )
                    } else {
                        app.veltaza.domain.hexSpaced(device.rawHex)
                    },
                    composer = p2,
                    changed = 0
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipped, the rows from the last composition stay as they were.
            p2.skipToGroupEnd()
        }
    }
}
