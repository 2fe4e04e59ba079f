/*
 * Renders one row of a lazy timeline list as a rounded, full-width clickable card around the row's
 * content. Settings arrive through the constructor, and invoke is called with a list index to read
 * the matching sighting. It works out a dot colour from the sighting's first fleet or its signal
 * strength. It animates the card background toward a translucent primary stripe while the
 * sighting's key is in flashKeys, and back to the surface colour otherwise. It then builds
 * TimelineRowContent with those values and invokes it at once, and a click passes the sighting to
 * onOpen.
 */
package app.veltaza.ui.screen

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.veltaza.domain.Palette
import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.rssiColor
import app.veltaza.ui.theme.LocalNightMode
import app.veltaza.ui.theme.nightIf
import app.veltaza.domain.ListLine

/**
 * One timeline row: a full-width clickable card that briefly flashes while its sighting's key
 * is in [flashKeys].
 */
internal class TimelineItemContent(
    private val items: List<Sighting>,
    private val flashKeys: Set<String>,
    private val onOpen: (Sighting) -> Unit,
    private val vm: VeltazaViewModel,
    private val subtitleLine: ListLine,
    private val demoMode: Boolean,
    private val showSeenTimes: Boolean,
    private val showFleet: Boolean,
    private val alertedKeys: Set<String>,
    private val window: Long,
    private val titleLine: ListLine,
    private val showFrequency: Boolean,
    private val now: MutableLongState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                // i must be a valid index into items, or the lookup throws.
                val sighting = items[i]
                // Only the first fleet id counts: a sighting in several fleets takes the first
                // one's colour, and one with no fleets gets null and the signal colour.
                val fleetId = sighting.fleetIds.firstOrNull()
                val night = LocalNightMode.current

                val dotColor = nightIf(
                    if (fleetId != null) {
                        // Rows with a fleet take that fleet's assigned colour; the rest fall back
                        // to the signal-strength colour.
                        Color(Palette.color(vm.fleetColor(fleetId)))
                    } else {
                        // An unmeasured reading is replaced by -100, so such rows get whatever
                        // colour rssiColor gives for -100 rather than a colour from a meaningless
                        // value.
                        rssiColor(if (Rssi.measured(sighting.rssi)) sighting.rssi else -100)
                    },
                    night,
                )
                val rowStripe = MaterialTheme.colorScheme.primary.copy(alpha = 0.38f)
                val isFlash = sighting.key in flashKeys
                // The fade in takes 90 ms and the fade out 280 ms, so a key that enters and then
                // leaves flashKeys gives a quick flash with a slower fade back.
                val rowColor = animateColorAsState(
                    targetValue = if (isFlash) rowStripe else MaterialTheme.colorScheme.surface,
                    animationSpec = tween(
                        durationMillis = if (isFlash) 90 else 280,
                    ),
                    label = "alertFlash",
                )
                // The click lambda is remembered on onOpen and sighting, so it is rebuilt only
                // when either of them changes.
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable(
                        onClick = remember(onOpen, sighting) { { onOpen(sighting) } },
                    ),
                    shape = RoundedCornerShape(14.dp),
                    color = rowColor.value,
                ) {
                    // The dot colour is handed on as color, and the other settings pass through
                    // unchanged.
                    TimelineRowContent(
                        device = sighting,
                        vm = vm,
                        subtitleLine = subtitleLine,
                        demoMode = demoMode,
                        showSeenTimes = showSeenTimes,
                        showFleet = showFleet,
                        alertedKeys = alertedKeys,
                        window = window,
                        color = dotColor,
                        titleLine = titleLine,
                        showFrequency = showFrequency,
                        now = now,
                    )()
                }
    }
}
