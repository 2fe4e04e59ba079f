package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.veltaza.ui.component.VeltazaSwitch

/**
 * One voice-alert switch under a camera layer: [label], on when [enabled]; it can be changed
 * only while [syncEnabled] (not while its list downloads), and [onChange] gets the new value.
 */
@Composable
internal fun SensorAlertRow(label: String, enabled: Boolean, syncEnabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        VeltazaSwitch(enabled, onChange, enabled = syncEnabled)
    }
}
