/*
 * Shows the tracker options as switches, each followed by a note that explains it. Each switch
 * shows the value from the settings passed in, and toggling it sends vm.updateSettings a copy that
 * changes only that one field. The notes take their numbers from the TrackerWatch constants, so
 * the text always matches them.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.domain.TrackerWatch
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaSwitch

/**
 * As a ColumnScope extension it must be called inside a Column, which stacks its rows and notes.
 */
@Composable
internal fun ColumnScope.TrackerSettingsSection(vm: VeltazaViewModel, settings: AppSettings) {
        // The notes quote the tracker watch's own limits at the standard sensitivity.
        val minutes = (TrackerWatch.FOLLOW_MS / 60_000).toString()
        val places = TrackerWatch.FOLLOW_PLACES.toString()
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the label fill the spare width and pushes the switch to the row's
            // end.
            Text(LanguageText.text("tracker.follow"), modifier = Modifier.weight(1f))
            VeltazaSwitch(settings.trackerFollow, { on -> vm.updateSettings { it.copy(trackerFollow = on) } })
        }
        // The gap uses the same whole-minute division as the follow time.
        Note(LanguageText.text("tracker.follow.note", mapOf("minutes" to minutes, "gap" to (TrackerWatch.GAP_MS / 60_000).toString(), "places" to places)))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("tracker.pass"), modifier = Modifier.weight(1f))
            VeltazaSwitch(settings.trackerPassBy, { on -> vm.updateSettings { it.copy(trackerPassBy = on) } })
        }
        Note(LanguageText.text("tracker.pass.note", mapOf("minutes" to minutes, "places" to places)))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("tracker.trace"), modifier = Modifier.weight(1f))
            VeltazaSwitch(settings.trackerPassTrace, { on -> vm.updateSettings { it.copy(trackerPassTrace = on) } })
        }
        Note(LanguageText.text("tracker.trace.note"))
        // The share button only shows once the trace holds some data.
        val passTraceBytes by vm.trackerPassBytes.collectAsStateWithLifecycle()
        // Collection pauses while the screen's lifecycle is below STARTED; a count of zero hides
        // the button.
        if (passTraceBytes > 0L) {
            TextButton(onClick = { vm.shareTrackerPass() }) { Text(LanguageText.text("ui.share.label")) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(LanguageText.text("tracker.places"), modifier = Modifier.weight(1f))
            VeltazaSwitch(settings.trackerPlaces, { on -> vm.updateSettings { it.copy(trackerPlaces = on) } })
        }
        // The note quotes PLACES_MIN as its number.
        Note(LanguageText.text("tracker.places.note", mapOf("n" to TrackerWatch.PLACES_MIN.toString())))
}
