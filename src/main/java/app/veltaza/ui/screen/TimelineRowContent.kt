/*
 * Renders one timeline row as a composable lambda object, built from constructor values plus
 * view-model lookups. It emits a header row, then optional subtitle and seen-times lines, then a
 * chip row and a presence band. The title text goes through MacUtil.redactMacIn with the device
 * MAC and demoMode before it is shown. Reading now.longValue during composition ties the
 * seen-times line and the PresenceTrack to that state, so updating it recomposes the row.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.veltaza.domain.ListLine
import app.veltaza.domain.MacUtil
import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.RadioClassBadge
import app.veltaza.ui.component.PresenceTrack
import app.veltaza.ui.component.TrendMark

/**
 * One timeline row's content: the radio-class badge, the title line, [TrendMark],
 * the RSSI reading with an optional radio fact line, optional subtitle and
 * seen-times lines, the status chips, and the [PresenceTrack] band.
 */
internal class TimelineRowContent(
    private val subtitleLine: ListLine,
    private val device: Sighting,
    private val vm: VeltazaViewModel,
    private val demoMode: Boolean,
    private val showSeenTimes: Boolean,
    private val showFleet: Boolean,
    private val alertedKeys: Set<String>,
    private val window: Long,
    private val color: Color,
    private val titleLine: ListLine,
    private val showFrequency: Boolean,
    private val now: MutableLongState
) : @Composable () -> Unit {

    @Composable
    override operator fun invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the first fleet id picks the badge kind; with no fleet ids the badge
                // receives null.
                val fleetId = device.fleetIds.firstOrNull()
        RadioClassBadge(fleetId?.let { f -> vm.fleetKind(f) }, color)
        Spacer(Modifier.width(8.dp))
                // Names are resolved for every fleet id, in fleetIds order, and feed the title
                // text.
                val fleetNames = device.fleetIds.map { f -> vm.fleetName(f) }
        val watchLabel = vm.watchLabelFor(device.key)
        val lineText = device.listLineText(titleLine, fleetNames, watchLabel)
        val crumbs = device.statusCrumbs()
        var title = MacUtil.redactMacIn(lineText, device.mac, demoMode)
        // The status crumbs join the title only when no subtitle line is shown.
        if (subtitleLine == ListLine.NONE && crumbs.isNotEmpty()) {
            // Crumbs are added after redaction, so they never pass through redactMacIn. Example:
            // title "AB" with crumbs "x" becomes "AB  x", with two spaces; an empty title becomes
            // just "x".
            title = if (title.isNotEmpty()) "$title  $crumbs" else crumbs
        }
        // weight(1f) gives the title all width left over, which keeps TrendMark and the RSSI
        // column at the right edge; long titles are cut to one line with an ellipsis.
        Text(
                    text = title,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
        TrendMark(device.rssiTrend())
        Spacer(Modifier.width(6.dp))
        Column(horizontalAlignment = Alignment.End) {
                    // When Rssi.measured rejects the reading, the placeholder "- -" is shown
                    // instead of a dBm value.
                    val rssiText = if (Rssi.measured(device.rssi)) "${device.rssi} dBm" else "- -"
        Text(text = rssiText, fontFamily = FontFamily.Monospace, color = color)
        // The fact line needs both the showFrequency setting and a non-null result from
        // radioFactLine.
        if (showFrequency) {
        val factLine = radioFactLine(device)
        if (factLine != null) {
        Text(
                        text = factLine,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
    }
    }
    }
    }

            if (subtitleLine != ListLine.NONE) {
                val names = device.fleetIds.map { vm.fleetName(it) }
                // Fleet names and the watch label are looked up again here, with the same inputs
                // the title used.
                val subtitle = listSubtitle(device, subtitleLine, names, demoMode, vm.watchLabelFor(device.key))
                RadioKindSubtitle(kind = device.kind, text = subtitle)
            }

            if (showSeenTimes) {
                Text(
            text = seenTimesLabel(device, now.longValue)
            ,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    fontSize = 11.sp
                )
            }

            val hasAttention = vm.hasAttention(device)
            val hasObserverNote = vm.hasObserverNote(device)
            // Fleet membership counts only when showFleet is set and the device has at least one
            // fleet id.
            val fleetMember = showFleet && device.fleetIds.isNotEmpty()
            val alerted = alertedKeys.contains(device.key)
            val mine = vm.isMine(device.key)
            val mute = vm.isMute(device.key)
            // When every flag is false, liveDecode is empty and payloadAircraft is null or blank,
            // neither the chips nor their 3dp spacer are emitted.
            val hasChips = hasAttention || hasObserverNote || fleetMember ||
                alerted || mine || mute || device.liveDecode.isNotEmpty() ||
                !device.payloadAircraft.isNullOrBlank()
            if (hasChips) {
                Spacer(Modifier.height(3.dp))
                FleetNameChips(
                    device = device,
                    vm = vm,
                    hasAttention = hasAttention,
                    fleetMember = fleetMember,
                    alerted = alerted,
                    hasObserverNote = hasObserverNote,
                    mine = mine,
                    mute = mute,
                )
            }

            Spacer(Modifier.height(6.dp))
            // The band shares the badge and RSSI color and spans the given window.
            PresenceTrack(device, now.longValue
            , window = window, color = color)
        }
    }
}
