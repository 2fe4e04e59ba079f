/*
 * Renders the GNSS raw-recording part of a settings column: a switch that turns raw logging on or
 * off, a note, an export button for the first recording, and one share row for each further
 * recording. Recordings and calibration state arrive as Compose State, so reading their value
 * inside Content makes this part recompose when either changes. Every user action goes through the
 * view model, either by updating settings through copy or by sharing a recording by its name.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.data.GnssCalibrationState
import app.veltaza.data.GnssRawRecording
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaSwitch

import kotlin.collections.drop
import kotlin.collections.firstOrNull

class GnssRecordingSection(
    private val gnssRecordings: State<List<GnssRawRecording>>,
    private val vm: VeltazaViewModel,
    private val settings: AppSettings,
    private val gnssReady: Boolean,
    private val gnssCal: State<GnssCalibrationState>,
) {
    /**
     * Content is an extension on ColumnScope, so it must be called inside a Column, and it adds
     * its rows straight to that column.
     */
    @Composable
    fun ColumnScope.Content() {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the label all the width left over after the switch.
                Text(LanguageText.text("ui.record.raw.gnss.during"), modifier = Modifier.weight(1f))
                // The switch is disabled unless GNSS is ready, monitoring is on, demo mode is off
                // and no calibration is running. For example, with monitoring on but a calibration
                // running, the user cannot toggle it.
                VeltazaSwitch(
                    checked = settings.gnssRawLog,
                    onCheckedChange = { v -> vm.updateSettings { it.copy(gnssRawLog = v) } },
                    // raw log follows monitoring
                    enabled = gnssReady && settings.gnssMonitor && !settings.demoMode && !gnssCal.value.running,
                )
            }
            Note(LanguageText.text("ui.saves.phone.s.raw", mapOf("privacy" to LanguageText.text("ui.privacy.mode"))))
            // Only the first entry of the list is exported here. The button is disabled when the
            // list is empty, and the null-safe let makes a click do nothing if the list is empty
            // at that moment.
            VeltazaActionButton(
                onClick = { gnssRecordings.value.firstOrNull()?.let { vm.shareGnssRecording(it.name) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = gnssRecordings.value.isNotEmpty(),
            ) { Icon(Icons.Default.Share, null); Spacer(Modifier.width(8.dp)); Text(LanguageText.text("ui.share.last.recording")) }
            // drop(1) skips the entry already exported above, so three recordings give two rows,
            // and zero or one give none.
            gnssRecordings.value.drop(1).forEach { older ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(older.label(), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    TextButton(onClick = { vm.shareGnssRecording(older.name) }) { Text(LanguageText.text("ui.share.label")) }
                }
            }
    }
}
