/*
 * Renders the logging part of the settings screen. A switch writes loggingEnabled through
 * vm.updateSettings, and the caption below it follows that value. Two sliders edit the log
 * rotation size and the stale timeout. Each slider keeps a local value and a pending flag:
 * dragging sets the flag and changes only the local value, and releasing saves the value to
 * settings and clears the flag. While no drag is pending, a LaunchedEffect keyed on the saved
 * setting copies it back into the local value. The log statistics from the view model come last,
 * inside a StickyHeight block.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSlider
import app.veltaza.ui.component.VeltazaSwitch
import app.veltaza.ui.component.StableCaption
import app.veltaza.ui.component.StickyHeight

// Settings logging card: log on/off toggle, log rotation and stale-timeout sliders, and the log statistics block.
internal class SettingsLogStatsSection(
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
    private val state: VeltazaUi,
) {

    /**
     * Both sliders use this to mark a drag as in progress, which stops their LaunchedEffect from
     * overwriting the local value.
     */
    private fun writePendingFlag(p: MutableState<Boolean>, v: Boolean) { p.value = v }

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("ui.write.detections.disk"), modifier = Modifier.weight(1f))
            VeltazaSwitch(
                checked = this@SettingsLogStatsSection.settings.loggingEnabled,
                onCheckedChange = { vm.updateSettings { s -> s.copy(loggingEnabled = it) } },
            )
        }
        StableCaption(
            if (settings.loggingEnabled) LanguageText.text("ui.logging.new.detections.added")
            else LanguageText.text("ui.logging.off.scanning.still"),
            // All possible captions, so the caption keeps a stable height when it changes
            *arrayOf(
                LanguageText.text("ui.logging.new.detections.added"),
                LanguageText.text("ui.logging.off.scanning.still"),
            ),
        )
        Text(LanguageText.text("ui.file.disk.one.detection"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        val logRotateKb = remember { mutableIntStateOf(settings.logRotateKb) }
        val pendingLogRotate = remember { mutableStateOf(false) }
        // Suppose the saved value changes to 512 during a drag: the dragged value stays on screen,
        // and releasing the slider then saves the dragged value.
        LaunchedEffect(settings.logRotateKb) { if (!pendingLogRotate.value) logRotateKb.intValue = settings.logRotateKb }
        Text("Rotate at ${logRotateKb.intValue} KB")
        VeltazaSlider(
            value = logRotateKb.intValue.toFloat(),
            onValueChange = { writePendingFlag(pendingLogRotate, true); logRotateKb.intValue = it.toInt().coerceIn(128, 4096) },
            onValueChangeFinished = { vm.updateSettings { s -> s.copy(logRotateKb = logRotateKb.intValue) }; writePendingFlag(pendingLogRotate, false) },
            valueRange = 128f..4096f,
        )
        Text(LanguageText.text("ui.when.log.file.reaches"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        val staleSec = remember { mutableIntStateOf(settings.staleSec) }
        val pendingStale = remember { mutableStateOf(false) }
        LaunchedEffect(settings.staleSec) { if (!pendingStale.value) staleSec.intValue = settings.staleSec }
        Text(LanguageText.text("settings.stale", mapOf("n" to staleSec.intValue.toString())))
        VeltazaSlider(
            value = staleSec.intValue.toFloat(),
            onValueChange = { writePendingFlag(pendingStale, true); staleSec.intValue = it.toInt().coerceIn(15, 180) },
            onValueChangeFinished = { vm.updateSettings { s -> s.copy(staleSec = staleSec.intValue) }; writePendingFlag(pendingStale, false) },
            valueRange = 15f..180f,
        )
        Text(LanguageText.text("ui.radio.marked.gone.live"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)

        // The latchKey identifies this block to StickyHeight.
        StickyHeight(
            latchKey = "log-stats",
            content = logStatsContent(state = state, vm = vm),
        )
    }
}
