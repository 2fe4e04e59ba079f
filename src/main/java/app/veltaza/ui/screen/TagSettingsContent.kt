/*
 * Shows two toggle rows, location tagging and place watch, each followed by an explanatory note.
 * Each switch reads its state from the captured settings. A change goes to the view model as a
 * copy of the settings with only that one field replaced. Each note is a translated template that
 * is also passed other translated labels.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.VeltazaSwitch

/**
 * Location tagging and place watch toggles in the settings screen.
 */
internal class TagSettingsContent(
    private val settings: app.veltaza.domain.AppSettings,
    private val vm: app.veltaza.ui.VeltazaViewModel,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override operator fun invoke(sectionCard: ColumnScope) {
        Row (
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = LanguageText.text("ui.tag.detections.gps"),
                modifier = Modifier.weight(1f),
            )
            // The copy runs on whatever settings the view model supplies as it, not on the
            // captured instance, so other fields keep their current values.
            VeltazaSwitch(
                checked = settings.tagLocation,
                onCheckedChange = { mode -> vm.updateSettings { it.copy(tagLocation = mode) } },
            )
        }
        // Supplies the translated names of the live tab, moving, places and debrief under the keys
        // live, moving, places and debrief. This lets the template name those screens in the
        // current language.
        Note(
            LanguageText.text(
                "ui.stamps.phone.s.position",
                mapOf(
                    "live" to LanguageText.text("tab.live"),
                    "moving" to LanguageText.text("ui.moving.label"),
                    "places" to LanguageText.text("ui.places.label"),
                    "debrief" to LanguageText.text("reports.debrief"),
                ),
            ),
        )
        Row (
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = LanguageText.text("ui.places.label"),
                modifier = Modifier.weight(1f),
            )
            // The change is written the same way as for tagLocation, replacing only placeWatch.
            VeltazaSwitch(
                checked = settings.placeWatch,
                onCheckedChange = { mode -> vm.updateSettings { it.copy(placeWatch = mode) } },
            )
        }
        // Passes the GPS tagging row's own label as gps, so the note uses the same wording as the
        // first switch.
        Note(
            LanguageText.text(
                "ui.finder.tag.keeps.its", mapOf("gps" to LanguageText.text("ui.tag.detections.gps"))
            ),
        )
    }
}
