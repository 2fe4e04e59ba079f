/*
 * Shows one filter chip per TakGnssHold value and marks the one equal to settings.trustedTakHold.
 * A click makes the view model store a copy of the settings with that hold. When trustedOn is
 * false, the chips stay visible but cannot be clicked.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.veltaza.domain.AppSettings
import app.veltaza.domain.TakGnssHold
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

/**
 * TAK hold chips row.
 *
 * Drives [AppSettings.trustedTakHold]; selection updates go through
 * model.updateSettings.
 *
 * @param trustedOn When false, all chips are disabled.
 */
@Composable
internal fun FlowRowScope.TakFeedSettingsChips(
    settings: AppSettings,
    model: VeltazaViewModel,
    trustedOn: Boolean,
) {
    // Chips follow the enum's declaration order, and at most one is selected because the entries
    // are distinct.
    for (hold in TakGnssHold.entries) {
        // The click lambda is remembered per model and hold, so recomposition reuses it unless
        // either changes.
        VeltazaFilterChip(
            selected = settings.trustedTakHold == hold,
            onClick = remember(model, hold) { { model.updateSettings { it.copy(trustedTakHold = hold) } } },
            label = { TakFeedHoldLabel(hold) },
            enabled = trustedOn,
        )
    }
}
