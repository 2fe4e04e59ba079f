package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.veltaza.domain.FilterState
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

/**
 * Which radios Live shows: both, Wi-Fi only or BLE only. Moving with you follows BLE alone, so
 * while it is on the two choices with Wi-Fi stay unavailable.
 */
@Composable
internal fun ColumnScope.RadiosSectionContent(filter: FilterState, vm: VeltazaViewModel) {
    Text(
        LanguageText.text(if (filter.movingWithYou) "ui.moving.uses.ble.only" else "ui.pick.which.radios.live"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(
            Triple("ui.both.label", true, true),
            Triple("export.wifi.only", true, false),
            Triple("export.ble.only", false, true),
        ).forEach { (key, wifi, ble) ->
            VeltazaFilterChip(
                selected = filter.showWifi == wifi && filter.showBle == ble,
                onClick = { vm.updateFilter { it.copy(showWifi = wifi, showBle = ble) } },
                label = { Text(LanguageText.text(key)) },
                enabled = !filter.movingWithYou || !wifi,
            )
        }
    }
}
