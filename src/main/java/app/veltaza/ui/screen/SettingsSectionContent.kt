/*
 * Renders the GNSS raw-logging controls of a settings screen: a switch that toggles raw logging
 * through the view model's settings update, a privacy note, a button sharing the newest recording,
 * and one row per older recording. Recordings and calibration arrive as Compose State, so reading
 * their values here recomposes this section when they change.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.veltaza.data.GnssRawRecording
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaSwitch

@Composable
private fun ColumnScope.SettingsSectionContent(
    vm: VeltazaViewModel,
    settings: AppSettings,
    gnssReady: Boolean,
    gnssRecordings: androidx.compose.runtime.State<List<GnssRawRecording>>,
    gnssCal: androidx.compose.runtime.State<GnssCalibration>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(LanguageText.text("ui.record.raw.gnss.during"), modifier = Modifier.weight(1f))
        // Toggling is possible only while GNSS is ready, monitoring is on, demo mode is off and no
        // calibration runs; otherwise the stored value is shown read-only.
        VeltazaSwitch(
            checked = settings.gnssRawLog,
            onCheckedChange = { enabled -> vm.updateSettings { it.copy(gnssRawLog = enabled) } },
            enabled = gnssReady && settings.gnssMonitor && !settings.demoMode && !gnssCal.value.running,
        )
    }
    Note(LanguageText.text("ui.saves.phone.s.raw", mapOf("privacy" to LanguageText.text("ui.privacy.mode"))))
    // The first list element counts as latest; on an empty list it is null and the button is
    // disabled.
    val latestGnssRecording = gnssRecordings.value.firstOrNull()
    VeltazaActionButton(
        modifier = Modifier.fillMaxWidth(),
        enabled = gnssRecordings.value.isNotEmpty(),
        onClick = { latestGnssRecording?.let { vm.shareGnssRecording(it.name) } },
    ) { Text(LanguageText.text("ui.share.last.recording")) }
    // drop(1) skips the recording the button above already shares, so none is listed twice.
    gnssRecordings.value.drop(1).forEach { recording ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                recording.label(),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(onClick = { vm.shareGnssRecording(recording.name) }) {
                Text(LanguageText.text("ui.share.label"))
            }
        }
    }
}
