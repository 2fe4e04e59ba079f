/*
 * Shows one chip per GnssAlertFloor and selects the one equal to settings.trustedAlertFloor. A
 * click hands onChange a function that copies the settings with that floor, and the caller decides
 * how to apply it.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.veltaza.domain.AppSettings
import app.veltaza.domain.GnssAlertFloor
import app.veltaza.ui.component.VeltazaFilterChip

/**
 * Alert floor chip row for the trusted GNSS alert channel.
 *
 * Selects AppSettings.trustedAlertFloor.
 */
@Composable
internal fun FlowRowScope.TrustedFloorChips(
    settings: AppSettings,
    onChange: ((AppSettings) -> AppSettings) -> Unit,
) {
    // Chips appear in the enum's declaration order, one per floor value.
    for (floor in GnssAlertFloor.entries) {
        // The lambda is keyed on onChange and floor, so a new callback from the caller rebuilds
        // it.
        VeltazaFilterChip(
            selected = settings.trustedAlertFloor == floor,
            onClick = remember(onChange, floor) {
                { onChange { it.copy(trustedAlertFloor = floor) } }
            },
            label = { TrustedFloorLabel(floor) },
        )
    }
}
