/*
 * Builds the shell title block: a heading chosen from sit and pause state, then a row of Wi-Fi,
 * BLE and signature counts, an optional GNSS icon and an optional throttle hint. Its width is
 * capped from the screen width. A horizontal drag over the block can swipe the pager through the
 * view model and navigation controller. Tones come from wifiHeader, bleHeader and gpsHeader, and
 * headerTint turns them into colours.
 */
package app.veltaza.ui

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bluetooth
import androidx.compose.material.icons.outlined.GpsFixed
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import app.veltaza.VeltazaApp
import app.veltaza.domain.BatteryFloorStep
import app.veltaza.domain.GnssNotice
import app.veltaza.domain.GnssPhoneProfile
import app.veltaza.domain.HeaderTone
import app.veltaza.domain.LanguageText
import app.veltaza.domain.ScanIntensity
import app.veltaza.domain.bleHeader
import app.veltaza.domain.gpsHeader
import app.veltaza.domain.wifiHeader
import app.veltaza.ui.theme.LocalNightMode

/** The shell top-bar title: the Veltaza, sit or paused heading above a row of Wi-Fi, BLE and signature counts, the GNSS status icon and the throttle hint. */
internal class VeltazaShellHeaderContent(
    private val route: String,
    private val nav: NavHostController,
    private val vm: VeltazaViewModel,
    private val state: VeltazaUi,
    private val context: Context,
    private val gnssNoticeDelegate: State<GnssNotice?>,
    private val gnssProfileDelegate: State<GnssPhoneProfile?>,
    private val gnssStatusDelegate: State<String>
) {
    @Composable
    operator fun invoke() {
        val screenDp: androidx.compose.ui.unit.Dp = LocalConfiguration.current.screenWidthDp.dp
        // On live, 56dp is kept free at the end for the scan-controls button; other routes keep
        // 16dp.
        val reserveEnd: androidx.compose.ui.unit.Dp = (if (route == "live") 56 else 16).dp
        // Example: a 360dp screen on live gives 360 - 20 - 56 = 284dp of title width.
        val displayPausedPill = screenDp - 20.dp - reserveEnd
        val minTextWidth = 120.dp
        // A floor of 120dp keeps the text usable on narrow screens: a 180dp live screen would give
        // 104dp, which is raised to 120dp.
        val textMaxWidth = displayPausedPill.coerceAtLeast(minTextWidth)
        val contentModifier = Modifier.widthIn(max = textMaxWidth).fillMaxWidth()
        // The gesture lambda is rebuilt only when route, nav or vm change. pointerInput below is
        // keyed on it, so the detector restarts with the new route.
        val transcript = remember(route, nav, vm) {
            val screen: String = route
            val gesture: suspend PointerInputScope.() -> Unit = {
                awaitEachGesture {
                    val down = awaitFirstDown()

                    // Off live, every horizontal move is summed into a net offset, so only a net
                    // rightward drag can pass the threshold.
                    var transcriptDragX = 0f

                    // On live, only leftward moves count, and they are stored as positive. Right
                    // 50px then left 30px gives 30 here, where the off-live sum would give 20.
                    var panDragX = 0f
                    val totalDrag: Float
                    val direction: Int
                    drag(down.id) { change ->
                        val delta = change.positionChange().x
                        if (screen != "live") {
                            transcriptDragX += delta
                        } else if (delta < 0f) {
                            panDragX += -delta
                        }
                        // Consuming each change keeps parent handlers from also acting on this
                        // drag.
                        change.consume()
                    }
                    // Evaluated once the drag loop returns, after the pointer is lifted or the
                    // drag is cancelled.
                    totalDrag = if (screen == "live") panDragX else transcriptDragX
                    // Past the threshold, the offset and direction go to the view model before
                    // navigating. Live swipes to page 2 with direction 1; other routes swipe to
                    // page 0 with -1. Below the threshold, the stored offset is reset to 0.
                    if (totalDrag > ContentDragThresholdPx) {
                        direction = if (screen == "live") 1 else -1
                        vm.setTranscriptDragOffset(totalDrag)
                        vm.setTranscriptSwipeDirection(direction)
                        nav.swipeTo(if (screen == "live") 2 else 0)
                    } else vm.setTranscriptDragOffset(0f)
                }
            }
            gesture
        }
        Column(modifier = contentModifier.pointerInput(route, transcript)) {
            // An open sit outranks the paused state. Both together get their own combined heading,
            // and with neither the plain "VELTAZA" is shown.
            val part = if (state.sit.open != null && state.displayPaused) {
                LanguageText.text("ui.veltaza.sit.paused")
            } else if (state.sit.open != null) {
                LanguageText.text("ui.veltaza.sit")
            } else if (state.displayPaused) {
                LanguageText.text("ui.veltaza.paused")
            } else {
                "VELTAZA"
            }
            Text(
                text = part,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth()
            ) {
                val ink2 = MaterialTheme.colorScheme.onSurfaceVariant
                val nightMode = LocalNightMode.current
                // Requires the application context to be a VeltazaApp, or the cast throws.
                val floor = (context.applicationContext as VeltazaApp).batteryFloor.collectAsStateWithLifecycle().value
                // Header icons are drawn degraded while scanning is throttled by the saver setting or the battery floor.
                val floorActive = state.settings.intensity == ScanIntensity.SAVER ||
                    floor.step == BatteryFloorStep.SLOW
                // Each helper returns a tone and label pair; only the Wi-Fi and BLE tints are
                // given floorActive.
                val (wifiTone, wifiLabel) = wifiHeader(state.scanning, state.locationOn, state.scanRadio)
                HeaderCount(state.wifiNow, Icons.Outlined.Wifi, wifiLabel, headerTint(wifiTone, ink2, nightMode, floorActive))
                val (bleTone, bleLabel) = bleHeader(state.scanning, state.locationOn, state.scanRadio)
                HeaderCount(state.bleNow, Icons.Outlined.Bluetooth, bleLabel, headerTint(bleTone, ink2, nightMode, floorActive))
                // The signatures count is healthy while scanning and idle otherwise, with a fixed
                // English label in the scanning case.
                HeaderCount(
                    state.namedNow,
                    Icons.Outlined.Hub,
                    if (state.scanning) "signatures" else LanguageText.text("ui.signatures.idle"),
                    headerTint(
                        if (state.scanning) HeaderTone.HEALTHY else HeaderTone.IDLE,
                        ink2,
                        nightMode
                    )
                )
                val currentNotice = gnssNoticeDelegate.value
                // A notice counts only if its line is non-blank and it either still wants its
                // dialog or has not ended. It is used only as a present-or-absent flag for
                // gpsHeader.
                val noticeText = currentNotice?.takeIf { !it.line.isBlank() }?.takeIf { it.showDialog || !it.ended }
                // Monitoring needs both the setting and a phone profile; measuring is true only
                // when a profile exists and suppresses alerts.
                val monitoring = state.settings.gnssMonitor && gnssProfileDelegate.value != null
                val measuring = gnssProfileDelegate.value?.suppressAlerts == true
                val status = gpsHeader(monitoring, measuring, state.scanning, gnssStatusDelegate.value, noticeText != null)
                // A null status hides the GNSS icon; otherwise the pair supplies its tone and
                // content description.
                if (status != null) {
                    Icon(
                        imageVector = Icons.Outlined.GpsFixed,
                        contentDescription = status.second,
                        tint = headerTint(status.first, ink2, nightMode),
                        modifier = Modifier.size(13.dp)
                    )
                }
                // The hint appears only when non-blank. Weight with fill false lets it take at
                // most the space left in the row, so it ellipsizes instead of pushing the counts
                // aside.
                if (state.throttleHint.isNotBlank()) {
                    Text(
                        text = "·  " + state.throttleHint,
                        color = ink2,
                        style = MaterialTheme.typography.labelSmall,
                        fontFamily = FontFamily.Monospace,
                        softWrap = false,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f, fill = false)
                    )
                }
            }
        }
    }
}
